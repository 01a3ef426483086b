package com.ixronia.andrd.voip.manager;

import android.content.Context;

import com.ixronia.voiceengine.VoiceEngine;

public interface VoIPCall {

	/**
	 * In VoIPCallImpl this must run before startCall or playDTMF, which use the call object
	 * without a null check.
	 */
	void initialiseCall(Context c);

	/**
	 * Answers the current incoming VoIP call.
	 * 
	 */
	void answerCall();

	/**
	 * Ends the current VoIP call.
	 */
	void endCall();

	/**
	 * True after a successful startCall or an accepted incoming call, until the call ends, is
	 * rejected, missed, failed or errors.
	 */
	boolean inCall();

	/**
	 * Disables the VoIP. Any incoming VoIP calls will be answered as busy.
	 */
	void disable();

	/**
	 * Enables the VoIP. Any incoming VoIP calls will be passed to the
	 * registered listeners.
	 */
	void enable();

	/**
	 * Holds the current VoIP call, puts the remote party on-hold.
	 * 
	 * @param hold
	 *            - true or false to put on hold or not.
	 */
	void holdCall(boolean hold);

	/**
	 * Reflects the last requested hold state. It is reset to false when a call ends, fails or
	 * errors.
	 */
	boolean onHold();

	/**
	 * Gets the time that the current call was started.
	 */
	long getCallStartTime();

	/**
	 * Gets the time that the current call was finished.
	 */
	long getCallFinishTime();

	/**
	 * Mutes the VoIP call.
	 * 
	 * @param mute
	 *            - true or false to mute or unmute.
	 */
	void muteCall(boolean mute);

	/**
	 * Reflects the last requested mute state. It is reset to false when a call ends, fails or
	 * errors.
	 */
	boolean onMute();

	/**
	 * Rejects the current VoIP call.
	 */
	void rejectCall();

	/**
	 * Makes a VoIP call to the specified remote number.
	 * 
	 * @param remoteNumber
	 *            - the number to call.
	 * @return the result code of placing the call.
	 */
	VoiceEngine.voiceEngineCode startCall(String remoteNumber);

	/**
	 * Sends a DTMF tone to the remote party.
	 * 
	 * @param digits
	 *            - the digits to send.
	 */
	void playDTMF(String digits);

	void registerListener(VoIPCallListener listener);

	void unregisterListener(VoIPCallListener listener);

	String getRemoteNumber();

	/**
	 * Does nothing if initialiseCall has not run.
	 */
	void freeCall();

}

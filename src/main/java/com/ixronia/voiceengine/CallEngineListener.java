package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Callbacks a CallEngine sends its listeners about call progress, participant changes, hold
 * results and call-control errors. VoiceCallImpl implements it and relays most of these events to
 * the application.
 */
public interface CallEngineListener {

	public void participantsChanged(String [] participants);
	
	public void connectedCall();
	
	public void missedCall(String remoteNumber, String serviceUri);
	
	public void endedCall();
	
	public void failedCall(int code);
	
	public void incomingCall(String remoteNumber, String serviceUri);
	
	public void callControlError(voiceEngineCode code);

	public void callHeld(boolean success);

}

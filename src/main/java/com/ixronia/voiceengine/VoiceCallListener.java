package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Application-side callbacks for one call, carrying events VoiceCallImpl relays from the
 * CallEngine and AudioController; connectedCall arrives only after local audio has started.
 */
public interface VoiceCallListener {

	public void participantsChanged(String [] participants);
	
	public void connectedCall();
	
	public void missedCall(String remoteNumber, String serviceUri);
	
	public void endedCall();
	
	public void failedCall(int code);
	
	public void incomingCall(String remoteNumber, String serviceUri);
	
	public void callControlError(voiceEngineCode code);
	
	public void dtmfEventCompleted();
	
	public void callHeld(boolean success);
}

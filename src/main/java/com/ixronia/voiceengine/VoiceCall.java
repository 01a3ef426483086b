package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Application-facing handle for one call. Its actions report a voiceEngineCode instead of
 * throwing, and they cover dialling, answering, hold, transfer, DTMF, mute, do-not-disturb and
 * participant ejection. free releases the call's engine and listener registrations.
 */
public interface VoiceCall {

	public voiceEngineCode placeCall(String destNumber);
	
	public voiceEngineCode placeCall(String destNumber, String []participants);
	
	public voiceEngineCode reject();
	
	public voiceEngineCode end();
	
	public voiceEngineCode transferCall();
	
	public voiceEngineCode hold(boolean flag);
	
	public voiceEngineCode answer();
	
	public voiceEngineCode busy();
	
	public voiceEngineCode sendDTMF(String dtmf, int duration);
	
	public voiceEngineCode mute(boolean flag);
	
	public voiceEngineCode setDND(boolean dnd);
	
	public voiceEngineCode ejectParticipants(String [] participants);
	
	public void free();
}

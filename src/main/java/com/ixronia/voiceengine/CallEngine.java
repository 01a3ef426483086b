/*
 * Per-session call controller that VoiceCallImpl drives: the call actions report a voiceEngineCode
 * rather than throwing, events reach registered CallEngineListeners, and the remote media address,
 * port and payload type it exposes are what local audio is started with.
 */
package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

public interface CallEngine {

	public void setAccountUid(String accountUid);
	
	public voiceEngineCode placeCall(String destNumber, String []participants);
	
	public voiceEngineCode end();
		
	public voiceEngineCode answer();
	
	public voiceEngineCode busy();
	
	public voiceEngineCode hold(boolean flag);
	
	public voiceEngineCode reject();
	
	public void addListener(CallEngineListener listener);
	
	public void removeListener(CallEngineListener listener);
	
	public String getDestAddress();
	
	public String getDestPort();
	
	public int getPayloadType();
	
	public void setDND(boolean dnd);
	
	public voiceEngineCode transferCall();	
}

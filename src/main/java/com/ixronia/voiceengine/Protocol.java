package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Signalling-session contract: initializeSession starts a session that reports back through the
 * given ProtocolListener, and the session hands out the CallEngine used for calls.
 */
public interface Protocol {

	public voiceEngineCode initializeSession(ProtocolListener listener, String domainip, String userName, String password, String accountUid, String localIP);
	
	public CallEngine getCallEngine();
	
	public void setAccountUid(String accountUid);
	
	public void terminateSession();
	
	public boolean sessionActive();
	
}

package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Session status a Protocol reports: session up, or an error code.
 */
public interface ProtocolListener {
	
	public void sessionUp();
	
	public void sessionError(voiceEngineCode code);
}

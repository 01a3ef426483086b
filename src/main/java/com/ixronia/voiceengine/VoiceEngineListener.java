package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;

/**
 * Application session callbacks, invoked after all state listeners have been notified.
 */
public interface VoiceEngineListener {

	public void sessionUp();
	
	public void sessionError(voiceEngineCode code);
}

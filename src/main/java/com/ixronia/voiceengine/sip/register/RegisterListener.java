/*
 * Receives registration outcomes: sessionUp on success, sessionError with a failure code.
 */
package com.ixronia.voiceengine.sip.register;

import com.ixronia.voiceengine.VoiceEngine;

public interface RegisterListener {

	public abstract void sessionUp();

	public abstract void sessionError(VoiceEngine.voiceEngineCode sessionErrorCode);

}

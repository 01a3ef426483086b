/*
 * Stops the VoIP service on any session error except TIMEOUT. It registers with VoIPFactory when
 * built, and attaches to or detaches from the current session as the service connects or
 * disconnects.
 */
package com.ixronia.andrd.voip.manager;

import com.ixronia.voiceengine.VoiceEngine;

public class SessionErrorListener implements VoIPServiceListener,
		VoIPSessionListener {

	SessionErrorListener() {
		// Register the listener
		VoIPFactory.registerListener(this);
	}

	@Override
	public void onVoipServiceConnected() {
		VoIPSession s = VoIPFactory.getVoIPSession();
		if (s != null) {
			s.registerListener(this);
		}
	}

	@Override
	public void onVoipServiceDisconnected() {
		VoIPSession s = VoIPFactory.getVoIPSession();
		if (s != null) {
			s.unregisterListener(this);
		}
	}

	@Override
	public void onSessionError(VoiceEngine.voiceEngineCode error) {
		if (error != VoiceEngine.voiceEngineCode.TIMEOUT) {
			VoIPFactory.stopService();
		}
	}

	@Override
	public void onSessonUp() {

	}

}

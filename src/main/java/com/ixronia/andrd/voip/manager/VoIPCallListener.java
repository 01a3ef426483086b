/*
 * Callbacks that VoIPCallImpl fires. Engine events arrive through its Handler, except onCallHeld;
 * hold, resume, answer and reject follow the matching VoIPCall methods.
 */
package com.ixronia.andrd.voip.manager;

import com.ixronia.voiceengine.VoiceEngine;

public interface VoIPCallListener {

	void onCallIncoming(String remoteNumber);

	void onCallMissed(String remoteNumber);

	void onCallRejected();

	void onCallConnected();

	void onCallEnded(String remoteNumber);

	void onCallFailed(String remoteNumber, int failureCode);

	void onCallHold();

	void onCallResume();

	void onCallAnswered();

	void onCallControlError(VoiceEngine.voiceEngineCode errorCode);

	void onCallHeld();
}

/*
 * Declares the registration contract: start sends the first REGISTER with the caller's credentials
 * and local address and returns a result code, stop ends registration, isRegistered reports state,
 * and the process methods take stack events for register transactions.
 */
package com.ixronia.voiceengine.sip.register;

import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import com.ixronia.voiceengine.VoiceEngine;

public interface RegisterEngine {

	public abstract VoiceEngine.voiceEngineCode start(RegisterListener sipRegisterListener,
			String userName, String password, String localIpAddr);

	public abstract void stop();

	public abstract boolean isRegistered();

	public abstract void processResponse(ResponseEvent responseEvent);

	public abstract void processTimeout(TimeoutEvent timeoutEvent);

	public abstract void processTransactionTerminated(
			TransactionTerminatedEvent transactionTerminatedEvent);

}

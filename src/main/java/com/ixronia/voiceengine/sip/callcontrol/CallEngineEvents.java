/*
 * Declares the callbacks a call engine gets from the SIP stack: incoming requests, responses,
 * timeouts, and the end of transactions and dialogs, each passed as the stack's own event object.
 */
package com.ixronia.voiceengine.sip.callcontrol;

import javax.sip.DialogTerminatedEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;

public interface CallEngineEvents {

	public abstract void processRequest(RequestEvent requestEvent);

	public abstract void processResponse(ResponseEvent responseEvent);

	public abstract void processTimeout(TimeoutEvent timeoutEvent);

	public abstract void processTransactionTerminated(
			TransactionTerminatedEvent transactionTerminatedEvent);

	public abstract void processDialogTerminated(
			DialogTerminatedEvent dialogTerminatedEvent);

}

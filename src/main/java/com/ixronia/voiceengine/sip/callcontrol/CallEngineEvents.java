package com.ixronia.voiceengine.sip.callcontrol;

import com.ixronia.javax.sip.DialogTerminatedEvent;
import com.ixronia.javax.sip.RequestEvent;
import com.ixronia.javax.sip.ResponseEvent;
import com.ixronia.javax.sip.TimeoutEvent;
import com.ixronia.javax.sip.TransactionTerminatedEvent;

/**
 * Receives the SIP stack's call-control callbacks, with one method for each kind of event.
 */
public interface CallEngineEvents {

	public abstract void processRequest(RequestEvent requestEvent);

	public abstract void processResponse(ResponseEvent responseEvent);

	public abstract void processTimeout(TimeoutEvent timeoutEvent);

	public abstract void processTransactionTerminated(
			TransactionTerminatedEvent transactionTerminatedEvent);

	public abstract void processDialogTerminated(
			DialogTerminatedEvent dialogTerminatedEvent);

}

package com.ixronia.voiceengine.sip;

import gov.nist.javax.sip.header.UserAgent;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.header.CSeqHeader;
import com.ixronia.voiceengine.APISynchronize;
import com.ixronia.voiceengine.CallEngine;
import com.ixronia.voiceengine.CallEngineFactory;
import com.ixronia.voiceengine.Protocol;
import com.ixronia.voiceengine.ProtocolListener;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;
import com.ixronia.voiceengine.sip.callcontrol.CallEngineEvents;
import com.ixronia.voiceengine.sip.register.RegisterEngine;
import com.ixronia.voiceengine.sip.register.RegisterFactory;
import com.ixronia.voiceengine.sip.register.RegisterListener;

import java.text.ParseException;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 *  The protocol defines the direct interface between application and the call/sip/registration engines. It receives jain-sip events and distributes them to the Call/Register engines.
 *  It is responsible for creating and coordinating calls, session up and session down events to the application
 *
 */

public class ProtocolImpl implements Protocol, SipListener, RegisterListener, JainSipCore {

	// instance of singleton reference 
	private static ProtocolImpl instance = null;
	
	// the sip session listener
	private ProtocolListener protocolListener;

	/**
	 * The local address is used for the listening point and is also passed to the register and
	 * call engines.
	 */
	private String localAddress = null;
	
	// objects for jain sip calls
	private SipFactory sipFactory = null;

	private SipProvider sipProvider = null;

	private SipStack sipStack = null;

	private ListeningPoint udpListeningPoint = null;
	
	private RegisterEngine sipRegistration = null;

	private CallEngine callEngine = null;

	/**
	 * The credentials start as empty strings, not null. ErrorTimerTask's null check fails only if
	 * null was passed to initializeSession.
	 */
	private String userName = "";
	private String password = "";
	private String accountUid = null;
	/**
	 * Shared lock. jain-sip callbacks and retry timer runs take it, so they never interleave.
	 */
	private APISynchronize lock = null;

	// sip port used for the local listening point and the outbound proxy
	private static final int SIP_PORT = 5062;

	/**
	 * With "udp", the transport stays "udp". A server "host" then becomes the proxy
	 * "host:5062/udp".
	 */
	private static final String PROTOCOL = "udp";
	
	private Timer errorTimer = null;
	private Logger logger = null;

	/**
	 * get a singleton instance to the ProtocolImpl
	 */
	public static Protocol getInstance() {
		if (instance == null)
			instance = new ProtocolImpl();
		return instance;
	}

	// initialize the Protocol stuff;
	public VoiceEngine.voiceEngineCode initializeSession(ProtocolListener pl, String serverAdd, String userName, String password, String accountUid, String localAddress) {

		logger.info("initializeSession()");
		
		// setDefaultSipUserAgent sets the header only if none exists yet. The first session's user
		// agent stays for the process.
		setDefaultSipUserAgent(SipUtils.getUserAgent());
		
		this.userName = userName;
		this.password = password;
		this.accountUid = accountUid;

		this.localAddress = localAddress;

		protocolListener = pl;
		
		sipFactory = SipFactory.getInstance();
		
		// SipFactory looks up the stack implementation classes under this package prefix.
		sipFactory.setPathName("gov.nist");
		
		Properties properties = new Properties();
		
		String transport = PROTOCOL.equals("tls") ? "tcp" : PROTOCOL;

		int port = SIP_PORT;
		logger.info("ProtocolImpl.initializeSession() " + serverAdd);
		String server = serverAdd + ":" + port;

		properties.setProperty("javax.sip.OUTBOUND_PROXY", server + "/" + transport);

		// initialize the string that will be the name of the call stack. There is
		// no restriction in the nature of this string
		properties.setProperty("javax.sip.STACK_NAME", "SipReg");

		// set max packet size to 1Mb
		
		properties.setProperty("gov.nist.javax.sip.MAX_MESSAGE_SIZE", "1048576");
		properties.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "false");

		try {
			// On failure sipFactory is cleared, so terminateSession treats the session as never
			// initialized.
			sipStack = sipFactory.createSipStack(properties);

		} catch (PeerUnavailableException ex) {
			ex.printStackTrace();
			logger.severe("ProtocolImpl.initializeSession() ERROR 2 " + ex.getMessage());
			sipFactory = null;
			return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
		}

		try {
			// The local side listens on the same port 5062 as the proxy, over UDP. A port already
			// in use throws, and the catch below handles it.
			udpListeningPoint = sipStack.createListeningPoint(this.localAddress, SIP_PORT, "udp");
			sipProvider = sipStack.createSipProvider(udpListeningPoint);
			// This listener is added before registration starts so that REGISTER responses reach
			// processResponse.
			sipProvider.addSipListener(this);
			sipRegistration = RegisterFactory.getRegisterEngine();
			
			// If registration cannot start, the whole stack is torn down.
			if(sipRegistration.start(this, this.userName, this.password, this.localAddress)!= VoiceEngine.voiceEngineCode.OK){
				cleanup();
				
				return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
			}
			
			
			// The call engine is created only after registration has started. A null engine also
			// tears the stack down.
			callEngine = CallEngineFactory.createCallEngine(this.userName, this.password, this.accountUid, this.localAddress);
			if (callEngine == null){
				cleanup();
				return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;	
			}
			
		} catch (Exception e) {
			// sipStack is non-null here because createSipStack succeeded above, so cleanup can
			// stop it.
			cleanup();
			return VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
		}

		
		return VoiceEngine.voiceEngineCode.OK;
	}
	
	
	private void setDefaultSipUserAgent(List product) {
		if (MessageFactoryImpl.getDefaultUserAgentHeader() == null) {
			UserAgent ua = new UserAgent();
			try {
				ua.setProduct(product);
			} catch (ParseException e1) {
				Logger.getAnonymousLogger().log(Level.WARNING, "Exception setting degault client useragent: ", e1);
			}
			new MessageFactoryImpl().setDefaultUserAgentHeader(ua);
		}
	}

	/**
	 * Called only after createSipStack succeeded. Clearing sipFactory marks the session as not
	 * initialized.
	 */
	private void cleanup(){
		sipStack.stop();
		sipFactory.resetFactory();
		sipProvider = null;
		udpListeningPoint = null;
		sipStack = null;
		sipFactory = null;
		callEngine = null;
		sipRegistration = null; 
	}

	// Terminates the Protocol stuff;
	public void terminateSession() {

		// the SIP registration is terminated and messages are sent to Proxy
		// if is a previous registration

		logger.info("terminateSession()");
		try {
		// The pending retry is cancelled first, so it cannot restart registration after teardown.
		if (errorTimer != null) {
			errorTimer.cancel();
			errorTimer = null;
		}
		
		// A null sipFactory means the session was never initialized or was already terminated, so
		// a repeated call only logs.
		if (sipFactory == null){
			logger.warning("terminateSession() already terminated");				
		} else {
			
			callEngine = null;
			protocolListener = null;
			// Registration is stopped while the provider and listening point still exist, so the
			// proxy can still be messaged.
			sipRegistration.stop();
			
			sipRegistration = null;
			
	
			// Detach from the provider, delete from the stack, then stop the stack and reset the
			// factory. The next initializeSession then builds a fresh stack.
			sipProvider.removeListeningPoint(udpListeningPoint);
			sipProvider.removeSipListener(this);
			sipStack.deleteListeningPoint(udpListeningPoint);
			sipStack.deleteSipProvider(sipProvider);
			sipStack.stop();
			sipFactory.resetFactory();
			sipProvider = null;
			udpListeningPoint = null;
			sipStack = null;
			sipFactory = null;
		}
		
		} catch (Exception ex){
			// Teardown errors are only logged. Fields not yet cleared keep their values.
			ex.printStackTrace();
			logger.warning("ProtocolImpl.terminateSession() Exception " + ex.getMessage());	
		}
	}

	/**
	 * Kept for the next call engine and also pushed to the live one.
	 */
	public void setAccountUid(String accountUid){
		this.accountUid = accountUid;
		if (this.callEngine != null){
			this.callEngine.setAccountUid(accountUid);
		}
		
	}
	// private constructor of the singleton
	private ProtocolImpl() {
		this.lock = APISynchronize.getInstance();
		this.logger = Logger.getLogger(ProtocolImpl.class.getName());
		// VoiceEngineFactory's engine must already exist, because the log level is read from it.
		this.logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		logger.info("ProtocolImpl() construction");
	}

	/**
	 * callback for jain request events. Sent to respective engines
	 */
	public void processRequest(RequestEvent requestEvent) {
		// Every callback takes the shared lock. All requests go to the call engine.
		synchronized(lock.getLock()) {

			logger.info("ProtocolImpl.processRequest() = " + requestEvent.getRequest().getMethod());
			
			((CallEngineEvents) callEngine).processRequest(requestEvent);

		}
	}
	
	/**
	 * callback for jain response events. Sent to respective engines
	 */
	public void processResponse(ResponseEvent responseEvent) {

		synchronized(lock.getLock()) {

			ClientTransaction clientTransaction = responseEvent.getClientTransaction();
			// A response that matches no transaction (such as a retransmitted final response) has
			// nothing to go to.
			if (clientTransaction == null)
				return;

			CSeqHeader cSeq = (CSeqHeader) clientTransaction.getRequest().getHeader(CSeqHeader.NAME);
	
			logger.info("ProtocolImpl.processResponse() = " + cSeq.getMethod());
	
			// REGISTER responses are dropped while a retry is pending. All other methods go to the
			// call engine.
			if (cSeq.getMethod() == "REGISTER") {
				if (errorTimer == null) {
					sipRegistration.processResponse(responseEvent);
				}
			} else {
				((CallEngineEvents) callEngine).processResponse(responseEvent);
			}
		}
	}
	
	
	/**
	 * callback for jain timeout events. Sent to respective engines
	 */
	public void processTimeout(TimeoutEvent timeoutEvent) {
		
		synchronized(lock.getLock()) {
	
			// A server transaction's timeout carries no client transaction.
			Transaction transaction = timeoutEvent.isServerTransaction() ? timeoutEvent.getServerTransaction() : timeoutEvent.getClientTransaction();
			CSeqHeader cSeq = (CSeqHeader) transaction.getRequest().getHeader(CSeqHeader.NAME);
			
			logger.warning("ProtocolImpl.processTimeout() = " + cSeq.getMethod());
			
			if (timeoutEvent.isServerTransaction()) {
				// server transactions not supposed to return timeouts
			} else {
				// A REGISTER timeout is passed to the register engine, registration is stopped,
				// and a retry runs after 30000 ms. Later REGISTER timeouts while that retry is
				// pending return early and send no second sessionError.
				if (cSeq.getMethod() == "REGISTER") {
					if (errorTimer != null) {
						// error already received: avoid double invocation of register engine
						return;
					}
					if (sipRegistration != null) {
						sipRegistration.processTimeout(timeoutEvent);
						sipRegistration.stop();
					}
					errorTimer = new Timer();
					errorTimer.schedule(new ErrorTimerTask(), 30000);
				} else {
					((CallEngineEvents) callEngine).processTimeout(timeoutEvent);
				}
			}
			
			// Any other timeout, including one in a call, reports TIMEOUT to the listener.
			protocolListener.sessionError(VoiceEngine.voiceEngineCode.TIMEOUT);
		}
	}

	
	/**
	 * callback for jain IO exceptions. Sent to respective engines
	 */
	public void processIOException(IOExceptionEvent exceptionEvent) {

		synchronized(lock.getLock()) {

			logger.warning("ProtocolImpl.processIOException() = " + exceptionEvent.toString());
			
			// An IO error stops registration and retries after 10000 ms. It is reported once until
			// a retry clears errorTimer.
			if (errorTimer == null){
				// only sets timer if no error has been previously reported
				sipRegistration.stop();
				errorTimer = new Timer();
				errorTimer.schedule(new ErrorTimerTask(), 10000);
				protocolListener.sessionError(VoiceEngine.voiceEngineCode.SESSION_FAILURE);
			}
	
		}
	}

	/**
	 * callback for jain transaction termination events.
	 */
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {

		synchronized(lock.getLock()) {
	
			// A server transaction (after an incoming request) carries no client transaction.
			Transaction transaction = transactionTerminatedEvent.isServerTransaction() ? transactionTerminatedEvent.getServerTransaction() : transactionTerminatedEvent.getClientTransaction();
			CSeqHeader cSeq = (CSeqHeader) transaction.getRequest().getHeader(CSeqHeader.NAME);
			logger.info("ProtocolImpl.processTransactionTerminated() = " + cSeq.getMethod());
	
			if (cSeq.getMethod() == "REGISTER") {
				// Same rule as in processResponse: REGISTER events are ignored while a retry is
				// pending.
				if (errorTimer == null) {
					sipRegistration.processTransactionTerminated(transactionTerminatedEvent);
				} 
			} else {
				((CallEngineEvents) callEngine).processTransactionTerminated(transactionTerminatedEvent);
			}
		}
	}
	
	/**
	 * callback for jain dialog termination events. Sent to respective engines
	 */
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		synchronized(lock.getLock()) {
		logger.info("ProtocolImpl.processDialogTerminated()");
		((CallEngineEvents)callEngine).processDialogTerminated(dialogTerminatedEvent);
		}
	}


	/**
	 * return the call engine instance.
	 */
	public CallEngine getCallEngine() {
		return callEngine;
	}

	public void sessionUp(){
		logger.info("ProtocolImpl.sessionUp()");
		protocolListener.sessionUp();
	}
	
	public boolean sessionActive(){
		// Reports false while no register engine exists.
		return sipRegistration == null ? false : sipRegistration.isRegistered();
	}
	
	/**
	 * forwards a session error event to higher layers
	 */
	public void sessionError(VoiceEngine.voiceEngineCode error) {
		// The listener is told about every error. A retry is scheduled only if a register engine
		// exists and no retry is pending.
		logger.info("ProtocolImpl.sessionError() = " + error);
		protocolListener.sessionError(error);
		if (sipRegistration != null){
			sipRegistration.stop();
			if (errorTimer == null){
				// only sets timer if no error has been previously reported
				errorTimer = new Timer();
				errorTimer.schedule(new ErrorTimerTask(), 10000);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SipProvider getSipProvider() {
		
		return sipProvider;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SipFactory getSipFactory() {

		return sipFactory;
	}

	// retries the registration until it succeeds
	class ErrorTimerTask extends TimerTask {
		
		/**
		 * Runs on the timer thread under the shared lock. On failure it schedules another run in
		 * 10000 ms. On success it clears errorTimer, so REGISTER events reach the engine again.
		 */
		public void run() {
			synchronized(lock.getLock()) {
				// With null credentials there is no retry. SESSION_FAILURE is reported and
				// errorTimer stays set.
				if (userName != null && password != null) {
					if(sipRegistration.start(instance, userName, password, localAddress)!= VoiceEngine.voiceEngineCode.OK){
					logger.info("ProtocolImpl.ErrorTimerTask.run() continue");
						errorTimer = new Timer();
						errorTimer.schedule(new ErrorTimerTask(), 10000);
					} else {
						logger.info("ProtocolImpl.ErrorTimerTask.run() stop");
						errorTimer = null;
					}
				} else {
					protocolListener.sessionError(VoiceEngine.voiceEngineCode.SESSION_FAILURE);
					logger.severe("ErrorTimeTask.run() bad params");
				}
			}
		}	
	};


}

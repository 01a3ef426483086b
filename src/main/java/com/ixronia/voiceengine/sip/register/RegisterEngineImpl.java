/*
 * Keeps a SIP registration alive for one user against the engine's domain. start takes the
 * factories and provider from JainSipCore and sends the first REGISTER. processResponse then works
 * as a small state machine: it answers one challenge with an MD5 digest, retries after a delay or
 * gives up on further rejections, and on 200 OK reports sessionUp and schedules a refresh on a
 * Timer. The timer task, stop and the challenge answer all reuse one Call-ID and raise one CSeq
 * counter. start must run first because it sets the factories and provider the other methods use,
 * and outcomes reach the RegisterListener passed to it.
 */
package com.ixronia.voiceengine.sip.register;

import javax.sip.ClientTransaction;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.UserAgentHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;
import com.ixronia.voiceengine.APISynchronize;
import com.ixronia.voiceengine.ProtocolFactory;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;
import com.ixronia.voiceengine.sip.JainSipCore;
import com.ixronia.voiceengine.sip.SipUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class RegisterEngineImpl implements RegisterEngine {

	private static RegisterEngineImpl instance = null;

	/**
	 * Delay before re-sending after an authenticated REGISTER is rejected, multiplied by 1000 for
	 * the Timer's milliseconds.
	 */
	private final int AUTHORIZATION_FAILURE_RETRY_TIMEOUT_SECONDS = 30;

	/**
	 * Created when the first REGISTER is built and reused for every later one, so refreshes and
	 * the unregister belong to one registration; start clears it so each start gets a fresh
	 * Call-ID.
	 */
	private CallIdHeader callIdHeader = null;

	/**
	 * Set true on a 200 OK; only the change from false to true calls sessionUp, so refresh answers
	 * do not repeat it.
	 */
	private boolean sessionUp = false;

	/**
	 * Counts challenge responses (401, 403, 407) since the last 200 OK: 0 means answer with a
	 * digest, 1 means the digest was rejected and a delayed retry follows, above 1 means give up.
	 */
	private int registrationAuthFailCount = 0;

	/**
	 * CSeq of the last REGISTER; start sets it to 1 and each later request raises it.
	 */
	private long sequenceNumber = 0;

	private SipFactory sipFactory = null;

	private SipProvider sipProvider = null;

	private ClientTransaction transaction = null;

	private AddressFactory addressFactory = null;

	private MessageFactory messageFactory = null;

	private HeaderFactory headerFactory = null;

	/**
	 * Created on demand for refresh and retry sends, and cancelled and cleared by stop, timeouts
	 * and failures.
	 */
	private Timer sendTimer = null;

	private RegisterListener sipRegisterListener = null;

	private String localAddress = "";

	private String userName = "";

	private String password = "";

	private String domain = "";

	/**
	 * Digest answer from the last challenge, attached again to refreshes and the unregister.
	 */
	private AuthorizationHeader authHeader = null;

	/**
	 * Shared lock object; the timer task holds it while it builds and sends.
	 */
	private APISynchronize lock = null;

	private Logger logger = null;

	/**
	 * Singleton access to Register engine
	 */
	public static RegisterEngine getInstance() {
		if (instance == null) {
			instance = new RegisterEngineImpl();
		}
		return instance;
	}

	/**
	 * The log level comes from the voice engine, so the engine must exist before the first
	 * getInstance call.
	 */
	private RegisterEngineImpl() {

		logger = Logger.getLogger(RegisterEngineImpl.class.getName());
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine()
				.getLogLevel());

		lock = APISynchronize.getInstance();
	}

	/**
	 * Returns NOT_INITIALIZED if the factories can't be made or the first REGISTER can't be sent,
	 * and OK otherwise; OK only means the request went out, and the outcome arrives later through
	 * processResponse and the listener.
	 */
	public VoiceEngine.voiceEngineCode start(RegisterListener sipRegisterListener,
			String userName, String password, String localIpAddr) {
		VoiceEngine.voiceEngineCode ret = VoiceEngine.voiceEngineCode.OK;
		sipFactory = ((JainSipCore) ProtocolFactory.getProtocol())
				.getSipFactory();
		sipProvider = ((JainSipCore) ProtocolFactory.getProtocol())
				.getSipProvider();

		try {
			headerFactory = sipFactory.createHeaderFactory();
			addressFactory = sipFactory.createAddressFactory();
			messageFactory = sipFactory.createMessageFactory();

		} catch (Exception e) {
			logger.severe("RegisterEngineImpl.start() = " + e.getMessage());
			ret = VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
			return ret;

		}

		localAddress = localIpAddr;
		this.userName = userName;
		this.password = password;
		this.sipRegisterListener = sipRegisterListener;
		// Resetting CSeq, Call-ID, the challenge count and sessionUp makes this a new
		// registration, not a continuation of an earlier one.
		sequenceNumber = 1;
		callIdHeader = null;
		domain = VoiceEngineFactory.getInstance().getVoiceEngine()
				.getDomainName();

		logger.info("RegisterEngineImpl.start()");

		sessionUp = false;
		registrationAuthFailCount = 0;
		try {
			// The first REGISTER has no Authorization; a challenge to it is answered in
			// processResponse.
			Request register = getSipRegister(sequenceNumber,
					SipUtils.EXPIRES);
			transaction = sipProvider.getNewClientTransaction(register);
			transaction.sendRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = VoiceEngine.voiceEngineCode.NOT_INITIALIZED;
			logger.severe("start() exception = " + ex.getMessage());
		}

		return ret;

	}

	/**
	 * Unregisters by sending REGISTER with expiry 0 on the same Call-ID and the next CSeq; pending
	 * refreshes are cancelled first so none follows the unregister.
	 */
	public void stop() {
		logger.info("stop()");
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}

		try {
			sequenceNumber += 1;
			Request register = getSipRegister(sequenceNumber, 0);
			// The stored digest can be reused because its hash covers only method and request URI,
			// which are REGISTER and the bare domain for every request built here.
			if (authHeader != null) {
				register.addHeader(authHeader);
			}
			transaction = sipProvider.getNewClientTransaction(register);
			transaction.sendRequest();
		} catch (Exception ex) {

		}

	}

	public boolean isRegistered() {
		return sessionUp;
	}

	/**
	 * Chooses by status: 401, 403 and 407 go through registrationAuthFailCount, 200 OK marks the
	 * session up and schedules a refresh, 5xx reports SERVICE_UNAVAILABLE, and anything else,
	 * provisional answers included, is only logged. Any exception cancels the timer and reports
	 * SESSION_FAILURE.
	 */
	public void processResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);

		logger.info("processResponse() = " + cseq + " status = "
				+ response.getStatusCode());

		try {
			if ((response.getStatusCode() == Response.UNAUTHORIZED)
					|| (response.getStatusCode() == Response.FORBIDDEN)
					|| (response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED)) {
				// Trace: the first challenge finds the count at 0 and is answered at once, leaving
				// 1; a second finds 1 and schedules a retry after 30 s, leaving 2; a third finds 2
				// and reports AUTHORIZATION.
				if (registrationAuthFailCount == 1) {
					/*
					 * the authenticated request was rejected: retry the
					 * registration after a delay
					 */
					sessionUp = false;
					if (sendTimer == null) {
						sendTimer = new Timer();
					}
					sendTimer
							.schedule(
									new SendTimerTask(),
									(AUTHORIZATION_FAILURE_RETRY_TIMEOUT_SECONDS * 1000));

				} else if (registrationAuthFailCount > 1) {

					sessionUp = false;
					registrationAuthFailCount = 0;
					sipRegisterListener
							.sessionError(VoiceEngine.voiceEngineCode.AUTHORIZATION);

				} else {
					// The answer goes out as a new transaction on the same Call-ID, one CSeq past
					// the challenged request.
					sequenceNumber = cseq.getSeqNumber() + 1;

					Request register = getSipRegister(sequenceNumber,
							SipUtils.EXPIRES);
					authHeader = null;
					authHeader = createAuthorizationHeader(response, register);

					register.addHeader(authHeader);
					transaction = sipProvider.getNewClientTransaction(register);
					transaction.sendRequest();
				}
				// Runs after every challenge branch, which is what moves the count from the answer
				// state to the retry state.
				registrationAuthFailCount++;
			} else {
				if (response.getStatusCode() == Response.OK) {
					registrationAuthFailCount = 0;
					if (sessionUp == false) {
						sessionUp = true;
						sipRegisterListener.sessionUp();
					}
					ContactHeader contactHeader = (ContactHeader) response
							.getHeader(ContactHeader.NAME);
					// Re-registers halfway through the expiry the server granted. For example,
					// 3600 s becomes 1800 s, which is 1800000 ms. The answer to stop()'s expiry of 0
					// grants none, and nothing is scheduled.
					if (contactHeader.getExpires() > 0) {
						if (sendTimer == null) {
							sendTimer = new Timer();
						}
						sendTimer
								.schedule(
										new SendTimerTask(),
										((contactHeader.getExpires() / 2) * 1000));
					}
				} else {
					// Any server error from 500 to 599, such as 503, is passed to the listener as
					// SERVICE_UNAVAILABLE.
					if ((response.getStatusCode() >= 500)
							&& (response.getStatusCode() < 600)) {
						sipRegisterListener
								.sessionError(VoiceEngine.voiceEngineCode.SERVICE_UNAVAILABLE);

					} else {
						logger
								.warning("RegisterEngineImpl.processResponse() unhandled message = "
										+ response.getStatusCode());
					}

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.severe("processResponse() exception = " + ex.getMessage());
			if (sendTimer != null) {
				sendTimer.cancel();
				sendTimer = null;
			}
			sipRegisterListener
					.sessionError(VoiceEngine.voiceEngineCode.SESSION_FAILURE);
		}

	}

	/**
	 * A transaction timeout only stops scheduled refreshes and retries; the listener isn't told
	 * and sessionUp keeps its value.
	 */
	public void processTimeout(TimeoutEvent timeoutEvent) {
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}

	}

	public void processTransactionTerminated(
			TransactionTerminatedEvent transactionTerminatedEvent) {

	}

	/**
	 * Builds a REGISTER for userName at domain. From and To carry the same address, Contact points
	 * at userName at localAddress over UDP with the given expiry, the request URI is the bare
	 * domain, and Via uses the domain with UDP_PORT. The caller supplies the CSeq and attaches any
	 * Authorization header.
	 */
	private Request getSipRegister(long sequenceNumber, int expires)
			throws Exception {

		SipURI fromAddress = addressFactory.createSipURI(userName, domain);
		Address fromNameAddress = addressFactory.createAddress(null,
				fromAddress);
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress,
				null);

		SipURI toAddress = addressFactory.createSipURI(userName, domain);
		Address toNameAddress = addressFactory.createAddress(null, toAddress);
		ToHeader toHeader = headerFactory.createToHeader(toNameAddress, null);

		SipURI contactAddress = addressFactory.createSipURI(userName,
				localAddress);
		contactAddress.setTransportParam("udp");

		Address contactNameAddress = addressFactory.createAddress(null,
				contactAddress);
		ContactHeader contactHeader = headerFactory
				.createContactHeader(contactNameAddress);

		List<String> agentheaderlist = SipUtils.getUserAgent();
		UserAgentHeader agentHeader = headerFactory
				.createUserAgentHeader(agentheaderlist);

		// The expiry goes on Contact, which is also where processResponse reads the granted value.
		contactHeader.setExpires(expires);

		SipURI requestURI = addressFactory.createSipURI(null, domain);

		ViaHeader viaHeader = headerFactory.createViaHeader(domain,
				SipUtils.UDP_PORT, "udp", null);
		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		viaHeaders.add(viaHeader);

		MaxForwardsHeader maxForwards = headerFactory
				.createMaxForwardsHeader(SipUtils.MAX_FORWARDS);

		if (callIdHeader == null) {
			callIdHeader = sipProvider.getNewCallId();
		}

		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(sequenceNumber,
				"REGISTER");
		Request register = messageFactory.createRequest(requestURI, "REGISTER",
				callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders,
				maxForwards);

		register.addHeader(contactHeader);
		register.addHeader(agentHeader);

		return register;

	}

	/**
	 * Turns a digest into lowercase hex, two digits per byte; for example bytes 0x0A and 0xF3 give
	 * "0af3".
	 */
	private String toHexStringFromBytes(byte[] bytes) {
		// each byte becomes two hex digits, high nibble first
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// For a negative byte, >>> 4 shifts in sign bits after widening to int, and the 0xF
			// mask keeps only the high nibble.
			builder.append(Integer.toHexString((bytes[i] >>> 4) & 0xF));
			builder.append(Integer.toHexString(bytes[i] & 0xF));
		}
		return builder.toString();
	}

	/**
	 * Computes a digest answer without qop: HA1 is MD5 of user:realm:password, HA2 is MD5 of
	 * method:uri, and the response is MD5 of HA1:nonce:HA2, each in lowercase hex. Realm, nonce,
	 * user, URI and algorithm are then copied into the header, and no other challenge parameters
	 * are carried over.
	 */
	private AuthorizationHeader createAuthorizationHeader(Response resp,
			Request req) throws Exception {
		WWWAuthenticateHeader authenticationHeader = (WWWAuthenticateHeader) resp
				.getHeader(WWWAuthenticateHeader.NAME);
		// A proxy's 407 challenges in Proxy-Authenticate and is answered in Proxy-Authorization.
		boolean proxy = authenticationHeader == null;
		if (proxy)
			authenticationHeader = (ProxyAuthenticateHeader) resp.getHeader(ProxyAuthenticateHeader.NAME);

		AuthorizationHeader authorizationHeader = proxy
				? headerFactory.createProxyAuthorizationHeader(authenticationHeader.getScheme())
				: headerFactory.createAuthorizationHeader(authenticationHeader.getScheme());

		URI request_uri = req.getRequestURI();
		String request_method = req.getMethod();
		String nonce = authenticationHeader.getNonce();
		// Fixed to MD5 whatever algorithm the challenge names.
		String algrm = "MD5";
		String realm = authenticationHeader.getRealm();

		MessageDigest mdigest = MessageDigest.getInstance(algrm);

		String A1 = userName + ":" + realm + ":" + password;
		// getBytes uses the platform default charset, so non-ASCII credentials are hashed in that
		// encoding.
		byte bytes[] = mdigest.digest(A1.getBytes());
		String HA1 = toHexStringFromBytes(bytes);
		// Uses the URI of the new request, the bare domain built in getSipRegister, so HA2 matches
		// what the server sees in the request line.
		String A2 = request_method.toUpperCase() + ":" + request_uri;
		bytes = mdigest.digest(A2.getBytes());
		String HA2 = toHexStringFromBytes(bytes);
		String KD = HA1 + ":" + nonce + ":" + HA2;
		bytes = mdigest.digest(KD.getBytes());
		String response = toHexStringFromBytes(bytes);

		authorizationHeader.setRealm(realm);
		authorizationHeader.setNonce(nonce);
		authorizationHeader.setUsername(userName);
		authorizationHeader.setURI(request_uri);
		authorizationHeader.setAlgorithm(algrm);
		authorizationHeader.setResponse(response);

		return authorizationHeader;

	}

	/**
	 * Runs on the Timer thread for both refreshes and delayed retries, holding the shared lock
	 * while it raises the CSeq and sends.
	 */
	class SendTimerTask extends TimerTask {

		public void run() {
			synchronized (lock.getLock()) {
				try {
					logger.info("SendTimerTask.run() SIP Registration timer");
					// Pre-increment, so a refresh after CSeq 2 goes out as 3.
					Request register = getSipRegister(++sequenceNumber,
							SipUtils.EXPIRES);
					if (authHeader != null) {
						register.addHeader(authHeader);
					}
					transaction = sipProvider.getNewClientTransaction(register);
					transaction.sendRequest();
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.warning("SendTimerTask.run() exception = "
							+ ex.getMessage());
					// Clearing the reference makes the next scheduling create a new Timer.
					sendTimer = null;
					sipRegisterListener
							.sessionError(VoiceEngine.voiceEngineCode.SESSION_FAILURE);
				}
			}
		}
	}

}

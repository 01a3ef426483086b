/*
 * Runs one SIP call at a time over JAIN SIP as a state machine. Each public call action (place,
 * answer, hold, busy, reject, end, transfer) and each incoming SIP request or response is handed
 * to the current state object, which sends the SIP messages and picks the next state through
 * gotoNextState. The states are inner classes that share the outer fields: the dialog, the client
 * and server transactions, the Call-ID, From header and CSeq counter, and the SDP settings
 * inviteIpAddr, inviteType and payloadType. Every INVITE, re-INVITE and 200 answer builds its body
 * from getSDPString, so those SDP fields must be set before a message is built. Results go to one
 * CallEngineListener, which handlers call directly, so it must be registered before any call
 * action or SIP event.
 */
package com.ixronia.voiceengine.sip.callcontrol;

import gov.nist.javax.sip.Utils;
import gov.nist.javax.sip.header.ExtensionHeaderImpl;
import gov.nist.javax.sip.header.ProxyAuthenticate;
import gov.nist.javax.sip.header.SIPHeader;
import gov.nist.javax.sip.message.SIPResponse;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionState;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExtensionHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.UserAgentHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;
import com.ixronia.voiceengine.CallEngine;
import com.ixronia.voiceengine.CallEngineListener;
import com.ixronia.voiceengine.ProtocolFactory;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;
import com.ixronia.voiceengine.VoiceEngineFactory;
import com.ixronia.voiceengine.audiocontroller.AudioController.mediaCodecType;
import com.ixronia.voiceengine.audiocontroller.AudioControllerFactory;
import com.ixronia.voiceengine.sip.DigestClientAuthenticationMethod;
import com.ixronia.voiceengine.sip.JainSipCore;
import com.ixronia.voiceengine.sip.SipUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every public action and line event is forwarded to currentState. Because the states are inner
 * classes, they read and change this object's fields directly rather than through parameters.
 */
public class CallEngineImpl implements CallEngine, CallEngineEvents
{
	/**
	 * Used for AMR when the remote SDP maps payload 99 to AMR/8000. getPayloadStringFromSDP tests
	 * it before 96.
	 */
	private static final String AMR_ASTERISK_CALL_PAYLOAD_TYPE = "99";
	/**
	 * AMR payload number offered by default, and chosen when the remote SDP maps 96 to AMR/8000.
	 */
	private static final String AMR_DEFAULT_CALL_PAYLOAD_TYPE = "96";
	/**
	 * Static RTP payload type for PCMU. It is always listed first in the m=audio line.
	 */
	private static final String ULAW_CALL_PAYLOAD_TYPE = "0";
	
	/**
	 * Inserted verbatim into the SDP while holding, so it carries its own CRLF. InCall.hold
	 * compares inviteType against it to detect a repeated hold.
	 */
	private static String INVITE_TYPE_HOLD = "a=sendonly\r\n";
	/**
	 * Empty, so a normal offer adds no direction attribute to the SDP.
	 */
	private static String INVITE_TYPE_NORMAL = "";
	/**
	 * Written into the SDP o= and c= address lines in place of the local address while the call is
	 * held.
	 */
	private static String ASTERISK_INVITE_HOLD_ADDRESS = "0.0.0.0";
	
	/**
	 * Read only by Idle when an INVITE arrives. When true, the call is answered 480 and reported
	 * as missed.
	 */
	private boolean dnd = false;
	private String localIpAddr = null;
	/**
	 * Address written into the SDP. It switches between localIpAddr and the hold address and is
	 * reset to local by Idle, getSipInvite and getSipInviteResponse.
	 */
	private String inviteIpAddr = null;
	/**
	 * Always one of the two INVITE_TYPE constants. ReInviting.handleConnected relies on this when
	 * it compares by reference.
	 */
	private String inviteType = null;
	/**
	 * Parsed from the remote SDP c= line: from the 200 OK for outgoing calls and from the INVITE
	 * for incoming ones. It is null until then.
	 */
	private String destAddress = null;
	private String destPort = null;
	/**
	 * The dialled string for an outgoing call, or the caller parsed from From for an incoming one.
	 * The authentication retry rebuilds the INVITE from it.
	 */
	private String remoteNumber = null;
	private String userName = null;
	private String password = null;
	private String domain = null;
	/**
	 * When non-null, sent as the x-tf-jid header on outgoing INVITEs.
	 */
	private String accountUid = null;
	/**
	 * CSeq for new INVITEs, pre-incremented before each use. A first INVITE gets 1 and its
	 * authenticated retry gets 2. Only the constructor sets it to zero.
	 */
	private long sequenceNumber = 0;
	/**
	 * Kept from sendInvite so an authenticated retry reuses the same Call-ID and From tag.
	 */
	private CallIdHeader callIdHeader = null;
	private FromHeader fromHeader = null;
	/**
	 * Contact of the last INVITE or 200 answer. getSipReinvite copies it into every re-INVITE.
	 */
	private ContactHeader contactHeader = null;
	/**
	 * Conference header for the current outgoing call. sendInvite resets it to null each time.
	 */
	private Header confCallHeader = null;
	private Header srcUidHeader = null;
	private Logger logger = null;
	/**
	 * Client transaction of the latest INVITE, re-INVITE or BYE. cancelCall and the authentication
	 * retry read the pending request from it.
	 */
	private ClientTransaction txTransaction = null;
	/**
	 * Kept apart from txTransaction so a CANCEL does not replace the INVITE transaction.
	 */
	private ClientTransaction cancelTransaction = null;
	/**
	 * Server transaction of the incoming INVITE that answer, busy, reject and CANCEL respond on.
	 * processMessage and busyNewCall also store their transactions here.
	 */
	private ServerTransaction rxTransaction = null;
	private Dialog dialog = null;
	private CallEngineListener callListener = null;
	private SipFactory sipFactory = null;
	private SipProvider sipProvider = null;
	private MessageFactory messageFactory = null;
	private AddressFactory addressFactory = null;
	private HeaderFactory headerFactory = null;
	
	/**
	 * Target of every delegated action and event. Replaced only through gotoNextState.
	 */
	private CallEngineState currentState = null;
	
	/**
	 * Codec name from the audio controller. It decides between PCMU and AMR parsing in
	 * getPayloadStringFromSDP.
	 */
	private String codecType = null;
	/**
	 * Always "0", "96" or "99". getPayloadType parses it, and getSDPString builds the m= and
	 * rtpmap lines from it.
	 */
	private String payloadType = null;
	
	// CALL ENGINE STATE MACHINE DECLARATION
	interface CallEngineState extends CallStateActions, CallStateLineEvents{};
	/**
	 * Each action returns a voiceEngineCode. A state returns ILLEGAL_STATE for actions it does not
	 * accept, without sending anything.
	 */
	interface CallStateActions 
	{
	 public voiceEngineCode placeCall(String number, String []arrParticipants);
	 public voiceEngineCode answer();
	 public voiceEngineCode hold(boolean hold);	
	 public voiceEngineCode busy();
	 public voiceEngineCode reject();
	 public voiceEngineCode end();
	 public voiceEngineCode transferCall();
	 
	} 
	/**
	 * SIP line events, delivered here by the outer processResponse and processRequest.
	 */
	interface CallStateLineEvents 
	{
		
	  public void processResponse(ResponseEvent responseEvent);
	  public void processRequest(RequestEvent requestEvent);
    } 
	
	// TOP LEVEL COMMON METHODS OF CALL CONTROL ENGINE
	
	public CallEngineImpl(String userName, String password, String accountUid, String localIpAddress) throws Exception
	{
		logger = Logger.getLogger(CallEngineImpl.class.getName());
		// Logging follows the level configured on the voice engine.
		logger.setLevel(VoiceEngineFactory.getInstance().getVoiceEngine().getLogLevel());
		
		this.userName = userName;
		this.password = password;
		this.accountUid = accountUid;
		this.localIpAddr = localIpAddress;
		// The first offer advertises the local address, not the hold address.
		this.inviteIpAddr = localIpAddress;
		this.inviteType = INVITE_TYPE_NORMAL;
		this.sequenceNumber = 0;
		this.codecType = AudioControllerFactory.getAudioController().getMediaCodec();
		// For example, a codec of "AMR" gives "96"; any other codec gives "0".
		this.payloadType = getDefaultPayloadType(codecType);
	
		// ProtocolFactory.getProtocol() must return a JainSipCore, or this cast throws before any
		// factory is created.
		this.sipFactory = ((JainSipCore) ProtocolFactory.getProtocol()).getSipFactory();
		this.sipProvider = ((JainSipCore) ProtocolFactory.getProtocol()).getSipProvider();
		VoiceEngineFactory trpnVoiceFactory = VoiceEngineFactory.getInstance();
		VoiceEngine trpnVoiceEngine = trpnVoiceFactory.getVoiceEngine();
		this.domain = trpnVoiceEngine.getDomainName();
		
		try 
		{
			this.messageFactory = sipFactory.createMessageFactory();
			this.headerFactory = sipFactory.createHeaderFactory();
			this.addressFactory = sipFactory.createAddressFactory();
			this.messageFactory = sipFactory.createMessageFactory();
		}
		catch (Exception ex)
		{
			// Only the message is rethrown; the original exception is not attached as a cause.
			throw new Exception(ex.getMessage());
		}
		// Enter Idle state
		gotoNextState(new Idle());
	}
	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void  addListener(CallEngineListener listener)
	{
		this.callListener = listener;
	}
	
	/**
	 * Empties the single slot whatever the argument is, so callbacks fail until addListener is
	 * called again.
	 */
	public void removeListener(CallEngineListener listener)
	{
		this.callListener = null;
	}
	
	/**
	 * Reflects the latest parsed SDP, for the media path to send RTP to.
	 */
	public String getDestAddress()
	{
		return this.destAddress;
	}
	
	public String getDestPort()
	{
		return this.destPort;
	}
	
	/**
	 * Any exception escaping a state is logged and reported as CALL_CONTROL_FAILURE. The state is
	 * left unchanged here.
	 */
	public void processResponse(ResponseEvent responseEvent)
	{
		try
		{
			currentState.processResponse(responseEvent);
		}
		catch(Exception e)
		{
			logger.severe("CallEngineImpl.processResponse() Exception = "+e.getMessage());
			callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
		}
	}
	
	/**
	 * Same guard as processResponse, for incoming requests.
	 */
	public void processRequest(RequestEvent requestEvent)
	{
		try
		{
			currentState.processRequest(requestEvent);
		}
		catch(Exception e)
		{
			logger.severe("CallEngineImpl.processRequest() Exception = "+e.getMessage());
			callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
		}
	}
	
	/**
	 * Timeouts produce no state change and no listener callback.
	 */
	public void processTimeout(TimeoutEvent timeoutEvent)
	{
		
	}
	
	/**
	 * Transaction ends are ignored; states react to responses instead.
	 */
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent)
	{
		
	}
	
	/**
	 * Dialog ends are ignored; the states clear dialog themselves on BYE or final responses.
	 */
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent)
	{
		
	}
	
	
	/**
	 * Takes effect at the next INVITE received in Idle. A call already in progress is not
	 * affected.
	 */
	public void setDND(boolean dnd)
	{
		this.dnd = dnd;
	}
	
	/**
	 * In each action wrapper, ret's OK is always overwritten by the state's result. The log reads
	 * currentState after the call, so it shows the state the action moved to.
	 */
	public voiceEngineCode transferCall()
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the Call Transfer
		ret = currentState.transferCall();
		logger.info("transferCall() state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	public voiceEngineCode answer()
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the Answer (We have previously received an INVITE)
		ret = currentState.answer();
		logger.info("answer() state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	public voiceEngineCode busy()
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the Busy
		ret = currentState.busy();
		logger.info("busy() state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	public voiceEngineCode end()
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the End
		ret = currentState.end();
		logger.info("end() state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	public voiceEngineCode hold(boolean hold)
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the Hold
		ret = currentState.hold(hold);
		logger.info("hold("+hold+") state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	public voiceEngineCode placeCall(String number, String[] participants)
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the PlaceCall
		ret = currentState.placeCall(number, participants);
		logger.info("placeCall("+number+") state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	
	public voiceEngineCode reject()
	{
		voiceEngineCode ret = voiceEngineCode.OK;
		//Enter State Machine to handle the Reject
		ret = currentState.reject();
		logger.info("reject() state = "+currentState.toString()+" ret = "+ret);
		return ret;
	}
	
	public void setAccountUid(String accountUid)
	{
		this.accountUid = accountUid;
	}
	
	/**
	 * For example "96" gives 96. payloadType only ever holds numeric constants, so the parse does
	 * not fail.
	 */
	public int getPayloadType()
	{
		return Integer.valueOf(payloadType);
	}
	
	// COMMON SUPPORT METHODS FOR CALL CONTROL STATE MACHINE
	
	private void gotoNextState(CallEngineState nextState)
	{
		// Logs the new state before the old one, because currentState still holds the old value
		// here.
		logger.info("gotoNextState() = "+nextState+" from = "+currentState);
		
		// The old state is simply dropped; no exit action runs, so any cleanup must happen before
		// the switch.
		currentState = null;
		currentState = nextState;
		
		
	}
	
	/**
	 * Sends a bare response with the given code. A server transaction is created when the stack
	 * did not supply one, and it is stored in rxTransaction.
	 */
	private void processMessage(RequestEvent requestEvent, int responseCode) throws Exception
	{
		Request request = requestEvent.getRequest();
		rxTransaction = requestEvent.getServerTransaction();
		
		if (rxTransaction == null) 
		{
			rxTransaction = sipProvider.getNewServerTransaction(request);
		}
		
		Response response = messageFactory.createResponse(responseCode, request);
		rxTransaction.sendResponse(response);
	}
	
	/**
	 * Answers the CANCEL with 200 on its own transaction, then ends the original INVITE with 487
	 * on rxTransaction. rxTransaction must therefore hold the INVITE's transaction.
	 */
	private void processCancel(RequestEvent requestEvent) throws Exception
	{
		Request request = requestEvent.getRequest();
		ServerTransaction serverTransactionId = requestEvent.getServerTransaction();
		
		Response response = messageFactory.createResponse(Response.OK, request);
		serverTransactionId.sendResponse(response);
		
		// If the INVITE transaction has already terminated, no 487 is sent; only the CANCEL is
		// answered.
		if (rxTransaction.getState() != TransactionState.TERMINATED) {
			response = messageFactory.createResponse(Response.REQUEST_TERMINATED,
			rxTransaction.getRequest());
			rxTransaction.sendResponse(response);
		}
	}
	
	/**
	 * Builds the CANCEL from the pending INVITE's client transaction. Its final response and the
	 * cancelled INVITE's response both reach Ending.processResponse.
	 */
	private void cancelCall() throws Exception
	{
		// Reads dialog.getState(), so dialog must be set. sendInvite sets it after sending.
		logger.info("cancelCall() dialog state = "+dialog.getState());
		Request request = txTransaction.createCancel();
		cancelTransaction = sipProvider.getNewClientTransaction(request);
		cancelTransaction.sendRequest();
	}
	
	/**
	 * BYE inside the dialog with one extra header. txTransaction now refers to the BYE, whose
	 * final response Ending waits for.
	 */
	private void byeCallWithHeader(Header customHeader) throws Exception
	{
		logger.info("byeCall() dialog state = "+dialog.getState());
		Request request = dialog.createRequest(Request.BYE);
		request.addHeader(customHeader);
		txTransaction = sipProvider.getNewClientTransaction(request);
		dialog.sendRequest(txTransaction); 
	}
	/**
	 * Plain in-dialog BYE. Ending treats its 200 as the end of the call.
	 */
	private void byeCall() throws Exception
	{
		logger.info("byeCall() dialog state = "+dialog.getState());
		Request request = dialog.createRequest(Request.BYE);
		txTransaction = sipProvider.getNewClientTransaction(request);
		dialog.sendRequest(txTransaction);
	}
   
	/**
	 * Refuses the pending incoming INVITE with 603 Decline on the stored server transaction, then
	 * forgets the dialog.
	 */
	private void declineCall() throws Exception
	{
		logger.info("declineCall() dialog state = "+dialog.getState());
		Request request = rxTransaction.getRequest();
		Response response = messageFactory.createResponse(Response.DECLINE, request);
		rxTransaction.sendResponse(response);
		
		dialog = null;
	}
	/**
	 * Answers a 401 or 407 challenge. A pending re-INVITE is rebuilt from the dialog, which
	 * assigns its own CSeq. A first INVITE is rebuilt from scratch with the saved Call-ID and
	 * From.
	 */
	private void processInviteResponseAuth(ResponseEvent responseEvent) throws Exception
	{
		Response response = responseEvent.getResponse();
		// A challenged hold or resume is sent again within its call, with the same offer.
		if (currentState instanceof ReInviting)
		{
			Request reInvite = getSipReinvite(dialog);
			reInvite.addHeader(createProxyAuthorizationHeader(response, reInvite.getRequestURI()));
			txTransaction = sipProvider.getNewClientTransaction(reInvite);
			dialog.sendRequest(txTransaction);
			return;
		}
		// CSeq is pre-incremented, so an INVITE sent with 1 is retried with 2. The digest uses the
		// Request-URI of the challenged request.
		Request authRequest = getSipAuthorizedInvite(remoteNumber, ++sequenceNumber, 
						 txTransaction.getRequest(), response, callIdHeader,
								    fromHeader);
		// The challenged transaction has completed with its 401/407, so the retry needs a new
		// client transaction.
		txTransaction = sipProvider.getNewClientTransaction(authRequest);
		txTransaction.sendRequest();
	}
	
	/**
	 * On a 200 to an INVITE or re-INVITE, takes the dialog and reads the payload type, port and
	 * address from the answer's SDP. It then ACKs; without the ACK the remote would keep resending
	 * its 200.
	 */
	private void processInviteResponseOK(ResponseEvent responseEvent) throws Exception
	{
		Response response = responseEvent.getResponse();
		this.dialog = txTransaction.getDialog();
		// A 200 without a body makes this throw. The Inviting caller then reports
		// CALL_CONTROL_FAILURE and returns to Idle.
		String content = new String(response.getRawContent());
		payloadType = getPayloadStringFromSDP(content, codecType);
		destPort = getDestinationPort(content);
		destAddress = getDestinationIp(content);
		// The ACK uses the CSeq number of the 200, so it matches the INVITE that was answered, for
		// example 2 after an authenticated retry.
		Request ackRequest = dialog.createAck
		(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
		logger.info("processResponse() = send ACK");
		dialog.sendAck(ackRequest);
		logger.info("processResponse() Indicate Connected to outgoing INVITE");
	}
	
	/**
	 * Answers an incoming BYE with 200 on the transaction the stack supplied, then clears dialog.
	 * No server transaction is created here, so one must come with the event.
	 */
	private void processBye(RequestEvent requestEvent) throws Exception
	{
		Request request = requestEvent.getRequest();
		ServerTransaction serverTransactionId = requestEvent.getServerTransaction();
		dialog = serverTransactionId.getDialog();
		Response response = messageFactory.createResponse(Response.OK, request);
		serverTransactionId.sendResponse(response);
		logger.info("processBye() Call ended by remote tx = "+txTransaction+ " rx = "+rxTransaction);
		
		dialog = null;
	}
	
	/**
	 * Rejects an extra INVITE: 100 Trying first, then the given final code, for example 486 while
	 * busy or 480 under DND. The final response gets a newly generated To tag.
	 */
	private void busyNewCall(RequestEvent requestEvent, int busyCode) throws Exception
	{
		Request request = requestEvent.getRequest();
		//Reject call with the given busy code
		//Send back 100 first to stop re-transmission
		rxTransaction = requestEvent.getServerTransaction();
		if (rxTransaction == null)
		{
			rxTransaction = sipProvider.getNewServerTransaction(request);
		}
		
		Response response = messageFactory.createResponse
							(Response.TRYING, request);
		
		dialog = rxTransaction.getDialog();
		rxTransaction.sendResponse(response);
		response = messageFactory.createResponse(busyCode, request);
		((SIPResponse) response).getTo().setTag
		(Utils.getInstance().generateTag());
		rxTransaction.sendResponse(response); 
			
	}
	
	/**
	 * The re-INVITE carries whatever inviteIpAddr and inviteType hold now, so InCall.hold sets
	 * them before calling this.
	 */
	private void sendReinvite() throws Exception
	{
		Request invite = getSipReinvite(dialog);
		txTransaction = sipProvider.getNewClientTransaction(invite);
		dialog.sendRequest(txTransaction);
	}
	
	/**
	 * Builds the 200 OK to an incoming INVITE with Contact userName@domain on port 5062 and an SDP
	 * answer. Any failure returns null.
	 */
	private Response getSipInviteResponse(Request request)
	{
		Response response = null;
		try 
		{
			response = messageFactory.createResponse(Response.OK, request);
			SipURI contactURI = addressFactory.createSipURI(userName, domain);
			// The same fixed port that getSipInvite puts in its Via header.
			contactURI.setPort(5062);
			Address contactAddress = addressFactory.createAddress(contactURI);
			contactHeader = headerFactory.createContactHeader(contactAddress);
			response.addHeader(contactHeader);
			
			// Forces a normal, non-held answer with the local address, whatever an earlier call
			// left behind.
			inviteIpAddr = localIpAddr;
			inviteType = INVITE_TYPE_NORMAL;
			ContentTypeHeader contentTypeHeader = 
			headerFactory.createContentTypeHeader("application", "sdp");
			byte[] contents = getSDPString().getBytes();
			response.setContent(contents, contentTypeHeader);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.warning("getSipInviteResponse() exception = "+e.getMessage());
			response = null;
		}
		return response;
	}
  
	/**
	 * dialog.createRequest supplies the Call-ID, tags and next in-dialog CSeq. The stored Contact
	 * and a fresh SDP from the current hold settings are added. Any failure returns null.
	 */
	private Request getSipReinvite(Dialog dialog) 
	{
		Request reInvite = null;
		try 
		{
			reInvite = dialog.createRequest(Request.INVITE);
			reInvite.setHeader(this.contactHeader);
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
			byte[] contents = getSDPString().getBytes();
			reInvite.setContent(contents, contentTypeHeader);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.warning("getSipReinvite() exception = "+e.getMessage());
			reInvite = null;
		}
	    return reInvite;
	}
  
	
	/**
	 * Computes the authorization against the original Request-URI, then builds a fresh INVITE with
	 * the given CSeq, Call-ID and From plus the stored optional headers. Any failure returns null.
	 */
	private Request getSipAuthorizedInvite(String remoteNumber, long sequenceNumber, Request origRequest, Response response,
																		CallIdHeader callIdHeader, FromHeader fromHeader)
	{
		Request authRequest = null;
		URI uriReq = origRequest.getRequestURI();
		
		//Send INVITE again with Auth Header
		try 
		{
			AuthorizationHeader proxyAuthorizationHeader = createProxyAuthorizationHeader(response, uriReq);
			inviteType = INVITE_TYPE_NORMAL;
			authRequest = getSipInvite(remoteNumber, sequenceNumber, callIdHeader, fromHeader, confCallHeader, srcUidHeader);
			authRequest.addHeader(proxyAuthorizationHeader);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logger.warning("getSipAuthorizedInvite() exception = "+e.getMessage());
			authRequest = null;
		}
		return authRequest;
	}
	
	/**
	 * For example "1001@host" gives "1001". A string without '@' is returned whole.
	 */
	private String getUserName(String remoteNumber)
	{
		int position = remoteNumber.indexOf('@');
		return (position != -1) ? remoteNumber.substring(0, position)
				: remoteNumber;
	}

	/**
	 * For example "1001@host" gives "host". Without '@', the configured domain is used.
	 */
	private String getDomain(String remoteNumber)
	{
		int position = remoteNumber.indexOf('@');
		return (position != -1) ? remoteNumber.substring(position + 1,
				remoteNumber.length()) : domain;
	}

	/**
	 * Builds a new outgoing INVITE. To and Request-URI come from the remote user and domain; it
	 * adds a UDP Via on the configured domain at port 5062, Max-Forwards 70, a Contact at the
	 * local address, User-Agent, optional headers, Call-Info and an SDP offer. Any failure returns
	 * null.
	 */
	private Request getSipInvite(String remoteNumber, long sequenceNumber, CallIdHeader callIdHeader, FromHeader fromHeader,
			Header customHeader, Header srcUidHeader)
	{
		Request invite = null;
		try 
		{
			String remoteUserName = getUserName(remoteNumber);
			String remoteDomain = getDomain(remoteNumber);
			SipURI toAddress = addressFactory.createSipURI(remoteUserName, remoteDomain);
			Address toNameAddress = addressFactory.createAddress(toAddress);
			toNameAddress.setDisplayName(null);
			// No To tag; the remote adds one in its response.
			ToHeader toHeader = headerFactory.createToHeader(toNameAddress, null);
			String peerHostPort = remoteDomain;
			SipURI requestURI = addressFactory.createSipURI(
						remoteUserName, peerHostPort);
			// The Via host is the configured domain, not the local address used in Contact and
			// SDP.
			ViaHeader viaHeader = headerFactory.createViaHeader
			(domain,
					5062, "udp", null);
			ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
			viaHeaders.add(viaHeader);
			ContentTypeHeader contentTypeHeader = headerFactory.
			createContentTypeHeader("application", "sdp");
			UserAgentHeader agentHeader = 
			headerFactory.createUserAgentHeader(SipUtils.getUserAgent());
			CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(sequenceNumber, Request.INVITE);
			// 70 is the usual starting hop limit for a new request.
			MaxForwardsHeader maxForwards = (headerFactory.createMaxForwardsHeader(70));
			invite = messageFactory.createRequest(requestURI,Request.INVITE, callIdHeader, 
					cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
			
			// Resets the address so a call placed after a hold still offers the local address.
			this.inviteIpAddr = this.localIpAddr;
			
			SipURI contactURI = addressFactory.createSipURI(userName, inviteIpAddr);
			contactURI.setTransportParam("udp");
			Address contactAddress = addressFactory.createAddress(contactURI);
			// Stored in contactHeader so later re-INVITEs in this call reuse it.
			contactHeader = headerFactory.createContactHeader(contactAddress);
			invite.addHeader(contactHeader);
			invite.addHeader(agentHeader);
			if(customHeader != null)
			{
				invite.addHeader(customHeader);
			}
			if(srcUidHeader != null)
			{
				invite.addHeader(srcUidHeader);
			}
			// A new INVITE never carries the hold attribute.
			inviteType = INVITE_TYPE_NORMAL;
			byte[] contents = getSDPString().getBytes();
			invite.setContent(contents, contentTypeHeader);
			
			Header callInfoHeader = headerFactory.createHeader("Call-Info", SipUtils.getCompanyCallInfo());
			invite.addHeader(callInfoHeader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.warning("getSipInvite() exception = "+e.getMessage());
			invite = null;
		}
		return invite;
	}
	
	/**
	 * Builds From as userName@domain with a random int as tag, which can be negative, for example
	 * "-4821". The tag identifies this side of the dialog.
	 */
	private FromHeader getFromHeader() throws Exception
	{
		SipURI fromAddress = addressFactory.createSipURI(userName, domain);
		Address fromNameAddress = addressFactory.createAddress(fromAddress);
		fromNameAddress.setDisplayName(null);
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress,
				Integer.toString(new Random().nextInt()));
		
		return fromHeader;
	}
	
	/**
	 * Joins participants with ';', so {"a","b","c"} becomes "a;b;c". sendInvite calls this only
	 * for a non-empty array.
	 */
	private Header getConferenceCallHeader(String[] participants) throws ParseException
	{
		StringBuilder headerValue = new StringBuilder();
		
		int len = participants.length;
		for (int i = 0; i < len; i++)
		{
			headerValue.append(participants[i]);
			if(i < len - 1)
			{
				headerValue.append(";");
			}
		}
		
		ExtensionHeader confCallHeader = new ExtensionHeaderImpl("x-tf-conf-init");
		confCallHeader.setValue(headerValue.toString());
		return confCallHeader;
	}
	
	/**
	 * Uses the same header name that getRemoteAccountUid reads on incoming INVITEs.
	 */
	private Header getSourceUidHeader(String accountUid) throws ParseException
	{
		ExtensionHeader header = new ExtensionHeaderImpl("x-tf-jid");
		header.setValue(accountUid);
		return header;
	}
	
	/**
	 * Tokenizes from the first "m=audio" on spaces: the first token is "m=audio" and the second is
	 * the port, so "m=audio 4000 RTP/AVP 0" gives "4000". If "m=audio" is missing, substring(-1)
	 * throws.
	 */
	private String getDestinationPort(String messageContent)
	{
		int audioOffset = messageContent.indexOf("m=audio");
		String audioContent = messageContent.substring(audioOffset);
		StringTokenizer stAudio = new StringTokenizer(audioContent);
		stAudio.nextToken(" ");
		return stAudio.nextToken(" ");
	}
	
	/**
	 * Skips the "c=IN" and "IP4" tokens, then reads up to CR. Since the delimiter is now CR, the
	 * token keeps the space before the address, which trim removes. If "c=IN" is missing,
	 * substring(-1) throws.
	 */
	private String getDestinationIp(String messageContent)
	{
		int ipOffset = messageContent.indexOf("c=IN");
		String ipContent = messageContent.substring(ipOffset);
		StringTokenizer stIp = new StringTokenizer(ipContent);
		stIp.nextToken(" ");
		stIp.nextToken(" ");
		String destinationIp = stIp.nextToken("\r");
		return destinationIp.trim();
	}
	
	/**
	 * Without a quote, "<sip:user@dom>" gives "user@dom": the text after the first ':' up to one
	 * character before the end. With a display name, as in "\"Name\" <sip:...>", the quote index
	 * is applied to the first space-separated token, giving "Name".
	 */
	private String getRemoteAddress(RequestEvent requestEvent)
	{
		FromHeader header = (FromHeader) requestEvent.getRequest().getHeader(FromHeader.NAME);
		String remoteAddress = header.getAddress().toString();
		String s = null;
		int addressOffset = remoteAddress.indexOf("\"");
		if(addressOffset != -1)
		{
			String string = new StringTokenizer(remoteAddress).nextToken(" ");
			s = string.substring(addressOffset + 1, string.length() - 1);
		}
		else
		{
			s = remoteAddress.substring((remoteAddress.indexOf(":") + 1), (remoteAddress.length() - 1));
		}
		
		return s;
	}
	
	/**
	 * Returns the caller's x-tf-jid value, or null when the header is absent.
	 */
	private String getRemoteAccountUid(RequestEvent requestEvent)
	{
		String remoteUid = null;
		Header accUidHeader = requestEvent.getRequest().getHeader("x-tf-jid");
		if(accUidHeader != null)
		{
			remoteUid = ((ExtensionHeader) accUidHeader).getValue();
		}
		return remoteUid;
	}
	
	private AuthorizationHeader createProxyAuthorizationHeader(Response response, URI uriReq)
	{
		// A 407 challenges in Proxy-Authenticate, answered in Proxy-Authorization; a 401 in
		// WWW-Authenticate, answered in Authorization.
		WWWAuthenticateHeader challenge = (ProxyAuthenticate) response.getHeader(ProxyAuthenticate.NAME);
		// If the response has neither challenge header, challenge stays null and getScheme throws
		// outside the try, so the exception reaches the caller.
		boolean proxy = challenge != null;
		if (!proxy)
			challenge = (WWWAuthenticateHeader) response.getHeader(WWWAuthenticateHeader.NAME);
		String schema = challenge.getScheme();
		String nonce = challenge.getNonce();
		AuthorizationHeader proxyAuthHeader = null;
		try 
		{
			// The answering header type follows the challenge type, as described above.
			proxyAuthHeader = proxy ? headerFactory.
			createProxyAuthorizationHeader(schema) : headerFactory.createAuthorizationHeader(schema);
			// The realm is the configured domain; the nonce is echoed from the challenge.
			proxyAuthHeader.setRealm(domain);
			proxyAuthHeader.setNonce(nonce);
			proxyAuthHeader.setAlgorithm("MD5");
			proxyAuthHeader.setUsername(userName);
			proxyAuthHeader.setURI(uriReq);
			DigestClientAuthenticationMethod digest = 
			new DigestClientAuthenticationMethod();
			// The digest combines user, password, domain, nonce, the method from the response's
			// CSeq and the Request-URI, so the retry must keep that method and URI.
			digest.initialize(userName, password, domain, nonce,
				((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod(), uriReq.toString(), null,
					 		  
					 		  null);
			// Logged before setResponse, so this shows the value the header had before the digest
			// was applied.
			logger.info("Proxy Response before modification : "+ 
			proxyAuthHeader.getResponse());
			String hash = digest.generateResponse();
			proxyAuthHeader.setResponse(hash);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			logger.warning("createProxyAuthorizationHeader() exception = "+ex.getMessage());
			proxyAuthHeader = null;
		}
		return proxyAuthHeader;
	}
	
	/**
	 * Assembles the SDP from the current fields, with local RTP port 16000 and DTMF on payload
	 * 101. With payloadType "96", the offer lists "0 96 101" with rtpmap lines for PCMU and AMR,
	 * then inviteType, which is empty or the send-only attribute.
	 */
	private String getSDPString()
	{
		return "v=0\r\n"+"o=" + "<sip:" + userName + "@" + domain +
		"> 0 0 IN IP4 " + inviteIpAddr + "\r\ns=Session SIP/SDP\r\nc=IN IP4 " 
		+ inviteIpAddr + "\r\nt=0 0\r\n" + getAudioString(payloadType) + 
		getCodecStringFromPayload(payloadType) + inviteType+
		"a=rtpmap:101 telephone-event/8000\r\n"+
		"a=fmtp:101 0-16\r\n"+
		"a=silenceSupp:off - - - -";
	}
	
	/**
	 * With a PCMU codec the result is always "0". Otherwise "rtpmap:99 AMR/8000" is looked for
	 * first, then "rtpmap:96 AMR/8000", falling back to "0". So an answer mapping both gives "99".
	 */
	private static String getPayloadStringFromSDP(String content, String codec)
	{
		String s;
		
		if (codec.equalsIgnoreCase(mediaCodecType.PCMU.toString()))
			s = ULAW_CALL_PAYLOAD_TYPE;
		else
		{
			int ret = content.indexOf("rtpmap:" + AMR_ASTERISK_CALL_PAYLOAD_TYPE + " AMR/8000");
			if (ret == -1) // not asterisk
			{
				ret = content.indexOf("rtpmap:" + AMR_DEFAULT_CALL_PAYLOAD_TYPE + " AMR/8000");
				if (ret != -1) // default AMR payload type
				{
					s = AMR_DEFAULT_CALL_PAYLOAD_TYPE;
				}
				else
				{
					s = ULAW_CALL_PAYLOAD_TYPE; // default uLaw payload type
				}
			}
			else
			{
				s = AMR_ASTERISK_CALL_PAYLOAD_TYPE;
			}
		}
		
		return s;
	}
	
	/**
	 * "0" gives "m=audio 16000 RTP/AVP 0  101". "96" gives "... 0 96 101". Any other value adds no
	 * AMR entry.
	 */
	private static String getAudioString(String payloadType)
	{
		String audio = "m=audio 16000 RTP/AVP " + ULAW_CALL_PAYLOAD_TYPE + " ";
		if (payloadType.equals(AMR_ASTERISK_CALL_PAYLOAD_TYPE) || payloadType.equals(AMR_DEFAULT_CALL_PAYLOAD_TYPE))
			audio += payloadType;
		audio += " 101\r\n";
		return audio;
	}
	
	/**
	 * PCMU is always mapped. An AMR line is added only for "96" or "99", for example "a=rtpmap:96
	 * AMR/8000".
	 */
	private static String getCodecStringFromPayload(String payloadType)
	{
		String codec = "a=rtpmap:0 PCMU/8000\r\n";
		if (payloadType.equalsIgnoreCase(AMR_ASTERISK_CALL_PAYLOAD_TYPE) || payloadType.equalsIgnoreCase(AMR_DEFAULT_CALL_PAYLOAD_TYPE))
			codec += "a=rtpmap:" + payloadType + " AMR/8000\r\n";
		
		return codec;
	}
	
	/**
	 * The comparison runs on the constant, so a null codec gives "0" instead of throwing.
	 */
	private static String getDefaultPayloadType(String codec) 
	{
		return mediaCodecType.AMR.toString().equals(codec) ? AMR_DEFAULT_CALL_PAYLOAD_TYPE : ULAW_CALL_PAYLOAD_TYPE;
	}
	
	// STATE MACHINE DEFINITION
	
	class Idle implements CallEngineState
	{
		/**
		 * Each new Idle resets the SDP fields, so the next call starts unheld with the local
		 * address.
		 */
		Idle()
		{
			// Do Reset of variables
			inviteType = INVITE_TYPE_NORMAL;
			try
			{
				inviteIpAddr = localIpAddr;
			}
			catch(Exception e)
			{
				logger.severe("Idle() exception = "+e.getMessage());
			}
		}
		/**
		 * On failure no state change happens, so the engine stays in Idle and can try again.
		 */
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			try 
			{
				sendInvite(number, arrParticipants);
				gotoNextState(new Inviting());
			}
			catch(Exception e) 
			{
				logger.severe("Idle() placeCall() Exception = "+e.getCause());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			return voiceEngineCode.OK;
		}
		
		/**
		 * Each call gets a new Call-ID and From tag; both are stored for a possible authenticated
		 * retry. The dialog is read only after sending.
		 */
		private void sendInvite(String number, String[] arrParticipants) throws Exception
		{
			remoteNumber = number;
			callIdHeader = null;
			callIdHeader = sipProvider.getNewCallId();
			fromHeader = null;
			fromHeader = getFromHeader();
			confCallHeader = null;
			// A null or empty participant array sends no conference header.
			if(arrParticipants != null && arrParticipants.length > 0)
			{
				confCallHeader = getConferenceCallHeader(arrParticipants);
			}
			// A null accountUid builds no new header here.
			if(accountUid != null)
			{
				srcUidHeader = getSourceUidHeader(accountUid);
			}
			Request invite = getSipInvite(number, ++sequenceNumber, callIdHeader, fromHeader, confCallHeader, srcUidHeader);
			txTransaction = sipProvider.getNewClientTransaction(invite);
			
			txTransaction.sendRequest();
			dialog = txTransaction.getDialog();
		}
		public voiceEngineCode answer()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode hold(boolean hold)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode busy()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode reject()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode end()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode transferCall()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		/**
		 * Idle sends nothing, so a response here is only logged.
		 */
		public void processResponse(ResponseEvent responseEvent)
		{
			//This is never expected
			logger.severe("Idle.processResponse() = "+responseEvent.getClientTransaction().getRequest().getMethod());
		
		}
		/**
		 * An INVITE is either refused under DND or accepted into ClientAnswering. A MESSAGE gets
		 * 405. Other methods get no response.
		 */
		public void processRequest(RequestEvent requestEvent)
		{
			Request request = requestEvent.getRequest();
			logger.info("Idle.processRequest() = "+request.getMethod());
			 
			String method = request.getMethod();
			
			if(method.equals(Request.INVITE))
			{
				try
				{
					if(dnd == true)
					{
						// 480 is Temporarily Unavailable; the caller is also reported as a missed
						// call.
						busyNewCall(requestEvent, 480);
						callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
					}
					else
					{
						processInvite(requestEvent);
						// The state changes before incomingCall, so a listener that answers from
						// inside that callback finds ClientAnswering.
						gotoNextState(new ClientAnswering());
						callListener.incomingCall(remoteNumber, getRemoteAccountUid(requestEvent));
					}
				}
				catch(Exception e)
				{
					logger.log(Level.SEVERE,"Idle.processRequest() Exception = "+e.getMessage()+" INVITE",e);
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				}
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
			    {
			    	processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
            	} 
			    catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }	
			}
			else
			{
				logger.info("Idle.processRequest() = "+request.getMethod());
			}
			
		}
		
		/**
		 * Reads the remote SDP before any provisional response, then sends 100 Trying and 180
		 * Ringing. The user's answer, busy or reject later responds on the stored rxTransaction.
		 */
		private void processInvite(RequestEvent requestEvent) throws Exception
		{
			Request request = requestEvent.getRequest();
			rxTransaction = requestEvent.getServerTransaction();
			
			if (rxTransaction == null)
			{
				rxTransaction = sipProvider.getNewServerTransaction(request);
			}
			
			try
			{
				// An INVITE without a body makes this throw, which is handled below by refusing
				// the call with 488.
				String content = new String(requestEvent.getRequest().getRawContent());
				logger.info("processInvite() "+content);
				destPort = getDestinationPort(content);
				destAddress = getDestinationIp(content);
				payloadType = getPayloadStringFromSDP(content, codecType);
			}
			catch (Exception e)
			{
				// An offer without SDP or audio cannot be taken: it is refused, so the caller is
				// not left waiting.
				rxTransaction.sendResponse(messageFactory.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
				throw e;
			}
			
			remoteNumber = getRemoteAddress(requestEvent);
			logger.info("processInvite() Remote address = "+remoteNumber);
			
			logger.info("Idle.processInvite() send TRYING");
			
			Response response = messageFactory.createResponse(Response.TRYING, request);
			
			dialog = rxTransaction.getDialog();
			rxTransaction.sendResponse(response);
			
			logger.info("Idle.processInvite() send RINGING");
			response = messageFactory.createResponse(Response.RINGING, request);
			rxTransaction.sendResponse(response);
			
		}
		
	}
	
	
	class Inviting implements CallEngineState
	{
		
		/**
		 * Each new Inviting or ReInviting starts at 0. Only the first challenge of an INVITE is
		 * answered.
		 */
		int inviteAuthFailCount = 0;
		// SETUP STATE
		
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode answer()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode hold(boolean hold)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode busy()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode reject()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		/**
		 * Hanging up before an answer sends CANCEL. Ending then waits for a final response.
		 */
		public voiceEngineCode end()
		{
			try
			{
				cancelCall();
				gotoNextState(new Ending());		
			}
			catch(Exception e1)
			{
				gotoNextState(new Idle());
				
				return voiceEngineCode.CALL_CONTROL_FAILURE;
				
			}	
			
			return voiceEngineCode.OK;
		
		}
		public voiceEngineCode transferCall()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		/**
		 * Only responses whose CSeq method is INVITE are handled, and 1xx responses fall through
		 * every branch. A 486, for example, gives failedCall(486) and Idle.
		 */
		public void processResponse(ResponseEvent responseEvent)
		{
			logger.info("Inviting.processResponse() = "+
			responseEvent.getClientTransaction().getRequest().getMethod());
			
			Response response = responseEvent.getResponse();
			CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
			
			if(cseq.getMethod().equals(Request.INVITE))
			{
				int statusCode = response.getStatusCode();
				
				if(statusCode == Response.PROXY_AUTHENTICATION_REQUIRED || statusCode == Response.UNAUTHORIZED)
				{
					++inviteAuthFailCount;
					// A 407 sets the count to 1 and is retried with credentials; a second 407
					// makes it 2 and gives failedCall(407).
					if(inviteAuthFailCount > 1)
					{
						logger.severe("Inviting.processResponse() AUTH Failure = "+statusCode);
						callListener.failedCall(statusCode);
						gotoNextState(new Idle());
					}
					else
					{
						try 
						{
							processInviteResponseAuth(responseEvent);
						}
						catch (Exception e)
						{
							callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
							gotoNextState(new Idle());
						}
					}
				}
				else if(statusCode == Response.OK)
				{
					try 
					{
						// ACK first, then the listener, then InCall. ReInviting overrides
						// handleConnected to report hold instead.
						processInviteResponseOK(responseEvent);
						handleConnected();
						gotoNextState(new InCall());	
					} 
					catch (Exception e) 
					{
						callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
						gotoNextState(new Idle());
					}
				}	
				else if(statusCode > 200)
				{
					callListener.failedCall(statusCode);
					gotoNextState(new Idle());
				}
			}
		}
		
		/**
		 * A BYE always ends in Idle, even when answering it fails. An extra INVITE gets 486 and a
		 * MESSAGE gets 405.
		 */
		public void processRequest(RequestEvent requestEvent)
		{
			logger.info("Inviting.processRequest() = "+requestEvent.getRequest().getMethod());
			String method = requestEvent.getRequest().getMethod();
 
			if(method.equals(Request.BYE))
			{
				try 
				{
					processBye(requestEvent);
					callListener.endedCall();
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				} 
				gotoNextState(new Idle());
			}
			else if(method.equals(Request.INVITE))
			{
				
				try
				{
					busyNewCall(requestEvent, Response.BUSY_HERE);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				}
				catch(Exception e)
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				}
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
			    {
			    	processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
            	} 
			    catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }	
			}
		}
		
		/**
		 * Reports an answered outgoing call. ReInviting replaces this so a successful re-INVITE is
		 * reported as a hold change.
		 */
		protected void handleConnected()
		{
			logger.info("Inviting.handleConnected()");
			callListener.connectedCall();
		}
	}
	
	/**
	 * An incoming INVITE has been answered with 180 and waits for the user to answer, report busy
	 * or reject.
	 */
	class ClientAnswering implements CallEngineState
	{
		
		// STATE IMPLEMENTATION
		
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		/**
		 * Sends 200 with an SDP answer and then waits in RemoteAckingAnswer for the caller's ACK.
		 * Any failure returns to Idle.
		 */
		public voiceEngineCode answer()
		{
			voiceEngineCode ret = voiceEngineCode.OK;
			
			//We received an INVITE from a remote party, send response
			
			try 
			{
				answerCall();
				gotoNextState(new RemoteAckingAnswer());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				logger.warning("answer() exception = "+ex.getMessage());
				gotoNextState(new Idle());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			
			logger.info("answer() = "+ret);
			return voiceEngineCode.OK;
		}
		
		/**
		 * Answers the INVITE stored in rxTransaction by Idle.processInvite.
		 */
		private void answerCall() throws Exception
		{
			Response response = getSipInviteResponse(rxTransaction.getRequest());
			rxTransaction.sendResponse(response);
		}
		
		public voiceEngineCode hold(boolean hold)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode transferCall()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		
		
		/**
		 * Answers 486 to the pending INVITE. The state returns to Idle whether or not sending
		 * succeeds.
		 */
		public voiceEngineCode busy()
		{
			try 
			{
				busyExistingCall();
	    		gotoNextState(new Idle());
	    	}
	    	catch (Exception e) 
			{
	    		gotoNextState(new Idle());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			return voiceEngineCode.OK;
		}
		/**
		 * Sends the final 486 with a generated To tag, then forgets the dialog.
		 */
		private void busyExistingCall() throws Exception
		{
			Request request = rxTransaction.getRequest();
			Response response = messageFactory.createResponse
									(Response.BUSY_HERE, request);
			
			dialog = rxTransaction.getDialog();
			
			((SIPResponse) response).getTo().setTag
			(Utils.getInstance().generateTag());
			rxTransaction.sendResponse(response);
			dialog = null;
		}
		
		/**
		 * Declines with 603. The state returns to Idle even when sending fails.
		 */
		public voiceEngineCode reject()
		{
			try
			{
				declineCall();
	    		gotoNextState(new Idle());
	    	}
			catch(Exception e)
			{
				gotoNextState(new Idle());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			return voiceEngineCode.OK;
		}
		/**
		 * Before answering, the call is refused through busy or reject, not end.
		 */
		public voiceEngineCode end()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		public void processResponse(ResponseEvent responseEvent)
		{
			logger.info("ClientAnswering.processResponse() = "+
					responseEvent.getClientTransaction().getRequest().getMethod());
		}
		/**
		 * A CANCEL or BYE from the caller becomes a missed call and Idle. An extra INVITE gets 486
		 * and a MESSAGE gets 405.
		 */
		public void processRequest(RequestEvent requestEvent)
		{
			logger.info("ClientAnswering.processRequest() = "+requestEvent.getRequest().getMethod());
		
			String method = requestEvent.getRequest().getMethod();
			if(method.equals(Request.CANCEL))
			{
				try 
				{
					processCancel(requestEvent);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				} 
				gotoNextState(new Idle());
			}
			else if(method.equals(Request.BYE))
			{
				try 
				{
					processBye(requestEvent);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				} 
				gotoNextState(new Idle());
			}
			else if(method.equals(Request.INVITE))
			{
				
				try
				{
					busyNewCall(requestEvent, Response.BUSY_HERE);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				}
				catch(Exception e)
				{
					gotoNextState(new Idle());
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				}
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
            	{
            		processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
            	} 
            	catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }
			}
			
		}
	}
	
	
	/**
	 * The call is up in either direction. Hold and transfer are accepted only here.
	 */
	class InCall implements CallEngineState
	{
		
		// STATE IMPLEMENTATION
		
		public voiceEngineCode answer()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode busy()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		/**
		 * Sends BYE. Ending reports endedCall when its 200 arrives.
		 */
		public voiceEngineCode end()
		{
			
			try
			{
				byeCall();
				gotoNextState(new Ending());
			}
			catch(Exception e1)
			{
				gotoNextState(new Idle());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			
			return voiceEngineCode.OK;
		}
		
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			// Not permited
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		/**
		 * Toggles hold with a re-INVITE. hold(true) while inviteType is normal sets the hold
		 * address and send-only attribute, sends the re-INVITE and moves to ReInviting. The same
		 * hold(true) while held returns ILLEGAL_STATE. The fields change before sending, so the
		 * offer carries them.
		 */
		public voiceEngineCode hold(boolean hold)
		{
			logger.info("hold() param = "+hold);
			voiceEngineCode ret;
			if((hold && inviteType.equalsIgnoreCase(INVITE_TYPE_HOLD)) 
					|| 
					(!hold && inviteType.equalsIgnoreCase(INVITE_TYPE_NORMAL)))
				ret = voiceEngineCode.ILLEGAL_STATE;
			else
			{
				// Go To ReInviting State
				
				if (hold)
				{
					inviteIpAddr = ASTERISK_INVITE_HOLD_ADDRESS;
					inviteType = INVITE_TYPE_HOLD;
				}
				else
				{
					try 
					{
						inviteIpAddr = localIpAddr;
					}
					catch(Exception e)
					{
						logger.info("hold() exception 1 = "+e.getMessage());
						gotoNextState(new Idle());
						return voiceEngineCode.CALL_CONTROL_FAILURE;
					}
					
					inviteType = INVITE_TYPE_NORMAL;
				}
				try 
				{
					sendReinvite();
					gotoNextState(new ReInviting());
				}
				catch(Exception e)
				{
					logger.info("hold() exception 2 = "+e.getMessage());
					
					gotoNextState(new Idle());
					return voiceEngineCode.CALL_CONTROL_FAILURE;
				}
				ret = voiceEngineCode.OK; 
			}
			return ret;
		}
		public voiceEngineCode reject()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		/**
		 * Ends the call with a BYE carrying "X-TF-Feature: transfer". It then follows the same
		 * Ending path as end().
		 */
		public voiceEngineCode transferCall()
		{
			ExtensionHeader header = new ExtensionHeaderImpl("X-TF-Feature");
			try
			{
				header.setValue("transfer");
				byeCallWithHeader(header);
				gotoNextState(new Ending());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				gotoNextState(new Idle());
				return voiceEngineCode.CALL_CONTROL_FAILURE;
			}
			return voiceEngineCode.OK;
		}
		
		/**
		 * No request is outstanding in this state, so any response is treated as an error and ends
		 * in Idle.
		 */
		public void processResponse(ResponseEvent responseEvent)
		{
			// This is not expected
			logger.severe("InCall.processResponse() = "+
					responseEvent.getClientTransaction().getRequest().getMethod());
			
			callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
			gotoNextState(new Idle());
		}
		
		/**
		 * A BYE ends the call and an extra INVITE gets 486. A MESSAGE gets 200 only if
		 * propagateParticipants handled it, otherwise 405.
		 */
		public void processRequest(RequestEvent requestEvent)
		{
			logger.info("InCall.processRequest() = "+
					requestEvent.getRequest().getMethod());
		
			String method = requestEvent.getRequest().getMethod();
 
			if(method.equals(Request.BYE))
			{
				try 
				{
					processBye(requestEvent);
					callListener.endedCall();
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				} 
				gotoNextState(new Idle());
			}
			else if(method.equals(Request.INVITE))
			{
				try
				{
					busyNewCall(requestEvent, Response.BUSY_HERE);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				}
				catch(Exception e)
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				}
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
            	{
					if(propagateParticipants(requestEvent))
					{
						processMessage(requestEvent, Response.OK);
					}
					else
					{
						processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
					}
            	} 
            	catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }
			}
		}
		
		/**
		 * Acts only when the User-Agent contains one fixed server signature. The body is split on
		 * ';', so "a;b" becomes ["a","b"], which goes to participantsChanged. Returns whether it
		 * was handled.
		 */
		private boolean propagateParticipants(RequestEvent requestEvent)
		{
			Request request = requestEvent.getRequest();
			Header userAgent = request.getHeader("User-Agent");
			boolean toReturn = false;
			if((userAgent != null) && (((SIPHeader)userAgent).getValue().contains("Ixronia TACS Server")))
			{
				// A MESSAGE without a body throws here, which the caller reports as
				// CALL_CONTROL_FAILURE before returning to Idle.
				String participantsStr = new String(request.getRawContent());
				String[] participants = participantsStr.split(";");
				callListener.participantsChanged(participants);
				toReturn = true;
			}
			
			return toReturn;
		}
	}
	
	
	/**
	 * Reuses Inviting's challenge counter, 200 handling and ACK for a hold or resume re-INVITE.
	 * processInviteResponseAuth checks for this type to rebuild the request from the dialog.
	 */
	class ReInviting extends Inviting
	{
		
		// STATE IMPLEMENTATION 
				
		protected void handleConnected()
		{
			logger.info("ReInviting.handleConncted()");
			// inviteType is only ever assigned one of the two constants, so this reference
			// comparison matches the hold case.
			callListener.callHeld((inviteType == INVITE_TYPE_HOLD));
		}

		public voiceEngineCode end()
		{
			// The call is up while its hold or resume is pending, so it ends with a BYE.
			return new InCall().end();
		}

		public void processResponse(ResponseEvent responseEvent)
		{
			Response response = responseEvent.getResponse();
			int statusCode = response.getStatusCode();
			// Only final refusals are handled here. 1xx, 200 and 401/407 responses fall through to
			// Inviting's handling.
			if (((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod().equals(Request.INVITE) && statusCode > 200
					&& statusCode != Response.PROXY_AUTHENTICATION_REQUIRED && statusCode != Response.UNAUTHORIZED)
			{
				// A refused hold or resume leaves the call up and as it was.
				boolean held = !INVITE_TYPE_HOLD.equals(inviteType);
				// For example, a refused hold leaves inviteType as HOLD, so held becomes false:
				// the normal type and local address come back, callHeld(false) is reported, and
				// the call stays in InCall.
				inviteType = held ? INVITE_TYPE_HOLD : INVITE_TYPE_NORMAL;
				inviteIpAddr = held ? ASTERISK_INVITE_HOLD_ADDRESS : localIpAddr;
				callListener.callHeld(held);
				gotoNextState(new InCall());
				return;
			}
			super.processResponse(responseEvent);
		}
		
	}
	 
	
	/**
	 * The 200 answer has been sent and the caller's ACK is awaited before media is reported as
	 * connected.
	 */
	class RemoteAckingAnswer implements CallEngineState
	{
		
		// STATE IMPLEMENTATION 
		
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode hold(boolean hold)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode answer()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode busy()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode reject()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		/**
		 * Hanging up before the ACK still uses BYE, because the 200 has already been sent.
		 */
		public voiceEngineCode end()
		{
			voiceEngineCode ret = voiceEngineCode.OK;
			
			try
			{
				byeCall();
	    		gotoNextState(new Ending());
	    	}
			catch(Exception e)
			{
				ret = voiceEngineCode.CALL_CONTROL_FAILURE;
				gotoNextState(new Idle());
			}
			return ret;
		}
		public voiceEngineCode transferCall()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		/**
		 * No request of ours is pending, so a response drops to Idle without telling the listener.
		 */
		public void processResponse(ResponseEvent responseEvent)
		{
			logger.severe("RemoteAckingAnswer.processResponse() = "+
					responseEvent.getClientTransaction().getRequest().getMethod());
			gotoNextState(new Idle());
		}
		public void processRequest(RequestEvent requestEvent)
		{
			logger.info("RemoteAckingAnswer.processRequest() = "+requestEvent.getRequest().getMethod());
		
			String method = requestEvent.getRequest().getMethod();
			
			if(method.equals(Request.ACK))
			{
				// The listener is told before the state becomes InCall. An action it takes from
				// inside connectedCall still meets RemoteAckingAnswer.
				callListener.connectedCall();
				gotoNextState(new InCall());
			}
  			else if(method.equals(Request.CANCEL))
			{
				try 
				{
					// After a successful CANCEL, the state is left unchanged here.
					processCancel(requestEvent);
					callListener.endedCall();
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				} 
			}
			else if(method.equals(Request.INVITE))
			{
				
				try
				{
					busyNewCall(requestEvent, Response.BUSY_HERE);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				}
				catch(Exception e)
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				}
			}
			else if(method.equals(Request.BYE))
			{
				try 
				{
					processBye(requestEvent);
					callListener.endedCall();
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
				} 
				gotoNextState(new Idle());
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
            	{
            		processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
            	} 
            	catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }
			}
		}
		
	}
	
	/**
	 * A BYE or CANCEL has been sent, and the state waits for its final response.
	 */
	class Ending implements CallEngineState
	{
		
		// STATE IMPLEMENTATION 
		
		public voiceEngineCode answer()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode busy()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode end()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		
		public voiceEngineCode placeCall(String number, String[] arrParticipants)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode hold(boolean hold)
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode reject()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
		public voiceEngineCode transferCall()
		{
			return voiceEngineCode.ILLEGAL_STATE;
		}
	
		public void processResponse(ResponseEvent responseEvent)
		{
			logger.info("Ending.processResponse() = "+
					responseEvent.getClientTransaction().getRequest().getMethod());
			 
			
			Response response = responseEvent.getResponse();
			int statusCode = response.getStatusCode();
			// A provisional answer (to the cancelled INVITE) is not the end yet.
			if (statusCode < 200)
				return;
			
			// A 200 to the BYE or CANCEL ends the call. Other final codes are only logged. Either
			// way the state returns to Idle.
			if (statusCode == Response.OK) 
			{
				callListener.endedCall();
				dialog = null;
			} 
			else 
			{
				logger.severe("Ending.processResponse unexpected response = "+statusCode);
			}
			gotoNextState(new Idle());
		}
		
		/**
		 * A BYE or CANCEL from the remote is answered but does not leave Ending; only the awaited
		 * final response does that. An INVITE gets 486 and a MESSAGE gets 405.
		 */
		public void processRequest(RequestEvent requestEvent)
		{
			logger.info("Ending.processRequest() = "+
					requestEvent.getRequest().getMethod());
 
			String method = requestEvent.getRequest().getMethod();
			
			if(method.equals(Request.INVITE))
			{
				try
				{
					busyNewCall(requestEvent, Response.BUSY_HERE);
					callListener.missedCall(getRemoteAddress(requestEvent), getRemoteAccountUid(requestEvent));
				}
				catch(Exception e)
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				}
			}
			else if(method.equals(Request.BYE))
			{
				try 
				{
					processBye(requestEvent);
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
				} 
			}
			else if(method.equals(Request.CANCEL))
			{
				try 
				{
					processCancel(requestEvent);
				} 
				catch (Exception e) 
				{
					callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
					gotoNextState(new Idle());
					
				} 
			}
			else if(method.equals(Request.MESSAGE))
			{
			    try 
            	{
            		processMessage(requestEvent, Response.METHOD_NOT_ALLOWED);
            	} 
            	catch (Exception e) 
            	{
            		e.printStackTrace();
            		callListener.callControlError(voiceEngineCode.CALL_CONTROL_FAILURE);
            		gotoNextState(new Idle());
                }
			}
		}
	}
	
}

/*
 * Bridges an application's VoiceCallListener to the shared voice engine, the session's CallEngine
 * and an AudioController. Call actions first check that the engine has a session, then run under
 * the process-wide APISynchronize lock and delegate to the CallEngine. Audio starts when a call
 * connects or leaves hold, and it is torn down on end, transfer, hold, failure or session loss.
 * The CallEngine reference is fetched either in placeCall or when the engine reports
 * sessionInitialized, and it is dropped by free or sessionTerminated.
 */
package com.ixronia.voiceengine;

import com.ixronia.voiceengine.VoiceEngine.voiceEngineCode;
import com.ixronia.voiceengine.audiocontroller.AudioController;
import com.ixronia.voiceengine.audiocontroller.AudioControllerFactory;
import com.ixronia.voiceengine.audiocontroller.AudioControllerListener;

import java.util.logging.Logger;

public class VoiceCallImpl implements VoiceCall, CallEngineListener, VoiceEngineStateListener, AudioControllerListener {

	/**
	 * The shared engine, viewed through its state-listener interface; it answers the session
	 * checks and delivers sessionInitialized, sessionTerminated and sessionError here.
	 */
	private VoiceEngineStateListenerController voiceEngine = null;
	private VoiceCallListener listener = null;
	/**
	 * Null until a session exists and is picked up, and null again after free or
	 * sessionTerminated; while it is null, most actions return NOT_INITIALIZED.
	 */
	private CallEngine callEngine = null;
	/**
	 * Non-null only while audio is running; stopAudio and a failed startAudio set it back to null.
	 */
	private AudioController audioController = null;
	private APISynchronize lock = null;
	private Logger logger = null; 
	

	public static VoiceCall createVoiceCall(VoiceCallListener voiceCallListener){
		return new VoiceCallImpl(voiceCallListener);
	}

	public voiceEngineCode sendDTMF(String dtmfStream, int len) {
		// Only works while audio is running, that is, in a connected call that is not on hold;
		// otherwise it returns NOT_INITIALIZED.
		return audioController!=null?audioController.sendDTMF(dtmfStream, len):voiceEngineCode.NOT_INITIALIZED;
	}	
	
	public voiceEngineCode mute(boolean flag){
		return audioController!=null?audioController.mute(flag):voiceEngineCode.NOT_INITIALIZED;
	}
	
	public voiceEngineCode placeCall(String destNumber) {
		return placeCall(destNumber, null);
	}

	public voiceEngineCode placeCall(String destNumber, String []participants) {

		voiceEngineCode ret = voiceEngineCode.OK;
		
		// Re-registers in case free removed this call; VoiceEngineImpl skips duplicates, so
		// repeated placeCall calls leave one registration.
		voiceEngine.addStateListener(this);

		if(voiceEngine.sessionInitialized()==false){
			logger.warning("placeCall() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				// Covers a session started before this object was built: its constructor registers
				// after sessionInitialized already fired, so no engine was picked up then.
				if(callEngine==null){
					
					callEngine = ProtocolFactory.getProtocol().getCallEngine();
					
					callEngine.addListener(this);

				}
				ret = callEngine.placeCall(destNumber, participants);
			}
			logger.info("placeCall() = " + ret);
		}

		return ret;
	}

	public voiceEngineCode reject() {
		
		voiceEngineCode ret = voiceEngineCode.OK;

		// Unlike placeCall, this never fetches the call engine, so it needs one already obtained
		// through a session or an earlier placeCall.
		if(voiceEngine.sessionInitialized()==false || callEngine==null){
			logger.warning("reject() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				ret = callEngine.busy();
			}
			logger.info("reject() = " + ret);
		}
		return ret;
	}

	public voiceEngineCode end() {

		voiceEngineCode ret = voiceEngineCode.OK;
		
		if(voiceEngine.sessionInitialized()==false){
			logger.info("end() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				
				// Audio is stopped before signalling, so local media halts even when no call
				// engine exists or end reports an error.
				stopAudio();
				
				if(callEngine!=null)
					ret = callEngine.end();		
				else
					ret = voiceEngineCode.NOT_INITIALIZED;
			}
			
			logger.info("end() = " + ret);
		}

		return ret;
	}
	
	public voiceEngineCode transferCall(){

		voiceEngineCode ret = voiceEngineCode.OK;
		
		if(voiceEngine.sessionInitialized()==false){
			logger.info("end() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				
				// Local audio is dropped before the transfer is requested, just as in end.
				stopAudio();
				
				if(callEngine!=null)
					ret = callEngine.transferCall();		
				else
					ret = voiceEngineCode.NOT_INITIALIZED;
			}
			
			logger.info("transferCall() = " + ret);
		}

		return ret;
	}	

	public voiceEngineCode hold(boolean flag) {

		voiceEngineCode ret = voiceEngineCode.OK;
		
		if(voiceEngine.sessionInitialized()==false || callEngine==null){
			logger.warning("hold() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				
				ret = callEngine.hold(flag);
				
				// Audio changes only if the hold request was accepted. Holding stops audio;
				// resuming restarts it, and a startAudio failure replaces OK with NOT_INITIALIZED.
				if(ret == voiceEngineCode.OK){
				
					if(flag){
						stopAudio();
					}
					else{
						ret = startAudio();
					}
				}
			}
			logger.info("hold() = " + ret);
		}

		return ret;
	}

	public voiceEngineCode busy() {

		voiceEngineCode ret = voiceEngineCode.OK;
		
		if(voiceEngine.sessionInitialized()==false || callEngine==null){
			logger.warning("busy() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				ret = callEngine.busy();
			}

			logger.info("busy() = " + ret);
		}
		
		return ret;
	}
	
	
	public voiceEngineCode answer() {

		voiceEngineCode ret = voiceEngineCode.OK;
		
		if(voiceEngine.sessionInitialized()==false || callEngine==null){
			logger.warning("answer() = " + voiceEngineCode.NOT_INITIALIZED);
			ret = voiceEngineCode.NOT_INITIALIZED;
		}else{
			ret = voiceEngineCode.OK;
			synchronized(lock.getLock()){
				ret = callEngine.answer();
			}
			logger.info("answer() = " + ret);
		}
		
		return ret;
	}

	public voiceEngineCode setDND(boolean flag){

		voiceEngineCode ret = voiceEngineCode.OK;

		// Checks only for a call engine, not the session; because setDND returns nothing, OK is
		// returned whenever an engine exists.
		if(callEngine!=null){
			callEngine.setDND(flag);
		}else{
			ret = voiceEngineCode.NOT_INITIALIZED;
		}

		return ret;
	}

	public void free(){
	
		// Order: stop audio, end the call, detach from the call engine, forget it, and unregister
		// from the engine. After this, placeCall can register the object again.
		synchronized(lock.getLock()){
			
			logger.info("free()");
			
			stopAudio();
			
			// With no session, the call engine is neither ended nor cleared; only audio and the
			// state-listener registration are released.
			if(voiceEngine.sessionInitialized()){
			
				if(callEngine!=null){
					callEngine.end();	
				}
					
				if(callEngine!=null){
					callEngine.removeListener(this);					
				}
	
				callEngine = null;
			}
			
			voiceEngine.removeStateListener(this);
		}
	}

	public void incomingCall(String remoteNumber, String serviceUri){
		
		logger.info("incomingCall() = " + remoteNumber);
		listener.incomingCall(remoteNumber, serviceUri);
	}

	public void missedCall(String remoteNumber, String serviceUri){
		logger.info("missedCall() = " + remoteNumber);
		listener.missedCall(remoteNumber, serviceUri);
	}
	
	public void endedCall(){
		logger.info("endedCall()");
		// The application hears of the end before local audio is torn down.
		listener.endedCall();
		stopAudio();
	}
	
	public void failedCall(int code){
		logger.info("failedCall() = " + code);
		
		listener.failedCall(code);
		stopAudio();
	}
	
	public void participantsChanged(String [] participants){
		
		// Builds a log line only, with each name followed by ';': for example ["a","b"] logs
		// "a;b;".
		StringBuilder sb = new StringBuilder();
		for(String participant :participants)
			sb.append(participant + ";");
		
		logger.info("participantsChanged() = " + sb.toString());
		listener.participantsChanged(participants);
	}
	
	public void connectedCall(){
		
		// The application is told of the connection only once audio starts; if audio fails, the
		// call is ended instead.
		if(startAudio()== voiceEngineCode.OK){
			logger.info("connectedCall() = " + voiceEngineCode.OK);
			listener.connectedCall();
		}else{
			logger.warning("connectedCall() failed startAudio()");
			callEngine.end();
		}
	}

	public void sessionInitialized(){
		logger.info("sessionInitialized()");
		// Invoked by the engine inside initializeSession while it holds the shared lock; it
		// overwrites any earlier call engine reference.
		callEngine = ProtocolFactory.getProtocol().getCallEngine();
		callEngine.addListener(this);
	}
	
	public void sessionTerminated(){
		
		// The engine calls this before tearing down its protocol, so ending the call here still
		// reaches a live session.
		logger.info("sessionTerminated() = " + callEngine);
		
		if(callEngine!=null){
			callEngine.end();
			callEngine.removeListener(this);
			callEngine = null;
		}
		stopAudio();
	}

	/**
	 * No per-call work is needed here; the call engine is picked up in sessionInitialized.
	 */
	public void sessionUp(){
		
	}
	
	public void sessionError(voiceEngineCode code){

		logger.warning("sessionError() = " + callEngine);
		
		// Only SESSION_FAILURE ends the call and stops audio, and the call engine reference is
		// kept; other codes are just logged.
		if(callEngine!=null && code == voiceEngineCode.SESSION_FAILURE){
			callEngine.end();
			stopAudio();
		}
	}
	
	public void callControlError(voiceEngineCode code){
		if(listener!=null){
			listener.callControlError(code);
		}
	}
	
	public void dtmfEventCompleted(){	
		if(listener!=null){
			listener.dtmfEventCompleted();
		}
	}
	
	public void callHeld(boolean success) {
		if (listener != null) {
			listener.callHeld(success);
		}
	}
	
	/**
	 * The cast requires the engine from VoiceEngineFactory to implement
	 * VoiceEngineStateListenerController, which VoiceEngineImpl does. Registering at the end lets
	 * session events reach this call from now on.
	 */
	private VoiceCallImpl(VoiceCallListener voiceCallListener){

		voiceEngine = null;
		listener = null;
		callEngine = null;
		audioController = null;
		lock = null;
		
		listener = voiceCallListener;
		lock = APISynchronize.getInstance();
		
		voiceEngine = (VoiceEngineStateListenerController) VoiceEngineFactory.getInstance().getVoiceEngine();
		
		logger = Logger.getLogger(VoiceCallImpl.class.getName());
		
		// The level is copied once, so a later setLogLevel on the engine does not reach existing
		// calls.
		logger.setLevel(((VoiceEngine) voiceEngine).getLogLevel());
		
		voiceEngine.addStateListener(this); 
	}
	
	/**
	 * Safe to call repeatedly; once audio has stopped, DTMF and mute report NOT_INITIALIZED.
	 */
	private void stopAudio(){
		if(audioController!=null){
			audioController.stop();
			audioController = null;
		}
	}
	
	private voiceEngineCode startAudio(){
		
		logger.info("startAudio()");
		
		voiceEngineCode ret = voiceEngineCode.OK;
		String resString;

		// Reuses a running controller; otherwise it creates one and registers for its events, such
		// as DTMF completion.
		if(audioController==null){
			audioController = AudioControllerFactory.getAudioController();	
			audioController.addListener(this);
		}
		
		// start() returns an error description, or null on success
		resString = audioController.start(
				callEngine.getDestAddress(), 
				"16000",
				callEngine.getDestPort(),
				callEngine.getPayloadType());
		
		// On failure the controller is detached and dropped, so the next start builds a fresh one.
		if(resString!=null){
			logger.warning("startAudio() audio init error = " + resString);
			ret = voiceEngineCode.NOT_INITIALIZED;
			audioController.removeListener(this);
			audioController = null;
		}
		return ret;
	}
	
/**
 * Wraps each participant in asterisks and sends them as one DTMF string with duration 2, so
 * ["12","7"] becomes "*12**7*". It needs running audio, like sendDTMF.
 */
public voiceEngineCode ejectParticipants(String [] participants){
		
	StringBuilder builder = new StringBuilder();

	for(int offset=0, len=participants.length;offset<len;offset++)
		builder.append("*").append(participants[offset]).append("*");

		return sendDTMF(builder.toString(),2);
	}
}

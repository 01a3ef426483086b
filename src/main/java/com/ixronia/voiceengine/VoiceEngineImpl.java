/*
 * Process-wide engine singleton holding session settings and owning the Protocol session.
 * initializeSession validates the settings, starts the protocol and then tells every registered
 * state listener; terminateSession tells them before tearing the protocol down. As
 * ProtocolListener, it passes sessionUp and sessionError to the state listeners first, then to the
 * single session listener. The setters must run before initializeSession, and a non-null protocol
 * marks a session as initialized.
 */
package com.ixronia.voiceengine;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoiceEngineImpl implements VoiceEngine, ProtocolListener, VoiceEngineStateListenerController{

	private final static String VERSION = "1.01.16";
	
	private static VoiceEngineImpl instance = null;
	
	/**
	 * Set by each initializeSession, even one returning IN_USE; sessionUp and sessionError call it
	 * without a null check.
	 */
	private VoiceEngineListener sessionListener;

	/**
	 * Mostly VoiceCallImpl objects; addStateListener keeps it free of duplicates.
	 */
	private ArrayList<VoiceEngineStateListener> stateListeners = null;
	
	/**
	 * Non-null while a session is initialized, and sessionInitialized() reports exactly this.
	 */
	private Protocol protocol = null;
	
	private String applicationVersion = "";
	
	private String userName = null;
	
	private String password = null;

	private String accountUid = null;
	
	private String companyURI = "http://www.voiceco.example";
	
	private String company = "VoiceCo";
	
	private String environment = null;
	
	private String ipAddress = null;
	
	private String localIpAddress = null;
	
	private String applicationName = null;
	
	/**
	 * Starts at SEVERE; each VoiceCallImpl copies the value when it is constructed.
	 */
	private Level level = Level.SEVERE;
	
	private APISynchronize lock = null;
	
	private Logger logger = null;
	
	public static VoiceEngine getInstance(){
		
		if(instance==null){
			instance = new VoiceEngineImpl();
		}
		
		return instance;
	}	

	public voiceEngineCode initializeSession(VoiceEngineListener listener) {
		
		voiceEngineCode ret = voiceEngineCode.OK;

		synchronized(lock.getLock()){
		
			// The listener is replaced before the IN_USE check, so a second caller takes over
			// session callbacks.
			sessionListener = listener;
			
			// A second start while a protocol exists leaves the session untouched and reports
			// IN_USE.
			if(protocol!=null){
				ret = voiceEngineCode.IN_USE;
			}else{
				
				protocol = ProtocolFactory.getProtocol();
				
				logger.info("VoiceEngineImpl.initializeSession() " + ipAddress);
							
				
				
				// Domain IP, user name, password and local IP are required; accountUid may be
				// null.
				if(ipAddress==null || userName == null || password == null || localIpAddress == null){
					
					logger.severe("VoiceEngineImpl.initializeSession() bad params");
					ret = voiceEngineCode.BAD_PARAM;
					protocol = null;
					// Don't allow progress if session values haven't been properly initialized / set
					// return may be inside synchronized block
					return ret;					
					
				}
				
				// The protocol reports back to this object, so sessionUp and sessionError pass
				// through this class.
				ret = protocol.initializeSession(this, ipAddress, userName, password, accountUid, localIpAddress);
			}
			
			// Listeners run while the lock is held, and VoiceCallImpl.sessionInitialized fetches
			// its call engine here; Java monitors are reentrant, so calls back into the lock from
			// this thread do not block.
			if(ret==voiceEngineCode.OK){
				for(int offset = 0; offset<stateListeners.size();offset++){
					stateListeners.get(offset).sessionInitialized();
				}
			}else{
				logger.warning("initializeSession() = " + ret);
	        }
		}
		
		// A failed start drops its protocol; IN_USE keeps the live session's.
		if(ret!=voiceEngineCode.OK && ret!=voiceEngineCode.IN_USE)
			protocol = null;
		
		return ret;
	}
	
	public void terminateSession() {

		synchronized(lock.getLock()){
			
			if(protocol!=null){
				
				// Calls are notified before protocol.terminateSession, so each can still end its
				// call on a live session.
				for(int offset = 0; offset<stateListeners.size();offset++){
					stateListeners.get(offset).sessionTerminated();
				}
				protocol.terminateSession();
				protocol = null;
			}else{
				logger.warning("terminateSession() stack not initialized");
			}
		}
	}
	
	public void setPassword(String password) {

		this.password = password;
	}	
	
	public void setUserName(String userName) {
		
		this.userName = userName;
	}
	
	public void setAccountUid(String accountUid) {

		// Kept for the next session and pushed at once to a running protocol.
		this.accountUid = accountUid;
		
		if (protocol != null) {
			protocol.setAccountUid(accountUid);
		}
	}

	private VoiceEngineImpl(){
		
		sessionListener = null;

		stateListeners = null;
		
		protocol = null;
		
		applicationVersion = "";
		
		userName = null;
		
		password = null;

		accountUid = null;
		
		companyURI = "http://www.voiceco.example";
		
		company = "VoiceCo";
		
		environment = null;
		
		ipAddress = null;
		
		localIpAddress = null;
		
		applicationName = null;
		
		level = Level.SEVERE;
		
		lock = APISynchronize.getInstance();
		
		logger = Logger.getLogger(VoiceEngineImpl.class.getName());
		
		logger.setLevel(level);		
		
		stateListeners = new ArrayList<VoiceEngineStateListener>();
	}

	/**
	 * sessionListener is assigned in initializeSession before the protocol starts, so it is set by
	 * the time this callback can arrive.
	 */
	public void sessionUp() {
		
		for(int offset=0; offset<stateListeners.size();offset++){
			stateListeners.get(offset).sessionUp();
		}
		
		sessionListener.sessionUp();
	}

	public void sessionError(voiceEngineCode code) {
		
		for(int offset=0; offset<stateListeners.size();offset++){
			stateListeners.get(offset).sessionError(code);
		}
		
		sessionListener.sessionError(code);
	}
	
	/**
	 * Differs from sessionInitialized: a protocol object can exist while the protocol itself
	 * reports the session inactive.
	 */
	public boolean sessionActive() {

		if (protocol == null)
			return false;
		else
			return protocol.sessionActive();
	}

	public void setApplicationName(String appName) {
		applicationName = appName;
	}

	public String getApplicationName() {
		return applicationName;
	}
	
	/**
	 * Duplicates are found with equals through contains; a repeat is logged and ignored.
	 */
	public void addStateListener(VoiceEngineStateListener stackListener) {

		if(stateListeners.contains(stackListener)==false){
			stateListeners.add(stackListener);
		}else{
			logger.info("addStateListener() already present");
		}
	}
	
	/**
	 * Removing a listener that is not present only logs a warning.
	 */
	public void removeStateListener(VoiceEngineStateListener stackListener) {
		
		boolean ret = stateListeners.remove(stackListener);
		
		if(ret!=true){
			logger.warning("removeStateListener() not present");
		}
	}

	public boolean sessionInitialized() {
		return protocol!=null;
	}

	public String getDomainName() {
		return environment;
	}
	

	public String getVoiceEngineVersion() {
		return VERSION;
	}

	public void setApplicationVersion(String appVersion) {
		applicationVersion = appVersion;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}
	
	public void setDomainName(String localEnv) {
		
		environment = localEnv;
	}
		
	public void setDomainIp(String ipAddress) {
		
		logger.info("VoiceEngineImpl.setDomainIp " + ipAddress);
		
		this.ipAddress = ipAddress;
	}

	public String getDomainIp() {
		return ipAddress;
	}

	public Level getLogLevel() {
		return level;
	}
	
	/**
	 * Affects only this engine's logger; VoiceCallImpl objects already created keep the level they
	 * copied.
	 */
	public void setLogLevel(Level level) {
		this.level = level;	
		logger.setLevel(level);
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getCompanyURI() {
		return companyURI;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public void setCompanyURI(String companyURI) {
		this.companyURI = companyURI;
	}	
	
	public String getLocalIp() {
		return localIpAddress;
	}
	
	public void setLocalIp(String ipAddress) {
		
		this.localIpAddress = ipAddress;
	}		

}

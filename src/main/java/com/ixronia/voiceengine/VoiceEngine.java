package com.ixronia.voiceengine;

import java.util.logging.Level;

public interface VoiceEngine {

    /**
     * Result codes shared by every API in this package. Callers treat OK as success and every
     * other value as a failure.
     */
    public static enum voiceEngineCode {
    	OK,
    	IN_USE,					// Client is reusing the same VoiceEngineStackListener
    	NOT_INITIALIZED,
    	SESSION_FAILURE,		// Session failed to initialize, is beeing lost...
    	CALL_CONTROL_FAILURE,	// Generic problem starting or restarting session
    	UNSUPPORTED,			// Facility not supported
    	ILLEGAL_STATE,			// Facility not supported in current session state
    	AUTHORIZATION, 			// User is not authorized to perform requested operation
    	TIMEOUT,				// Request timed out.
    	BAD_PARAM,
    	SERVICE_UNAVAILABLE,	// Service not available
    }
	
	/**
	 * Domain IP, user name, password and local IP must be set first, or the result is BAD_PARAM.
	 * Returns IN_USE if a protocol is already held.
	 */
	public voiceEngineCode initializeSession(VoiceEngineListener stackListener);
	
	public void terminateSession();
	
	public void setUserName(String username);
	
	public void setPassword(String password);
	
	public void setAccountUid(String accountUid);
	
	public void setCompanyURI(String companyURI);
	
	public void setCompany(String company);
	
	public String getCompany();
	
	public String getCompanyURI();
	
	public String getDomainName();
	
	public String getVoiceEngineVersion();
	
	public void setApplicationName(String appName);
	
	public void setApplicationVersion(String appVersion);
	
	public String getApplicationVersion();
	
	public String getApplicationName();
	
	public boolean sessionActive();
	
	public void setDomainName(String localEnv);
	
	public String getDomainIp();
	
	public void setDomainIp(String ipAddress);
	
	public String getLocalIp();
	
	public void setLocalIp(String ipAddress);	
	
	/**
	 * Each VoiceCall copies this level into its own logger when it is created.
	 */
	public void setLogLevel(Level level);
	
	public Level getLogLevel();	
}

/*
 * Gathers fixed values for the IM client: connection host, port and resource, map keys, the roster
 * group name, per-service gateway domains, presence priorities, the Skype login timeout, and
 * message texts from Skype, MSN, Yahoo and AIM that describe connection, logout and login
 * failures.
 */
package com.ixronia.andrd.im.data;

public class ImConsts {
	
	/**
	 * AccountStatus lists four connection states and Availability two presence states;
	 * RosterContact declares its own separate PresenceStatus enum with the same two values.
	 */
	public enum AccountStatus{LOGGED_OUT, CONNECTING, CONNECTED, FAILED};
	public enum Availability{AVAILABLE, UNAVAILABLE};
	public static final String HOST="im.voicecorp.example";
	
	public static final int PORT=5222;
	public static final String RESOURCE="Android 3_2";
	public static final String SIMPLE="simple";
	public static final String KEY_USERNAME="username";
	public static final String KEY_DISPLAY_NAME="display-name";
	public static final String KEY_PRESENCE="presence";
	public static final String KEY_STATUS="status";
	public static final String KEY_TIMESTAMP="timestamp";
	
	//the roster group name for transport contacts
	public static final String GROUP_TRANSPORTS="Transports";
	
	
	public static final String AIM_SERVICE="aim.im.voicecorp.example";
	public static final String YAHOO_SERVICE="yahoo.im.voicecorp.example";
	public static final String GTALK_SERVICE="gtalk.im.voicecorp.example";
	public static final String MSN_SERVICE="msn.im.voicecorp.example";
	public static final String SKYPE_SERVICE="skype.voicecorp.example";
	public static final String SIMPLE_SERVICE="simple.im.voicecorp.example";
	/**
	 * A full address on the Skype gateway domain, unlike the bare domains declared above it.
	 */
	public static final String SKYPE_PROXY="skypeproxy@skype.voicecorp.example";

	/**
	 * Presence priorities: a positive value when available, a negative one when unavailable.
	 */
	public static final int PRIORITY_AVAILABLE=70, PRIORITY_UNAVAILABLE=-10;
    
    /**
     * Skype login timeout in milliseconds (120 seconds)
     */
    public static final int SKYPE_LOGIN_TIMEOUT=120000;
    
    //All the various messages from Skype
    public static final String SKYPE_PONG="skype/pong";
    public static final String SKYPE_PING="skype/ping";
	public static final String SKYPE_CONNECTED="skype/connected";
	/**
	 * Kept verbatim, including the two spaces after the equals sign, so any comparison against
	 * incoming text depends on that exact spacing.
	 */
	public static final String SKYPE_ALREADY_CONNECTED="skype/debug doStart/skypeproxy returned=  gateway is already running";
	public static final String SKYPE_CONNECTION_CONFIRM="now connected to skype network";
	public static final String SKYPE_INCORRECT_PASSWORD="Sorry, we having trouble connecting to skype.. perhaps your password is wrong.";
	public static final String SKYPE_DISCONNECTED="disconnected";
	
	public static final String SKYPE_FULL_NAME="SkypeFullName";
	
	public static final String MSN_LOGGED_OUT="You were disconnected from MSN because your account signed in at another location.";
	/**
	 * One text covers password failures for both MSN and GTalk.
	 */
	public static final String MSN_GTALK_INCORRECT_PASSWORD="The password you registered with is incorrect.  Please re-register with the correct password.";
	
	public static final String YAHOO_INCORRECT_PASSWORD="Login refused by Yahoo!, perhaps because of a bad password.  Please re-register with correct password.";
	public static final String YAHOO_LOGIN_FAILURE="Failed to log into Yahoo! messenger account.  (unknown error)";
	
	/**
	 * Unlike the other AIM constants, this is a sender address rather than message text.
	 */
	public static final String AIM_SYSTEM_MSG="aolsystemmsg@aim.im.voicecorp.example";
	public static final String AIM_INCORRECT_USERNAME="Your registration was denied because the username you provided was not valid for the service.";
	public static final String AIM_INCORRECT_PASSWORD="Incorrect password specified.";
	public static final String AIM_INCORRECT_USERNAME_OR_PASSWORD="Invalid screen name or password specified.  Please re-register with a valid screen name and password.";

}

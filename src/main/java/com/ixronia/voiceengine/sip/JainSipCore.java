package com.ixronia.voiceengine.sip;

import javax.sip.SipFactory;
import javax.sip.SipProvider;

/**
 * Interface to share Jain core classes across the application modules
 */

public interface JainSipCore {

	/**
	 * ProtocolImpl returns null for both before initializeSession succeeds and after
	 * terminateSession.
	 */
	public SipProvider getSipProvider();

	public SipFactory getSipFactory();

}

/*
 * Returns the shared ProtocolImpl instance rather than building a new protocol.
 */
package com.ixronia.voiceengine;

import com.ixronia.voiceengine.sip.ProtocolImpl;

public class ProtocolFactory {

	public static Protocol getProtocol(){
		
		return ProtocolImpl.getInstance();
	}
}

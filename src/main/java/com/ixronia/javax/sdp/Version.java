package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

/**
 * SDP v= field giving the protocol version, which is 0 for SDP.
 */
public interface Version extends Field
{

	/**
	 *  Gets the version attribute of the Version object
	 * 
	 * @return    The version value
	 */
	public int getVersion() throws SdpParseException;

	/**
	 *  Sets the version attribute of the Version object
	 * 
	 * @param  version                      The new version value
	 */
	public void setVersion(int version) throws SdpException;

}

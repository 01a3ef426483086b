package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

/**
 * SDP s= field. A session description carries exactly one session name.
 */
public interface SessionName extends Field
{

	/**
	 * Gets the value of the SessionName
	 */
	public String getValue() throws SdpParseException;

	/**
	 *  Sets the value of the SessionName
	 */
	public void setValue( String value )
		throws SdpException;
}

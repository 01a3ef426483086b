package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

/**
 * SDP e= field holding a contact email address for the session.
 */
public interface EMail extends Field
{

	/**
	 *  Gets the email attribute of the Email object
	 *
	 * @return    The email
	 */
	public String getValue() throws SdpParseException;

	/**
	 *  Sets the email attribute of the Email object
	 *
	 * @param  value                        The new email
	 */
	public void setValue(String value)
		throws SdpException;
}

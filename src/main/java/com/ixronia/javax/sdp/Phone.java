package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

/**
 * SDP p= field holding a contact phone number for the session.
 */
public interface Phone extends Field
{

	/**
	 *  Gets the phone attribute of the Phone object
	 *
	 * @return    The phone
	 */
	public String getValue() throws SdpParseException;

	/**
	 *  Sets the phone attribute of the Phone object
	 */
	public void setValue(String value)
		throws SdpException;
}

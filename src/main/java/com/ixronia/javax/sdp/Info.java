package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

/**
 * SDP i= field carrying free-text information about a session or a media.
 */
public interface Info extends Field
{

	/**
	 *  Gets the info attribute of the Info object
	 *
	 * @return    The info
	 */
	public String getValue() throws SdpParseException;

	/**
	 *  Sets the info attribute of the Info object
	 *
	 * @param  value                        The new info
	 */
	public void setValue(String value)
		throws SdpException;
}

package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

import java.net.URL;

/**
 * SDP u= field pointing to further information about the session, held as a URL.
 */
public interface URI extends Field 
{

	/**
	 *  Gets the URI attribute of the URI object
	 * 
	 * @return    The URI
	 */
	public URL get() throws SdpParseException;

	/**
	 *  Sets the URI attribute of the URI object
	 * 
	 * @param  url                          The new URI
	 */
	public void set(URL url) throws SdpException;
}

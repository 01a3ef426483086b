package com.ixronia.javax.sdp;

import javax.sdp.SessionDescription;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes a SessionDescription to a byte stream. setEncoding takes a charset name and rejects
 * unsupported ones.
 */
public interface SdpEncoder
{

	/**
	 *  Sets the the strictRtpmap attribute of the SdpEncoder
	 */
	public void setRtpmapAttribute(boolean strict);

	/**
	 *  Sets the encoding attribute of the SdpEncoder
	 */
	public void setEncoding(String value)
		throws UnsupportedEncodingException;

	public void setTypedTime(boolean valueAsTime);

	public void output(SessionDescription description, OutputStream byteStream)
		throws IOException;
}

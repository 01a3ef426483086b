/*
 * Bandwidth field of a session description, with a type such as the CT or AS constants and an
 * integer value.
 */
package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

public interface BandWidth extends Field
{
	public static final String CT = "CT";
	public static final String AS = "AS";

	public String getType() throws SdpParseException;

	public void setType( String value )
		throws SdpException;

	public int getValue() throws SdpParseException;

	public void setValue( int value )
		throws SdpException;

}

package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;

import java.util.Hashtable;

/**
 * SDP z= field pairing adjustment times with offsets. The getter takes its own typed-time flag,
 * separate from the stored one.
 */
public interface TimeZoneAdjustment extends Field
{

	/**
	 *  Gets the timeZoneAdjustments attribute of the TimeZoneAdjustment object
	 * 
	 * @return    The timeZoneAdjustments
	 */
	public Hashtable getZoneAdjustments(boolean typedTime)
 		throws SdpParseException;

	/**
	 *  Sets the timeZoneAdjustments attribute of the TimeZoneAdjustment object
	 * 
	 * @param  adjustments                  The new timeZoneAdjustments
	 */
	public void setZoneAdjustments(Hashtable adjustments)
		throws SdpException ;

	public boolean getTypedTime();
	public void setTypedTime(boolean typedTime);
}

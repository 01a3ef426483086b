package com.ixronia.javax.sdp;

import javax.sdp.SdpException;
import javax.sdp.SdpParseException;
import javax.sdp.Time;

import java.io.Serializable;
import java.util.Vector;

/**
 * Corresponds to the t=, and optionally the r= lines. 
 */
public interface TimeDescription extends
		Serializable, java.lang.Cloneable {
	/**
	 * Offset in seconds from NTP time to Unix time. For example, Unix time 0 equals NTP time
	 * 2208988800.
	 */
	public final static long NTP_CONST = 2208988800L;
	/**
	 *  Gets the time attribute of the TimeDescription
	 * 
	 * @return                              The time
	 */
	public Time getTime() throws SdpParseException ;

	/**
	 *  Sets the time attribute of the TimeDescription
	 * 
	 * @param  time                         The new time
	 */
	public void setTime(Time time) throws SdpException;


	/**
	 * @return   The repeatTimes value
	 */
	public Vector getRepeatTimes(boolean valueAsTime);

	/**
	 *  Sets the repeatTimes attribute of the TimeDescription
	 * 
	 * @param  repeatTimes                  The new repeatTimes value
	 */
	public void setRepeatTimes(Vector repeatTimes)
		throws SdpException;
}

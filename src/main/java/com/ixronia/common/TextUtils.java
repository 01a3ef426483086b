/*
 * Declares relative-date formatting and XML escaping; TextUtilsImpl implements both.
 */
package com.ixronia.common;

import java.util.Date;

/**
 * Text formatting utilities.
 */
public interface TextUtils {

	public String formatRecentDate(Date pDate, String secondsAgoText, String minutesAgoText, String hoursAgoText, String yesterdayText);
	
	/**
	 * pBaseDate replaces the current time as the reference point.
	 */
	public String formatRecentDate(Date pBaseDate, Date pDate, String secondsAgoText, String minutesAgoText, String hoursAgoText, String yesterdayText);
	
	public String escapeXml(String raw);
}

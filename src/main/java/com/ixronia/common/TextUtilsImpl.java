package com.ixronia.common;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TextUtilsImpl implements TextUtils {

	@Override
	public String formatRecentDate(Date pDate, String secondsAgoText,
			String minutesAgoText, String hoursAgoText, String yesterdayText) { 
		// The current time serves as the base date.
		Date date = new Date();
		return formatRecentDate(date, pDate, secondsAgoText,
				minutesAgoText, hoursAgoText, yesterdayText);
	}

	@Override
	public String formatRecentDate(Date pBaseDate, Date pDate,
			String secondsAgoText, String minutesAgoText, String hoursAgoText,
			String yesterdayText) {
		GregorianCalendar baseCalendar = new GregorianCalendar();
		GregorianCalendar dateCalendar = new GregorianCalendar();
		baseCalendar.setTime(pBaseDate);
		dateCalendar.setTime(pDate);

		// Delta is in milliseconds and positive when pDate is earlier than the base. The two-day
		// limit is 172,800,000 ms, which still fits in int arithmetic.
		long delta = baseCalendar.getTime().getTime() - pDate.getTime();
		// Check the delta is less then 2 days.
		if (delta < (1000 * 60 * 60 * 24 * 2)) {
			// Check if this date was posted on the current calendar day.
			int currentYear = baseCalendar.get(Calendar.YEAR);
			int currentMonth = baseCalendar.get(Calendar.MONTH);
			int currentDay = baseCalendar.get(Calendar.DAY_OF_MONTH);
			int dateYear = dateCalendar.get(Calendar.YEAR);
			int dateMonth = dateCalendar.get(Calendar.MONTH);
			int dateDay = dateCalendar.get(Calendar.DAY_OF_MONTH);

			// Calendar days are compared by year, month and day fields in the default time zone.
			if ((currentYear == dateYear) && (currentMonth == dateMonth)
					&& (currentDay == dateDay)) {
				// The post was posted in the current day, calculate seconds,
				// minutes or hours ago (rounded).	
				int delta_int = (int) (delta / 1000);
				
				// Integer division truncates: 3,599 s gives "59" minutes and 7,199 s gives "1"
				// hours.
				if (delta_int < 60) { //Secs
					return (Integer.toString(delta_int) + " " + secondsAgoText);
				} else if (delta_int < 3600) { //Minutes
					return (Integer.toString(delta_int/60) + " " + minutesAgoText);
				} else { //Hours
					return (Integer.toString(delta_int/3600) + " " + hoursAgoText);
				}
				
			} else if ((currentYear == dateYear) && (currentMonth == dateMonth)
					&& (currentDay == (dateDay + 1))) {
				// The post was posted on the last calendar day, print Yesterday
				// and the time.
				DateFormat timeOnlyFormat = DateFormat.getTimeInstance(
						DateFormat.MEDIUM);
				// This is reached only when both dates share year and month and the day is one
				// less. Other dates within two days fall through to the full date format.
				return yesterdayText + " " + timeOnlyFormat.format(pDate);
			}

	
		}
		
		// Print in medium format date and short format time.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT);
		// Both formats use the default locale.
		return df.format(pDate);
	}

	@Override
	public String escapeXml(String pRaw) {

    StringBuilder buffer = new StringBuilder();

    // Throws on a null pRaw. An empty string returns an empty string, and characters other than
    // the five listed are copied unchanged.
    for (int i = 0, max = pRaw.length(); i < max; i++) {
      char c = pRaw.charAt(i);

      if (c == '<') {
        buffer.append("&lt;");
      } else if (c == '>') {
        buffer.append("&gt;");
      } else if (c == '&') {
        buffer.append("&amp;");
      } else if (c == '\"') {
        buffer.append("&quot;");
      } else if (c == '\'') {
        buffer.append("&apos;");
      } else {
        buffer.append(c);
      }
    }

    return buffer.toString();
	}
}

/*
 * Checks the two relative-time formats against a fixed BASE instant. TextUtils in this package
 * gives the short presence wording, choosing a unit with a singular or plural label. TextUtilsImpl
 * gives the call-log wording: seconds, minutes or hours ago within a day, then "Yesterday" and
 * then a full date. before() works out each test instant by calendar arithmetic back from BASE.
 */
package com.ixronia.andrd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixronia.common.TextUtilsImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The relative-time wording of the presence lines and of the call log. */
public class RelativeTimeTest {

	/**
	 * A fixed instant keeps the results the same on every run; the calendar uses the default time
	 * zone.
	 */
	static final Date BASE = new GregorianCalendar(2010, Calendar.JUNE, 20, 18, 0, 0).getTime();

	static String presence(Date date) {
		return TextUtils.formatRecentDate(BASE, date, "min", "mins", "hr", "hrs", "day", "days", "week", "weeks",
				"month", "months", "year", "years");
	}

	/**
	 * Calendar.add uses real calendar lengths, so 40 days or 13 months are counted across month
	 * ends and year ends.
	 */
	static Date before(int field, int amount) {
		Calendar c = new GregorianCalendar();
		c.setTime(BASE);
		c.add(field, -amount);
		return c.getTime();
	}

	@Test
	public void presenceUsesTheLargestUnitWithSingularForOne() {
		// 30 seconds still gives "1 min", 150 seconds gives "2 mins", and 20 hours gives "1 day",
		// so the presence wording does not simply truncate down to whole units.
		assertEquals("1 min", presence(before(Calendar.SECOND, 30)));
		assertEquals("2 mins", presence(before(Calendar.SECOND, 150)));
		assertEquals("1 hr", presence(before(Calendar.MINUTE, 90)));
		assertEquals("5 hrs", presence(before(Calendar.HOUR, 5)));
		assertEquals("1 day", presence(before(Calendar.HOUR, 20)));
		assertEquals("3 days", presence(before(Calendar.DAY_OF_MONTH, 3)));
		assertEquals("2 weeks", presence(before(Calendar.DAY_OF_MONTH, 15)));
		assertEquals("1 month", presence(before(Calendar.DAY_OF_MONTH, 40)));
		assertEquals("1 year", presence(before(Calendar.MONTH, 13)));
	}

	@Test
	public void callLogCountsWithinTheDayThenSaysYesterdayThenTheDate() {
		TextUtilsImpl text = new TextUtilsImpl();
		assertEquals("45 secs ago", text.formatRecentDate(BASE, before(Calendar.SECOND, 45), "secs ago", "mins ago", "hrs ago", "Yesterday"));
		// 3599 seconds is just under an hour and gives "59 mins ago": minutes are not rounded up
		// into the hours wording.
		assertEquals("59 mins ago", text.formatRecentDate(BASE, before(Calendar.SECOND, 3599), "secs ago", "mins ago", "hrs ago", "Yesterday"));
		assertEquals("3 hrs ago", text.formatRecentDate(BASE, before(Calendar.HOUR, 3), "secs ago", "mins ago", "hrs ago", "Yesterday"));
		// Twenty hours before BASE falls on the previous calendar day, so the text starts with the
		// "Yesterday" label and a space.
		assertTrue(text.formatRecentDate(BASE, before(Calendar.HOUR, 20), "secs ago", "mins ago", "hrs ago", "Yesterday").startsWith("Yesterday "));
		String older = text.formatRecentDate(BASE, before(Calendar.DAY_OF_MONTH, 5), "secs ago", "mins ago", "hrs ago", "Yesterday");
		// Five days back the wording becomes a date, which must include the year of BASE.
		assertTrue(older, older.contains("2010"));
	}
}

/*
 * Describes how long ago a date was relative to a base date, as a number plus a unit text the
 * caller supplies. It picks one of five helpers by elapsed milliseconds: under 48 hours, under 7
 * days, under 31 days, under 365 days, or more. Most helpers compare calendar fields in the
 * default time zone when both dates share the same day, month or year, and otherwise divide the
 * elapsed time. The yearly helper always compares year fields. The helpers share no state, and the
 * only text they add to the caller's strings is the number and a space.
 */
package com.ixronia.andrd.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TextUtils {

	/**
	 * Both dates must be non-null. A date later than baseDate gives a negative difference and so
	 * takes the 48-hour branch. The bounds are checked in rising order, so each helper only sees
	 * differences at or above the previous bound.
	 */
	public static String formatRecentDate(Date baseDate, Date date,
			String minsAgoTextSingular, String minutesAgoTextPlural,
			String hoursAgoTextSingular, String hoursAgoTextPlural,
			String yesterdayText, String daysAgoTextPlural,
			String weeksAgoTextSingular, String weeksAgoTextPlural,
			String monthsAgoTextSingular, String monthsAgoTextPlural,
			String yearsAgoTextSingular, String yearsAgoTextPlural) {

		String res = "";

		GregorianCalendar now_calendar = new GregorianCalendar();
		GregorianCalendar date_calendar = new GregorianCalendar();
		now_calendar.setTime(baseDate);
		date_calendar.setTime(date);

		// Elapsed milliseconds. For example, 3 days gives 259,200,000, which is past 48 hours but
		// under 7 days, so the 7-day helper is used.
		long dateTime = now_calendar.getTime().getTime() - date.getTime();
		// is it in the recent 48h
		if (dateTime < (1000L * 60 * 60 * 48)) {
			res = formatDeltaWithin48Hours(date_calendar, now_calendar,
					dateTime, minsAgoTextSingular, minutesAgoTextPlural,
					hoursAgoTextSingular, hoursAgoTextPlural, yesterdayText);
		} else if (dateTime < (1000L * 60 * 60 * 24 * 7)) {
			res = formatDeltaWithin7Days(date_calendar, now_calendar, dateTime,
					yesterdayText, daysAgoTextPlural);
		} else if (dateTime < (1000L * 60 * 60 * 24 * 31)) {
			res = formatDeltaWithin31Days(date_calendar, now_calendar,
					dateTime, weeksAgoTextSingular, weeksAgoTextPlural);
		} else if (dateTime < 1000L * 60 * 60 * 24 * 365) {
			res = formatDeltaWithin365Days(date_calendar, now_calendar,
					dateTime, monthsAgoTextSingular, monthsAgoTextPlural,
					yearsAgoTextSingular);
		} else {
			res = formatDeltaOver365Days(date_calendar, now_calendar, dateTime,
					yearsAgoTextSingular, yearsAgoTextPlural);
		}

		return res;

	}

	private static String formatDeltaOver365Days(Calendar date_calendar,
			Calendar now_calendar, long dateTime,
			String yearAgoTextSingular, String yearsAgoTextPlural) {
		String res;
		int now_year = now_calendar.get(Calendar.YEAR);
		int date_year = date_calendar.get(Calendar.YEAR);

		// Counts calendar years from the two YEAR fields rather than elapsed 365-day spans;
		// dateTime is not used here.
		int diff = now_year - date_year;
		if (1 == diff) {
			res = "1 " + yearAgoTextSingular;
		} else {
			res = diff + " " + yearsAgoTextPlural;
		}

		return res;
	}

	private static String formatDeltaWithin365Days(Calendar date_calendar,
			Calendar now_calendar, long dateTime, 
			String monthsAgoTextSingular, String monthsAgoTextPlural,
			String yearsAgoTextSingular) {

		String res;
		int diff;
		int now_year = now_calendar.get(Calendar.YEAR);
		int now_month = now_calendar.get(Calendar.MONTH);
		int date_year = date_calendar.get(Calendar.YEAR);
		int date_month = date_calendar.get(Calendar.MONTH);
		if (now_year == (date_year)) {
			// Within one year the month fields are subtracted, so March (2) minus January (0)
			// gives 2 whatever the days of month.
			diff = now_month - date_month;
		} else {
			// Across a year boundary it uses 30-day months of elapsed time. Dividing down to
			// seconds before the cast keeps the value in int range: 100 days gives 8,640,000 s,
			// then 100 days, then 3.
			diff = (int) (dateTime / 1000);
			diff = diff / 3600;
			diff = diff / 24;
			diff = diff / 30;
		}

		if (1 == diff) {
			res = "1 " + monthsAgoTextSingular;
		} else {
			res = diff + " " + monthsAgoTextPlural;
		}

		return res;
	}

	private static String formatDeltaWithin31Days(Calendar date_calendar,
			Calendar now_calendar, long dateTime,
			String weeksAgoTextSingular, String weeksAgoTextPlural) {

		String res;
		int diff;
		int now_year = now_calendar.get(Calendar.YEAR);
		int now_month = now_calendar.get(Calendar.MONTH);
		int now_day = now_calendar.get(Calendar.DAY_OF_MONTH);

		int date_year = date_calendar.get(Calendar.YEAR);
		int date_month = date_calendar.get(Calendar.MONTH);
		int date_day = date_calendar.get(Calendar.DAY_OF_MONTH);

		if ((now_year == date_year) && (now_month == date_month)) {
			// In the same month this counts whole weeks of day-of-month difference, for example
			// (20 - 5) / 7 = 2.
			diff = now_day - date_day;
			diff = diff / 7;
		} else {
			// Otherwise it counts whole 7-day periods of elapsed time, truncated.
			diff = (int) (dateTime / 1000);
			diff = diff / 3600;
			diff = diff / 24;
			diff = diff / 7;
		}

		if (1 == diff) {
			res = "1 " + weeksAgoTextSingular;
		} else {
			res = diff + " " + weeksAgoTextPlural;
		}

		return res;

	}

	private static String formatDeltaWithin7Days(Calendar date_calendar,
			Calendar now_calendar, long dateTime, String yesterdayText,
			String daysAgoTextPlural) {

		String res;

		int diff;
		int now_year = now_calendar.get(Calendar.YEAR);
		int now_month = now_calendar.get(Calendar.MONTH);
		int now_day = now_calendar.get(Calendar.DAY_OF_MONTH);

		int date_year = date_calendar.get(Calendar.YEAR);
		int date_month = date_calendar.get(Calendar.MONTH);
		int date_day = date_calendar.get(Calendar.DAY_OF_MONTH);

		if ((now_year == date_year) && (now_month == date_month)) {
			// In the same month this is the day-of-month difference, for example 9 - 6 = 3;
			// otherwise it is elapsed whole days, truncated.
			diff = now_day - date_day;
		} else {
			diff = (int) (dateTime / 1000);
			diff = diff / 3600;
			diff = diff / 24;
		}

		// A count of one reuses yesterdayText, with "1 " prepended.
		if (1 == diff) {
			res = "1 " + yesterdayText;
		} else {
			res = diff + " " + daysAgoTextPlural;
		}

		return res;
	}

	private static String formatDeltaWithin48Hours(Calendar date_calendar,
			Calendar now_calendar, long dateTime, 
			String minsAgoTextSingular, String minutesAgoTextPlural,
			String hoursAgoTextSingular, String hoursAgoTextPlural,
			String yesterdayText) {

		String res;
		int now_year = now_calendar.get(Calendar.YEAR);
		int now_month = now_calendar.get(Calendar.MONTH);
		int now_day = now_calendar.get(Calendar.DAY_OF_MONTH);

		int date_year = date_calendar.get(Calendar.YEAR);
		int date_month = date_calendar.get(Calendar.MONTH);
		int date_day = date_calendar.get(Calendar.DAY_OF_MONTH);
		// Minutes and hours are produced only when both dates fall on the same calendar day; any
		// other day within 48 hours reads as yesterday.
		if ((now_year == date_year) && (now_month == date_month)
				&& (now_day == date_day)) {
			int val = (int) (dateTime / 1000);
			// val is elapsed seconds. Up to 60 reads as one minute, 150 gives 2 minutes, 5400
			// gives one hour, and 10,000 gives 2 hours by truncating division.
			if (val <= 60) {
				res = "1 " + minsAgoTextSingular;
			} else if (val < 3600) {
				res = (val / 60) + " " + minutesAgoTextPlural;
			} else if (val >= 3600 && val < (3600 * 2)) {
				res = "1 " + hoursAgoTextSingular;
			} else {
				res = (val / 3600) + " " + hoursAgoTextPlural;
			}
		} else {
			// yesterday
			res = "1 " + yesterdayText;
		}

		return res;
	}
}

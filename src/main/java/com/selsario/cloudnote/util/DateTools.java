package com.selsario.cloudnote.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTools {

	public static String timestampToStr(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	public static boolean isToday(long time) {
		return isNDaysAgo(time, 0);
	}

	/**
	 * True when the time falls on the calendar day n days before today.
	 */
	public static boolean isNDaysAgo(long time, int n) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -n);
		Calendar other = Calendar.getInstance();
		other.setTimeInMillis(time);
		return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The weekday's name, such as 星期一.
	 */
	public static String getWeek(Date date) {
		return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
	}

	/**
	 * A duration as minutes and seconds: 75000 gives "01:15".
	 */
	public static String getTimeLength(long ms) {
		long seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}

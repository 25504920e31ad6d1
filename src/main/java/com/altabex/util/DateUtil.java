/*
 * Turns millisecond timestamps into Calendars or short-style strings in the default locale and
 * time zone, returning null or the text "null" when Null.isNull reports the value as null.
 */
package com.altabex.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtil {
	public static Calendar getCalendar(long datetime) {
		if (Null.isNull(datetime)) {
			return null;	
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		return cal;
	}
	
	public static String formatDate(long date) {
		// A new DateFormat is made on every call, so these methods share no formatter between
		// threads; format uses the caller's instance instead.
		return !Null.isNull(date) ? DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(date)) : "null"; 
	}
	
	public static String formatTime(long time) {
		return !Null.isNull(time) ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)) : "null"; 
	}
	public static String formatDateTime(long datetime) {
		return !Null.isNull(datetime) ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(datetime)) : "null";
	}
	public static String format(long datetime, DateFormat format) {
		return !Null.isNull(datetime) ? format.format(new Date(datetime)) : "null";
	}
	private DateUtil() {}
}

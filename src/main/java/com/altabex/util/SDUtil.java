/*
 * Static helpers that nudge the garbage collector and turn a millisecond timestamp into four
 * date-part values, formatted by index. getDateParts, formatDatePart and minMaxString all index
 * the same AnalysisDatePart.ALL table, so an index from 0 to 3 names the same date part in each.
 */
package com.altabex.util;

import com.altabex.sdo.util.AnalysisDatePart;

import java.util.Calendar;

/**
 * Includes various date formatting methods and general utilities
 * that ride atop the bare Java API
 */
public class SDUtil {
	/**
	 * Default request count for gc(); one request costs about half a second of sleep.
	 */
	private static final int NUM_LOOPS = 1;

	/**
	 * This requests the garbage collector to do it's thing, then waits half a
	 * second for it to settle down. Where normally you would just call
	 * <code>System.gc()</code>, you may find it useful to call this from time
	 * to time to give the java process increased chances of getting the
	 * garbage collection done.
	 * 
	 * @param numberOfRequests
	 *            - number of times to request garbage collection
	 */
	public static void gc(final int numberOfRequests) {
		// Zero or a negative count skips the loop and returns at once; each pass blocks the caller
		// for about 500 ms.
		for (int i = 0; i < numberOfRequests; i++) {
			Runtime.getRuntime().gc();
			Runtime.getRuntime().runFinalization();
			Runtime.getRuntime().freeMemory();
			try {
				Thread.sleep(500);
			} catch (final Exception ex) {
				// interruption only shortens the wait
			}
		}
	}

	public static void gc() {
		SDUtil.gc(NUM_LOOPS);
	}

	/**
	 * A convenience to parse the date parts from the incoming millis
	 * 
	 * @param timeInMillis
	 * @return the values of the first four entries of AnalysisDatePart.ALL
	 */
	public static double[] getDateParts(final long timeInMillis) {
		// The Calendar uses the default time zone and locale, so the same millis can yield
		// different parts on differently configured hosts.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);

		final double[] dateParts = new double[4];
		for (int dim = 0; dim < 4; dim++) {
			// Assumes ALL holds at least four entries; slot dim of the result matches ALL[dim].
			final AnalysisDatePart datePart = AnalysisDatePart.ALL[dim];
			dateParts[dim] = datePart.getValue(cal);
		}
		return dateParts;
	}

	/**
	 * @param datePartValue the actual date part value
	 * @param dim index of the particular date part
	 * @return the formatted value
	 */
	public static String formatDatePart(final double datePartValue, final int dim) {
		final AnalysisDatePart datePart = AnalysisDatePart.ALL[dim];
		return datePart.formatValue(datePartValue);
	}

	/** Formats the range of the values as "min to max", or a single value if both format the same. */
	public static String minMaxString(final double[] vals, final int dim) {
		if (vals == null) {
			return null;
		}
		if (vals.length == 0) {
			return null;
		}

		// An out-of-range dim gives null here rather than the array index exception formatDatePart
		// would throw.
		if (dim > 3 || dim < 0) {
			return null;
		}
		double smin = vals[0];
		double smax = vals[0];
		final int n = vals.length;
		// Example: {3, 1, 2} leaves smin 1 and smax 3. A NaN in vals[0] stays as both bounds,
		// since every comparison with NaN is false.
		for (int i = 1; i < n; ++i) {
			if (smax < vals[i]) {
				smax = vals[i];
			}
			if (smin > vals[i]) {
				smin = vals[i];
			}
		}
		final String minText = formatDatePart(smin, dim);
		final String maxText = formatDatePart(smax, dim);
		if (minText.equals(maxText)) {
			return formatDatePart(smin, dim);
		}
		return new StringBuilder(minText).append(" to ").append(maxText).toString();
	}

}

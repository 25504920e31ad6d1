/*
 * A part of a date that analysis groups values by: the day of the week, the hour of the day, the
 * day of the month and the month. Each part reads its value from a Calendar and formats such a
 * value for display.
 */
package com.altabex.sdo.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class AnalysisDatePart {

    public static final AnalysisDatePart DAY_OF_WEEK = new AnalysisDatePart(Calendar.DAY_OF_WEEK);

    public static final AnalysisDatePart HOUR_OF_DAY = new AnalysisDatePart(Calendar.HOUR_OF_DAY);

    public static final AnalysisDatePart DAY_OF_MONTH = new AnalysisDatePart(Calendar.DAY_OF_MONTH);

    public static final AnalysisDatePart MONTH = new AnalysisDatePart(Calendar.MONTH);

    public static final AnalysisDatePart[] ALL = { DAY_OF_WEEK, HOUR_OF_DAY, DAY_OF_MONTH, MONTH };

    /** The Calendar field this part reads. */
    private final int field;

    private AnalysisDatePart(int field) {
        this.field = field;
    }

    public double getValue(Calendar cal) {
        return cal.get(field);
    }

    /**
     * Days of the week and months are given by name in the default locale, the other parts as
     * whole numbers.
     */
    public String formatValue(double value) {
        int v = (int) Math.round(value);
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        if (field == Calendar.DAY_OF_WEEK && v >= Calendar.SUNDAY && v <= Calendar.SATURDAY) {
            return symbols.getWeekdays()[v];
        }
        if (field == Calendar.MONTH && v >= Calendar.JANUARY && v <= Calendar.DECEMBER) {
            return symbols.getMonths()[v];
        }
        return Integer.toString(v);
    }
}

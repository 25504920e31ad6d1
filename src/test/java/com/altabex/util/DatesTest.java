/*
 * Checks date and time-zone formatting in DateUtil, TimeZoneInfo and SDUtil. Their output depends
 * on the default locale and time zone, so every test runs under US and UTC. The previous defaults
 * are saved before each test and put back after it.
 */
package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DatesTest {
    /** Wednesday 17 March 2021, 13:45 UTC. */
    private static final long WED = 1615988700000L;

    /**
     * Locale.setDefault(Locale) also resets the FORMAT and DISPLAY categories, so each of them is
     * saved and restored on its own.
     */
    private Locale locale;
    private Locale formatLocale;
    private Locale displayLocale;
    private TimeZone zone;

    @Before
    public void useUsAndUtc() {
        locale = Locale.getDefault();
        formatLocale = Locale.getDefault(Locale.Category.FORMAT);
        displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        Locale.setDefault(Locale.Category.FORMAT, formatLocale);
        Locale.setDefault(Locale.Category.DISPLAY, displayLocale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateUtilFormatsAndKeepsNull() {
        assertEquals("3/17/21", DateUtil.formatDate(WED));
        // Some locale data puts a narrow no-break space before AM/PM; swapping it for a plain
        // space lets either form match.
        assertEquals("1:45 PM", DateUtil.formatTime(WED).replace('\u202f', ' '));
        assertEquals("3/17/21, 1:45 PM", DateUtil.formatDateTime(WED).replace('\u202f', ' '));
        assertEquals("2021-03-17 13", DateUtil.format(WED, new SimpleDateFormat("yyyy-MM-dd HH")));
        assertEquals(17, DateUtil.getCalendar(WED).get(Calendar.DAY_OF_MONTH));
        // The Null markers give a null calendar and the text "null" instead of a formatted date.
        assertNull(DateUtil.getCalendar(Null.DATE));
        assertEquals("null", DateUtil.formatDate(Null.DATE));
        assertEquals("null", DateUtil.formatDateTime(Null.LONG));
    }

    @Test
    public void timeZoneLabels() {
        assertEquals("(GMT+13:00) Nuku'alofa", TimeZoneInfo.getTimeZoneInfo("Pacific/Tongatapu").getLongLabel());
        TimeZoneInfo chicago = TimeZoneInfo.getTimeZoneInfo("America/Chicago");
        assertEquals("(GMT-06:00) Central Time (US & Canada)", chicago.getLongLabel());
        assertEquals("CST", chicago.getShortLabel());
        // UTC has no entry in the list, so the lookup returns null.
        assertNull(TimeZoneInfo.getTimeZoneInfo("UTC"));
        Set<String> ids = new HashSet<String>();
        for (TimeZoneInfo info : TimeZoneInfo.TIME_ZONES) {
            // TimeZone.getTimeZone falls back to GMT for an unknown id, so a matching getID proves
            // the id is known; the set add proves no id appears twice.
            assertEquals(info.getId(), TimeZone.getTimeZone(info.getId()).getID());
            assertTrue(info.getId(), ids.add(info.getId()));
        }
        int checked = 0;
        for (TimeZoneInfo info : TimeZoneInfo.TIME_ZONES) {
            String label = info.getLongLabel();
            if (label.matches(".*(Date Line West|Samoa|Mazatlan|Atlantic Time).*")) {
                int minutes = TimeZone.getTimeZone(info.getId()).getRawOffset() / 60000;
                // Trace: a raw offset of -210 minutes gives hours -3 (formatted "-03") and minutes
                // 30, so "(GMT-03:30)", which must equal the label's first 11 characters.
                assertEquals(label, label.substring(0, 11), String.format("(GMT%+03d:%02d)", minutes / 60, Math.abs(minutes % 60)));
                checked++;
            }
        }
        // Exactly four labels must match the pattern, so a renamed zone cannot silently drop out
        // of the check.
        assertEquals(4, checked);
        assertEquals("AST", TimeZoneInfo.getTimeZoneInfo("America/Halifax").getShortLabel());
    }

    @Test
    public void datePartsFormatAndRange() {
        // Parts come in the order weekday, hour, day of month, month; the second argument of
        // formatDatePart and minMaxString indexes that order.
        assertArrayEquals(new double[] { Calendar.WEDNESDAY, 13, 17, Calendar.MARCH }, SDUtil.getDateParts(WED), 0);
        assertEquals("Wednesday", SDUtil.formatDatePart(Calendar.WEDNESDAY, 0));
        assertEquals("March", SDUtil.formatDatePart(Calendar.MARCH, 3));
        assertEquals("13", SDUtil.formatDatePart(13, 1));
        // Trace: values 4, 2 and 3 at index 0 give min 2 and max 4, shown by weekday name as
        // "Monday to Wednesday".
        assertEquals("Monday to Wednesday", SDUtil.minMaxString(new double[] { 4, 2, 3 }, 0));
        // 5 and 5.2 both show as 5 at index 2, so a single value is returned instead of a range.
        assertEquals("5", SDUtil.minMaxString(new double[] { 5, 5.2 }, 2));
        // Index 4 lies past the four parts and an empty array has no values; both give null.
        assertNull(SDUtil.minMaxString(new double[] { 1 }, 4));
        assertNull(SDUtil.minMaxString(new double[0], 1));
    }
}

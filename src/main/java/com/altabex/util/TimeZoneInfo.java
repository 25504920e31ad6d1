/*
 * Provides a fixed, ordered catalogue of time zones for display, each pairing a Java time zone id
 * with a readable label showing a GMT offset and representative places. The table is built once,
 * when the class is initialised. Every label is fetched at that moment through SDResources, using
 * a key made of "SD_LBL_" followed by the zone id together with English text. Callers either
 * iterate TIME_ZONES, for example to fill a selection list, or look an entry up by id with
 * getTimeZoneInfo. From an entry they can read its id, its long label, or a short name computed on
 * demand from the JDK's own time zone data.
 */
package com.altabex.util;

import java.util.TimeZone;

/**
 * Final and with a private constructor, so the entries are exactly those the static table
 * declares. Since no equals is defined, entries compare by identity.
 */
public final class TimeZoneInfo {
    /**
     * Entries run in ascending order of the offset written in their labels, from GMT-12:00 to
     * GMT+13:00, with zones sharing an offset kept together, so iterating yields a list already
     * sorted west to east. The offsets are fixed label text, not computed from the zone, so they
     * never shift with daylight saving; America/New_York reads GMT-05:00 all year. Each id appears
     * once, which lets getTimeZoneInfo stop at its first match. A new entry needs a place that
     * keeps this order and a key following the same "SD_LBL_" plus id pattern.
     */
    public static final TimeZoneInfo[] TIME_ZONES = new TimeZoneInfo[] {
         //"(GMT-12:00)" 
         new TimeZoneInfo("Etc/GMT+12", SDResources.getString("SD_LBL_Etc/GMT+12","(GMT-12:00) International Date Line West")),
         //"(GMT-11:00)" 
         new TimeZoneInfo("Pacific/Pago_Pago", SDResources.getString("SD_LBL_Pacific/Pago_Pago","(GMT-11:00) Midway Island, Samoa")),
         //"(GMT-10:00)" 
         new TimeZoneInfo("Pacific/Honolulu", SDResources.getString("SD_LBL_Pacific/Honolulu","(GMT-10:00) Hawaii")),
         //"(GMT-09:00)" 
         new TimeZoneInfo("America/Anchorage", SDResources.getString("SD_LBL_America/Anchorage","(GMT-09:00) Alaska")),
         //"(GMT-08:00)" 
         new TimeZoneInfo("America/Los_Angeles", SDResources.getString("SD_LBL_America/Los_Angeles","(GMT-08:00) Pacific Time (US & Canada)")),
         //"(GMT-07:00)" 
         new TimeZoneInfo("America/Denver", SDResources.getString("SD_LBL_America/Denver","(GMT-07:00) Mountain Time (US & Canada)")),
         //"(GMT-07:00)" 
         new TimeZoneInfo("America/Mazatlan", SDResources.getString("SD_LBL_America/Mazatlan","(GMT-07:00) Chihuahua, La Paz, Mazatlan")),
         //"(GMT-07:00)" 
         new TimeZoneInfo("America/Phoenix", SDResources.getString("SD_LBL_America/Phoenix","(GMT-07:00) Arizona")),
         //"(GMT-06:00)" 
         new TimeZoneInfo("America/Winnipeg", SDResources.getString("SD_LBL_America/Winnipeg","(GMT-06:00) Saskatchewan")),
         //"(GMT-06:00)" 
         new TimeZoneInfo("America/Mexico_City", SDResources.getString("SD_LBL_America/Mexico_City","(GMT-06:00) Guadalajara, Mexico City")),
         //"(GMT-06:00)" 
         new TimeZoneInfo("America/Chicago", SDResources.getString("SD_LBL_America/Chicago","(GMT-06:00) Central Time (US & Canada)")),
         //"(GMT-06:00)" 
         new TimeZoneInfo("America/Costa_Rica", SDResources.getString("SD_LBL_America/Costa_Rica","(GMT-06:00) Central America")),
         //"(GMT-05:00)" 
         new TimeZoneInfo("America/Indianapolis", SDResources.getString("SD_LBL_America/Indianapolis","(GMT-05:00) Indiana (East)")),
         //"(GMT-05:00)" 
         new TimeZoneInfo("America/New_York", SDResources.getString("SD_LBL_America/New_York","(GMT-05:00) Eastern Time (US & Canada)")),
         //"(GMT-05:00)" 
         new TimeZoneInfo("America/Bogota", SDResources.getString("SD_LBL_America/Bogota","(GMT-05:00) Bogota, Lima, Quito")),
         //"(GMT-04:00)" 
         new TimeZoneInfo("America/Santiago", SDResources.getString("SD_LBL_America/Santiago","(GMT-04:00) Santiago")),
         //"(GMT-04:00)" 
         new TimeZoneInfo("America/Caracas", SDResources.getString("SD_LBL_America/Caracas","(GMT-04:00) Caracas, La Paz")),
         //"(GMT-04:00)" 
         new TimeZoneInfo("America/Halifax", SDResources.getString("SD_LBL_America/Halifax","(GMT-04:00) Atlantic Time (Canada)")),
         //"(GMT-03:30)" 
         new TimeZoneInfo("America/St_Johns", SDResources.getString("SD_LBL_America/St_Johns","(GMT-03:30) Newfoundland")),
         //"(GMT-03:00)" 
         new TimeZoneInfo("America/Thule", SDResources.getString("SD_LBL_America/Thule","(GMT-03:00) Greenland")),
         //"(GMT-03:00)" 
         new TimeZoneInfo("America/Buenos_Aires", SDResources.getString("SD_LBL_America/Buenos_Aires","(GMT-03:00) Buenos Aires, Georgetown")),
         //"(GMT-03:00) Brasilia" 
         new TimeZoneInfo("America/Sao_Paulo", SDResources.getString("SD_LBL_America/Sao_Paulo","(GMT-03:00) Brasilia")),
         //"(GMT-02:00)" 
         new TimeZoneInfo("Atlantic/South_Georgia", SDResources.getString("SD_LBL_Atlantic/South_Georgia","(GMT-02:00) Mid-Atlantic")),
         //"(GMT-01:00)" 
         new TimeZoneInfo("Atlantic/Cape_Verde", SDResources.getString("SD_LBL_Atlantic/Cape_Verde","(GMT-01:00) Cape Verde Is.")),
         //"(GMT-01:00)" 
         new TimeZoneInfo("Atlantic/Azores", SDResources.getString("SD_LBL_Atlantic/Azores","(GMT-01:00) Azores")),
         //"(GMT)" 
         new TimeZoneInfo("Europe/Dublin", SDResources.getString("SD_LBL_Europe/Dublin","(GMT) Greenwich Mean Time: Dublin, London")),
         //"(GMT)" 
         new TimeZoneInfo("Africa/Casablanca", SDResources.getString("SD_LBL_Africa/Casablanca","(GMT) Casablanca, Monrovia")),
         //"(GMT+01:00)" 
         new TimeZoneInfo("Europe/Amsterdam", SDResources.getString("SD_LBL_Europe/Amsterdam","(GMT+01:00) Amsterdam, Berlin, Rome")),
         //"(GMT+01:00)" 
         new TimeZoneInfo("Europe/Belgrade", SDResources.getString("SD_LBL_Europe/Belgrade","(GMT+01:00) Belgrade,  Budapest, Prague")),
         //"(GMT+01:00)" 
         new TimeZoneInfo("Europe/Brussels", SDResources.getString("SD_LBL_Europe/Brussels","(GMT+01:00) Brussels, Copenhagen, Paris")),
         //"(GMT+01:00)" 
         new TimeZoneInfo("Europe/Warsaw", SDResources.getString("SD_LBL_Europe/Warsaw","(GMT+01:00) Warsaw, Zagreb")),
         //"(GMT+01:00)" 
         new TimeZoneInfo("Africa/Lagos", SDResources.getString("SD_LBL_Africa/Lagos","(GMT+01:00) West Central Africa")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Europe/Athens", SDResources.getString("SD_LBL_Europe/Athens","(GMT+02:00) Athens, Istanbul, Minsk")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Europe/Bucharest", SDResources.getString("SD_LBL_Europe/Bucharest","(GMT+02:00) Bucharest")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Africa/Cairo", SDResources.getString("SD_LBL_Africa/Cairo","(GMT+02:00) Cairo")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Africa/Harare", SDResources.getString("SD_LBL_Africa/Harare","(GMT+02:00) Harare, Pretoria")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Europe/Helsinki", SDResources.getString("SD_LBL_Europe/Helsinki","(GMT+02:00) Helsinki, Kyiv, Sofia")),
         //"(GMT+02:00)" 
         new TimeZoneInfo("Asia/Jerusalem", SDResources.getString("SD_LBL_Asia/Jerusalem","(GMT+02:00) Jerusalem")),
         //"(GMT+03:00)" 
         new TimeZoneInfo("Asia/Baghdad", SDResources.getString("SD_LBL_Asia/Baghdad","(GMT+03:00) Baghdad")),
         //"(GMT+03:00)" 
         new TimeZoneInfo("Asia/Kuwait", SDResources.getString("SD_LBL_Asia/Kuwait","(GMT+03:00) Kuwait, Riyadh")),
         //"(GMT+03:00)" 
         new TimeZoneInfo("Europe/Moscow", SDResources.getString("SD_LBL_Europe/Moscow","(GMT+03:00) Moscow")),
         //"(GMT+03:00)" 
         new TimeZoneInfo("Africa/Nairobi", SDResources.getString("SD_LBL_Africa/Nairobi","(GMT+03:00) Nairobi")),
         //"(GMT+03:30)" 
         new TimeZoneInfo("Asia/Tehran", SDResources.getString("SD_LBL_Asia/Tehran","(GMT+03:30) Tehran")),
         //"(GMT+04:00)" 
         new TimeZoneInfo("Asia/Dubai", SDResources.getString("SD_LBL_Asia/Dubai","(GMT+04:00) Abu Dhabi, Muscat")),
         //"(GMT+04:00)" 
         new TimeZoneInfo("Asia/Baku", SDResources.getString("SD_LBL_Asia/Baku","(GMT+04:00) Baku, Tbilisi, Yerevan")),
         //"(GMT+04:30)" 
         new TimeZoneInfo("Asia/Kabul", SDResources.getString("SD_LBL_Asia/Kabul","(GMT+04:30) Kabul")),
         //"(GMT+05:00)" 
         new TimeZoneInfo("Asia/Yekaterinburg", SDResources.getString("SD_LBL_Asia/Yekaterinburg","(GMT+05:00) Ekaterinburg")),
         //"(GMT+05:00)" 
         new TimeZoneInfo("Asia/Karachi", SDResources.getString("SD_LBL_Asia/Karachi","(GMT+05:00) Karachi, Tashkent")),
         //"(GMT+05:30)" 
         new TimeZoneInfo("Asia/Calcutta", SDResources.getString("SD_LBL_Asia/Calcutta","(GMT+05:30) Kolkata, New Delhi")),
         //"(GMT+05:45)" 
         new TimeZoneInfo("Asia/Katmandu", SDResources.getString("SD_LBL_Asia/Katmandu","(GMT+05:45) Kathmandu")),
         //"(GMT+06:00)" 
         new TimeZoneInfo("Asia/Almaty", SDResources.getString("SD_LBL_Asia/Almaty","(GMT+06:00) Almaty, Novosibirsk")),
         //"(GMT+06:00)" 
         new TimeZoneInfo("Asia/Dhaka", SDResources.getString("SD_LBL_Asia/Dhaka","(GMT+06:00) Astana, Dhaka")),
         //"(GMT+06:00)" 
         new TimeZoneInfo("Asia/Colombo", SDResources.getString("SD_LBL_Asia/Colombo","(GMT+06:00) Sri Jayawardenepura")),
         //"(GMT+06:30)" 
         new TimeZoneInfo("Asia/Rangoon", SDResources.getString("SD_LBL_Asia/Rangoon","(GMT+06:30) Rangoon")),
         //"(GMT+07:00)" 
         new TimeZoneInfo("Asia/Bangkok", SDResources.getString("SD_LBL_Asia/Bangkok","(GMT+07:00) Bangkok, Hanoi, Jakarta")),
         //"(GMT+07:00)" 
         new TimeZoneInfo("Asia/Krasnoyarsk", SDResources.getString("SD_LBL_Asia/Krasnoyarsk","(GMT+07:00) Krasnoyarsk")),
         //"(GMT+08:00)" 
         new TimeZoneInfo("Asia/Hong_Kong", SDResources.getString("SD_LBL_Asia/Hong_Kong","(GMT+08:00) Beijing, Hong Kong")),
         //"(GMT+08:00)" 
         new TimeZoneInfo("Asia/Irkutsk", SDResources.getString("SD_LBL_Asia/Irkutsk","(GMT+08:00) Irkutsk, Ulaan Bataar")),
         //"(GMT+08:00)" 
         new TimeZoneInfo("Asia/Kuala_Lumpur", SDResources.getString("SD_LBL_Asia/Kuala_Lumpur","(GMT+08:00) Kuala Lumpur, Singapore")),
         //"(GMT+08:00)" 
         new TimeZoneInfo("Australia/Perth", SDResources.getString("SD_LBL_Australia/Perth","(GMT+08:00) Perth")),
         //"(GMT+08:00)" 
         new TimeZoneInfo("Asia/Taipei", SDResources.getString("SD_LBL_Asia/Taipei","(GMT+08:00) Taipei")),
         //"(GMT+09:00)" 
         new TimeZoneInfo("Asia/Tokyo", SDResources.getString("SD_LBL_Asia/Tokyo","(GMT+09:00) Tokyo")),
         //"(GMT+09:00)" 
         new TimeZoneInfo("Asia/Seoul", SDResources.getString("SD_LBL_Asia/Seoul","(GMT+09:00) Seoul")),
         //"(GMT+09:00)" 
         new TimeZoneInfo("Asia/Yakutsk", SDResources.getString("SD_LBL_Asia/Yakutsk","(GMT+09:00) Yakutsk")),
         //"(GMT+09:30)" 
         new TimeZoneInfo("Australia/Adelaide", SDResources.getString("SD_LBL_Australia/Adelaide","(GMT+09:30) Adelaide")),
         //"(GMT+10:00)" 
         new TimeZoneInfo("Australia/Brisbane", SDResources.getString("SD_LBL_Australia/Brisbane","(GMT+10:00) Brisbane")),
         //"(GMT+10:00)" 
         new TimeZoneInfo("Australia/Sydney", SDResources.getString("SD_LBL_Australia/Sydney","(GMT+10:00) Canberra, Sydney")),
         //"(GMT+10:00)" 
         new TimeZoneInfo("Pacific/Guam", SDResources.getString("SD_LBL_Pacific/Guam","(GMT+10:00) Guam, Port Moresby")),
         //"(GMT+10:00)" 
         new TimeZoneInfo("Australia/Hobart", SDResources.getString("SD_LBL_Australia/Hobart","(GMT+10:00) Hobart")),
         //"(GMT+10:00)" 
         new TimeZoneInfo("Asia/Vladivostok", SDResources.getString("SD_LBL_Asia/Vladivostok","(GMT+10:00) Vladivostok")),
         //"(GMT+11:00)" 
         new TimeZoneInfo("Asia/Magadan", SDResources.getString("SD_LBL_Asia/Magadan","(GMT+11:00) Magadan, New Caledonia")),
         //"(GMT+12:00)" 
         new TimeZoneInfo("Pacific/Auckland", SDResources.getString("SD_LBL_Pacific/Auckland","(GMT+12:00) Auckland, Wellington")),
         //"(GMT+12:00)" 
         new TimeZoneInfo("Pacific/Fiji", SDResources.getString("SD_LBL_Pacific/Fiji","(GMT+12:00) Fiji, Kamchatka, Marshall Is.")),
         //"(GMT+13:00)" 
         new TimeZoneInfo("Pacific/Tongatapu", SDResources.getString("SD_LBL_Pacific/Tongatapu","(GMT+13:00) Nuku''alofa"))
    };


    /**
     * Java time zone id, used both as the lookup key in getTimeZoneInfo and as the argument to
     * TimeZone.getTimeZone in getShortLabel.
     */
    private final String id;
    /**
     * Stored once at construction, so later changes to the default locale do not alter it.
     */
    private final String label;

    /**
     * Called only by the static table. Both fields are final, so an entry never changes after
     * class initialisation.
     */
    private TimeZoneInfo(String id, String label) {
        this.id = id;
        this.label = label;
    }
    
    /**
     * Returns the id exactly as written in the table, suitable for passing back to getTimeZoneInfo
     * or to TimeZone.getTimeZone.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Returns the stored label including its offset prefix, for example "(GMT-06:00) Central Time
     * (US & Canada)" when the resource lookup produced the English text.
     */
    public String getLongLabel() {
        return label;
    }
    
    /**
     * Builds the short name fresh on every call instead of storing it. Unlike the long label, it
     * therefore follows the default locale in effect at the time of the call.
     */
    public String getShortLabel() {
        // TimeZone.getTimeZone does not fail on an unrecognised id; it returns the GMT zone
        // instead, so an id unknown to the running JDK yields GMT's short name.
        TimeZone tz = TimeZone.getTimeZone(id);
        // Passing false asks for the standard-time name even while daylight saving is in effect,
        // so in an English locale America/Chicago gives an abbreviation like CST all year, never
        // CDT.
        return tz.getDisplayName(false,TimeZone.SHORT);
    }

    /**
     * Finds the entry whose id equals tzId by scanning the table from the start. Cost grows with
     * the table's length, and this scan is the only route from an id back to its labels.
     */
    public static TimeZoneInfo getTimeZoneInfo(String tzId) {
        for (int i = 0; i < TIME_ZONES.length; i++) {
            TimeZoneInfo tz = TIME_ZONES[i];
            // Comparison is exact and case-sensitive, so "america/chicago" or an alias such as
            // "US/Central" finds nothing. A null tzId fails every equals call instead of throwing.
            if (tz.id.equals(tzId)) 
                return tz;
            
        }
        // Null means the id is not in the table, including valid Java ids such as "UTC" that the
        // table does not list, so callers must check the result before using it.
        return null;
    }
}

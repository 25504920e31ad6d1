/*
 * Writes primitive values, strings and SD*Array containers as message text, in the forms
 * MessageDeserialize reads back. Arrays become one string with elements joined by '|'; string
 * elements go through StringUtil.appendEscaped with '|' as the delimiter, and numeric elements use
 * the matching scalar toString. An empty array becomes Null.STRING, as does an int or long that
 * Null.isNull flags. The toStringArray methods give one string per element instead of a single
 * joined string.
 */
package com.altabex.util.ser;

import com.altabex.util.Null;
import com.altabex.util.SDBooleanArray;
import com.altabex.util.SDDoubleArray;
import com.altabex.util.SDIntArray;
import com.altabex.util.SDLongArray;
import com.altabex.util.SDStringArray;
import com.altabex.util.StringUtil;

public class MessageSerializer {

    /**
     * MessageDeserialize.toStringArray splits on the same '|', so changing this on one side only
     * breaks round trips.
     */
    private static final char ARRAY_DELIMITER = '|';


    public static String toString(double d) {
        return java.lang.Double.toString(d);
    }


    public static String toString(int i) {
        // Null values are written as Null.STRING
        return !Null.isNull(i) ? Integer.toString(i) : Null.STRING;
    }

    public static String toString(long l) {
        return !Null.isNull(l) ? Long.toString(l) : Null.STRING;
    }

    public static String toString(boolean b) {
        return Boolean.toString(b);
    }

    public static String toString(String s) {
        return s;
    }

    /**
     * A zero-length array gives Null.STRING rather than "", and a null array throws
     * NullPointerException at the length check. The delimiter goes before every element but the
     * first, so n elements get n-1 delimiters and there is no leading or trailing '|'.
     */
    public static String toString(String[] array) {
        if (array.length == 0) {
            return Null.STRING;
        }
        // 10 is just a guess at average length of string elem
        StringBuilder sbuf = new StringBuilder(array.length * 10);
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            StringUtil.appendEscaped(sbuf, array[i], ARRAY_DELIMITER);
        }
        return sbuf.toString();
    }

    /**
     * Same joining as the String[] form, reading through the SDStringArray accessors.
     */
    public static String toString(SDStringArray array) {
        if (array.isEmpty()) {
            return Null.STRING;
        }
        // 10 is just a guess at average length of string elem
        StringBuilder sbuf = new StringBuilder(array.size() * 10);
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            StringUtil.appendEscaped(sbuf, array.get(i), ARRAY_DELIMITER);
        }
        return sbuf.toString();
    }


    /**
     * Each element goes through toString(double), so {1.5, NaN} gives "1.5|NaN", which
     * MessageDeserialize turns back into 1.5 and NaN.
     */
    public static String toString(SDDoubleArray array) {
        if (array.isEmpty()) {
            return Null.STRING;
        }
        // 15 is just a guess at average length of an elem
        StringBuilder sbuf = new StringBuilder(array.size() * 15);
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            sbuf.append(toString(array.get(i)));
        }
        return sbuf.toString();
    }


    /**
     * Elements go through toString(int), so a flagged element becomes Null.STRING in its own slot
     * and the element count is kept when the text is split again.
     */
    public static String toString(SDIntArray array) {
        if (array.isEmpty()) {
            return Null.STRING;
        }
        // 11 is just a guess at average length of an elem
        StringBuilder sbuf = new StringBuilder(array.size() * 11);
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            sbuf.append(toString(array.get(i)));
        }
        return sbuf.toString();
    }


    public static String toString(SDLongArray array) {
        if (array.isEmpty()) {
            return Null.STRING;
        }
        // 15 is just a guess at average length of an elem
        StringBuilder sbuf = new StringBuilder(array.size() * 15);
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            sbuf.append(toString(array.get(i)));
        }
        return sbuf.toString();
    }


    public static String toString(SDBooleanArray array) {
        if (array.isEmpty()) {
            return Null.STRING;
        }
        StringBuilder sbuf = new StringBuilder(array.size() * 6);  // F A L S E | = 6
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                sbuf.append(ARRAY_DELIMITER);
            }
            sbuf.append(toString(array.get(i)));
        }
        return sbuf.toString();
    }


    /**
     * Unlike the joined form, an empty input gives a zero-length array, not Null.STRING, and no
     * escaping is done because nothing is joined.
     */
    public static String[] toStringArray(SDDoubleArray array) {
        int size = array.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            ret[i] = toString(array.get(i));
        }

        return ret;
    }

    /**
     * An int that Null.isNull flags becomes a Null.STRING element.
     */
    public static String[] toStringArray(SDIntArray array) {
        int size = array.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            ret[i] = toString(array.get(i));
        }

        return ret;
    }

    public static String[] toStringArray(SDLongArray array) {
        int size = array.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            ret[i] = toString(array.get(i));
        }

        return ret;
    }

    public static String[] toStringArray(SDBooleanArray array) {
        int size = array.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            // Gives the same text that Boolean.toString would.
            ret[i] = array.get(i) ? "true" : "false";
        }

        return ret;

    }

    /**
     * The conversion is left to SDStringArray.toArray.
     */
    public static String[] toStringArray(SDStringArray array) {
        return array.toArray();
    }
}

/*
 * Converts the text form of message values back into Java primitives, strings and SD*Array
 * containers, the reverse of what MessageSerializer writes. Missing values get fixed markers: NaN
 * for doubles, Integer.MIN_VALUE and Long.MIN_VALUE for whole numbers, false for booleans and a
 * zero-length array for lists. Each array converter first splits the text on '|' with
 * toStringArray, then runs every element through the matching scalar method, so the missing-value
 * rules apply element by element and positions never shift; for int and long arrays an empty
 * element also counts as missing.
 */
package com.altabex.util.ser;

import com.altabex.util.Null;
import com.altabex.util.SDBooleanArray;
import com.altabex.util.SDDoubleArray;
import com.altabex.util.SDIntArray;
import com.altabex.util.SDLongArray;
import com.altabex.util.SDStringArray;
import com.altabex.util.StringUtil;

@SuppressWarnings({"ALL"})
public class MessageDeserialize {

    // Text that Null.isNull accepts yields NaN; anything else goes to Double.parseDouble, so "NaN"
    // also comes back as NaN and non-numeric text throws NumberFormatException.
    public static double toDouble(String d) {
        if (Null.isNull(d)) {
            return Double.NaN;
        }

        return Double.parseDouble(d);
    }

    // A null Double is mapped to Double.NaN
    public static double toDouble(Double d) {
        if (d == null)
            return Double.NaN;
        return d;
    }

    public static String toString(String s) {
        return s;
    }


    // A null marker becomes Integer.MIN_VALUE, so the caller gets the same value for a missing
    // entry and for the text "-2147483648"; non-numeric or out-of-range text throws
    // NumberFormatException.
    public static int toInt(String i) {
        if (Null.isNull(i)) {
            return Integer.MIN_VALUE;
        }


        return Integer.parseInt(i);
    }

    // A null reference gives false; otherwise Boolean.valueOf returns true only for "true" in any
    // letter case, so "TRUE" gives true while "yes" or "1" give false.
    public static boolean toBoolean(String b) {
        if (b == null)
            return false;
        else
            return Boolean.valueOf(b);
    }

    public static int toInt(Integer i) {
        if (i == null)
            return Integer.MIN_VALUE;
        return i;
    }

    // Same rules as toInt(String), with Long.MIN_VALUE as the marker and Long.parseLong doing the
    // parsing.
    public static long toLong(String l) {
        if (Null.isNull(l)) {
            return Long.MIN_VALUE;
        }

        return Long.parseLong(l);
    }

    public static long toLong(Long l) {
        if (l == null)
            return Long.MIN_VALUE;
        return l;  // unboxing
    }

    // Null-marker text gives a zero-length array rather than null, so callers can loop without a
    // null check; otherwise StringUtil.unescapeSplit does the splitting, using the same '|'
    // delimiter MessageSerializer joins with.
    public static String[] toStringArray(String sa) {
        if (Null.isNull(sa)) {
            return new String[0];
        }

        return StringUtil.unescapeSplit(sa, "|");
    }

    public static SDStringArray toSDStringArray(String sa) {
        return new SDStringArray(toStringArray(sa));
    }

    // since toString returns a String (immutable) or a String
    // array (never modified), no need to create copies of
    // these arguments passed as params

    public static SDDoubleArray toSDDoubleArray(String sa) {
        // The target is built with size as its constructor argument and filled with add, so
        // element i of the text lands at index i, and an element that Null.isNull accepts is
        // stored as NaN.
        String[] sarr = toStringArray(sa);
        int size = sarr.length;
        SDDoubleArray arr = new SDDoubleArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toDouble(sarr[i]));
        }
        return arr;
    }

    // Same conversion for text that is already split; da must not be null, since size() is called
    // on it directly.
    public static SDDoubleArray toSDDoubleArray(SDStringArray da) {
        int size = da.size();
        SDDoubleArray arr = new SDDoubleArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toDouble(da.get(i)));
        }
        return arr;
    }


    // Returned as is, with no copy, so the caller shares the same instance.
    public static SDStringArray toSDStringArray(SDStringArray sa) {
        return sa;
    }


    // An empty element (how MessageSerializer writes a missing one) and each element that toInt
    // reads as missing are stored as Integer.MIN_VALUE in their slot, so the array keeps the
    // element count of the text.
    public static SDIntArray toSDIntArray(String sa) {
        String[] sarr = toStringArray(sa);
        int size = sarr.length;
        SDIntArray arr = new SDIntArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(sarr[i].isEmpty() ? Integer.MIN_VALUE : toInt(sarr[i]));
        }
        return arr;
    }

    public static SDIntArray toSDIntArray(SDStringArray si) {
        int size = si.size();
        SDIntArray arr = new SDIntArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toInt(si.get(i)));
        }
        return arr;
    }

    public static SDLongArray toSDLongArray(String sa) {
        String[] sarr = toStringArray(sa);
        int size = sarr.length;
        SDLongArray arr = new SDLongArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(sarr[i].isEmpty() ? Long.MIN_VALUE : toLong(sarr[i]));
        }
        return arr;
    }

    public static SDLongArray toSDLongArray(SDStringArray sl) {
        int size = sl.size();
        SDLongArray arr = new SDLongArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toLong(sl.get(i)));
        }
        return arr;
    }


    // Each element goes through toBoolean, so a null element becomes false.
    public static SDBooleanArray toSDBooleanArray(String sa) {
        String[] sarr = toStringArray(sa);
        int size = sarr.length;
        SDBooleanArray arr = new SDBooleanArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toBoolean(sarr[i]));
        }
        return arr;
    }

    public static SDBooleanArray toSDBooleanArray(SDStringArray sl) {
        int size = sl.size();
        SDBooleanArray arr = new SDBooleanArray(size);
        for (int i = 0; i < size; i++) {
            arr.add(toBoolean(sl.get(i)));
        }
        return arr;
    }

}

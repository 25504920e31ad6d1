/*
 * Reserved values that mark a field as having no value, with isNull checks per type and isAllNull
 * scans over the SD array containers. Doubles use NaN, ints and longs their minimum value, Strings
 * one dedicated instance and objects null. Booleans have no sentinel, so a boolean is never null.
 */
package com.altabex.util;

/**
 * This class defines the null value sentinels that can be placed in any field.
 * Examples:
 *
 * if (Null.isNull(x)) { y = someValue; }
 *
 * <code>if (x == Null.INT) { ... }</code>
 *
 * <code>if (Null.isNull(x)) { y = Null.STRING; }</code>
 */
@SuppressWarnings("unused")
public final class Null
{
    public final static double DOUBLE   = Double.NaN;
    public final static int    INTEGER  = Integer.MIN_VALUE;
    /**
     * DATE shares LONG's sentinel, so isNull(long) cannot tell a missing date from a missing long.
     */
    public final static long   DATE     = Long.MIN_VALUE;
    public final static long   LONG     = Long.MIN_VALUE;
    /**
     * A distinct instance that isNull(String) matches by identity; another string with equal
     * contents is not null.
     */
    public final static String STRING   = new String();
    public final static Object OBJECT   = null;
    public final static int    INT      = Integer.MIN_VALUE;
    public final static boolean BOOLEAN = false;
	
	public static boolean isNull(final double val)
    {
        return Double.isNaN(val);
    }
	  
    /**
     * Floats have no sentinel constant here; any NaN float counts as null.
     */
    public static boolean isNull(final float val)
    {
        return Float.isNaN(val);
    }
	  
    public static boolean isNull(final int val)
    {
        if (val == INT)
        {
            return true;
        }
        return false;
    }
	  
    public static boolean isNull(final long val)
    {
        if (val == LONG)
        {
            return true;
        }
        return false;
    }
	  
    public static boolean isNull(final boolean val)
    {
        // booleans have no null sentinel
        return false;
    }
	  
    /**
     * Overloads resolve by static type, so Null.STRING typed as Object, or a boxed Integer holding
     * Null.INT, lands here and is not null.
     */
    public static boolean isNull(final Object val)
    {
        if (val == null)
        {
            return true;
        }
        return false;
    }
	
    public static boolean isNull(final String val)
    {
        if ((val == null) || (val == STRING))
        {
            return true;
        }
        return false;
    }

	/**
	 * Returns true for an empty array because the loop never runs; each element goes through
	 * isNull(String).
	 */
	public static boolean isAllNull(final SDStringArray values)
	{
		int n = values.size();
		for (int i = 0; i < n; i++)
		{
			String val = values.get(i);
			if (!isNull(val))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAllNull(final SDObjectArray values)
	{
		int n = values.size();
		for (int i = 0; i < n; i++)
		{
			Object val = values.get(i);
			// Plain null check; a Null.STRING element counts as present.
			if (val != null)
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAllNull(final SDBooleanArray values)
	{
		return false;
	}

	public static boolean isAllNull(final SDIntArray values)
	{
		int n = values.size();
		for (int i = 0; i < n; i++)
		{
			int val = values.get(i);
			if (!isNull(val))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAllNull(final SDLongArray values)
	{
		int n = values.size();
		for (int i = 0; i < n; i++)
		{
			long val = values.get(i);
			if (!isNull(val))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAllNull(final SDDoubleArray values)
	{
		int n = values.size();
		for (int i = 0; i < n; i++)
		{
			double val = values.get(i);
			if (!isNull(val))
			{
				return false;
			}
		}
		return true;
	}

    // Utility class; not instantiable.
    private Null() { }
}

package com.altabex.util;

/**
 * Any object that can be converted to a long
 * (note that this is not the same as having an intValue() method (like any Number), but any
 * class that can be converted into a long (such as a boolean or a byte))
 */
public interface HasLong
{
	/**
	 * Implementers of this class should return a long representation of their data
	 *
	 * @return a long representation of their data
	 */
	public long get();
}

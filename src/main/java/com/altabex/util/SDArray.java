/*
 * Base for the growable array containers. It holds the logical size they all share and the bounds
 * check for index ranges, while each subclass owns its buffer and implements capacity, resizing
 * and trimming. Size counts only the used prefix of the buffer, and capacity is the buffer length.
 * ALLOC_UNIT must stay a power of two, because subclasses round capacities with the bit mask (n +
 * ALLOC_UNIT - 1) & ~(ALLOC_UNIT - 1).
 */
package com.altabex.util;

import java.io.Serializable;

/**
 * The superclass for all array containers
 *
 * @see SDBooleanArray
 * @see SDDoubleArray
 * @see SDIntArray
 * @see SDLongArray
 * @see SDObjectArray
 * @see SDStringArray
 */

public abstract class SDArray implements Serializable
{
    /**
     * Buffer sizes are rounded up to a multiple of ALLOC_UNIT elements.
     */
    protected static final int ALLOC_UNIT = 4;

    /**
     * The minimum allocation size for the initial buffer.
     */
    protected static final int DEFAULT_INITIAL_SIZE = 16;

    /**
     * Logical size of the array
     */
    protected int size = 0;

    /**
     * Returns the number of elements in the array.
     *
     * @return the size of the array.
     * @see #capacity()
     */
    public final int size()
    {
        return size;
    }

    /**
     * Returns true if the array is empty.
     */
    public final boolean isEmpty() { if (size == 0) { return true; }; return false; }

    /**
     * Returns the total size of the buffer.  Always greater than or equal to
     * size().  The amount of memory used will be capacity() * size of the
     * primitive or the size of the pointer in Java.
     *
     * @return the buffer size
     * @see #size()
     */
    public abstract int capacity();

    /**
     * Sets the size of the array.  If newSize is greater than the current
     * size of the array the array will be increased.  If newSize is less than
     * the current size, the array will be truncated.
     *
     * @param newSize the new size of the array.
     */
    public abstract void setSize(int newSize);

    /**
     * Clears the array by setting the size to zero.  Same as array.setSize(0).
     *
     * @see #trimToSize()
     * @see #setSize(int)
     */
    public void clear()
    {
        // Goes through the subclass setSize, so its shrinking logic runs; SDBooleanArray, for
        // instance, resets vacated slots to false.
        setSize(0);
    }

    /**
     * Trims the buffer allocated for this container.  <code>capacity() == size()</code>.  If
     * setSize was called with a large newSize and the actual size is much smaller
     * you probably will want to call trimToSize() to free up some memory.
     *
     * @see #capacity()
     * @see #setSize(int)
     */
    public abstract void trimToSize();

    /**
     * Ensures that the buffer can hold at least <code>capacity</code> elements.  If the current
     * capacity of the buffer is less than the capacity argument it will get reallocated.  The array
     * size will NOT change.  Normally you will want to use setSize(), but you may
     * want to use this if you know you will be calling add() several times.
     *
     * @param capacity the requested capacity
     * @see #capacity()
     * @see #setSize(int)
     */
    protected abstract void ensureCapacity(int capacity);


    /**
     * Validates the range [fromIndex, toIndex) against the current size.
     */
    protected void rangeCheck(int fromIndex, int toIndex)
    {
        // The checks run in this order, so rangeCheck(5, 2) throws IllegalArgumentException before
        // any bound is tested. An empty range such as (3, 3) passes as long as 3 does not exceed
        // size.
        if (fromIndex > toIndex)
        {
            throw new IllegalArgumentException("fromIndex (" + fromIndex +
                                               ") > toIndex (" + toIndex + ")");
        }
        if (fromIndex < 0)
        {
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        }
        // The range is half-open, so toIndex may equal size: with size 4, (0, 4) passes and (0, 5)
        // throws with index 5.
        if (toIndex > size)
        {
            throw new ArrayIndexOutOfBoundsException(toIndex);
        }
    }
}

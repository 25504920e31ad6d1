/*
 * Growable array of doubles with the same buffer layout and growth rule as SDBooleanArray, plus a
 * lazily built HashSet of its values so contains, containsAll and containsAny avoid scanning. The
 * set is valid only while needsRehashing is false, and the flag starts out true. The first lookup
 * calls rehash to build the set from [0, size). After that, add keeps the set in step, while set,
 * autoGrowSet, range fill, setSize, increment and decrement clear it and raise the flag so the
 * next lookup rebuilds it. Only rehash clears the flag, so the set is non-null whenever the flag
 * is false.
 */
package com.altabex.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * SDDoubleArray is an expandable array of doubles.
 *
 * The primary goal of this class is to provide an array that can easily be
 * added to (using the add() function) while still maintaining decent
 * performance.
 *
 * Multidimensional arrays are modelled as an array of arrays.
 * {@code SDDoubleArray[] arr = new SDDoubleArray[8];}
 * creates a two dimensional square 'matrix' where every row is a dynamic array.
 * Every row is dynamic, so it is possible to add columns at any time.
 *
 * @see SDBooleanArray
 * @see SDIntArray
 * @see SDLongArray
 * @see SDObjectArray
 * @see SDStringArray
 * @see SDArray
 */

public class SDDoubleArray extends SDArray
{
    /**
     * buf is the primitive array that contains the elements for this container.
     * The array will typically be larger than the number of elements it contains.
     *
     * @see #size()
     * @see #capacity()
     */
    protected double[] buf = null;

    /**
     * HashSet of the values in the array
     */
    HashSet<Double> set = null;
    //used by some functions to indicate that the hashSet should be rebuilt
    boolean needsRehashing = true;

    /**
     * Default Constructor.  Constructs an empty array; the buffer is
     * allocated on first use.
     */
    public SDDoubleArray()
    {

    }

    /**
     * Constructs an empty array with the specified initial capacity.
     *
     * @param capacity the initial capacity of the array.
     */
    public SDDoubleArray(int capacity)
    {
        // Exact-size buffer with no rounding; the hash set stays absent until the first lookup.
        buf = new double[capacity];
    }

    /**
     * Constructs a list from an array.  The array is used directly as the buffer;
     * the next add, addAll, or ensureCapacity call will cause it to be resized.
     * <code>
     *     double[] tmp = new double[8];
     *     SDDoubleArray arr = new SDDoubleArray(tmp);
     * </code>
     * is equivalent to:
     * <code>
     *     SDDoubleArray arr = new SDDoubleArray();
     *     arr.setSize(8)
     * </code>
     * @param elements the array of elements to use to construct this container.
     */
    public SDDoubleArray(double[] elements)
    {
        // The caller's array becomes the buffer itself, so later set calls write into it until a
        // growth reallocates buf.
        buf = elements;
        size = elements.length;
    }

    /**
     * Creates a new SDDoubleArray containing the given element.
     *
     * @param one the element of the returned array
     * @return a new SDDoubleArray containing the passed element
     */
    public static SDDoubleArray createArray(double one)
    {
        SDDoubleArray arr = new SDDoubleArray(1);
        arr.add(one);
        return arr;
    }

    // Returns the given array itself.
    public static SDDoubleArray createArray(SDDoubleArray arr)
    {
        // Returns the same instance; no copy is made.
        return arr;
    }

    public int capacity()
    {
        return buf == null ? 0 : buf.length;
    }

    public double get(int index)
    {
        // Upper bound only; a negative index fails at buf[index] with
        // ArrayIndexOutOfBoundsException.
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        return buf[index];
    }

    public void set(int index, double element)
    {
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        // An overwrite may remove the old value from the set, so the cache is dropped rather than
        // patched.
        setNeedsRehashing();
        buf[index] = element;
    }

    public void autoGrowSet(int index, double element)
    {
        if (index >= size)
        {
            // Growth through setSize already drops the cache; the gap is filled from the buffer,
            // so with size 2, autoGrowSet(5, 1.5) gives size 6 with indices 2 to 4 at 0.0, unless
            // fill(double) wrote there earlier.
            setSize(index + 1);
        }
        setNeedsRehashing();
        buf[index] = element;
    }

    public void add(double element)
    {
        ensureCapacity(size + 1);
        buf[size++] = element;
        // Appending can only add a value, so a valid set is updated in place; when the flag is
        // already raised, the next rehash picks the value up from the buffer.
        if(!needsRehashing)
        {
            set.add(element);
        }
    }

    public void addAll(SDDoubleArray array)
    {
        int newsize = size + array.size();
        // Reserving once means the add calls below never reallocate; each add still updates a
        // valid set.
        ensureCapacity(newsize);
        for(int i=0, n=array.size(); i < n; i++)
        {
            add(array.get(i));
        }
    }

    /**
     * Used to Fill the entire capacity of the array with the given value. To fill only the portion of the array
     * utilized by the array (ie. size()) call fill(0, size(), element) instead.
     *
     * @param element the element to fill the array buffer with
     */
    public void fill(double element)
    {
        // A buffer not yet allocated has nothing to fill.
        if (buf != null)
        {
            Arrays.fill(buf, 0, buf.length, element);
        }
        // With a valid cache the set is replaced by the single fill value rather than marked
        // stale, unless the array is empty; slots past size also take the value, and later growth
        // exposes them.
        if(!needsRehashing && size > 0)
        {
            set.clear();
            set.add(element);
        }
    }

    /**
     * Fills the elements between the specified indices with an element
     *
     * @param fromIndex the first index to be set
     * @param toIndex the index one past the last element to be set
     * @param element the element to place in the array
     * @throws IndexOutOfBoundsException if fromIndex &lt; 0 || toIndex &gt; size
     * @throws IllegalArgumentException if fromIndex &gt; toIndex
     */
    public void fill(int fromIndex, int toIndex, double element)
    {
        // Validate before writing so a bad range changes nothing, then drop the cache because
        // overwritten values may no longer be present.
        rangeCheck(fromIndex, toIndex);
        if (buf != null)
        {
            Arrays.fill(buf, fromIndex, toIndex, element);
        }
        setNeedsRehashing();
    }

    /**
     * Tests if the specified object is in the array.
     * Builds a hashSet containing all elements in the array the first time it is called.
     * Subsequent calls are O(1) unless the array has been modified.
     *
     * @param element element to search for.
     * @return true if element is found, false otherwise
     * @see #indexOf(double, double[])
     */
    public boolean contains(double element)
    {
        // The lookup goes through HashSet<Double> and so follows Double.equals. A NaN such as
        // Null.DOUBLE is found, and 0.0 does not match a stored -0.0, unlike the == tests in
        // equals and indexOf.
        if(needsRehashing)
        {
            rehash();
        }
        return set.contains(element);
    }

    /**
     * Returns true if this collection contains all of the elements in the
     * specified collection.
     *
     * @param elements collection to be checked for containment in this collection.
     * @return true if this collection contains all of the elements in the specified collection.
     */
    public boolean containsAll(SDDoubleArray elements)
    {
        // An empty argument returns true, though the cache is still built first if stale.
        if(needsRehashing)
        {
            rehash();
        }
        for(int i=0;i<elements.size();i++)
        {
            if(!set.contains(elements.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if this collection contains any of the elements in the
     * specified collection.
     *
     * @param elements collection to be checked for containment in this collection.
     * @return true if this collection contains any of the elements in the specified collection.
     */
    public boolean containsAny(SDDoubleArray elements)
    {
        // An empty argument returns false.
        if(needsRehashing)
        {
            rehash();
        }
        for(int i=0;i<elements.size();i++)
        {
            if(set.contains(elements.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    public void sort()
    {
        // With no buffer yet there is nothing to sort. The flag is left alone because sorting only
        // reorders values, so a valid set still matches; Arrays.sort places -0.0 before 0.0 and
        // NaN last.
        if(buf!=null)
        {
            Arrays.sort(buf,0,size);
        }
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        // Elements are compared with ==, so two distinct arrays both holding NaN at a position are
        // unequal while 0.0 and -0.0 match; a raw double[] of length size is accepted too.
        if(anObject instanceof SDDoubleArray)
        {
            SDDoubleArray other = (SDDoubleArray)anObject;
            if(size==other.size)
            {
                for(int i=0;i<size;i++)
                {
                    if(buf[i]!=other.buf[i])
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        else if (anObject instanceof double[])
        {
            double[] array = (double[])anObject;
            if(size == array.length)
            {
                for(int i=0;i<size;i++)
                {
                    if(buf[i]!=array[i])
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * To an array which contains all the elements in this container
     *
     * @return a new array of length size() holding the elements
     */
    public double[] toArray()
    {
        // A fresh array of exactly size elements, empty when size is 0.
        double[] array = new double[size];
        if(size>0)
        {
            System.arraycopy(buf,0,array,0,size);
        }
        return array;
    }

    /**
     * Copies the contents of this array into the specified array, as many
     * elements as fit.
     * @param array the array to copy the contents of this array into
     */
    public void toArray(double[] array)
    {
        if(size>0)
        {
            // Copies min(size, array.length) elements and leaves any remaining target slots
            // unchanged.
            System.arraycopy(buf,0,array,0,Math.min(size, array.length));
        }
    }

    public void setSize(int size)
    {
        if (size < 0)
        {
            // Negative sizes are rejected before anything changes.
            throw new IllegalArgumentException();
        }

        if (size < this.size)
        {
            // Vacated slots are reset to 0.0 from the end, so growing back exposes zeros; capacity
            // is kept, and the cache is dropped either way.
            while (this.size > size)
            {
                buf[--this.size] = 0.0;
            }
        }
        else
        {
            ensureCapacity(size);
            this.size = size;
        }
        setNeedsRehashing();
    }

    public void trimToSize()
    {
        // Replaces the buffer with an exact copy of the used prefix; the cache stays valid because
        // no value changes.
        if ((buf != null) && (buf.length > size))
        {
            double[] tmp = new double[size];
            System.arraycopy(buf,0,tmp,0,size);
            buf = tmp;
        }
    }

    /**
     * Provides a detailed textual representation of all the array elements.
     *
     * @return a string representation of this instance
     */
    public String toString()
    {
        // Output looks like [1.0, 2.5], or [] when empty; 2 * size is only a starting capacity.
        StringBuilder str = new StringBuilder(2*size);
        str.append("[");
        for (int i=0; i<size; i++)
        {
            if (i>0)
            {
                str.append(", ");
            }
            str.append(String.valueOf(buf[i]));
        }
        str.append("]");
        return str.toString();
    }

    /**
     * Looks through the contents of the array for element and returns the index
     *
     * @param element the element to search for
     * @param array the array to scan for element
     * @return the index of the element, or -1 if it wasn't found
     */
    public static int indexOf(double element, double[] array)
    {
        // Uses ==, so a NaN element is never found and 0.0 matches -0.0; the whole given array is
        // scanned.
        for (int i = 0; i < array.length; i++)
        {
            if (element == array[i])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ensure buffer capacity to be at least capacity elements
     *
     * @param capacity the requested amount of elements the buffer should be able to contain
     */
    protected void ensureCapacity(int capacity)
    {
        // Same sizing as SDBooleanArray: ensureCapacity(1) on a fresh array yields 16 slots, and
        // growing a 16-slot buffer for 17 elements yields 24.
        if (buf == null)
        {
            // allocate at least DEFAULT_INITIAL_SIZE elements
            capacity = Math.max(capacity, DEFAULT_INITIAL_SIZE);
            // round up to next allocation block
            capacity = (capacity + (ALLOC_UNIT - 1)) & ~(ALLOC_UNIT - 1);
            buf = new double[capacity];
        }
        else if (capacity > buf.length)
        {
            capacity = Math.max(buf.length+((buf.length+1) >> 1), capacity);
            capacity = (capacity + (ALLOC_UNIT - 1)) & ~(ALLOC_UNIT - 1);
            double[] tmp = new double[capacity];
            // Copies only [0, size), so the new tail is 0.0.
            System.arraycopy(buf,0,tmp,0,size);
            buf = tmp;
        }
    }

    private void setNeedsRehashing()
    {
        needsRehashing = true;
        if(set!=null)
        {
            // Emptied rather than discarded so the HashSet can be reused; it stays empty until
            // rehash refills it.
            set.clear();
        }
    }

    private void rehash()
    {
        if(set==null)
        {
            // Created on the first lookup, presized to the element count.
            set = new HashSet<Double>(size);
        }
        else
        {
            set.clear();
        }
        // Boxes each element of the used prefix; duplicates collapse, so the set can hold fewer
        // entries than size.
        for(int i=0;i<size;i++)
        {
            set.add(buf[i]);
        }
        // Clearing the flag last marks the set as matching the buffer, which add then keeps up to
        // date one element at a time.
        needsRehashing = false;
    }


    /**
     * Returns the updated value: with buf[2] = 1.5, increment(2, 0.5) stores and returns 2.0, and
     * the cache is dropped because the old value may leave the set.
     */
    public double increment(int index,double amount)
    {
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        return buf[index] += amount;
    }

    /**
     * Mirror of increment: decrement(2, 0.5) on 1.5 stores and returns 1.0.
     */
    public double decrement(int index,double amount)
    {
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        return buf[index] -= amount;
    }
}

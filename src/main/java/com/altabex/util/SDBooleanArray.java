/*
 * Growable array of booleans whose elements live in the prefix [0, size) of buf; the spare tail
 * lets add append without reallocating each time. Writes go through set, autoGrowSet, add or
 * setSize, and all growth funnels into ensureCapacity. On first allocation that gives at least 16
 * slots, and after that it grows by about half, rounded up to a multiple of ALLOC_UNIT. Contains
 * and its variants scan linearly, and sort always throws.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

import java.util.Arrays;

/**
 * SDBooleanArray is an expandable array of booleans.
 *
 * The primary goal of this class is to provide an array that can easily be
 * added to (using the add() function) while still maintaining decent
 * performance.
 *
 * Multidimensional arrays are modelled as an array of arrays.
 * {@code SDBooleanArray[] arr = new SDBooleanArray[8];}
 * creates a two dimensional square 'matrix' where every row is a dynamic array.
 * Every row is dynamic, so it is possible to add columns at any time.
 *
 * @see SDIntArray
 * @see SDLongArray
 * @see SDDoubleArray
 * @see SDObjectArray
 * @see SDStringArray
 * @see SDArray
 */

public class SDBooleanArray extends SDArray
{
    /**
     * buf is the primitive array that contains the elements for this container.
     * The array will typically be larger than the number of elements it contains.
     *
     * @see #size()
     * @see #capacity()
     */
    protected boolean[] buf = null;

    //set whenever the contents change
    boolean needsRehashing = true;

    /**
     * Default Constructor.  Constructs an empty array; the buffer is
     * allocated on first use.
     */
    public SDBooleanArray()
    {

    }

    /**
     * Constructs an empty array with the specified initial capacity.
     *
     * @param capacity the initial capacity of the array.
     */
    public SDBooleanArray(int capacity)
    {
        // Allocates exactly capacity slots with no rounding; with capacity 0 the first add grows
        // the buffer to max(0 + 0, 1) = 1, rounded up to 4.
        buf = new boolean[capacity];
    }

    /**
     * Constructs a list from an array.  The array is used directly as the buffer;
     * the next add, addAll, or ensureCapacity call will cause it to be resized.
     * <code>
     *     boolean[] tmp = new boolean[8];
     *     SDBooleanArray arr = new SDBooleanArray(tmp);
     * </code>
     * is equivalent to:
     * <code>
     *     SDBooleanArray arr = new SDBooleanArray();
     *     arr.setSize(8)
     * </code>
     * @param elements the array of elements to use to construct this container.
     */
    public SDBooleanArray(boolean[] elements)
    {
        // The caller's array becomes the buffer itself, so writes through set appear in it until a
        // growth reallocates buf.
        buf = elements;
        size = elements.length;
    }

    /**
     * Creates a new SDBooleanArray containing the given element.
     *
     * @param one the element of the returned array
     * @return a new SDBooleanArray containing the passed element
     */
    public static SDBooleanArray createArray(boolean one)
    {
        SDBooleanArray arr = new SDBooleanArray(1);
        arr.add(one);
        return arr;
    }

    // Returns the given array itself.
    public static SDBooleanArray createArray(SDBooleanArray arr)
    {
        // Returns the same instance rather than a copy, so changes made through either reference
        // are shared.
        return arr;
    }

    public int capacity()
    {
        return buf == null ? 0 : buf.length;
    }

    public boolean get(int index)
    {
        // Only the upper bound is checked here; a negative index still fails at buf[index] with
        // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        return buf[index];
    }

    public void set(int index, boolean element)
    {
        // Same rule as get: the index must be below size, not merely below capacity.
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        buf[index] = element;
    }

    public void autoGrowSet(int index, boolean element)
    {
        // Growing to index + 1 fills the gap from the buffer: with size 2, autoGrowSet(5, true)
        // gives size 6 with indices 2 to 4 false, unless fill(boolean) earlier wrote past size.
        if (index >= size)
        {
            setSize(index + 1);
        }
        setNeedsRehashing();
        buf[index] = element;
    }

    public void add(boolean element)
    {
        // Make room first, then store at the old size and advance it; ensureCapacity reallocates
        // only when size already equals the buffer length.
        ensureCapacity(size + 1);
        buf[size++] = element;
    }

    public void addAll(SDBooleanArray array)
    {
        // Reserving the combined size once means the add calls below never reallocate.
        int newsize = size + array.size();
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
    public void fill(boolean element)
    {
        // Slots past size also take the value, and a later growth through setSize or autoGrowSet
        // exposes them without clearing them. A buffer not yet allocated has nothing to fill.
        if (buf != null)
        {
            Arrays.fill(buf, 0, buf.length, element);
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
    public void fill(int fromIndex, int toIndex, boolean element)
    {
        // Validating first means an invalid range leaves the buffer untouched; an empty range such
        // as (2, 2) writes nothing.
        rangeCheck(fromIndex, toIndex);
        if (buf != null)
        {
            Arrays.fill(buf, fromIndex, toIndex, element);
        }
        setNeedsRehashing();
    }

    /**
     * Tests if the specified object is in the array.
     * This method is O(n).
     *
     * @param element element to search for.
     * @return true if element is found, false otherwise
     * @see #indexOf(boolean, boolean[])
     */
    public boolean contains(boolean element)
    {
        // Scans only the used prefix; slots past size are ignored even if fill wrote them.
        for(int i=0;i<size;i++)
        {
            if(buf[i]==element)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this collection contains all of the elements in the
     * specified collection.
     *
     * @param elements collection to be checked for containment in this collection.
     * @return true if this collection contains all of the elements in the specified collection.
     */
    public boolean containsAll(SDBooleanArray elements)
    {
        // An empty argument yields true; otherwise every element must appear somewhere in [0,
        // size), and the inner loop stops at the first match.
        for(int i=0;i<elements.size();i++)
        {
            boolean found = false;
            for(int j=0;j<size && !found;j++)
            {
                found = buf[j]==elements.get(i);
            }
            if (!found)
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
    public boolean containsAny(SDBooleanArray elements)
    {
        // Returns false when either array is empty.
        for(int i=0;i<elements.size();i++)
        {
            for(int j=0;j<size;j++)
            {
                if (buf[j]==elements.get(i))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void sort()
    {
        // Always throws, with boolean filling the {0} slot of the message.
        throw new SDRuntimeException("SD_EX_conditionalExpression.NoNaturalOrdering", "Cannot sort.  There is no natural ordering defined for {0}", "boolean");
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        // Only the used prefix is compared, so arrays with different capacities but equal contents
        // are equal.
        if(anObject instanceof SDBooleanArray)
        {
            SDBooleanArray other = (SDBooleanArray)anObject;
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
        else if (anObject instanceof boolean[])
        {
            // A raw boolean[] also matches when its length equals size and the elements agree
            // position by position.
            boolean[] array = (boolean[])anObject;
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
    public boolean[] toArray()
    {
        // The result has exactly size elements in new storage; for size 0 the copy is skipped and
        // an empty array is returned.
        boolean[] array = new boolean[size];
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
    public void toArray(boolean[] array)
    {
        if(size>0)
        {
            // Copies min(size, array.length) elements: with size 5 and a 3-element target only the
            // first 3 are copied, and a longer target keeps its tail unchanged.
            System.arraycopy(buf,0,array,0,Math.min(size, array.length));
        }
    }

    public void setSize(int size)
    {
        if (size < 0)
        {
            throw new IllegalArgumentException();
        }

        if (size < this.size)
        {
            // Shrinking resets each vacated slot to false, working from the end, so growing back
            // later exposes false rather than old values; capacity is kept.
            while (this.size > size)
            {
                buf[--this.size] = false;
            }
        }
        else
        {
            // Growing reserves the buffer before raising size, so every index below the new size
            // has a slot behind it.
            ensureCapacity(size);
            this.size = size;
        }
        setNeedsRehashing();
    }

    public void trimToSize()
    {
        // Does nothing when there is no buffer yet or the fit is already exact; with size 0 the
        // buffer becomes zero-length, and the next add grows it to 4 slots.
        if ((buf != null) && (buf.length > size))
        {
            boolean[] tmp = new boolean[size];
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
        // The 2 * size is only a starting capacity; output looks like [true, false], or [] when
        // empty.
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
    public static int indexOf(boolean element, boolean[] array)
    {
        // Scans the whole given raw array rather than a prefix and returns the first matching
        // position.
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
        // First allocation uses at least DEFAULT_INITIAL_SIZE: ensureCapacity(1) gives 16 slots,
        // and ensureCapacity(17) gives (17 + 3) & ~3 = 20.
        if (buf == null)
        {
            // allocate at least DEFAULT_INITIAL_SIZE elements
            capacity = Math.max(capacity, DEFAULT_INITIAL_SIZE);
            // round up to next allocation block
            capacity = (capacity + (ALLOC_UNIT - 1)) & ~(ALLOC_UNIT - 1);
            buf = new boolean[capacity];
        }
        else if (capacity > buf.length)
        {
            // Takes the larger of about 1.5 times the length and the request, then rounds up: from
            // 16 slots a request for 17 gives 24, and from 20 it gives 30, rounded to 32. A
            // request within the current length changes nothing.
            capacity = Math.max(buf.length+((buf.length+1) >> 1), capacity);
            capacity = (capacity + (ALLOC_UNIT - 1)) & ~(ALLOC_UNIT - 1);
            boolean[] tmp = new boolean[capacity];
            // Only the used prefix is copied, so anything fill(boolean) left past size is dropped
            // and the new tail is false.
            System.arraycopy(buf,0,tmp,0,size);
            buf = tmp;
        }
    }

    private void setNeedsRehashing()
    {
        needsRehashing = true;
    }
}

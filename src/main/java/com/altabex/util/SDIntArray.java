/*
 * Keeps a growable int buffer whose first size elements are the content, with size and rangeCheck
 * coming from SDArray, plus a lazily built HashSet of those values for membership tests. The flag
 * needsRehashing marks the set as stale. In-place writes, size changes and range fills clear the
 * set and raise the flag, while add and whole-buffer fill keep a fresh set in step. contains,
 * containsAll and containsAny rebuild the set through rehash only when it is stale, and growth
 * goes through ensureCapacity, which allocates lazily and rounds capacities to multiples of four.
 */
package com.altabex.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Creates an integer-specific array.
 */
public class SDIntArray extends SDArray {
    /**
     * Null after the no-argument constructor until the first growth; slots from size up to its
     * length are spare capacity.
     */
    protected int[] buf = null;

    // Lazily built set of the elements, used for the contains lookups.
    boolean needsRehashing = true;
    /**
     * The lookup set that rehash rebuilds from the first size elements.
     */
    HashSet<Integer> set = null;

    /**
     * Used for quick creation of an array with the same syntax as {@link Arrays#asList(Object[])}.
     * 
     * @param one
     *            The first element of the list.
     * @return an array with the one element.
     */
    public static SDIntArray createArray(int one) {
        SDIntArray arr = new SDIntArray(1);
        arr.add(one);
        return arr;
    }

    /**
     * Creates an array with the specified array. Basically returns array.
     * 
     * @param arr
     *            The array this will contain.
     * @return the array.
     */
    public static SDIntArray createArray(SDIntArray arr) {
        // Returns the same instance, not a copy.
        return arr;
    }

    /**
     * Constructs an empty array without a buffer; one is allocated on the first growth.
     */
    public SDIntArray() {
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     * 
     * @param capacity
     *            the initial capacity of the list.
     * @exception NegativeArraySizeException
     *                if the specified initial capacity is negative
     */
    public SDIntArray(int capacity) {
        // A capacity of 0 gives an empty, non-null buffer that ensureCapacity grows from: adding
        // one element makes it length 4.
        buf = new int[capacity];
    }

    /**
     * Creates an SDIntArray based on the passed array of ints. Sets the size of array to the size of the
     * elements array. If you add elements to this array, the elements array will be lost to garbage
     * collection.
     */
    public SDIntArray(int[] elements) {
        // The caller's array becomes the buffer without copying, so set and increment write
        // through to it until a growth reallocates buf.
        buf = elements;
        size = elements.length;
    }

    @Override
    public int capacity() {
        return buf == null ? 0 : buf.length;
    }

    /**
     * Returns the element at the given index.
     * 
     * @param index
     *            position of element to return.
     * @return element at position <code>index</code>
     * @exception IndexOutOfBoundsException
     *                if position is negative or >= size of array
     */
    public int get(int index) {
        // Only the upper bound is checked here; a negative index fails in the array access with
        // ArrayIndexOutOfBoundsException, a subclass of the documented exception.
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return buf[index];
    }

    /**
     * Sets the element at the given index.
     * 
     * @param index
     *            position of element to replace.
     * @param element
     *            replacement element.
     * @exception IndexOutOfBoundsException
     *                if position is negative or >= size of array
     */
    public void set(int index, int element) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }

        setNeedsRehashing();
        buf[index] = element;
    }

    /**
     * Sets the element at the given index. Will grow the array if the position is not in the current
     * array. The elements used to grow the array will be set to 0.
     * 
     * @param index
     *            position of element to replace.
     * @param element
     *            replacement element.
     * @exception IndexOutOfBoundsException
     *                if position is negative
     */
    public void autoGrowSet(int index, int element) {
        if (index >= size) {
            // Grows via setSize, which zeroes the new slots; for example index 5 on an array of
            // size 2 gives size 6 with positions 2 to 4 set to 0.
            setSize(index + 1);
        }

        setNeedsRehashing();
        buf[index] = element;
    }

    /**
     * Appends the specified element to the end of this array.
     * 
     * @param element
     *            to be appended to list.
     */
    public void add(int element) {
        ensureCapacity(size + 1);
        buf[size++] = element;
        // Instead of invalidating, add updates an already fresh set directly, so interleaved add
        // and contains calls avoid a full rebuild.
        if (!needsRehashing) {
            set.add(element);
        }
    }

    public void addAll(SDIntArray array) {
        int newsize = size + array.size();
        // Reserving the combined size first means the loop of add calls grows the buffer at most
        // once.
        ensureCapacity(newsize);
        for (int i = 0, n = array.size(); i < n; ++i) {
            add(array.get(i));
        }
    }

    public void fill(int element) {
        // Fills the whole buffer, spare capacity included, without changing size; a buffer not yet
        // allocated has nothing to fill, and an empty array's set stays empty.
        if (buf != null) {
            Arrays.fill(buf, 0, buf.length, element);
        }
        if (!needsRehashing && size > 0) {
            set.clear();
            set.add(element);
        }
    }

    public void fill(int fromIndex, int toIndex, int element) {
        rangeCheck(fromIndex, toIndex);
        if (buf != null) {
            Arrays.fill(buf, fromIndex, toIndex, element);
        }
        // A partial fill can remove values, so the set must be rebuilt.
        setNeedsRehashing();
    }

    /**
     * Returns <tt>true</tt> if this list contains the specified element.
     * 
     * @param element
     *            element whose presence in this List is to be tested.
     * @return <tt>true</tt> if the specified element is present.
     */
    public boolean contains(int element) {
        // Rebuilding costs one pass over the elements; after that each lookup is a hash probe
        // until the next invalidating change.
        if (needsRehashing) {
            rehash();
        }
        return set.contains(element);
    }

    /**
     * Returns true if this array contains all of the elements in the specified array.
     * 
     * @param elements
     *            - a SDIntArray containing elements whose existence is to be checked for in this array.
     * @return true if this array contains all of the elements in the specified array; otherwise, false.
     */
    public boolean containsAll(SDIntArray elements) {
        if (needsRehashing) {
            rehash();
        }
        // An empty elements array returns true here, while containsAny returns false for it.
        for (int i = 0; i < elements.size(); ++i) {
            if (!set.contains(elements.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if this array contains any of the elements in the specified array.
     * 
     * @param elements
     *            - a SDIntArray containing elements whose existence is to be checked for in this array.
     * @return true if this array contains any of the elements in the specified array; otherwise, false.
     */
    public boolean containsAny(SDIntArray elements) {
        if (needsRehashing) {
            rehash();
        }
        for (int i = 0; i < elements.size(); ++i) {
            if (set.contains(elements.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the elements in this SDIntArray such that they are ordered by their natural ordering.
     */
    public void sort() {
        if (buf != null) {
            // Only the first size elements are sorted; the set stays valid because reordering does
            // not change which values are present.
            Arrays.sort(buf, 0, size);
        }
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof SDIntArray) {
            SDIntArray other = (SDIntArray) anObject;
            // Only the first size elements are compared, so arrays with equal content but
            // different capacities are equal; an int[] must match in full length.
            if (size == other.size) {
                for (int i = 0; i < size; ++i) {
                    if (buf[i] != other.buf[i]) {
                        return false;
                    }
                }
                return true;
            }
        } else if (anObject instanceof int[]) {
            int[] array = (int[]) anObject;
            if (size == array.length) {
                for (int i = 0; i < size; ++i) {
                    if (buf[i] != array[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an array containing all of the elements in this array. The length of the returned
     * array will be equal to the size of this array.
     * 
     * @return A new array containing a copy of the array's elements.
     */
    public int[] toArray() {
        int[] array = new int[size];
        if (size > 0) {
            // The new array is a copy, so changes to it do not affect this array.
            System.arraycopy(buf, 0, array, 0, size);
        }
        return array;
    }

    /**
     * Copies this array into the specified array. The number of elements copied from this array is the
     * minimum of this array's size and the specified array's size.
     * 
     * @param array
     *            An array into which this array's elements will be placed.
     * @throws NullPointerException
     *             This exception is thrown if the specified array is null.
     */
    public void toArray(int[] array) {
        if (size > 0) {
            // Copies only as many elements as fit; a shorter target receives just the leading
            // elements.
            System.arraycopy(buf, 0, array, 0, Math.min(size, array.length));
        }
    }

    /**
     * Sets the size of this array. If the new size is smaller than the the old array, the old array
     * will be truncated so that the size is correct. If the new size is bigger than the old array, the
     * new elements are zero.
     * 
     * @param size
     *            The new size of the array.
     * @throws IllegalArgumentException
     *             If the new size is negative.
     */
    @Override
    public void setSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException();
        }
        if (size < this.size) {
            // Shrinking.
            while (this.size > size) {
                // Vacated slots are zeroed so that a later growth within the same buffer exposes
                // 0s, as setSize promises, rather than stale values.
                buf[--this.size] = 0;
            }
        } else {
            ensureCapacity(size);
            this.size = size;
        }
        setNeedsRehashing();
    }

    /**
     * Trims the number of items in the array to the current element count.
     */
    @Override
    public void trimToSize() {
        // After trimming, capacity equals size, so the next add reallocates; when size is 0 the
        // buffer becomes a zero-length array.
        if (buf != null && buf.length > size) {
            int[] tmp = new int[size];
            System.arraycopy(buf, 0, tmp, 0, size);
            buf = tmp;
        }
    }

    @Override
    public String toString() {
        // The capacity is only a starting hint for the builder.
        StringBuilder str = new StringBuilder(2 * size);
        str.append("[");
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                str.append(", ");
            }
            str.append(String.valueOf(buf[i]));
        }
        str.append("]");
        return str.toString();
    }

    /**
     * Linear scan over the whole given array, returning the first matching index or -1.
     */
    public static int indexOf(int element, int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (element == array[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void ensureCapacity(int capacity) {
        if (buf == null) {
            // At least 16 elements, rounded up to a multiple of 4.
            capacity = (Math.max(capacity, DEFAULT_INITIAL_SIZE) + (ALLOC_UNIT - 1)) & ~(ALLOC_UNIT - 1);
            buf = new int[capacity];
        } else if (capacity > buf.length) {
            // Expand array by 1.5.
            capacity = ((Math.max(buf.length + ((buf.length + 1) >> 1), capacity) + ALLOC_UNIT) - 1) & ~(ALLOC_UNIT - 1);
            int[] tmp = new int[capacity];
            // Only the first size elements are copied; the rest of the new buffer is zero.
            System.arraycopy(buf, 0, tmp, 0, size);
            buf = tmp;
        }
    }

    private void setNeedsRehashing() {
        needsRehashing = true;
        // The set object is kept but emptied, so rehash can reuse it.
        if (set != null) {
            set.clear();
        }
    }

    private void rehash() {
        if (set == null) {
            // Created on first use, sized to the current element count.
            set = new HashSet<Integer>(size);
        } else {
            set.clear();
        }
        for (int i = 0; i < size; ++i) {
            set.add(buf[i]);
        }
        needsRehashing = false;
    }

    /**
     * Increments a value at the specified position.
     * 
     * @param index
     *            position of element to increment.
     * @param amount
     *            amount to increment by.
     * @return the new value.
     * @exception IndexOutOfBoundsException
     *                if position is negative or >= size of array
     */
    public int increment(int index, int amount) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        // The sum wraps on int overflow, for example Integer.MAX_VALUE plus 1 gives
        // Integer.MIN_VALUE.
        return (buf[index] += amount);
    }

    /**
     * Decrements a value at the specified position.
     * 
     * @param index
     *            position of element to decrement.
     * @param amount
     *            amount to decrement by.
     * @return the new value.
     * @exception IndexOutOfBoundsException
     *                if position is negative or >= size of array
     */
    public int decrement(int index, int amount) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        // Like increment, the result wraps on overflow and the set is invalidated first.
        return (buf[index] -= amount);
    }
}

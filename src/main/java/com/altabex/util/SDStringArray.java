/*
 * A growable String list stored in buf, with the element count kept in the size field inherited
 * from SDArray. contains, containsAll and containsAny use a HashSet built lazily from the first
 * size elements, and needsRehashing marks that set as stale. add keeps a current set up to date by
 * inserting the new element, while set, autoGrowSet, setSize and the range fill mark it stale and
 * clear it, so the next lookup rebuilds it. Capacity grows through ensureCapacity, which rounds to
 * multiples of four.
 */
package com.altabex.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Convenience implementation of a String[] that can expand and shrink as needed.
 * It can also quickly determine if the array of Strings contains a specific object.
 * It also has similar methods equivalent to java.util.Vector, such as add(object).
 */
public class SDStringArray extends SDArray
{
    /**
     * Null until the first ensureCapacity when created with the no-argument constructor; slots
     * from size up to the array length are unused.
     */
    protected String[] buf = null;
    
    // Set of elements for searching contains() quicker.
    boolean needsRehashing = true;
    
    // Created lazily on the first lookup.
    HashSet<String> set = null;
    
    public SDStringArray()
    {
        super();
    }
    
    public SDStringArray(int capacity)
    {
        super();
        // Allocates exactly capacity slots, without the rounding that ensureCapacity applies.
        this.buf = new String[capacity];
    }
    
    public SDStringArray(final String[] elements)
    {
        super();
        // The given array is adopted as the buffer, not copied, so later changes through either
        // reference are seen by both.
        buf = elements;
        size = elements.length;
    }
    
    public static SDStringArray createArray(String one)
    {
        SDStringArray arr = new SDStringArray(1);
        arr.add(one);
        return arr;
    }
    
    public static SDStringArray createArray(SDStringArray arr)
    {
        // Returns the same instance, not a copy.
        return arr;
    }
    
    public int capacity()
    {
        return buf == null ? 0 : buf.length;
    }
    
    public String get(final int index)
    {
        // Only the upper bound is checked here; a negative index fails in the array access itself
        // with ArrayIndexOutOfBoundsException.
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        return buf[index];
    }
    
    public void set(final int index, final String element)
    {
        if (index >= size)
        {
            throw new IndexOutOfBoundsException();
        }
        setNeedsRehashing();
        buf[index] = element;
    }
    
    /**
     * Same as <code>set</code> except that this method automatically extends
     * the array as necessary.
     * 
     * @param index 
     * @param element 
     * @exception IndexOutOfBoundsException  if <code>index < 0</code>
     */
    public void autoGrowSet(int index, String element)
    {
        // Growing through setSize leaves the new slots between the old size and index null.
        if (index >= size)
        {
            setSize(index + 1);
        }
        setNeedsRehashing();
        buf[index] = element;
    }
    
    public void add(String element)
    {
        ensureCapacity(size + 1);
        buf[size++] = element;
        // When the set is current, the new element goes straight into it so the next lookup needs
        // no full rebuild.
        if (needsRehashing == false)
        {
            set.add(element);
        }
    }
    
    /**
     * Appends all of the elements in the specified SDStringArray to the end of
     * this SDStringArray. The new elements are appended in the order that they
     * appear in <code>array</code>.
     * 
     * @param array 
     */
    public void addAll(SDStringArray array)
    {
        int newsize = size + array.size();
        // Grows the buffer once up front so the per-element adds below do not reallocate.
        ensureCapacity(newsize);
        for (int i = 0, n = array.size(); i < n; i++)
        {
            add(array.get(i));
        }
    }
    
    public void fill(final String element)
    {
        // Fills the whole backing array, including slots beyond size, not just the live elements;
        // a buffer not yet allocated has nothing to fill, and an empty array's set stays empty.
        if (buf != null)
        {
            Arrays.fill(buf, 0, buf.length, element);
        }
        if (needsRehashing == false && size > 0)
        {
            set.clear();
            set.add(element);
        }
    }
    
    public void fill(final int fromIndex, final int toIndex, final String element)
    {
        // Invalidates the set, since elements it held may have been overwritten.
        rangeCheck(fromIndex, toIndex);
        if (buf != null)
        {
            Arrays.fill(buf, fromIndex, toIndex, element);
        }
        setNeedsRehashing();
    }
    
    public boolean contains(final String element)
    {
        // The set is rebuilt only when stale, so repeated lookups on an unchanged array cost one
        // hash lookup each.
        if (needsRehashing)
        {
            rehash();
        }
        return set.contains(element);
    }
    
    public boolean containsAll(final SDStringArray elements)
    {
        if (needsRehashing)
        {
            rehash();
        }
        // An empty argument array gives true.
        for (int i = 0; i < elements.size(); i++)
        {
            if (set.contains(elements.get(i)) == false)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The main difference between this method and the containsAll() method is that this one determines if ANY elements in the passed in array is in this array, while
     * the containsAll() method determines if ALL the elements in the passed in array is in this array.
     *
     * @param elements - array to compare against.
     * @return true if any of the elements of the passed in array is in this array, false, if not.
     */
    public boolean containsAny(final SDStringArray elements)
    {
        if (needsRehashing)
        {
            rehash();
        }
        // An empty argument array gives false.
        for (int i = 0; i < elements.size(); i++)
        {
            if (set.contains(elements.get(i)) == true)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Convenience method to sort the array. It has same functionality as
     * {@link java.util.Arrays#sort(java.lang.Object[], int, int)} except that
     * the desired <code>fromIndex</code> is 0, and <code>toIndex</code> is
     * {@link SDArray#size()}
     */
    public void sort()
    {
        if (buf != null)
        {
            // Only the live range is sorted. The lookup set stays valid because reordering does
            // not change which strings are present.
            Arrays.sort(buf, 0, size);
        }
    }
    
    /**
     * Convenience method to sort the array. It has same functionality as
     * {@link java.util.Arrays#sort(java.lang.Object[], int, int, Comparator)} except that
     * the desired <code>fromIndex</code> is 0, and <code>toIndex</code> is
     * {@link SDArray#size()}
     */
    public void sort(Comparator<String> c)
    {
        if (buf != null)
        {
            Arrays.sort(buf, 0, size, c);
        }
    }
    
    /**
     * Compares this object with the specified object for equality. Returns
     * <tt>true</tt> if and only if <b>all</b> of the following statements
     * are true:
     * <p><ul>
     *     <li>specified object is <code>SDStringArray</code> or <code>String[]</code>.
     *     <li>both objects are of same size.</li>
     *     <li>every element in the two arrays are equal</li>
     * </ul>
     */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject instanceof SDStringArray)
        {
            SDStringArray other = ( SDStringArray ) anObject;
            // Arrays of different length are never equal, and spare capacity in buf plays no part.
            if (size == other.size)
            {
                for (int i = 0; i < size; i++)
                {
                    if (buf[i] == null ? other.buf[i] != null : buf[i].equals(other.buf[i]) == false)
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        else if (anObject instanceof String[])
        {
            String[] array = ( String[] ) anObject;
            if (size == array.length)
            {
                for (int i = 0; i < size; i++)
                {
                    if (buf[i] == null ? array[i] != null : buf[i].equals(array[i]) == false)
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
     * Returns an array of strings that contain <code>size</code>
     * number of elements, in the order they have in this array. Changes to the returned string array
     * will not affect the elements in this array of Strings.
     */
    public String[] toArray()
    {
        String[] array = new String[size];
        if (size > 0)
        {
            System.arraycopy(buf, 0, array, 0, size);
        }
        return array;
    }
    
    /**
     * Copies the elements of this SDStringArray to the specified array.
     */
    public void toArray(String[] array)
    {
        if (size > 0)
        {
            // Copies at most array.length elements, so a shorter target receives only the first
            // ones.
            System.arraycopy(buf, 0, array, 0, Math.min(size, array.length));
        }
    }
    
    @Override
    public void setSize(int size)
    {
        if (size < 0)
        {
            throw new IllegalArgumentException();
        }
        if (size < this.size)
        {
            // Shrinking nulls out the dropped slots so they hold no references; growing leaves the
            // new slots null.
            while (this.size > size)
            {
                buf[--this.size] = null;
            }
        }
        else
        {
            ensureCapacity(size);
            this.size = size;
        }
        setNeedsRehashing();
    }
    
    @Override
    public void trimToSize()
    {
        // Shrinks the buffer to exactly size; contents and the lookup set are unchanged.
        if ((buf != null) && (buf.length > size))
        {
            String[] tmp = new String[size];
            System.arraycopy(buf, 0, tmp, 0, size);
            buf = tmp;
        }
    }
    
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder(2 * size);
        str.append("[");
        for (int i = 0; i < size; i++)
        {
            if (i > 0)
            {
                str.append(", ");
            }
            Object item = buf[i];
            str.append(item == this ? "(this array)" : String.valueOf(item));
        }
        str.append("]");
        return str.toString();
    }
    
    public static int indexOf(final String element, final String[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            // Null-aware comparison, so a null element matches the first null slot; -1 when
            // nothing matches.
            if (element == null ? array[i] == null : element.equals(array[i]))
            {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    protected void ensureCapacity(int capacity)
    {
        if (buf == null)
        {
            // round the capacity up to a multiple of 4
            capacity = Math.max(capacity, DEFAULT_INITIAL_SIZE) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
            // Because + binds tighter than &, a request for 1 becomes (16 + 3) & ~3 = 16, and a
            // request for 17 becomes 20 & ~3 = 20.
            buf = new String[capacity];
        }
        else if (capacity > buf.length)
        {
            // grow by half and round the capacity up to a multiple of 4
            capacity = Math.max(buf.length + (buf.length + 1 >> 1), capacity) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
            // With a 16-slot buffer and a request for 17, the half growth is (16 + 1) >> 1 = 8, so
            // max(24, 17) + 3 = 27 rounds down to 24; a 0-length buffer asked for 1 grows to 4.
            String[] tmp = new String[capacity];
            // Only the live elements are copied; the rest of the new buffer stays null.
            System.arraycopy(buf, 0, tmp, 0, size);
            buf = tmp;
        }
    }
    
    private void setNeedsRehashing()
    {
        // Clearing drops the stale entries; rehash refills the set before the next lookup.
        needsRehashing = true;
        if (set != null)
        {
            set.clear();
        }
    }
    
    /**
     * Populate the set buffer with elements.
     */
    private void rehash()
    {
        if (set == null)
        {
            // Sized from the current element count; duplicates collapse, since only membership
            // matters.
            set = new HashSet<String>(size);
        }
        else
        {
            set.clear();
        }
        for (int i = 0; i < size; i++)
        {
            set.add(buf[i]);
        }
        needsRehashing = false;
    }
}

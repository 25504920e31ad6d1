/*
 * Implements a growable list of object references, nulls included, with a lazily built HashSet for
 * membership tests. Elements live in buf up to size. Each mutator either keeps the set in step
 * (add, whole-buffer fill) or marks it stale through setNeedsRehashing, and the contains family
 * rebuilds a stale set before answering. Capacity grows through ensureCapacity, rounded up to a
 * multiple of four. Sorting works by natural order or by a supplied Comparator.
 */
package com.altabex.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class SDObjectArray extends SDArray
{
  /**
   * Array content. The array has capacity that is larger or same as the array
   * size. Elements after array size are all null.
   */
  protected Object[] buf = null;

  /**
   * Whether modification to the list has indicated that the hash set no longer
   * has the same contents as the list.
   */
  boolean needsRehashing = true;

  /**
   * Hash set for efficient access of elements for boolean existence check.
   */
  HashSet<Object> set = null;

  public SDObjectArray()
  {
    super();
  }

  /**
   * Uses the given array itself as the buffer rather than a copy, so later writes through either
   * reference show in the other. size becomes its full length.
   */
  public SDObjectArray(Object[] elements)
  {
    super();
    this.buf = elements;
    this.size = elements.length;
  }

  public static SDObjectArray createArray(Object one)
  {
    SDObjectArray arr = new SDObjectArray(1);
    arr.add(one);
    return arr;
  }

  public static SDObjectArray createArray(SDObjectArray arr)
  {
    return arr;
  }

  public SDObjectArray(int capacity)
  {
    super();
    this.buf = new Object[capacity];
  }

  public int capacity()
  {
    return buf == null ? 0 : buf.length;
  }

  public Object get(int index)
  {
    if (index >= size)
    {
      throw new IndexOutOfBoundsException();
    }
    return buf[index];
  }

  public void set(int index, Object element)
  {
    if (index >= size)
    {
      throw new IndexOutOfBoundsException();
    }
    setNeedsRehashing();
    buf[index] = element;
  }

  public void autoGrowSet(int index, Object element)
  {
    if (index >= size)
    {
      setSize(index + 1);
    }
    setNeedsRehashing();
    buf[index] = element;
  }

  public void add(Object element)
  {
    ensureCapacity(size + 1);
    buf[size++] = element;
    // The set is updated in place only while it is current. When it is stale, the next membership
    // query rebuilds it from buf.
    if (!needsRehashing)
    {
      set.add(element);
    }
  }

  public void addAll(SDObjectArray array)
  {
    // Reserving the combined size up front means the per-element add calls below never reallocate.
    int newsize = size + array.size();
    ensureCapacity(newsize);
    for (int i = 0, n = array.size(); i < n; i++)
    {
      add(array.get(i));
    }
  }

  public void fill(Object element)
  {
    // A buffer not yet allocated has nothing to fill, and an empty list's set stays empty.
    if (buf != null)
      Arrays.fill(buf, 0, buf.length, element);
    if (!needsRehashing && size > 0)
    {
      set.clear();
      set.add(element);
    }
  }

  public void fill(int fromIndex, int toIndex, Object element)
  {
    this.rangeCheck(fromIndex, toIndex);
    if (buf != null)
      Arrays.fill(buf, fromIndex, toIndex, element);
    setNeedsRehashing();
  }

  /**
   * Lookups use equals and hashCode of the stored objects. A null element can be stored and found,
   * since HashSet accepts null.
   */
  public boolean contains(Object element)
  {
    if (needsRehashing)
    {
      rehash();
    }
    return set.contains(element);
  }

  public boolean containsAll(SDObjectArray elements)
  {
    if (needsRehashing)
    {
      rehash();
    }
    for (int i = 0; i < elements.size(); i++)
    {
      if (!set.contains(elements.get(i)))
      {
        return false;
      }
    }
    return true;
  }

  public boolean containsAny(SDObjectArray elements)
  {
    if (needsRehashing)
    {
      rehash();
    }
    for (int i = 0; i < elements.size(); i++)
    {
      if (set.contains(elements.get(i)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Natural ordering requires every element in range to be Comparable, and a null in range makes
   * Arrays.sort throw. The set stays valid because the values do not change.
   */
  public void sort()
  {
    if (buf != null)
      Arrays.sort(buf, 0, size);
  }

  /**
   * Only the first size elements are ordered by c. Slots past size are untouched.
   */
  public void sort(Comparator<Object> c)
  {
    if (buf != null)
      Arrays.sort(buf, 0, size, c);
  }

  /**
   * Elements are compared with a null-safe equals. The Object[] branch also matches arrays of any
   * reference subtype, such as String[], that hold equal values in order.
   */
  public boolean equals(Object anObject)
  {
    if (this == anObject)
    {
      return true;
    }
    if (anObject instanceof SDObjectArray)
    {
      SDObjectArray other = (SDObjectArray)anObject;
      if (size == other.size)
      {
        for (int i = 0; i < size; i++)
        {
          if (this.buf[i] == null ? other.buf[i] != null : !this.buf[i].equals(other.buf[i]))
          {
            return false;
          }
        }
        return true;
      }
    }
    else if (anObject instanceof Object[])
    {
      Object[] array = (Object[])anObject;
      if (size == array.length)
      {
        for (int i = 0; i < size; i++)
        {
          if (this.buf[i] == null ? array[i] != null : !this.buf[i].equals(array[i]))
          {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  public Object[] toArray()
  {
    Object[] array = new Object[size];
    if (size > 0)
      System.arraycopy(buf, 0, array, 0, size);
    return array;
  }

  /**
   * Copies at most array.length elements. A target whose component type cannot hold an element
   * makes System.arraycopy throw ArrayStoreException.
   */
  public void toArray(Object[] array)
  {
    if (size > 0)
      System.arraycopy(buf, 0, array, 0, Math.min(size, array.length));
  }

  /**
   * Shrinking nulls each dropped slot so the list no longer refers to those objects. Growing
   * exposes slots up to the new size.
   */
  public void setSize(int size)
  {
    if (size < 0)
    {
      throw new IllegalArgumentException();
    }
    if (size < this.size)
    {
      while (this.size > size)
      {
        buf[--(this.size)] = null;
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
    if (buf != null && buf.length > size)
    {
      Object[] tmp = new Object[size];
      System.arraycopy(buf, 0, tmp, 0, size);
      buf = tmp;
    }
  }

  public String toString()
  {
    StringBuilder str = new StringBuilder(2 * size);
    str.append("[");
    for (int i = 0; i < size; i++)
    {
      if (i > 0)
        str.append(", ");
      Object item = buf[i];
      // A self-reference prints as a marker instead of calling this toString again without end.
      str.append(item == this ? "(this array)" : String.valueOf(item));
    }
    str.append("]");
    return str.toString();
  }

  /**
   * Searches the whole given array, not a size-bounded buffer, matching null against null. It
   * returns -1 when the element is absent.
   */
  public static int indexOf(Object element, Object[] array)
  {
    for (int i = 0; i < array.length; i++)
    {
      if (element == null ? array[i] == null : element.equals(array[i]))
      {
        return i;
      }
    }
    return -1;
  }

  protected void ensureCapacity(int capacity)
  {
    if (buf == null)
    {
      // Rounds up to a multiple of four with a floor of 16. For example, a request for 1 gives 16,
      // and a request for 18 gives 20.
      capacity = Math.max(capacity, DEFAULT_INITIAL_SIZE) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
      buf = new Object[capacity];
    }
    else if (capacity > buf.length)
    {
      // Grows by about half the current length, or to the request if larger, then rounds up to a
      // multiple of four. Length 16 needing 17 becomes 24.
      capacity = Math.max(buf.length + (buf.length + 1 >> 1), capacity) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
      Object[] tmp = new Object[capacity];
      System.arraycopy(buf, 0, tmp, 0, size);
      buf = tmp;
    }
  }

  private void setNeedsRehashing()
  {
    needsRehashing = true;
    if (set != null)
    {
      set.clear();
    }
  }

  private void rehash()
  {
    if (set == null)
    {
      set = new HashSet<>(size);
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

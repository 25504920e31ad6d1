/*
 * Implements a growable list of primitive longs with a lazily built HashSet for membership tests.
 * Elements live in buf up to size. Each mutator either keeps the set in step (add, whole-buffer
 * fill) or marks it stale through setNeedsRehashing. contains, containsAll and containsAny rebuild
 * a stale set with rehash before answering. ensureCapacity grows the buffer and rounds every new
 * length up to a multiple of four.
 */
package com.altabex.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Growable array of primitive long values.
 */
public class SDLongArray extends SDArray
{
  /**
   * Array content. The array has capacity that is larger or same as the array size. 
   * Elements after array size are all zero. 
   */
  protected long[] buf = null;

  /**
   * Whether modification to the list has indicated that the hash set no longer
   * has the same contents as the list.
   */
  boolean needsRehashing = true;

  /**
   * Hash set for efficient access of elements for boolean existence check.
   */
  HashSet<Long> set = null;

  public SDLongArray()
  {
    super();
  }

  /**
   * Uses the given array itself as the buffer rather than a copy, so writes through either
   * reference show in the other. size becomes the array's full length.
   */
  public SDLongArray(long[] elements)
  {
    super();
    this.buf = elements;
    this.size = elements.length;
  }
  
  public static SDLongArray createArray(long one)
  {
    SDLongArray arr = new SDLongArray(1);
    arr.add(one);
    return arr;
  }
  
  public static SDLongArray createArray(SDLongArray arr)
  {
    return arr;
  }

  public SDLongArray(int capacity)
  {
    super();
    this.buf = new long[capacity];
  }

  public int capacity()
  {
    return buf == null ? 0 : buf.length;
  }

  public long get(int index)
  {
    if (index >= size)
    {
      throw new IndexOutOfBoundsException();
    }
    return buf[index];
  }

  public void set(int index, long element)
  {
    if (index >= size)
    {
      throw new IndexOutOfBoundsException();
    }
    setNeedsRehashing();
    buf[index] = element;
  }

  /**
   * An index at or past size first grows the list to index + 1. For example, size 2 and index 5
   * gives size 6 before the write.
   */
  public void autoGrowSet(int index, long element)
  {
    if (index >= size)
    {
      setSize(index + 1);
    }
    setNeedsRehashing();
    buf[index] = element;
  }

  public void add(long element)
  {
    ensureCapacity(size + 1);
    buf[size++] = element;
    // The set is updated in place only while it is current. When it is stale, the next membership
    // query rebuilds it from buf anyway.
    if (!needsRehashing)
    {
      set.add(element);
    }
  }

  public void addAll(SDLongArray array)
  {
    // Reserving the combined size up front means the per-element add calls below never reallocate.
    int newsize = size + array.size();
    ensureCapacity(newsize);
    for (int i = 0, n = array.size(); i < n; i++)
    {
      add(array.get(i));
    }
  }

  public void fill(long element)
  {
    // A buffer not yet allocated has nothing to fill.
    if (buf != null)
      Arrays.fill(buf, 0, buf.length, element);
    // When the set is current, every listed element now equals element, so the set is reset to
    // that single value instead of being marked stale; an empty list's set stays empty.
    if (!needsRehashing && size > 0)
    {
      set.clear();
      set.add(element);
    }
  }

  public void fill(int fromIndex, int toIndex, long element)
  {
    this.rangeCheck(fromIndex, toIndex);
    if (buf != null)
      Arrays.fill(buf, fromIndex, toIndex, element);
    setNeedsRehashing();
  }

  /**
   * The first query after a change costs a full pass over the first size elements. Later queries
   * are hash lookups until the next change.
   */
  public boolean contains(long element)
  {
    if (needsRehashing)
    {
      rehash();
    }
    return set.contains(element);
  }

  public boolean containsAll(SDLongArray elements)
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

  public boolean containsAny(SDLongArray elements)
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

  public void sort()
  {
    // Only the first size elements are sorted. The set needs no rebuild because sorting keeps the
    // same values.
    if (buf != null)
      Arrays.sort(buf, 0, size);
  }

  /**
   * Equal to another SDLongArray, or to a raw long[], holding the same values in the same order
   * over size elements. Spare buffer capacity is ignored.
   */
  public boolean equals(Object anObject)
  {
    if (this == anObject)
    {
      return true;
    }
    if (anObject instanceof SDLongArray)
    {
      SDLongArray other = (SDLongArray)anObject;
      if (size == other.size)
      {
        for (int i = 0; i < size; i++)
        {
          if (this.buf[i] != other.buf[i])
          {
            return false;
          }
        }
        return true;
      }
    }
    else if (anObject instanceof long[])
    {
      long[] array = (long[])anObject;
      if (size == array.length)
      {
        for (int i = 0; i < size; i++)
        {
          if (this.buf[i] != array[i])
          {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  public long[] toArray()
  {
    long[] array = new long[size];
    if (size > 0)
      System.arraycopy(buf, 0, array, 0, size);
    return array;
  }

  public void toArray(long[] array)
  {
    if (size > 0)
      System.arraycopy(buf, 0, array, 0, Math.min(size, array.length));
  }

  /**
   * Shrinking zeroes each dropped slot, working from the end down. Growing only ensures capacity
   * and exposes the slots between the old and new size. Either way the set is marked stale.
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
        buf[--(this.size)] = 0;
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
      long[] tmp = new long[size];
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
      str.append(String.valueOf(buf[i]));
    }
    str.append("]");
    return str.toString();
  }

  public static int indexOf(long element, long[] array)
  {
    for (int i = 0; i < array.length; i++)
    {
      if (element == array[i])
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
      // Addition binds tighter than &, so this rounds up to a multiple of four with a floor of 16.
      // A request for 1 gives 16; a request for 18 gives 21 & ~3 = 20.
      capacity = Math.max(capacity, DEFAULT_INITIAL_SIZE) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
      buf = new long[capacity];
    }
    else if (capacity > buf.length)
    {
      // Grows by about half the current length, or to the request if that is larger, then rounds
      // up to a multiple of four. Length 16 needing 17 becomes max(16 + 8, 17) = 24. Length 1
      // needing 2 becomes max(1 + 1, 2) = 2, which rounds to 4.
      capacity = Math.max(buf.length + (buf.length + 1 >> 1), capacity) + ALLOC_UNIT - 1 & ~(ALLOC_UNIT - 1);
      long[] tmp = new long[capacity];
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

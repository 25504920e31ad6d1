/*
 * Holds a reusable, mutable view of a slice of a byte array and compares it byte by byte with
 * another slice, or with a String through UTF8. Its hash comes from UTF8.strHashCode and stays
 * cached until setRange repoints the view.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

import java.io.UTFDataFormatException;
import java.util.Arrays;

/**
 * Represents a range of bytes into a byte array.
 * This class is not thread-safe.
 *
 */
public class ByteArrayRange {

  private byte[] buf;
  private int offset;
  private int length;
  private int hash;

  /**
   * Keeps the caller's array itself, so later writes to b show through until cloneData; resetting
   * hash to 0 drops the cached value.
   */
  public void setRange(byte[] b, int off, int len) {
    buf = b;
    offset = off;
    length = len;
    hash = 0;
  }

  public byte[] array() {
    return buf;
  }

  public int arrayOffset() {
    return offset;
  }

  public int size() {
    return length;
  }

  /**
   * Copies only the slice into an array of exactly length bytes, so afterwards offset is 0 and
   * nothing is shared with the caller.
   */
  public void cloneData() {
    byte[] tmp = new byte[length];
    System.arraycopy(buf, offset, tmp, 0, length);
    buf = tmp;
    offset = 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj instanceof String) {
      try {
        return UTF8.equals((String) obj, this);
      } catch (UTFDataFormatException e) {
        throw new SDRuntimeException(e);
      }
    }

    if (obj instanceof ByteArrayRange) {
      ByteArrayRange other = (ByteArrayRange) obj;

      if (length != other.length)
        return false;

      // Example: offsets 2 and 5 give shift 3, so this.buf[2] is compared with other.buf[5].
      final int end = offset + length;
      //distance between the two ranges' start positions
      final int shift = other.offset - offset;
      for (int i = offset; i < end; i++) {
        if (buf[i] != other.buf[i + shift]) {
          return false;
        }
      }
      return true;
    } //else

    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    if (hash != 0)
      return hash; //use cached value

    try {
      return hash = UTF8.strHashCode(buf, offset, length);
    } catch (UTFDataFormatException e) {
      throw new IllegalArgumentException("Could not utf8 decode this byte array range: " + Arrays.toString(buf));
    }
  }

}

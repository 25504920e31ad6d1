/*
 * Converts wrapper objects to primitives, treating a null wrapper as zero or false where plain
 * auto-unboxing would throw NullPointerException.
 */
package com.altabex.util;

public class Boxed {

  @Deprecated
  public static int unbox(Integer o) {
    return o == null ? 0 : o.intValue();
  }

  @Deprecated
  public static boolean unbox(Boolean o) {
    return o == null ? false : o.booleanValue();
  }

  @Deprecated
  public static float unbox(Float o) {
    return o == null ? 0.0f : o.floatValue();
  }

  @Deprecated
  public static double unbox(Double o) {
    return o == null ? 0.0d : o.doubleValue();
  }

}

/*
 * Declares a single callback that consumes a value of type T.
 */
package com.altabex.util;

public interface Acceptor<T> {
  public void accept(T t);
}

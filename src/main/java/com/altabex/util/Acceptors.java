/*
 * Builds Acceptor decorators: chain runs several acceptors in turn on the same value, and
 * onfailure runs a fallback only when the primary acceptor throws.
 */
package com.altabex.util;

public final class Acceptors {
  /**
   * Provides a chaining mechanism for acceptors.
   * 
   * @param <T>
   *            the operation type.
   * @param acceptors
   *            the Acceptors in the required execution order.
   * @return an Acceptor decorator.
   */
  public static final <T> Acceptor<T> chain(final Acceptor<T>... acceptors) {
    return new Acceptor<T>() {
      public void accept(T t) {
        // Runs in array order; an exception from one acceptor skips the rest and propagates to the
        // caller.
        for (Acceptor<T> a : acceptors) {
          a.accept(t);
        }
      }
    };
  }

  /**
   * Provides a failover mechanism for acceptors.
   * 
   * @param <T>
   *            the operation type.
   * @param acceptor
   *            the Acceptor which will be tried first.
   * @param onfailure
   *            the Acceptor to invoke on acceptor.accept() failure.
   * @return an Acceptor decorator.
   */
  public static final <T> Acceptor<T> onfailure(final Acceptor<T> acceptor,
      final Acceptor<T> onfailure) {
    return new Acceptor<T>() {
      public void accept(T t) {
        boolean success = false;
        try {
          acceptor.accept(t);
          success = true;
        } finally {
          // Using a flag in finally instead of a catch lets any exception or Error from the
          // primary propagate after the fallback runs; if the fallback itself throws, its
          // exception replaces the original one.
          if (!success) {
            onfailure.accept(t);
          }
        }
      }
    };
  }
}

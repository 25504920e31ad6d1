/*
 * Unchecked Error that wraps any Throwable and passes it to Error as its cause.
 */
package com.altabex.exception;

public class SDError extends Error
{
   public SDError(Throwable t)
   {
      super(t);
   }
}

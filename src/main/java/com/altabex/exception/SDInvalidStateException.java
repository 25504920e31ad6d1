/*
 * Unchecked exception for an operation attempted in the wrong state. Every constructor forwards
 * directly to SDRuntimeException, so lookup of the key, message and args, cause unwrapping and
 * printing behave exactly as in the base class.
 */
package com.altabex.exception;

public class SDInvalidStateException
   extends SDRuntimeException
{

   public SDInvalidStateException()
   {
      super();
   }

   public SDInvalidStateException(String key, String message)
   {
      super(key, message);
   }

   public SDInvalidStateException(String key, String message, Object[] args)
   {
      super(key, message, args);
   }

   /**
    * The base class stores the innermost cause, not cause itself, and takes over that cause's
    * stack trace.
    */
   public SDInvalidStateException(String key, String message, Object[] args,
      Throwable cause)
   {
      super(key, message, args, cause);
   }

   public SDInvalidStateException(String key, String message, Throwable cause)
   {
      super(key, message, cause);
   }

   public SDInvalidStateException(String[] keyMsg)
   {
      super(keyMsg);
   }

   public SDInvalidStateException(String[] keyMsg, Object[] args)
   {
      super(keyMsg, args);
   }

   public SDInvalidStateException(String[] keyMsg, Object[] args, Throwable cause)
   {
      super(keyMsg, args, cause);
   }
}

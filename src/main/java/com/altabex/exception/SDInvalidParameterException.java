/*
 * Unchecked exception for a bad parameter whose constructors match SDRuntimeException's key,
 * message, args and cause forms and forward each one unchanged. Message localization, cause
 * unwrapping and printing therefore all come from the base class.
 */
package com.altabex.exception;

public class SDInvalidParameterException
   extends SDRuntimeException
{

   public SDInvalidParameterException()
   {
      super();
   }

   public SDInvalidParameterException(String key, String message)
   {
      super(key, message);
   }

   public SDInvalidParameterException(String key, String message, Object[] args)
   {
      super(key, message, args);
   }

   /**
    * The base class replaces cause with its innermost cause and copies that cause's stack trace
    * onto this exception.
    */
   public SDInvalidParameterException(String key, String message, Object[] args,
      Throwable cause)
   {
      super(key, message, args, cause);
   }

   public SDInvalidParameterException(String key, String message, Throwable cause)
   {
      super(key, message, cause);
   }

   public SDInvalidParameterException(String[] keyMsg)
   {
      super(keyMsg);
   }

   public SDInvalidParameterException(String[] keyMsg, Object[] args)
   {
      super(keyMsg, args);
   }

   public SDInvalidParameterException(String[] keyMsg, Object[] args,
      Throwable cause)
   {
      super(keyMsg, args, cause);
   }
}

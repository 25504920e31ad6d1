/*
 * Unchecked exception tagged with SDMessageOnlyException, the marker for exceptions of which only
 * the message is meant to be reported. Every constructor forwards unchanged to SDRuntimeException,
 * so key lookup, cause unwrapping and stack-trace replacement behave as in the base class.
 */
package com.altabex.exception;

public class SDRuntimeMessageOnlyException extends SDRuntimeException
  implements SDMessageOnlyException
{
   public SDRuntimeMessageOnlyException() { super(); }

   public SDRuntimeMessageOnlyException(String message) { super(message); }

   public SDRuntimeMessageOnlyException(String key, String message) { super(key, message); }

   /**
    * The array is handed to the varargs base constructor as the args array itself, not wrapped in
    * another array.
    */
   public SDRuntimeMessageOnlyException(String key, String message, Object[] args) { super(key, message, args); }

   public SDRuntimeMessageOnlyException(String key, String message, Object[] args, Throwable cause) { super(key, message, args, cause); }

   public SDRuntimeMessageOnlyException(String key, String message, Throwable cause) { super(key, message, cause); }

   public SDRuntimeMessageOnlyException(String[] keyMsg) { super(keyMsg); }

   public SDRuntimeMessageOnlyException(String[] keyMsg, Object[] args) { super(keyMsg, args); }

   public SDRuntimeMessageOnlyException(String[] keyMsg, Object[] args, Throwable cause) { super(keyMsg, args, cause); }

   /**
    * The message and cause both come from the innermost cause of cause.
    */
   public SDRuntimeMessageOnlyException(Throwable cause) { super(cause); }
}

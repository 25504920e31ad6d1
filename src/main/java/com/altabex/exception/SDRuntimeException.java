/*
 * Unchecked counterpart of SDException. It holds a resource key, a default message and arguments,
 * resolves the message through SDResources for the default locale on every read, and hands
 * printing to ExceptionUtil, falling back to standard output. Constructors that take a cause first
 * reduce it to its innermost cause with unwrap and copy that cause's stack trace onto this
 * exception. The reported trace therefore points at the original failure rather than at the place
 * this exception was created.
 */
package com.altabex.exception;

import com.altabex.util.ExceptionUtil;
import com.altabex.util.SDResources;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * <p>
 * Base class for runtime exceptions that carry a localizable key, a default
 * message and message arguments.
 * </p>
 *
 */
public class SDRuntimeException extends RuntimeException
{

   /**
    * Positions of the key and the default message in the keyMsg arrays taken by the String[]
    * constructors.
    */
   public static final int KEY = 0;
   public static final int MESSAGE = 1;

   protected String key = null;
   protected Object[] args = null;
   /**
    * No constructor here assigns errorCode, so it reads 0 unless a subclass sets it.
    */
   protected int errorCode;

   public SDRuntimeException()
   {
      super();
   }

   /**
    * The only form without a key, so getLocalizedMessage looks up a null key with this message as
    * the default.
    */
   public SDRuntimeException(String message)
   {
      super(message);
   }

   public SDRuntimeException(String key, String message)
   {
      super(message);
      this.key = key;
   }

   /**
    * Because of varargs, callers can list arguments directly. A call with a single Throwable after
    * key and message binds to the (key, message, Throwable) constructor instead, because
    * non-varargs overloads are chosen first.
    */
   public SDRuntimeException(String key, String message, Object... args)
   {
      super(message);
      this.key = key;
      this.args = args;
   }

   public SDRuntimeException(String key, String message, Object[] args,
      Throwable cause)
   {
      super(message, unwrap(cause));
      this.key = key;
      this.args = args;
      // Replaces this exception's own stack trace with the innermost cause's trace; unwrap is
      // evaluated again on the same input.
      setStackTrace(unwrap(cause).getStackTrace());
   }

   /**
    * Finds the innermost cause. It follows getCause recursively. At a Throwable with no cause, it
    * tries a public no-argument getRootCause method by reflection, then checks
    * InvocationTargetException's target, and otherwise returns that Throwable itself. For example,
    * a wrapper whose cause is an IOException with no cause of its own returns the IOException. A
    * value found through getRootCause or the target is returned without being unwrapped further.
    */
   private static final Throwable unwrap(Throwable t)
   {
      if (t == null)
      {
         return null;
      }
      else if (t.getCause() != null)
      {
         return unwrap(t.getCause());
      }
      else
      {
         Class c = t.getClass();

         try
         {
            // Reflection reaches Throwable types that expose their root through getRootCause
            // instead of getCause. Any failure to find or call that method is swallowed, and the
            // next check runs.
            Method m = c.getMethod("getRootCause");
            Throwable ret = (Throwable) m.invoke(t);
            if (ret != null)
            {
               return ret;
            }
         }
         catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
         {
         }

         if (t instanceof InvocationTargetException)
         {
            Throwable ret = ((InvocationTargetException) t).getTargetException();
            if (ret != null)
            {
               return ret;
            }
         }
      }

      return t;
   }

   public SDRuntimeException(String key, String message, Throwable cause)
   {
      super(message, unwrap(cause));
      this.key = key;
      setStackTrace(unwrap(cause).getStackTrace());
   }

   public SDRuntimeException(String[] keyMsg)
   {
      super(keyMsg[MESSAGE]);
      this.key = keyMsg[KEY];
   }

   public SDRuntimeException(String[] keyMsg, Object[] args)
   {
      super(keyMsg[MESSAGE]);
      this.key = keyMsg[KEY];
      this.args = args;
   }

   public SDRuntimeException(String[] keyMsg, Object[] args, Throwable cause)
   {
      super(keyMsg[MESSAGE], unwrap(cause));
      this.key = keyMsg[KEY];
      this.args = args;
      setStackTrace(unwrap(cause).getStackTrace());
   }

   public SDRuntimeException(Throwable cause)
   {
      // Both message and cause come from the innermost cause, so any message on an outer wrapper
      // is dropped.
      super(unwrap(cause).getMessage(), unwrap(cause));
      setStackTrace(unwrap(cause).getStackTrace());
   }

   @Override
   public String getMessage()
   {
      // Returns the localized text and uses the raw message only when the lookup yields null.
      String msg = getLocalizedMessage();
      if (msg == null)
      {
         return super.getMessage();
      }
      else
      {
         return msg;
      }
   }

   // Printing
   @Override
   public void printStackTrace(PrintStream s)
   {
      if (!ExceptionUtil.printStackTrace(s, this, key))
      {
         super.printStackTrace(s);
      }
   }

   @Override
   public void printStackTrace(PrintWriter s)
   {
      if (!ExceptionUtil.printStackTrace(s, this, key))
      {
         super.printStackTrace(s);
      }
   }

   @Override
   public String getLocalizedMessage()
   {
      // Uses super.getMessage() as the default because getMessage() would call back into this
      // method and recurse.
      return SDResources.getInstance(Locale.getDefault()).getLocalizedString(
         key, super.getMessage(), args);
   }

   public int getErrorCode()
   {
      return errorCode;
   }

   public String getKey()
   {
      return key;
   }

   public Object[] getArgs()
   {
      return args;
   }

}

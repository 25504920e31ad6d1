/*
 * Checked exception base that carries a resource key, a default message and substitution
 * arguments, and resolves the message text through SDResources for the JVM default locale each
 * time it is read. getMessage delegates to getLocalizedMessage and falls back to the stored
 * default only when the lookup returns null. Stack-trace printing first hands the exception and
 * its key to ExceptionUtil, and uses the standard Throwable output only when that call returns
 * false.
 */
package com.altabex.exception;

import com.altabex.util.ExceptionUtil;
import com.altabex.util.SDResources;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Locale;

public class SDException
   extends Exception
   implements Serializable
{

   /**
    * Positions in the two-element keyMsg arrays taken by the String[] constructors: element 0
    * holds the key and element 1 the default message.
    */
   public static final int KEY = 0;
   public static final int MESSAGE = 1;

   protected String key = null;
   protected Object[] args = null;
   /**
    * No constructor in this class assigns errorCode, so getErrorCode returns 0 unless a subclass
    * sets it.
    */
   protected int errorCode;

   public SDException()
   {
      super();
   }

   public SDException(String key, String message)
   {
      super(message);
      this.key = key;
   }

   public SDException(String key, String message, Object[] args)
   {
      super(message);
      this.key = key;
      this.args = args;
   }

   public SDException(String key, String message, Object[] args, Throwable cause)
   {
      super(message, cause);
      this.key = key;
      this.args = args;
   }

   public SDException(String key, String message, Throwable cause)
   {
      super(message, cause);
      this.key = key;
   }

   /**
    * keyMsg needs at least two elements; a shorter array throws ArrayIndexOutOfBoundsException
    * before the key is stored.
    */
   public SDException(String[] keyMsg)
   {
      super(keyMsg[MESSAGE]);
      this.key = keyMsg[KEY];
   }

   public SDException(String[] keyMsg, Object[] args)
   {
      super(keyMsg[MESSAGE]);
      this.key = keyMsg[KEY];
      this.args = args;
   }

   public SDException(String[] keyMsg, Object[] args, Throwable cause)
   {
      super(keyMsg[MESSAGE], cause);
      this.key = keyMsg[KEY];
      this.args = args;
   }

   public SDException(Throwable cause)
   {
      super(cause);
   }

   @Override
   public String getMessage()
   {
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

   @Override
   public String getLocalizedMessage()
   {
      // Passes super.getMessage() as the default because calling getMessage() here would recurse,
      // since getMessage calls this method.
      return SDResources.getInstance(Locale.getDefault()).getLocalizedString(
         key, super.getMessage(), args);
   }

   public int getErrorCode()
   {
      return errorCode;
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

   public String getKey()
   {
      return key;
   }

   public Object[] getArgs()
   {
      return args;
   }

}

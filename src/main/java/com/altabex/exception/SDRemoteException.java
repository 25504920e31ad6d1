/*
 * Checked exception for a failure involving a remote server. It keeps the server URL alongside the
 * SDException key, default message and arguments. Every constructor forwards key, message, args
 * and cause to SDException and then records the URL. The URL is not added to args automatically:
 * only the two URL-only constructors put it into the message, through the shared KEY_MSG pair.
 * Localization and printing are inherited unchanged.
 */
package com.altabex.exception;

public class SDRemoteException extends SDException
{
   /**
    * Assigned exactly once in every constructor and returned by getServerURL; it need not match
    * any value placed in the message arguments.
    */
   private final String serverURL;

   /**
    * Create an exception for an error while communicating with the given server.
    *
    * @param serverURL
    */
   public SDRemoteException(String serverURL)
   {
      // Uses the URL twice, as serverURL and as the only argument, where it fills placeholder {0}
      // in KEY_MSG's default message.
      this(serverURL, KEY_MSG, new Object[]{serverURL});
   }

   /**
    * Wrap a throwable with additional information about the error and the server that the error occurred on.
    *
    * @param serverURL
    * @param cause
    */
   public SDRemoteException(String serverURL, Throwable cause)
   {
      // Same as the URL-only form but also keeps cause, which SDException passes on to Exception
      // so that getCause returns it.
      this(serverURL, KEY_MSG, new Object[]{serverURL}, cause);
   }

   /**
    * Create an exception that has occurred on a remote server.
    *
    * @param keyMsg The key value and the exception message.
    */
   public SDRemoteException(String serverURL, String[] keyMsg)
   {
      // keyMsg is read at SDException.KEY and MESSAGE, so it must hold at least two elements.
      super(keyMsg);
      this.serverURL = serverURL;
   }

   /**
    * Create a exception that has occurred on a remote server.
    *
    * @param keyMsg The key value and the exception message.
    * @param args   The strings that the message will replace.
    */
   public SDRemoteException(String serverURL, String[] keyMsg, Object[] args)
   {
      super(keyMsg, args);
      this.serverURL = serverURL;
   }

   /**
    * Create a exception that has occurred on a remote server.
    *
    * @param key     The key value for the msg
    * @param msg     The literal substitution message associated with the exception
    * @param args    The strings that the message will replace.
    */
   public SDRemoteException(String serverURL, String key, String msg,
      Object[] args)
   {
      // Callers that want the URL to appear in the text must include it in args themselves.
      super(key, msg, args);
      this.serverURL = serverURL;
   }

   /**
    * Create a exception that has occurred on a remote server.
    *
    * @param keyMsg The key value and the exception message.
    * @param args   The strings that the message will replace.
    * @param cause  The exception that prompted this exception to bubble up.
    */
   public SDRemoteException(String serverURL, String[] keyMsg, Object[] args,
      Throwable cause)
   {
      super(keyMsg, args, cause);
      this.serverURL = serverURL;
   }

   /**
    * Create a exception that has occurred on a remote server.
    *
    * @param key     The key value for the msg
    * @param msg     The literal substitution message associated with the exception
    * @param args    The strings that the message will replace.
    * @param cause   The exception that prompted this exception to bubble up.
    */
   public SDRemoteException(String serverURL, String key, String msg,
      Object[] args, Throwable cause)
   {
      super(key, msg, args, cause);
      this.serverURL = serverURL;
   }

   /**
    * Create an exception that has occurred on a remote server.
    *
    * @param key The key value for the message
    * @param msg The exception message.
    */
   public SDRemoteException(String serverURL, String key, String msg)
   {
      super(key, msg);
      this.serverURL = serverURL;
   }

   /**
    * Create a exception that has occurred on a remote server.
    *
    * @param key The key value for the message
    * @param msg The exception message.
    * @param cause The exception that prompted this exception to bubble up.
    */
   public SDRemoteException(String serverURL, String key, String msg, Throwable cause)
   {
      super(key, msg, cause);
      this.serverURL = serverURL;
   }

   public String getServerURL()
   {
      return serverURL;
   }

   /**
    * Key and default message used when only a URL is given; the order has to match KEY (0) and
    * MESSAGE (1). Although declared last, it is a static field, so it is initialized when the
    * class loads and before any constructor reads it.
    */
   private static final String[] KEY_MSG =
   {
      "SD_EX_ErrorCommunicatingWithServer",
      "Error while communicating with server at {0}."
   };
}

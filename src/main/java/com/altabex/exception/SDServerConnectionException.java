/*
 * Checked exception for a failed connection to a server. It carries the server URL next to the
 * SDException key, default message and arguments. Each constructor forwards its key, message, args
 * and cause to SDException and then stores the URL. Only the two URL-only constructors place the
 * URL in the message, as argument {0} of the shared KEY_MSG pair. Localized text and stack-trace
 * printing come from SDException.
 */
package com.altabex.exception;

public class SDServerConnectionException extends SDException
{
	/**
	 * Final and set by every constructor; getServerURL returns it regardless of what the message
	 * arguments contain.
	 */
	private final String serverURL;

	/**
	 * Create an exception for a failed connection to the given server.
	 *
	 * @param serverURL
	 */
	public SDServerConnectionException(String serverURL)
	{
		// Supplies the URL both as serverURL and as the single argument that fills {0} in
		// KEY_MSG's default text.
		this(serverURL, KEY_MSG, new Object[]{serverURL});
	}

	/**
	 * Wrap a throwable with additional information about the error and the server that the error occurred on.
	 *
	 * @param serverURL
	 * @param cause
	 */
	public SDServerConnectionException(String serverURL, Throwable cause)
	{
		// Adds cause to the URL-only form; SDException passes it to Exception as the cause.
		this(serverURL, KEY_MSG, new Object[]{serverURL}, cause);
	}

	/**
	 * Create an exception that has occurred on a remote server.
	 *
	 * @param keyMsg The key value and the exception message.
	 */
	public SDServerConnectionException(String serverURL, String[] keyMsg)
	{
		// keyMsg must have at least two elements, read at SDException.KEY and MESSAGE.
		super(keyMsg);
		this.serverURL = serverURL;
	}

	/**
	 * Create a exception that has occurred on a remote server.
	 *
	 * @param keyMsg The key value and the exception message.
	 * @param args   The strings that the message will replace.
	 */
	public SDServerConnectionException(String serverURL, String[] keyMsg, Object[] args)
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
	public SDServerConnectionException(String serverURL, String key, String msg,
		Object[] args)
	{
		// The URL reaches the message text only if the caller includes it in args.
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
	public SDServerConnectionException(String serverURL, String[] keyMsg, Object[] args,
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
	public SDServerConnectionException(String serverURL, String key, String msg,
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
	public SDServerConnectionException(String serverURL, String key, String msg)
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
	public SDServerConnectionException(String serverURL, String key, String msg, Throwable cause)
	{
		super(key, msg, cause);
		this.serverURL = serverURL;
	}

	public String getServerURL()
	{
		return serverURL;
	}

	/**
	 * Key and default text for the URL-only constructors, in KEY then MESSAGE order. As a static
	 * field it is initialized when the class loads, before any constructor uses it.
	 */
	private static final String[] KEY_MSG =
	{
		"SD_EX_UnableToConnect",
		"Unable to connect to server at {0}."
	};
}

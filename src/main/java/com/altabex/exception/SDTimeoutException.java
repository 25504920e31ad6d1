/*
 * Checked timeout exception marked message-only; the no-argument form supplies a fixed key and
 * default text.
 */
package com.altabex.exception;

public class SDTimeoutException extends SDException implements SDMessageOnlyException
{
	public SDTimeoutException()
	{
		super("SD_EX_com.altabex.exception.SDTimeoutException", "Request timed out");
	}
	
	public SDTimeoutException(String key, String msg)
	{
		super(key, msg);
	}
}

/*
 * Exception for a rejected property value, built from a message key, default text, optional
 * arguments and an optional cause like its SDException parent. It also carries a mutable justWarn
 * flag, which stays false unless setJustWarn is called.
 */
package com.altabex.util;

import com.altabex.exception.SDException;

public class InvalidPropertyValueException extends SDException
{
	private boolean justWarn = false;

	public InvalidPropertyValueException(String msgKey, String msgDefaultText)
	{
		super(msgKey, msgDefaultText);
	}

	public InvalidPropertyValueException(String msgKey, String msgDefaultText, Object[] msgArgs)
	{
		super(msgKey, msgDefaultText, msgArgs);
	}

	public InvalidPropertyValueException(String msgKey, String msgDefaultText, Throwable cause)
	{
		super(msgKey, msgDefaultText, cause);
	}

	public InvalidPropertyValueException(String msgKey,
										 String msgDefaultText,
										 Object[] msgArgs,
										 Throwable cause)
	{
		super(msgKey, msgDefaultText, msgArgs, cause);
	}

	/**
	 * This form takes an array of message keys and no default text.
	 */
	public InvalidPropertyValueException(String[] msgKey,
								  Object[] msgArgs,
								  Throwable cause)
	{
		super(msgKey, msgArgs, cause);
	}

	public void setJustWarn(boolean justWarn)
	{
		this.justWarn = justWarn;
	}

	public boolean getJustWarn()
	{
		return justWarn;
	}

}

/*
 * Exception for an absent configuration key; the key fills {0} in the message.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

public class MissingConfigException extends SDRuntimeException
{
	MissingConfigException()
	{
		/* empty */
	}

	public MissingConfigException(String key)
	{
		super("SD_EX_MissingConfigKey", "Missing key: {0}", key);
	}
}

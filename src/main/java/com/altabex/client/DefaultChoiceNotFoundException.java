/*
 * Signals that an inline service and its integration point both lack a default choice; the message
 * fills in their names in that order.
 */
package com.altabex.client;

import com.altabex.exception.SDException;
import com.altabex.exception.SDMessageOnlyException;

public class DefaultChoiceNotFoundException extends SDException implements SDMessageOnlyException
{
	public DefaultChoiceNotFoundException(String appName, String entryPointName)
	{
		super("SD_EX_DefaultChoiceNotFound",
			"No default choice is defined for Inline Service \"{0}\", or its Integration Point \"{1}\".",
			new Object[]
			{	appName, entryPointName });
	}
}

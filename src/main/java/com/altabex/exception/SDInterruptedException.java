/*
 * Unchecked exception with only the implicit no-argument constructor, so it has no key or message.
 */
package com.altabex.exception;

public class SDInterruptedException
	extends SDRuntimeException
{}

/*
 * Empty marker interface; implementers gain no methods.
 */
package com.altabex.util;

public interface LockType
{

}

package com.altabex.exception;

/**
*
* Marker interface for exceptions of which only the message is meant to be
* reported.
*
*/
public interface SDMessageOnlyException
{

}

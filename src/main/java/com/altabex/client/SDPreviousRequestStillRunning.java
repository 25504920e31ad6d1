package com.altabex.client;

import com.altabex.exception.SDException;

/**
 * An indication that a SD Client does not send a request since
 * the client has a previous request still running.
 */
public class SDPreviousRequestStillRunning extends SDException {
}

/*
 * Reports a host that could not be found; a null host is shown as an empty string.
 */
package com.altabex.client;

public class SDUnknownHostException extends SDClientSummaryException {

	public SDUnknownHostException(String host) {
		super("SD_EX_com.altabex.server.rtis.SDUnknownHostException", "Host \"{0}\" not found.", new Object[] { host != null ? host : "" });
	}
}

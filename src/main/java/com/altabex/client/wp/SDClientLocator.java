/*
 * Creates a new SDClient, with its own HttpClient, for the given URL on every call.
 */
package com.altabex.client.wp;

public class SDClientLocator {

	public SDClientLocator() {
		super();
	}
	
	public static SDClientPortType getSDClientPort(String url)
	{
		return new SDClient(url);
	}

}

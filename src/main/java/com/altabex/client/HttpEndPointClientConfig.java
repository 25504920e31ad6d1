/*
 * Supplies HTTP endpoints: each getEndpoint call builds a new HttpClientEndPoint initialized from
 * this config's url property.
 */
package com.altabex.client;

public class HttpEndPointClientConfig extends AbstractEndPointClientConfig
{
	public static final String URL = "url";
        
	public ClientEndPoint getEndpoint() throws SDClientException
	{
		HttpClientEndPoint endPoint = new HttpClientEndPoint();
		endPoint.init(this);
		return endPoint;
	}
}

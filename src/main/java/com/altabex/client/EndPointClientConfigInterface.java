package com.altabex.client;

import java.io.Serializable;
import java.util.Properties;

/**
 * This class provides access to endpoint specific configuration options.
 * Serializable, as the SmartClientConfig that holds it is.
 */
public interface EndPointClientConfigInterface extends Serializable
{
	/**
	 * Initialize the endpoint with its properties.
	 */
	void init(String name, Properties props);

	/**
	 * @return A new initialized <code>ClientEndPoint</code> instance 
	 * that holds endpoint specific configuration options.
	 */
	ClientEndPoint getEndpoint() throws SDClientException;

	/**
	 * @return Gets class specific property values.
	 */
	String getProperty(String key);
}

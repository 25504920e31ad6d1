/*
 * Chooses and builds the config class for an endpoint by reflection. The "name.type" property
 * picks a class named com.altabex.client plus the type plus EndPointClientConfig. That class
 * is created through its no-argument constructor and then given the name and properties through
 * init.
 */
package com.altabex.client;

import com.altabex.exception.SDRuntimeException;
import com.altabex.util.GenHelper;

import java.util.Properties;

public class EndPointClientConfigFactory
{
	private static final String ENDPOINT_CLIENT_CONFIG_PACKAGE = "com.altabex.client."; 
	private static final String ENDPOINT_CLIENT_CONFIG_CLASS_SUFFIX = "EndPointClientConfig";
	
	/**
	 * This is a helper class for getting the right client configuration
	 * class for the selected endpoint type. For example a <code>WebService</code>
	 * endpoint has <code>WebServiceEndPointClientConfig</code> as it's configuration class.
	 */
	private EndPointClientConfigFactory()
	{
	}

	public static EndPointClientConfigInterface getConfig(String name, Properties props)
	{
		String type = props.getProperty(name + ".type");
		EndPointClientConfigInterface config;

		if (type != null)
		{
			// For example, type Http gives com.altabex.client.HttpEndPointClientConfig.
			String endpointConfigClassName =
					ENDPOINT_CLIENT_CONFIG_PACKAGE +
					GenHelper.capitalizeFirstLetter(type) +
					ENDPOINT_CLIENT_CONFIG_CLASS_SUFFIX;

			try
			{
				config =
						(EndPointClientConfigInterface)
								Class.forName(endpointConfigClassName).newInstance();

				config.init(name, props);

				return config;
			}
			catch (Exception e)
			{
				// Any failure here ends as an unchecked SDRuntimeException naming the class and
				// type: a missing class, a class that does not implement the interface, or an
				// exception from init.
				throw new SDRuntimeException(
					"SD_EX_com.altabex.client.EndPointClientConfigFactory.CannotGetEndpointConfigClass",
					"Error instantiating class {0} for type {1}",
					new Object[] { endpointConfigClassName, type }, e);
			}
		}
		else
		{
			throw new SDRuntimeException("SD_EX_com.altabex.client.SmartClientConfig.EndpointTypeNotSpecified",
			"Endpoint type not specified for {0}",
			name);
		}
	}
}

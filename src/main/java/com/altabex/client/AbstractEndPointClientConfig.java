/*
 * Stores an endpoint name and the shared Properties given to init, then reads "name.key" entries
 * through SDPropertiesHelper.replace; calling getProperty before init fails on the null props.
 */
package com.altabex.client;

import com.altabex.util.SDPropertiesHelper;

import java.util.Properties;

/**
 * Super class of all client config classes that use an endpoint. Provides common infrastructure.
 *
 */
public abstract class AbstractEndPointClientConfig implements EndPointClientConfigInterface
{
	protected Properties props = null;
	protected String name = null;

	public String getProperty(String key)
	{
		return SDPropertiesHelper.replace(props.getProperty(name + "." + key));
	}

	public void init(String name, Properties props)
	{
		this.name = name;
		this.props = props;
	}
}

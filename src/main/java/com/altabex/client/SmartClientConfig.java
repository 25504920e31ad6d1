/*
 * Loads client properties from a URL, a path string or a ready Properties object, then derives the
 * apps cache file location and an ordered list of endpoint configs from them. Every constructor
 * routes through init, which appends the .xml extension and calls processProperties; the getters
 * then return those same fields.
 */
package com.altabex.client;

import com.altabex.util.SDPropertiesHelper;
import com.altabex.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Configuration of a SmartClient.
 * Initialized via properties file or properties object.
 */
public class SmartClientConfig implements Serializable {

	private static final String DEFAULT_CACHE_FILE_NAME = "sdclient-cache";
	private static final String CACHE_FILE_EXTENSION = ".xml";
	private static final int DEFAULT_OUT_OF_BAND_REQUEST = 0;

	Properties props;
	int outOfBandRequestSeconds = DEFAULT_OUT_OF_BAND_REQUEST;

	URL propURL;
	File appsCacheFile = null;
	List<EndPointClientConfigInterface> endpoints = new ArrayList<EndPointClientConfigInterface>();

	/**
	 * Creates config from properties file given as String.
	 * @param propertiesNameOrPath properties file
	 */
	public SmartClientConfig(String propertiesNameOrPath) throws MalformedURLException, IOException {
		// The string first has property references substituted by the helper and must then form a
		// valid URL, or MalformedURLException is thrown.
		this(new URL(SDPropertiesHelper.replace(propertiesNameOrPath)));
	}

	/**
	 * Create config with properties file as URL.
	 */
	public SmartClientConfig(URL propertiesURL) throws IOException {
		this.props = new Properties();
		this.propURL = propertiesURL;
		InputStream in = propertiesURL.openStream();
		try {
			this.props.load(in);
		} finally {
			in.close();
		}
		// The URL hash is added to the name, giving a file such as sdclient-cache-<hash>.xml, so
		// configs from different URLs usually get separate cache files; the Properties constructor
		// uses plain sdclient-cache.xml.
		init(DEFAULT_CACHE_FILE_NAME + '-' + propertiesURL.hashCode());
	}

	/**
	 * Create properties from properties object.
	 */
	public SmartClientConfig(Properties props) throws IOException {
		this.props = props;
		init(DEFAULT_CACHE_FILE_NAME);
	}

	public URL getPropertiesURL() {
		return propURL;
	}

	/**
	 * Initialize this instance.
	 * @param	fileName name of the cache file, without extension
	 */
	protected void init(String fileName) throws IOException {
		processProperties(fileName + CACHE_FILE_EXTENSION);
	}

	/**
	 * Resolve properties, instantiate all relevant objects.
	 */
	protected void processProperties(String fileName) throws IOException {
		// construct appsCacheFile
		String appsCacheFileDir = SDPropertiesHelper.replace(props.getProperty("appsCacheDirectory"));
		// With no directory given, a throwaway temp file is created only to learn the system temp
		// directory, and it is marked for deletion on exit.
		if (appsCacheFileDir == null) {
			File tempFile = File.createTempFile("testFile", null);
			tempFile.deleteOnExit();
			appsCacheFileDir = tempFile.getParentFile().getPath();
		}
		appsCacheFile = new File(appsCacheFileDir + File.separator + fileName);

		String endpointStr = props.getProperty("UseEndpointsInOrder");
		if (endpointStr != null) {
			endpointStr = endpointStr.trim();
		}
		// A missing or blank UseEndpointsInOrder value leaves the endpoint list empty.
		if (endpointStr == null || "".equals(endpointStr)) {
			return;
		} else {
			// List order is kept: a value of "a, b" gives the config for a, then the config for b,
			// each built by the factory from the same properties.
			String endpointNames[] = StringUtil.split(endpointStr, ',');
			for (int i = 0; i < endpointNames.length; i++) {
				String name = endpointNames[i].trim();
				EndPointClientConfigInterface endpointConfig = EndPointClientConfigFactory.getConfig(name, props);
				endpoints.add(endpointConfig);
			}
		}
	}

	public File getAppsCacheFile() {
		return appsCacheFile;
	}

	public Properties getProperties() {
		return props;
	}

	public List<EndPointClientConfigInterface> getEndpointConfigs() {
		return endpoints;
	}
}

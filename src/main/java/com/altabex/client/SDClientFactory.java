/*
 * SDClientFactory builds SDClientInterface instances from a config URL or file path, from
 * sdclient.properties on the class path, or from an HTTP location. Every route ends in getClient
 * or createLocalClient. getClient picks a remote or a local client depending on whether the config
 * lists any endpoints. Both kinds are returned inside SDSafeClient. The local client class is
 * loaded by name and cached after the first successful load.
 */
package com.altabex.client;

import com.altabex.util.SDPropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

/**
 * The {@code SDClientFactory} is responsible to manage the types of client available and the behavior associate.
 */
public class SDClientFactory {
    /**
     * Serves both as the endpoint name listed in UseEndpointsInOrder and as the prefix of that
     * endpoint's keys, giving "__HTTP__.type" and "__HTTP__.url".
     */
    public static final String DEFAULT_HTTP_CLIENT_NAME = "__HTTP__";
    
    private SDClientFactory() {
        // static factory methods only
    }
    
    /**
     * Placeholders in the path are expanded first. A string that does not parse as a URL is taken
     * as a file path and turned into a file URL, with relative paths resolved against the working
     * directory. A null path produces a local client.
     */
    public static SDClientInterface create(String pathUrl) throws SDClientException {
        URL url = null;
        if (null != pathUrl){
            pathUrl = SDPropertiesHelper.replace(pathUrl);
            try {
                url = new URL(pathUrl);
            } catch (MalformedURLException e1) {
             	try {
        		    url = new File(pathUrl).toURI().toURL();
        		} catch (MalformedURLException e2) {
        		    throw new SDClientException(e2);
        		}
            }
        }
        return createFromPropertiesURL(url);
    }
    
    /**
     * Returns a constructed SDClient based on settings in the configUrl.
     * If the configUrl is null, then returns a local client.
     * @param configUrl - properties describing the client
     */
    public static SDClientInterface createFromPropertiesURL(URL configUrl) throws SDClientException {
        SmartClientConfig config = null;
        try {
            // A null URL means a local client. Because this runs inside the try, a failure in
            // createLocalClient is rewrapped below with the URL argument null.
            if (configUrl == null) {
                return createLocalClient();
            } else {
                config = new SmartClientConfig(configUrl);	
            }
        } catch (Throwable t) {
            // Catches every Throwable, including Errors and SDClientException from
            // createLocalClient, and wraps it with the URL in the message.
            throw new SDClientException("SD_EX_SDClientCreateErrorFromURL","Error initializing SDClient from URL: {0}",new Object[]{configUrl},t);
        }
        
        return getClient(config);
    }
    
    /**
     * Create a client from sdclient.properties if it exists in the class path.  Otherwise, an exception is thrown.
     */
    public static SDClientInterface create() throws SDClientException {

        // Found through the class loader of SDClientInterface, so the file must be visible to that
        // loader.
        URL url = SDClientInterface.class.getClassLoader().getResource("sdclient.properties");
        if (null == url){
            throw new SDClientException("SDClientFactory.create.noSDClientProperties","Could not locate sdclient.properties on the class path");
        }
        else {
            return createFromPropertiesURL(url);
        }

    }
    
    
    /**
     * An empty endpoint list falls back to a local client, so a config that names no endpoints
     * never produces a remote one.
     */
    private final static SDClientInterface getClient(SmartClientConfig config) throws SDClientException {
		List endpointConfigs = config.getEndpointConfigs();
		if (endpointConfigs.isEmpty()) {
		    return createLocalClient();
		} else {
		    return new SDSafeClient(config);
		}
    }


    /**
     * Cached class of the local client, loaded by name.
     */
    static Class localClientClass = null;
    private final static String LOCAL_CLIENT_CLASS = "com.altabex.server.rtis.OldLocalClient";
    /**
     * Creates a local client wrapped in an SDSafeClient.
     */
    public static SDClientInterface createLocalClient() throws SDClientException {

        // This local variable shadows the static cache field but holds the same Class that
        // getLocalClientClass stored there.
        Class localClientClass = getLocalClientClass();

        try {
            // newInstance needs an accessible no-argument constructor. Any exception it throws, or
            // a ClassCastException if the class does not implement SDClientInterface, is wrapped
            // below.
            SDClientInterface realClient = (SDClientInterface) localClientClass.newInstance();
            return new SDSafeClient(realClient);
        } catch (Exception ex) {
            throw new SDClientException("SD_EX_com.altabex.client.SDClientFactory.LocalClientCreationError","Error creating a local client.",ex);
        }
    }

    protected static Class getLocalClientClass() throws SDClientException {
        // The cache is filled without locking, so concurrent first calls may each load the class
        // before one of them stores it.
        if (null == localClientClass){
            try {
                localClientClass = Class.forName(LOCAL_CLIENT_CLASS);
            } catch (ClassNotFoundException e) {
                throw new SDClientException("SD_EX_com.altabex.client.SDClientFactory.NoLocalClient","Cannot find a local client class.",e);
            }
        }
        return localClientClass;
    }

    
    /**
     * Returns a client built from the given properties, read with the same keys as a properties
     * file; a config that lists no endpoints gives a local client.
     * @param configProps
     */
    public static SDClientInterface createFromProperties(Properties configProps) throws SDClientException {
        SmartClientConfig config = null;
		try {
			config = new SmartClientConfig(configProps);
		} catch (IOException e) {
		    throw new SDClientException("SD_EX_SDClientConfigCreateError","Error setting up the client from its configuration properties",e);
		}
        
        return getClient(config);
    }
    
    /**
     * Not supported.
     * @param endPoints
     */
    public static SDClientInterface createFromEndpoints(ClientEndPoint[] endPoints) throws SDClientException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Constructs a standard SOAP over HTTP or HTTPS client.
     * 
     * @param hostname the server host
     * @param port the server port
     * @param usehttps whether to use https
     * @throws SDClientException
     */
    public static SDClientInterface createHttp(String hostname, int port, boolean usehttps) throws SDClientException {   	
        Properties props = new Properties();
        props.put("UseEndpointsInOrder",DEFAULT_HTTP_CLIENT_NAME);
        props.put(DEFAULT_HTTP_CLIENT_NAME+".type","http");
        props.put(DEFAULT_HTTP_CLIENT_NAME+".url",(usehttps ? "https://" : "http://")+hostname+":"+port);
        return createFromProperties(props);
    }

    /**
     * Constructs a standard SOAP over HTTP or HTTPS client.
     * 
     * @param location with the format http://hostname:port
     * @throws SDClientException
     */
    public static SDClientInterface createHttp(String location) throws SDClientException {   	

        Properties props = new Properties();
        props.put("UseEndpointsInOrder",DEFAULT_HTTP_CLIENT_NAME);
        props.put(DEFAULT_HTTP_CLIENT_NAME+".type","http");
        // The location string is stored as given; this method does not validate it.
        props.put(DEFAULT_HTTP_CLIENT_NAME+".url",location);
        return createFromProperties(props);
    }
    
    
    /**
     * Always throws UnsupportedOperationException.
     */
    public static SDClientInterface createJms(String jmsContextFactory, String queueName) throws SDClientException {
        throw new UnsupportedOperationException();
    }
}

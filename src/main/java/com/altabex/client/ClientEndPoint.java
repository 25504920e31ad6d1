/*
 * Defines the calls a client makes on one dispatcher endpoint: register and drop clients, send
 * synchronous or asynchronous integration-point requests, fetch the client configuration, and
 * close. Subclasses such as HttpClientEndPoint call init first from their own setup.
 */
package com.altabex.client;

import com.altabex.exception.SDTimeoutException;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;

/**
 * Abstract proxy to an endpoint visited by a client.
 *
 */
abstract class ClientEndPoint
{
	/**
	 * Built from getClass(), so each subclass logs under its own class.
	 */
	protected SDCategory log = SDLogger.getInstance(getClass());

	protected void init() throws SDClientException
	{
	}

	abstract String getAddressString();

	abstract void close() throws SDClientException;

	abstract void add(RemoteClient client) throws SDClientException;

	abstract void remove(RemoteClient client);

	/* The answer to this question changes the behavior of the client */
	abstract boolean isSelfTiming();

	abstract IntegrationPointResponse invokeEntryPoint(
			IntegrationPointRequest request,
			SDClientBase client)
			throws SDTimeoutException, SDClientException;

	abstract void invokeAsyncEntryPoint(
			IntegrationPointRequest request,
			SDClientBase client)
			throws SDTimeoutException, SDClientException;

	abstract ClientConfigResponse invokeClientConfigRequest()
			throws SDTimeoutException, SDClientException, SDClientSummaryException;
}

/*
 * Wraps a client interface and forwards every call to a real client that it creates lazily, either
 * a local one or a remote one built from the stored config. The real client field is transient, so
 * a deserialized wrapper keeps only the config and rebuilds its client on the next call that goes
 * through getRealClient. Methods whose signatures cannot declare the checked client exception
 * either swallow it or rethrow it as a runtime exception.
 */
package com.altabex.client;

import com.altabex.exception.SDRuntimeException;

import java.io.Serializable;

/**
 * A safe client with persistence.
 */
public class SDSafeClient implements SDClientInterface, Serializable {
	/**
	 * Not serialized, so it is null until first use after construction or after deserialization.
	 */
	protected transient SDClientInterface realClient = null;
	protected SmartClientConfig config = null;

	/**
	 * Create a client from config.
	 */
	public SDSafeClient(SmartClientConfig sdfConfig) throws SDClientException {
		// The constructor builds the client right away, so a config that cannot produce a client
		// fails here with the exception rather than on the first call.
		config = sdfConfig;
		// check if a real client can be established now
		getRealClient();
	}

	/**
	 * Create a safe warpper of given client
	 */
	public SDSafeClient(SDClientInterface client) {
		// No config is kept on this path, so after deserialization this wrapper falls back to
		// creating a local client.
		realClient = client;
	}

	/**
	 * Get real client instance.  This creates a real client on first use:
	 * a local client when there is no config, a remote client otherwise.
	 */
	public SDClientInterface getRealClient() throws com.altabex.client.SDClientException {
		if (realClient == null) {
			if (config == null) {
				realClient = SDClientFactory.createLocalClient();
			} else {
				realClient = new RemoteClient(config);
			}
		}
		return realClient;
	}

	public void close() {
		// Any failure to obtain the client is ignored, so close never throws the checked
		// exception.
		try {
			getRealClient().close();
		} catch (SDClientException ex) {
			// ignore
		}
	}

	public boolean isClosed() {
		try {
			return getRealClient().isClosed();
		} catch (SDClientException ex) {
			assert false; // this shouldn't happen
			return false;
		}
	}

	public void setDoConfigRequest() {
		// Reads the field directly instead of calling getRealClient, so nothing happens when no
		// client exists yet or when it is not a remote client.
		if (realClient instanceof RemoteClient) {
			((RemoteClient) realClient).setDoConfigRequest();
		}
	}

	public IntegrationPointRequestInterface createRequest() throws SDClientException {
		return getRealClient().createRequest();
	}

	public IntegrationPointRequestInterface createRequest(String appName, String entryPointName) throws SDClientException {
		return getRealClient().createRequest(appName, entryPointName);
	}

	public IntegrationPointRequestInterface createRequest(String appName, String deploymentState, String entryPointName)
		throws SDClientException {
		return getRealClient().createRequest(appName, deploymentState, entryPointName);
	}

	public long getTimeout() throws SDClientException {
		return getRealClient().getTimeout();
	}

	public IntegrationPointResponseInterface invoke(IntegrationPointRequestInterface msg) throws SDClientException {
		return getRealClient().invoke(msg);
	}

	public void invokeAsync(IntegrationPointRequestInterface msgAsync) throws SDClientException {
		getRealClient().invokeAsync(msgAsync);
	}

	public boolean isErrorState() throws SDClientException {
		return getRealClient().isErrorState();
	}

	public boolean enableDefaultResponse(boolean enable) throws SDClientException {
		return getRealClient().enableDefaultResponse(enable);
	}

	public boolean enableSessionCookies(boolean enable) {
		// The signature has no checked exception, so a failure to obtain the client is wrapped in
		// the runtime exception.
		try {
			return getRealClient().enableSessionCookies(enable);
		} catch (SDClientException ex) {
			throw new SDRuntimeException(ex);
		}
	}
}

/*
 * Sends a client's integration-point requests and configuration requests to a dispatcher over
 * HTTP, at the configured host and port plus /rtis/sdwp. Each registered RemoteClient gets its own
 * ClientState, a commons HttpClient with its own connection manager and the dispatcher's timeout,
 * stored in clientStates under the client's weak reference. add and remove create and release
 * these states, and every request first rebuilds its state if the timeout has changed.
 * Configuration requests use a throwaway ClientState with the initial-config timeout. All map
 * access is synchronized on the endpoint.
 */
package com.altabex.client;

import com.altabex.client.outofband.ApplicationClientConfig;
import com.altabex.client.wp.ClientConfiguration;
import com.altabex.client.wp.DataVersion;
import com.altabex.client.wp.InlineServiceRef;
import com.altabex.client.wp.SDClient;
import com.altabex.client.wp.SDDefaultResponse;
import com.altabex.client.wp.SDDefaultResponseItem;
import com.altabex.client.wp.SDDefaultResponses;
import com.altabex.client.wp.SDRequest;
import com.altabex.client.wp.SDResponse;
import com.altabex.client.wp.SDResponseSection;
import com.altabex.client.wp.WPException;
import com.altabex.exception.SDRuntimeException;
import com.altabex.exception.SDSOAPFaultDetail;
import com.altabex.exception.SDTimeoutException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * This class represents a client application's endpoint deployed on an HTTP application server.
 *
 */
public class HttpClientEndPoint extends ClientEndPoint
{
	/**
	 * Holds the value of the url property; it is returned as the address and prefixed to
	 * RelativeUrl.
	 */
	private String sHostPort;
	public static final String RelativeUrl = "/rtis/sdwp";
	private String sUrl;
	// Out of band requests for configuration require a separate client,
	// which again does not have it's timeout configured, so timeout from an outside prop
	// at this time, same that is used for normal dispatcher requests at initialization time
	private int clientConfigRequestTimeout = 0;

	/**
	 * WeakReference does not override equals, so keys match by reference identity.
	 * getWeakReference must therefore hand back the same object on every call for add, lookup and
	 * remove to find the same entry.
	 */
	private HashMap<WeakReference<RemoteClient>, ClientState> clientStates =
        new HashMap<WeakReference<RemoteClient>, ClientState>();

	/**
	 * Must run before any request, since sUrl and the config-request timeout are set only here.
	 */
	void init(HttpEndPointClientConfig config) throws SDClientException
	{
		super.init();
		sHostPort = config.getProperty(HttpEndPointClientConfig.URL);
		clientConfigRequestTimeout = ClientDispatcher.getInstance().getInitialConfigTimeout();
        sUrl = sHostPort + RelativeUrl;
    }

	/**
	 * @see ClientEndPoint#getAddressString()
	 */
	public String getAddressString()
	{
		return sHostPort;
	}

	public boolean isSelfTiming()
	{
		return true;
	}

    synchronized void add(RemoteClient client) throws SDClientException
	{
		if (Trace.SDCLIENT)
		{
			Trace.trace("HttpClientEndPoint({2}).add(), timeout={0}, client={1}",
				String.valueOf(ClientDispatcher.getInstance().getTimeout()), client, sHostPort);
		}
		// The dispatcher's current timeout is narrowed to int and becomes both the socket and the
		// connect timeout of the new state.
		ClientState state = new ClientState((int) ClientDispatcher.getInstance().getTimeout());
		WeakReference<RemoteClient> key = client.getWeakReference();
		clientStates.put(key, state);
	}

	synchronized void remove(RemoteClient client)
	{
		if (Trace.SDCLIENT)
		{
			Trace.trace("HttpClientEndPoint({1}).remove(), client={0}", client, sHostPort);
		}
		WeakReference<?> key = client.getWeakReference();
		ClientState state = clientStates.remove(key);
		if (state != null)
		{
			// Closes the state's idle connections; a client that was never added finds no state
			// and is ignored.
			state.release();
		}
	}

	private synchronized void checkConfigChange(RemoteClient client)
	{
		// Check if we have the right http client for the current config
		WeakReference<RemoteClient> key = client.getWeakReference();
		ClientState state = clientStates.get(key);
		// Only a client already added is rebuilt. For example, with 5000 stored and the dispatcher
		// now at 10000, the old connections are closed and a fresh state with 10000 takes their
		// place.
		if (state != null && state.getTimeout() != ClientDispatcher.getInstance().getTimeout())
		{
			state.release();
			clientStates.remove(key);
			clientStates.put(key,
				new ClientState((int) ClientDispatcher.getInstance().getTimeout()));
			if (Trace.SDCLIENT)
			{
				Trace.trace("HttpClientEndPoint({1}) timeout changed to {0}",
					String.valueOf(ClientDispatcher.getInstance().getTimeout()), sHostPort);
			}
		}
	}

    /**
	 * @see ClientEndPoint#invokeEntryPoint(com.altabex.client.IntegrationPointRequest, com.altabex.client.SDClientBase)
	 */
	public IntegrationPointResponse invokeEntryPoint(
		IntegrationPointRequest request,
		SDClientBase client)
		throws SDTimeoutException, SDClientException
	{
		return doEntryPoint(request, client, false);
	}

    /**
	 * @see ClientEndPoint#invokeAsyncEntryPoint(com.altabex.client.IntegrationPointRequest, com.altabex.client.SDClientBase)
	 */
	public void invokeAsyncEntryPoint(
		IntegrationPointRequest request,
		SDClientBase client)
		throws SDTimeoutException, SDClientException
	{
		doEntryPoint(request, client, true);
	}

	private IntegrationPointResponse doEntryPoint(
		IntegrationPointRequest request,
		SDClientBase client,
		boolean async)
		throws SDTimeoutException, SDClientException
	{
		try
		{
			// Runs before getHttpClient so the request goes out on a client carrying the current
			// timeout.
			checkConfigChange((RemoteClient) client);

			// get the http client and wrapping sdclient, set cookies
			HttpClient httpClient = getHttpClient((RemoteClient) client);
			// A fresh cookie state is made for each call and filled only from ClientDispatcher's
			// cookies for the first session key, when the request has any keys.
			HttpState cookieState = new HttpState();
			Set<String> keys = request.getSessionKeys();
			if (keys.size() > 0)
			{
				String key = keys.iterator().next();
				Cookie[] cookies = ClientDispatcher.getInstance().getCookies(key);
				if (cookies != null && cookies.length > 0)
				{
					cookieState.addCookies(cookies);
				}
			}
			httpClient.setState(cookieState);
			SDClient sdClient = new SDClient(httpClient, sUrl);

			// invoke the endpoint
			SDResponse sdResp = null;
			SDSOAPFaultDetail soapFault = null;
			InlineServiceRef service =
				new InlineServiceRef(request.getServiceName(), request.getDeploymentState());
			SDRequest sdReq = request.toSDRequest(async);
			try
			{
				sdResp = sdClient.invoke(service, sdReq);
			}
			catch (RemoteException re)
			{
				// A WPException cause becomes a SOAP fault detail returned in the response. Any
				// other cause is rethrown, so the outer handlers map IOExceptions by type and wrap
				// everything else in SDClientException.
				Throwable t = re.getCause();
				if (t instanceof WPException)
				{
					WPException wpe = (WPException) t;
					soapFault = new SDSOAPFaultDetail();
					soapFault.setDetailMessage(wpe.getMessage());
				}
				else
				{
					throw t;
				}
			}

			// update response object
			if (async)
			{
				// Asynchronous calls return nothing and skip saveCookies, so cookies set on them
				// are not stored.
				return null;
			}
			else
			{
				IntegrationPointResponse response = null;
				if (soapFault != null)
				{
					response = new IntegrationPointResponse();
					response.setSoapFault(soapFault);
				}
				else if (sdResp != null)
				{
					response = IntegrationPointResponse.fromSDResponse(sdResp);
				}
				// Cookies are saved after a fault as well as after a normal reply.
				saveCookies(httpClient, request);
				return response;
			}
		}
		catch (IOException e)
		{
			rethrowIOException(e);
		}
		catch (Throwable t)
		{
			throw new SDClientException(t);
		}
		// Reached only syntactically, since rethrowIOException always throws.
		return null;
	}

	private List<ApplicationClientConfig> getAppConfig(SDClient sdClient)
		throws RemoteException
	{
		// A null answer yields an immutable empty list rather than null.
		SDDefaultResponses defs = sdClient.getDefaultResponse(null);
		if (defs == null)
		{
			return Collections.emptyList();
		}
		else
		{
			ArrayList<ApplicationClientConfig> appConfigList =
				new ArrayList<ApplicationClientConfig>();
			// The inline-service refs and the default responses are read as parallel arrays, index
			// i of getIs() pairing with index i of getR(). Each entry also sets the cluster
			// version, so the last entry's value is the one kept.
			for (int i = 0, max = defs.getR().length; i < max; i++)
			{
				InlineServiceRef ref = defs.getIs()[i];
				SDDefaultResponse def = defs.getR()[i];
				DataVersion dv = def.getV();
				ClientDispatcher.getInstance().setClusterVersion(dv.getC());
				ApplicationClientConfig config = new ApplicationClientConfig();
				config.setAppName(ref.getN());
				config.setDataVersion(dv.getA());
				// An item with an integration-point name becomes that point's default; an item
				// without a name becomes the service-wide default.
				for (SDDefaultResponseItem item : def.getI())
				{
					String ipName = item.getIp();
					SDResponseSection[] sections = item.getSa();
					IntegrationPointResponse defResp =
						IntegrationPointResponse.fromSDResponseSections(sections);
					if (ipName != null)
					{
						config.addEntryPointDefaultResponse(ipName, defResp);
					}
					else
					{
						defResp.setDefault(true);
						config.setDefaultResponse(defResp);
					}
				}
				appConfigList.add(config);
			}
			return appConfigList;
		}
	}

	private void saveCookies(HttpClient httpClient, IntegrationPointRequest request)
	{
		// save cookies, we don't care or knowledge of cookie policey / session, if you send us the cookies, we'll store them
		Cookie[] cookies = httpClient.getState().getCookies();
		// Cookies are stored only when the server left some and the request has a session key;
		// otherwise the dispatcher's stored set is left as it was.
		if (cookies != null && cookies.length != 0)
		{
			Set<String> keys = request.getSessionKeys();
			if (keys.size() > 0)
			{
				String key = keys.iterator().next();
				ClientDispatcher.getInstance().replaceCookieSet(key, cookies, this);
			}
		}
	}

	protected void rethrowIOException(IOException e) throws SDClientException, SDTimeoutException
	{
		if (e instanceof UnknownHostException)
		{
			throw new SDUnknownHostException(e.getMessage());

		}
		else if ("Read timed out".equals(e.getMessage()))
		{
			throw new SDTimeoutException();
		}
		else
		{
            throw new SDClientException(e);
		}
	}

	ClientConfigResponse invokeClientConfigRequest()
		throws SDTimeoutException, SDClientException, SDClientSummaryException
	{
		try
		{
			// A separate state with the initial-config timeout is built for each call and never
			// enters clientStates. The finally block closes its connections whether or not the
			// calls succeed.
			ClientState configState = new ClientState(clientConfigRequestTimeout);
			try
			{
				HttpClient httpClient = configState.getHttpClient();
				SDClient client = new SDClient(httpClient, sUrl);
				ClientConfiguration cc = client.getConfiguration();
				ClientConfigResponse response = new ClientConfigResponse();
				// Only the apps and the two timeouts are filled in; the dispatcher id and the
				// default-response flag keep their defaults, an empty id and false.
				response.setApps(getAppConfig(client));
				response.setRequestTimeoutMilliSec(cc.getRto());
				response.setSessionTimeoutMilliSec(cc.getSto());
				return response;
			}
			finally
			{
				configState.release();
			}
		}
		catch (IOException e)
		{
			rethrowIOException(e);
		}
		catch (Throwable t)
		{
			// Unlike doEntryPoint, non-IO failures here surface as the unchecked
			// SDRuntimeException.
			throw new SDRuntimeException(t);
		}
		return null;
	}

	/**
	 * @see ClientEndPoint#close()
	 */
	protected synchronized void close() throws SDClientException
	{
		// Every client must have been removed first; the check runs only with assertions enabled,
		// and otherwise close does nothing.
		assert clientStates.size() == 0;
	}

	private synchronized HttpClient getHttpClient(RemoteClient client)
	{
		// add must have registered the client before any request, because the state is used here
		// without a null check.
		ClientState state = clientStates.get(client.getWeakReference());
		return state.getHttpClient();
	}

	/**
	 * Holds one HttpClient with its own SimpleHttpConnectionManager. It is configured with no
	 * Nagle delay, UTF-8 content and header charsets, the given timeout for both connect and read,
	 * and no stale-connection check.
	 */
	private class ClientState
	{
		SimpleHttpConnectionManager connMgr;
		HttpClient hClient;
		int timeout;

		public ClientState(int timeout)
		{
			this.timeout = timeout;
			connMgr = new SimpleHttpConnectionManager();
			hClient = new HttpClient(connMgr);
			hClient.getParams().setParameter(HttpConnectionParams.TCP_NODELAY, Boolean.TRUE);
			hClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeout);
			hClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);

			hClient.getParams().setParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, Boolean.FALSE);
			hClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			hClient.getParams().setParameter(HttpClientParams.HTTP_ELEMENT_CHARSET, "UTF-8");

			// Retry once, except on socket timeouts
			hClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new HttpMethodRetryHandler()
			{
				// HttpClient counts attempts from 1, so only the first failure is retried. For
				// example, a connection reset on attempt 1 is retried, a second failure on attempt
				// 2 is not, and a SocketTimeoutException is never retried.
				public boolean retryMethod(HttpMethod method, IOException exception, int executionCount)
				{
					if (executionCount == 1 && !(exception instanceof SocketTimeoutException))
					{
						if (Trace.SDCLIENT)
						{
							Trace.trace(
								"HttpClientEndPoint.ClientState.HttpMethodRetryHandler: SHOULD retry: {0}, {1}",
								exception.getClass().getName(),
								exception.getMessage());
						}
						return true;
					}
					if (Trace.SDCLIENT)
					{
						Trace.trace(
							"HttpClientEndPoint.ClientState.HttpMethodRetryHandler: SHOULD NOT retry: {0}, {1}",
							exception.getClass().getName(),
							exception.getMessage());
					}
					return false;
				}
			});
		}

		public HttpClient getHttpClient()
		{
			// When client timeouts are disabled, both timeouts are set to 0, which means waiting
			// without limit; enabled again, they go back to this state's timeout.
			int t = ClientDispatcher.getInstance().isClientTimeoutsEnabled() ? timeout : 0;
			hClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, t);
			hClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, t);
			return hClient;
		}

		int getTimeout()
		{
			return timeout;
		}
		
		public void release()
		{
			if (Trace.SDCLIENT)
			{
				Trace.trace("HttpClientEndPoint({0}), connection close", sHostPort);
			}
			// An idle time of 0 closes every connection not currently in use.
			connMgr.closeIdleConnections(0);
		}
	}
}

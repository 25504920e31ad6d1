/*
 * Keeps one dispatcher per VM that turns client configuration into endpoint and application state,
 * and picks an endpoint for each integration-point request. init loads properties and registers
 * each configured endpoint in the servers map, the last one becoming the default server. It then
 * applies the application configs from a local cache file and from the default server, saving the
 * server's answer back into that file. Requests go to a session's server or else the default
 * server, while default responses and advisor checks come from the apps map. One daemon Timer
 * expires idle sessions through an LRU list, raises a periodic config-request flag and re-reads
 * the properties URL.
 */
package com.altabex.client;

import com.altabex.client.outofband.ApplicationClientConfig;
import com.altabex.client.wp.DataVersion;
import com.altabex.exception.SDRuntimeException;
import com.altabex.exception.SDSOAPFaultDetail;
import com.altabex.util.FileUtil;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.ser.SDMessageDeserializer;
import com.altabex.util.ser.SDMessageSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.Cookie;

/**
 * Dispatches requests to the server. It selects the client endpoint for a
 * request, routing requests of known sessions to the session's endpoint, and
 * retrieves and updates the client's configuration of the apps it can support,
 * including default response messages.
 */
@SuppressWarnings("deprecation")
public class ClientDispatcher {

	/**
	 * Logger for this class's own messages; the client logging level from the properties is set on
	 * a separate category, see configureFromProperties.
	 */
	static final SDCategory log = SDLogger.getInstance(ClientDispatcher.class);

	/**
	 * Integer to denote an error code.
	 */
	public static final int ERROR_INT = 40000;

	/**
	 * Logging category for the SD client logger.
	 */
	private static final String CLIENT_LOGGING_CATEGORY = "com.altabex";

	/**
	 * Logging level for {@link #CLIENT_LOGGING_CATEGORY}.
	 */
	private static final String CLIENT_LOGGING_LEVEL_PROP = "clientLoggingLevel";

	/**
	 * Property to control whether client configured timeouts will be applied to
	 * requests to the server.
	 */
	private static final String CLIENT_TIMEOUTS_ENABLED_PROP = "clientTimeoutsEnabled";

	/**
	 * Read by getRequestTimeoutMillisec, which reports 0 while this is false; changed by the
	 * clientTimeoutsEnabled property or by setClientTimeoutsEnabled.
	 */
	private boolean clientTimeoutsEnabled = true;

	/**
	 * Last properties loaded; the watcher compares each fresh load against this and reconfigures
	 * only when they differ. Null until init runs.
	 */
	private Properties props = null;

	/**
	 * Number of addClient calls minus removeClient calls, changed under the dispatcher lock; close
	 * asserts it is zero.
	 */
	private int numClients = 0;

	/**
	 * Set of all clients using this dispatcher.
	 */
	private Set<WeakReference<RemoteClient>> clients = new HashSet<WeakReference<RemoteClient>>();

	/**
	 * Flag set to indicate that the client is ready to send requests.
	 */
	private boolean initialized = false;

	/**
	 * One daemon thread runs the session sweeper, the config-request flag job and the property
	 * watcher, so these tasks run one after another and do not keep the VM alive.
	 */
	private Timer timer = new Timer("RTD_ClientDispatcher", true);

	/**
	 * Current sweeper task, replaced whenever the session timeout changes; null while the timeout
	 * is 0.
	 */
	private TimerTask sessionTimer;

	/**
	 * Runs while the static instance field is initialized; instance field initializers have
	 * already run, so the timeout is 1800000 ms here and the first sweeper repeats every 180000
	 * ms.
	 */
	private ClientDispatcher() {
		setSessionTimer();
	}

	/**
	 * Only one instance of the dispatcher can exist in a VM.
	 */
	private static final ClientDispatcher instance = new ClientDispatcher();

	/**
	 * The dispatcher is a single instance per VM instance, independent of how many
	 * clients are using it. This method returns the single dispatcher instance.
	 *
	 * @return the dispatcher
	 */
	public static ClientDispatcher getInstance() {
		return instance;
	}

	/**
	 * Period (msec) between forced requests for client configs.
	 */
	private static final long CLIENT_CONFIG_REQUEST_PERIOD = 300000;
	/**
	 * Period in ms between reloads of the properties URL.
	 */
	private static final long PROPERTIES_WATCHER_DELAY = 60000;

	/**
	 * Stays null when no cache file is configured; reading the cache is then skipped, and saving
	 * is skipped because canWriteAppsConfigFile stays false.
	 */
	private File configCacheFile = null;
	/**
	 * Set in init from File.canWrite, or true after the file was created; saveConfigFile does
	 * nothing while this is false.
	 */
	private boolean canWriteAppsConfigFile = false;
	/**
	 * Taken from every applied config response; saveConfigFile writes an empty string in its
	 * place.
	 */
	private String dispatcherId;
	/**
	 * Server-supplied request timeout in ms; getRequestTimeoutMillisec hides it behind
	 * clientTimeoutsEnabled, getTimeout does not.
	 */
	private int requestTimeoutMillisec = 0;

	/**
	 * Determines whether cookies are stored per session by
	 * {@link #replaceCookieSet(String, Cookie[])}.
	 */
	private boolean useCookieSets = true;

	/**
	 * Periodically removes stale sessions.
	 */
	public class SessionTimer extends TimerTask {

		/**
		 * TimerTask interface
		 */
		@Override
		public void run() {
			// Runs on the shared timer thread; removeStaleSessions takes the dispatcher lock
			// itself.
			removeStaleSessions();
		}
	}

	/**
	 * Cancels the previous sweeper before scheduling another so only one sweeper is active; a
	 * timeout of 0 schedules none, and sessions then never expire.
	 */
	private void setSessionTimer() {

		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer = null;
		}

		if (sessionIdleTimeoutMillisec != 0) {
			sessionTimer = new SessionTimer();
			// Sweeps ten times per timeout period: 1800000 ms gives a first delay and period of
			// 180000 ms, so a session is removed up to about 180000 ms after its idle limit
			// passes.
			int interval = sessionIdleTimeoutMillisec / 10;
			timer.schedule(sessionTimer, interval, interval);
		}
	}

	/**
	 * Closes all endpoints and clears the configuration.
	 *
	 * @throws SDClientException
	 */
	public void reset() throws SDClientException {
		// close asserts no clients remain, closes and drops every endpoint, clears apps and the
		// default server, and clears initialized so a later init reloads properties and
		// configuration.
		close();
	}

	/**
	 * Cluster version known to the client; a mismatch with the version reported
	 * by the server triggers a configuration request.
	 */

	private int clusterVersion = 0;

	public int getClusterVersion() {
		return clusterVersion;
	}

	/**
	 * checkConfigChanged compares this value with getC() of a response's data version and
	 * refetches the configuration when they differ.
	 */
	public void setClusterVersion(int version) {
		clusterVersion = version;
	}

	/**
	 * Returns true if the periodic job has flagged that the client should request
	 * its configuration from the server.
	 *
	 * @return boolean true if the client should, and false otherwise. If true is
	 *         returned, this flag is reset to false.
	 */
	public synchronized boolean doClientConfigRequest() {
		// Schedule a periodic job to force a config retrieval
		// every once in a while.
		if (!configRequestJobScheduled) {
			// Scheduled only on the first call: the flag is first raised 300000 ms after that call
			// and then every 300000 ms, each time on the timer thread under the dispatcher lock.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (ClientDispatcher.this) {
						doConfigRequest = true;
					}
				}
			}, CLIENT_CONFIG_REQUEST_PERIOD, CLIENT_CONFIG_REQUEST_PERIOD);
			configRequestJobScheduled = true;
		}
		// Read and clear: after the timer raises the flag the next call returns true, and later
		// calls return false until the timer fires again.
		boolean oldDoConfigRequest = doConfigRequest;
		doConfigRequest = false;
		return oldDoConfigRequest;
	}

	public synchronized int getNumClients() {
		return numClients;
	}

	/**
	 * Timeout in ms reported by getInitialConfigTimeout for config retrieval.
	 */
	private final int DEFAULT_CONFIG_TIMEOUT = 10000;

	/**
	 * The session timeout value in milliseconds. By default this is set to 30
	 * minutes. If 0, then the session never times out.
	 */
	private int sessionIdleTimeoutMillisec = 1800000;

	public int getSessionIdleTimeoutMillisec() {
		return sessionIdleTimeoutMillisec;
	}

	/**
	 * Logs and restarts the sweeper only on a real change, so applying every config response does
	 * not reschedule the timer each time.
	 */
	public void setSessionIdleTimeoutMillisec(int sessionIdleTimeoutMillisec) {
		// Only log when the value has changed.
		boolean notify = (this.sessionIdleTimeoutMillisec != sessionIdleTimeoutMillisec);
		this.sessionIdleTimeoutMillisec = sessionIdleTimeoutMillisec;
		if (notify) {
			log.info("SD_ClientDispatcher.sessionTimeoutChanged", "Session timeout set to {0} msec.",
					new Object[] { String.valueOf(sessionIdleTimeoutMillisec) });
			// Do a restart of the session timer.
			setSessionTimer();
		}
	}

	/**
	 * Returns 0 while client timeouts are disabled, whatever the server sent.
	 */
	public int getRequestTimeoutMillisec() {
		return clientTimeoutsEnabled ? requestTimeoutMillisec : 0;
	}

	void setRequestTimeoutMillisec(int requestTimeoutMillisec) {
		this.requestTimeoutMillisec = requestTimeoutMillisec;
	}

	/**
	 * Written into the cache file by saveConfigFile; setupAppConfig only traces it and does not
	 * take it from the response.
	 */
	private boolean clientDeliversDefaultResponse = true;

	public boolean getClientDeliversDefaultResponse() {
		return clientDeliversDefaultResponse;
	}

	/**
	 * Sets whether the client delivers default responses.
	 *
	 * @return the previous setting
	 */
	protected boolean setClientDeliversDefaultResponse(boolean clientDeliversDefaultResponse) {
		boolean oldMode = this.clientDeliversDefaultResponse;
		this.clientDeliversDefaultResponse = clientDeliversDefaultResponse;
		return oldMode;
	}

	/**
	 * Determines whether cookie sets are used.
	 *
	 * @param enable if true then cookie sets will be used
	 * @return the previous setting
	 */
	protected boolean setUseCookieSets(boolean enable) {
		boolean old = useCookieSets;
		useCookieSets = enable;
		return old;
	}

	public boolean getUseCookieSets() {
		return useCookieSets;
	}

	/**
	 * Keyed by application name; a name already present keeps its AppInfo and only the config is
	 * replaced, so the newest config wins and nothing is removed here.
	 */
	private synchronized void addAppConfig(ApplicationClientConfig appConfig) {
		String appName = appConfig.getAppName();
		assert (Thread.holdsLock(this));
		AppInfo appInfo = apps.get(appName);
		if (appInfo == null) {
			appInfo = new AppInfo(appConfig);
			apps.put(appName, appInfo);
		} else {
			appInfo.setConfig(appConfig);
		}
	}

	public String getDispatcherId() {
		return dispatcherId;
	}

	private void setDispatcherId(String dispatcherId) {
		this.dispatcherId = dispatcherId;
	}

	/**
	 * Fetches the config from the default server, applies it, then writes the apps into the cache
	 * file. Every failure is logged and reported as false instead of thrown; true means the
	 * request came back, whatever setupAppConfig returned.
	 */
	public boolean setupAppConfigFromServer() {
		try {
			DispatcherClient client = new DispatcherClient();
			ClientConfigResponse response = client.getClientConfig();
			setupAppConfig(response);
			saveConfigFile();
			return true;
		} catch (SDClientSummaryException ex) {
			// Summary exceptions write their own log entries through ex.error.
			ex.error(log);
			return false;
		} catch (Throwable t) {
			log.error("SD_EX_ClientDispatcher_ConfigFromServerError",
					"Failure getting server configuration for client", t);
			return false;
		}
	}

	/**
	 * Returns the number of milliseconds to use for an HTTP request issued to
	 * retrieve configuration data from the Dispatcher.
	 */
	public int getInitialConfigTimeout() {
		return DEFAULT_CONFIG_TIMEOUT;
	}

	/**
	 * Applies one response in a fixed order: dispatcher id, request timeout, session timeout
	 * (which may restart the sweeper), then apps. Used for both server and cache-file responses; a
	 * throwable is logged and gives false, and values set before it remain.
	 */
	private boolean setupAppConfig(ClientConfigResponse response) {
		try {
			if (Trace.RTIS_MESSAGES || Trace.SDCLIENT) {
				response.trace(Trace.getCategory(), 0);
			}
			setDispatcherId(response.getDispatcherId());
			setRequestTimeoutMillisec(response.getRequestTimeoutMilliSec());
			setSessionIdleTimeoutMillisec(response.getSessionIdleTimeoutMilliSec());

			if (Trace.SDCLIENT) {
				Trace.trace("dispatcher.setupAppConfig: requestTimeout={0}, sessionTimeout={1}, "
						+ "clientDeliversDefaultResponse={2}",
						String.valueOf(getRequestTimeoutMillisec()), String.valueOf(getSessionIdleTimeoutMillisec()),
						String.valueOf(getClientDeliversDefaultResponse()));
			}

			// Deploy all the apps onto the client.
			deployApps(response.getApps());

			return true;
		} catch (Throwable t) {
			log.error("SD_EX_ClientDispatcher_setupAppConfigError", "Failure setting up default responses", t);
			return false;
		}
	}

	/**
	 *
	 * Setup the client's app configuration from a local file saved at the client.
	 */
	private void setupAppConfigFromFile() {

		// init only calls this for a readable file, but without a file there is nothing to read.
		if (configCacheFile == null) {
			return;
		}
		try {
			// Starts empty and is applied below even when reading the file fails, in which case
			// setupAppConfig sees whatever it holds after the failed read.
			ClientConfigResponse response = new ClientConfigResponse();
			// Read in the saved configuration file.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configCacheFile);
			} catch (FileNotFoundException ex) {
				log.error("SD_EX_ClientDispatcher_AppsConfigFileNotFound",
						"Could not find the client's application configuration file \"{0}\".",
						new Object[] { configCacheFile.getAbsolutePath() });
				return;
			}

			try {
				// Make sure there is no writer.
				FileChannel channel = fis.getChannel();

				try {
					FileLock lock;
					int numTries = 0;
					// Takes a shared lock on the whole file, compatible with other readers but not
					// with the exclusive lock saveConfigFile holds while writing. Five tries with
					// 100 ms sleeps, about 400 ms in all; after the fifth failure it returns
					// without applying anything, and the finally blocks still close the channel
					// and stream.
					while ((lock = channel.tryLock(0, Long.MAX_VALUE, true)) == null) {
						if (++numTries >= 5) {
							return;
						}
						Thread.sleep(100);
					}
					try {
						// Content errors are swallowed so that the lock is always released before
						// the configuration is applied.
						SDMessageDeserializer.deserialize(fis, response);
					} catch (Exception e) {
						// unreadable file contents are ignored
					} finally {
						// isValid keeps release from running on a lock that is no longer held,
						// such as after its channel closed.
						if (lock.isValid()) {
							lock.release();
						}

					}

					if (Trace.SDCLIENT) {
						Trace.trace("setupAppConfigFromFile: try");
					}
					// Runs after the lock is released, so applying the config does not hold the
					// file lock.
					setupAppConfig(response);
					if (Trace.SDCLIENT) {
						Trace.trace("setupAppConfigFromFile: successful");
					}
				} finally {
					channel.close();
				}
			} finally {
				fis.close();
			}
		} catch (Throwable t) {
			// Failures opening, locking or closing the file end here, logged with the file path.
			log.error("SD_EX_ClientDispatcher_ConfigFromFileError",
					"Failure setting up client dispatcher's default responses from file, " + "\"{0}\"",
					new Object[] { configCacheFile.getPath() }, t);
			if (Trace.SDCLIENT) {
				Trace.trace("setupAppConfigFromFile: failed");
			}
		}
	}

	/**
	 * Get the client's configuration data for an application.
	 *
	 * @param name Name of the application whose configuration is desired.
	 * @return An {@link ApplicationClientConfig} holding the application's
	 *         configuration information.
	 */
	public ApplicationClientConfig getAppClientConfig(String name) {
		// Null both for an unknown name and for an entry without config; checkConfigChanged treats
		// null as a reason to refetch.
		AppInfo appInfo = apps.get(name);
		if (appInfo != null) {
			return appInfo.getConfig();
		} else {
			return null;
		}
	}

	/**
	 * Re-reads the properties URL on the shared timer thread and reconfigures only when the loaded
	 * set differs, so an unchanged file costs a load but no reconfiguration. Load failures are
	 * dropped by the catch; its assert fires only with assertions enabled.
	 */
	private void watchForPropertyChanges(final URL url) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Properties newProps = new Properties();
					InputStream in = url.openStream();
					try {
						newProps.load(in);
					} finally {
						in.close();
					}
					// Properties.equals compares all key/value entries, so any added, removed or
					// changed property counts as a change.
					if (!newProps.equals(props)) {
						props = newProps;
						configureFromProperties();
					}
				} catch (Throwable t) {
					assert (false);
				}
			}
		}, PROPERTIES_WATCHER_DELAY, PROPERTIES_WATCHER_DELAY);
	}

	/**
	 * Applies the two recognized properties; an absent property keeps the current value rather
	 * than resetting it. Boolean.valueOf reads any text other than true, ignoring case, as false.
	 */
	private void configureFromProperties() {
		String timeoutEnabledString = props.getProperty(CLIENT_TIMEOUTS_ENABLED_PROP);
		if (timeoutEnabledString != null) {
			clientTimeoutsEnabled = Boolean.valueOf(timeoutEnabledString);
		}

		// The client logging level is set on the client logging category.
		SDCategory category = SDLogger.getInstance(CLIENT_LOGGING_CATEGORY);
		String clientLoggingLevel = props.getProperty(CLIENT_LOGGING_LEVEL_PROP);
		if (clientLoggingLevel != null) {
			category.setClientLoggingLevel(clientLoggingLevel);
		}
	}

	/**
	 * Must be called before any requests can be issued on this client.
	 *
	 * @param config Configuration parameters
	 * @throws SDRuntimeException for a failure
	 */
	synchronized void init(SmartClientConfig config) throws SDRuntimeException {
		// Can be called more than once: properties and the watcher (for a config read from a URL)
		// are set up only on the first call, endpoints are registered on every call, and the cache
		// file and server config are handled only while not initialized. initialized turns true after a readable cache file
		// was applied or after a successful server request; otherwise the next call retries both.
		if (Trace.SDCLIENT) {
			Trace.trace("Dispatcher.init(), {0}", this);
		}
		if (!initialized) {
			this.props = config.getProperties();
			configureFromProperties();
			if (config.getPropertiesURL() != null) {
				watchForPropertyChanges(config.getPropertiesURL());
			}
		}
		try {

			// Iterate through all the endpoints.
			ClientEndPoint endpoint;
			// Registers each configured endpoint, reusing the ServerInfo of an address already
			// known. The last endpoint in iteration order becomes defaultServer, which serves
			// config requests and every new session.
			for (Iterator<EndPointClientConfigInterface> iter = config.getEndpointConfigs()
					.iterator(); iter.hasNext();) {

				EndPointClientConfigInterface endpointConfig = iter.next();

				endpoint = endpointConfig.getEndpoint();

				// Create datastructures for it.
				defaultServer = getServer(endpoint);
			}

		} catch (SDRuntimeException ex) {
			// Runtime exceptions pass through unchanged; other throwables are wrapped with the
			// init message.
			throw ex;
		} catch (Throwable ex) {
			throw new SDRuntimeException("SD_EX_ClientDispatcherInit", "Could not initialize client dispatcher", ex);
		}

		// A later init call stops here once configuration was loaded, having only registered
		// endpoints.
		if (initialized) {
			return;
		}

		try {
			// Do last so dispatcher has server in which to contact for update.
			File appsCacheFile = config.getAppsCacheFile();
			// A readable file is applied at once and marks the dispatcher initialized before the
			// server is asked; otherwise the file is created, with its parent directories, so
			// later server configs can be saved into it.
			if (appsCacheFile != null) {
				this.configCacheFile = appsCacheFile;
				boolean canRead = this.configCacheFile.canRead();
				if (canRead) {
					this.canWriteAppsConfigFile = this.configCacheFile.canWrite();
					setupAppConfigFromFile();
					// Set even when the file's contents could not be used, since
					// setupAppConfigFromFile reports failures only in the log.
					initialized = true;
				} else {
					try {
						File configCacheDir = new File(this.configCacheFile.getParent());
						if (!configCacheDir.exists()) {
							configCacheDir.mkdirs();
						}
						this.configCacheFile.createNewFile();
						this.canWriteAppsConfigFile = true;
					} catch (IOException ex) {
						this.canWriteAppsConfigFile = false;
					}
				}
				if (Trace.SDCLIENT) {
					Trace.trace("ClientDispatcher: configCacheFile={0}, writable={1}", this.configCacheFile.getPath(),
							String.valueOf(this.canWriteAppsConfigFile));
				}
				// Logged only when the file could neither be read nor created; the server request
				// below still runs.
				if (!canRead && !this.canWriteAppsConfigFile) {
					if (log.isErrorEnabled()) {
						log.error("SD_ERROR_com.altabex.client.ClientDispatcher.cantAccessConfigCacheFile",
								"Can neither read nor create the specified configuration cache file, {0}.",
								new Object[] { this.configCacheFile.getPath() });
					}
				}
			} else {
				if (Trace.SDCLIENT) {
					Trace.trace("ClientDispatcher: no configCacheFile configured");
				}
			}

			// Attempt to get the configuration from the server.
			if (Trace.SDCLIENT) {
				Trace.trace("setupAppConfigFromServer: try");
			}
			// Asked on every first-time init, even after a cache file was applied, so a reachable
			// server refreshes the cached config; a failure leaves initialized as the cache step
			// set it.
			if (setupAppConfigFromServer()) {
				initialized = true;
			} else {
				if (Trace.SDCLIENT) {
					Trace.trace("setupAppConfigFromServer: failed");
				}
			}
		} catch (SDRuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new SDRuntimeException("SD_EX_ClientDispatcherInit", "Could not initialize client dispatcher", e);
		}
	}

	/**
	 * Stores the client's weak reference and adds the client to every endpoint known now;
	 * endpoints registered later receive it through addExistingClientsToEndpoint.
	 */
	synchronized void addClient(RemoteClient client) throws SDClientException {
		numClients++;
		if (Trace.SDCLIENT) {
			Trace.trace("Dispatcher.addClient(numClients={0}), client={1}", Integer.toString(numClients), client);
		}
		clients.add(client.getWeakReference());
		// Add this client to all known endpoints.
		for (ServerInfo server : servers.values()) {
			server.addClient(client);
		}
	}

	/**
	 * Reverse of addClient: the client is detached from every endpoint before its reference is
	 * dropped, and the count falls by one per call.
	 */
	synchronized void removeClient(RemoteClient client) {
		if (Trace.SDCLIENT) {
			Trace.trace("Dispatcher.removeClient(numClientsBefore={0}), client={1}", Integer.toString(numClients),
					client);
		}
		// Remove this client from all known endpoints.
		for (ServerInfo server : servers.values()) {
			server.removeClient(client);
		}
		clients.remove(client.getWeakReference());
		numClients--;
		if (Trace.SDCLIENT) {
			Trace.trace("Dispatcher.removeClient(numClientsAfter={0}), client={1}", Integer.toString(numClients),
					client);
		}

	}

	/**
	 * Endpoints are closed and removed one at a time through the iterator; if a close throws, the
	 * remaining endpoints, apps, default server and initialized flag stay as they were.
	 */
	private synchronized void close() throws SDClientException {
		if (Trace.SDCLIENT) {
			Trace.trace("Dispatcher.close()");
		}
		// All clients should be closed before the dispatcher is closed.
		assert (numClients == 0);
		// Close each endpoint.
		Iterator<ServerInfo> iServer = servers.values().iterator();
		while (iServer.hasNext()) {
			ServerInfo server = iServer.next();
			server.close();
			iServer.remove();
		}
		apps.clear();
		defaultServer = null;
		initialized = false;
	}

	/**
	 * Serves config requests and new sessions; set by init to the last configured endpoint and
	 * cleared by close, so getConfigEndPoint and findEndPoint need init to have run.
	 */
	private ServerInfo defaultServer = null;

	/**
	 * Keyed on the address string, so endpoint objects with the same address share one ServerInfo
	 * and only the first is kept; a new server receives every client already registered.
	 */
	private synchronized ServerInfo getServer(ClientEndPoint endpoint) {
		ServerInfo server = servers.get(endpoint.getAddressString());
		if (server == null) {
			server = new ServerInfo(endpoint);
			this.servers.put(endpoint.getAddressString(), server);
			addExistingClientsToEndpoint(server);
		}
		return server;
	}

	/**
	 * A failure for one client is logged and the loop goes on with the rest; references whose
	 * client is gone are skipped.
	 */
	private void addExistingClientsToEndpoint(ServerInfo server) {
		// The caller holds the dispatcher lock.
		assert (Thread.holdsLock(this));
		if (clients.size() == 0) {
			return;
		}
		if (Trace.SDCLIENT) {
			Trace.trace("ClientDispatcher.addExistingClientsToEndpoint(), numClients={0}, endpoint={1}",
					String.valueOf(clients.size()), server.endpoint);
		}
		for (WeakReference<RemoteClient> ref : clients) {
			if (ref != null) {
				RemoteClient client = ref.get();
				if (client != null) {
					try {
						server.addClient(client);
					} catch (SDClientException ex) {
						log.error("SD_ERROR_com.altabex.client.ClientDispatcher.addExistingClientsToEndpoint",
								"Could not add existing client to endpoint, {0}",
								new Object[] { server.endpoint.getAddressString() }, ex);
					}
				}
			}
		}
	}

	/**
	 * Data structure holding information about a server.
	 */
	static class ServerInfo {

		/**
		 * Endpoint of the server.
		 */
		ClientEndPoint endpoint;

		ServerInfo(ClientEndPoint endpoint) {
			this.endpoint = endpoint;
		}

		/**
		 * Returns the endpoint to use for this server.
		 *
		 * @return The server's endpoint.
		 */
		ClientEndPoint getBestEndPoint() {
			// Always the single endpoint this server was built with.
			return endpoint;
		}

		void addClient(RemoteClient client) throws SDClientException {
			endpoint.add(client);
		}

		void removeClient(RemoteClient client) {
			endpoint.remove(client);
		}

		void close() throws SDClientException {
			endpoint.close();
		}

	}

	/**
	 * An inner class so it can reach getConfigEndPoint and therefore defaultServer.
	 */
	class DispatcherClient {

		ClientConfigResponse getClientConfig() throws SDRuntimeException, SDClientSummaryException {
			try {
				ClientConfigRequest request = new ClientConfigRequest();
				StringWriter sw = new StringWriter();
				SDMessageSerializer.serializeAsSOAP(sw, request);
				ClientEndPoint endPoint = getConfigEndPoint();
				ClientConfigResponse response = endPoint.invokeClientConfigRequest();
				// A response carrying a fault counts as failure: the detail is logged only at
				// debug level and an SDRuntimeException is thrown, which setupAppConfigFromServer
				// turns into false.
				SDSOAPFaultDetail error = response.getError();
				if (error != null) {
					if (log.isErrorEnabled()) {
						log.error("SD_ERROR_com.altabex.client.DispatcherClient.ConfigRequestFailed",
								"Client configuration request failed");
					}
					if (log.isDebugEnabled()) {
						log.debug("Configuration request error detail: \n{0}",
								new Object[] { error.getDetailMessage() });
					}
					throw new SDRuntimeException("SD_SmartClient_ConfigRequestFailed",
							"Client configuration request failed");
				}
				return response;
			} catch (SDClientSummaryException ex) {
				// Both known exception types pass through unchanged; anything else, including
				// failures from a null default server, is wrapped in SDRuntimeException.
				throw ex;
			} catch (SDRuntimeException ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new SDRuntimeException(ex);
			}
		}

	}

	/**
	 * Doubly linked list of sessions, ordered from least to most recently used.
	 */
	private class SessionLRU {

		/**
		 * lruSession is the oldest end and mruSession the newest; each SessionInfo's lruLink
		 * points toward older entries and its mruLink toward newer ones.
		 */
		private SessionInfo lruSession = null;
		private SessionInfo mruSession = null;
		/**
		 * Cursor of the current sweep; remove advances it when the session it points at is
		 * unlinked, so closing sessions during a sweep keeps the walk valid.
		 */
		private SessionInfo next = null;

		/**
		 * Removes a session from the LRU.
		 *
		 * @param session The session to remove.
		 */
		void remove(SessionInfo session) {
			assert (Thread.holdsLock(ClientDispatcher.this));

			// Sessions not in the list are ignored, so removing twice has no effect.
			if (lruIsLinked(session)) {

				SessionInfo moreRecent = session.getMruLink();
				SessionInfo lessRecent = session.getLruLink();

				// The cursor moves past the node before its links are cleared below.
				if (session == next) {
					next = moreRecent;
				}

				if (moreRecent != null) {
					moreRecent.setLruLink(lessRecent);
				}

				if (lessRecent != null) {
					lessRecent.setMruLink(moreRecent);
				}

				if (mruSession == session) {
					mruSession = lessRecent;
				}

				if (lruSession == session) {
					lruSession = moreRecent;
				}

				// Clearing both links is what lruIsLinked reads as not listed.
				session.setLruLink(null);
				session.setMruLink(null);
			}
		}

		/**
		 * Add the session as the most recent.
		 *
		 * @param session
		 */
		void add(SessionInfo session) {
			assert (Thread.holdsLock(ClientDispatcher.this));

			// A session already listed stays where it is; touch removes it first to move it to the
			// newest end.
			if (!lruIsLinked(session)) {

				SessionInfo mostRecent = mruSession;

				// Example: with A alone in the list, adding B makes B the mru with lruLink A,
				// gives A the mruLink B, and leaves A as lru.
				mruSession = session;
				session.setLruLink(mostRecent);

				if (mostRecent != null) {
					mostRecent.setMruLink(session);
				}
				if (lruSession == null) {
					lruSession = session;
				}
			}
		}

		/**
		 * Touch the session.
		 *
		 * @param session
		 */
		void touch(SessionInfo session) {
			assert (Thread.holdsLock(ClientDispatcher.this));

			remove(session);
			add(session);
			// The access time is stamped as the session moves to the newest end, so access times
			// rise from lru to mru; the sweep's early stop relies on that order.
			session.accessTime = System.currentTimeMillis();
		}

		public void newIteration() {
			assert (Thread.holdsLock(ClientDispatcher.this));
			// Each sweep starts from the oldest session.
			next = lruSession;
		}

		public SessionInfo next() {
			assert (Thread.holdsLock(ClientDispatcher.this));

			// Returns the cursor and advances it toward newer sessions; null means the walk
			// reached the end.
			SessionInfo ret = next;
			if (next != null) {
				next = next.mruLink;
			}

			return ret;
		}

		private boolean lruIsLinked(SessionInfo session) {
			assert (Thread.holdsLock(ClientDispatcher.this));

			// A null link means not listed unless the session is the matching end of the list.
			// Example: a lone listed session has both links null yet is both lru and mru, so it
			// counts as linked; a fresh session with null links at neither end does not.
			if ((session.getLruLink() == null && lruSession != session)
					|| (session.getMruLink() == null && mruSession != session)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Holds every known session, including ones created without touch that never entered the LRU;
	 * only listed sessions can be expired by the sweep.
	 */
	private Map<String, SessionInfo> sessions = new HashMap<String, SessionInfo>();

	/**
	 * Client-side state of a session.
	 */
	private class SessionInfo {

		/**
		 * Only used in trace output within this class.
		 */
		int sessionId;

		/**
		 * Server that assigned this session. Requests using this session should be
		 * routed back to the same endpoint server.
		 */
		ServerInfo server;

		/**
		 * Cookies for this session.
		 */
		Cookie[] cookies;
		
		/**
		 * Neighbour toward the older end; null at that end or when not listed.
		 */
		private SessionInfo lruLink;
		
		/**
		 * Neighbour toward the newer end; null at that end or when not listed.
		 */
		private SessionInfo mruLink;

		/**
		 * Set at creation and refreshed by SessionLRU.touch; the sweep adds the idle timeout to
		 * it.
		 */
		long accessTime = System.currentTimeMillis();

		String key;

		SessionInfo(String key) {
			this.key = key;
		}

		String getKey() {
			return this.key;
		}

		SessionInfo getLruLink() {
			return this.lruLink;
		}

		void setLruLink(SessionInfo lruLink) {
			this.lruLink = lruLink;
		}

		SessionInfo getMruLink() {
			return this.mruLink;
		}

		void setMruLink(SessionInfo mruLink) {
			this.mruLink = mruLink;
		}

		/**
		 * Synchronized on the session so a concurrent setCookies cannot swap the array during the
		 * copy; callers get a new array holding the same Cookie objects.
		 */
		synchronized Cookie[] getCookies() {
			if (cookies == null) {
				return null;
			} else {
				// Make a copy because a separate thread may subsequently replace
				// the cookies.
				Cookie[] ret = new Cookie[cookies.length];
				System.arraycopy(cookies, 0, ret, 0, cookies.length);
				return ret;
			}
		}

		/**
		 * Keeps the caller's array itself; getCookies hands out copies of it.
		 */
		synchronized void setCookies(Cookie[] cookies) {
			this.cookies = cookies;
		}

		/**
		 * Unlinks from the LRU and drops the map entry; lru.remove asserts the caller holds the
		 * dispatcher lock, as the sweep does.
		 */
		void close() {
			lru.remove(this);
			removeKeys(this);
		}

		public void trace(SDCategory log, int indent) {
			if (log.isDebugEnabled()) {
				String spaces = StringUtil.spaces(indent);
				log.debug("{0}session({1}) touchedTime({2}), {3}",
						new Object[] { spaces, String.valueOf(sessionId), Long.toString(accessTime), this.toString() });
			}
		}
	}

	private SessionLRU lru = new SessionLRU();

	private boolean configRequestJobScheduled = false;

	/**
	 * Set by the periodic job to force a configuration request; see
	 * {@link #doClientConfigRequest()}.
	 */
	private boolean doConfigRequest = false;

	/**
	 * Never creates a session; null for an unknown key.
	 */
	private synchronized SessionInfo findSession(String key) {

		return sessions.get(key);
	}

	private synchronized void removeKeys(SessionInfo session) {

		sessions.remove(session.getKey());
	}

	/**
	 * Looks up or creates under the dispatcher lock, so callers with the same key share one
	 * SessionInfo. With touch a new session enters the LRU and an existing one moves to the newest
	 * end with a fresh access time; without touch a new session stays out of the LRU.
	 */
	private synchronized SessionInfo getSession(String key, boolean touch) {

		SessionInfo session = findSession(key);

		if (session == null) {
			session = new SessionInfo(key);
			sessions.put(key, session);
			if (touch) {
				lru.add(session);
			}
		} else {
			if (touch) {
				lru.touch(session);
			}
		}
		return session;
	}

	/**
	 * Returns a copy of the session's cookies.
	 *
	 * @return the session's cookies, or null
	 */
	public Cookie[] getCookies(String sessionKey) {
		// Null when cookie sets are disabled or the key is unknown.
		if (useCookieSets) {
			SessionInfo session = findSession(sessionKey);

			if (session != null) {
				return session.getCookies();
			}
		}

		return null;
	}

	/**
	 *
	 * @param sessionKey The session key used to look up the session whose cookies
	 *                   are to be replaced. This value is not to be used as a
	 *                   cookie name, hence it does not need to be URL encoded.
	 * @param cookies    The new set of cookies to store for the session
	 * @param endpoint   The endpoint that set the cookies; later requests of the session go back
	 *                   to its server
	 */
	void replaceCookieSet(String sessionKey, Cookie[] cookies, ClientEndPoint endpoint) {
		// Creating with touch puts the session in the LRU so it can expire, and each replacement
		// resets its idle time.
		if (useCookieSets) {
			// We must look up or create it at this point.
			SessionInfo session = getSession(sessionKey, true);

			session.setCookies(cookies);
			session.server = getServer(endpoint);
		}
	}

	/**
	 * Map of configurations of the applications that this client can host. It is
	 * initialized at startup, and may be requested from the server again when the
	 * configuration changes.
	 */
	private Map<String, AppInfo> apps = new HashMap<String, AppInfo>();

	/**
	 * Configuration data for a single application.
	 */
	static class AppInfo {

		private ApplicationClientConfig config;

		AppInfo(ApplicationClientConfig config) {
			this.config = config;
		}

		void setConfig(ApplicationClientConfig config) {
			this.config = config;
		}

		ApplicationClientConfig getConfig() {
			return config;
		}
	}

	/**
	 * Map of endpoints, keyed on the endpoint address.
	 */
	private Map<String, ServerInfo> servers = new HashMap<String, ServerInfo>();

	/**
	 * Walks the sessions from the least recently used one and removes those that
	 * have timed out, stopping at the first session that has not.
	 */
	private synchronized void removeStaleSessions() {

		try {
			if (Trace.CLIENT_SESSION_TIMING) {
				Trace.trace("SessionTimer running");
			}

			long curTime = System.currentTimeMillis();

			lru.newIteration();

			while (true) {

				// Also locks lru while the dispatcher lock is held for the whole sweep.
				synchronized (lru) {

					SessionInfo session = lru.next();

					if (session != null) {

						if (Trace.CLIENT_SESSION_TIMING) {
							session.trace(Trace.getCategory(), 4);
						}

						// Example: with the 1800000 ms default, a session touched at time 1000
						// expires once curTime exceeds 1801000. curTime is read once, so every
						// session is judged against the same instant.
						if (session.accessTime + getSessionIdleTimeoutMillisec() < curTime) {
							// This session has timed out.
							if (Trace.CLIENT_SESSION_TIMING) {
								Trace.trace("Session timed out: {0}", session.toString());
							}
							// close unlinks the session, which advances the cursor, so continue
							// goes on to the next newer session.
							session.close();
							continue;
						}
					}
					// Reached at the first live session or at the end; because access times rise
					// toward the newer end, every session after a live one is live too.
					return;
				}
			}
		} catch (Throwable t) {
			log.error("SD_EX_ClientDispatcer.SessionTimerFailed",
					"Session timeout walker failed while looking for stale sessions", t);
		}
	}

	/**
	 * Server value, not zeroed when client timeouts are disabled, unlike
	 * getRequestTimeoutMillisec.
	 */
	public long getTimeout() {
		return requestTimeoutMillisec;
	}

	public File getConfigCacheFile() {
		return configCacheFile;
	}

	public Timer getTimer() {
		return timer;
	}

	/**
	 * Traces the request first when message tracing is on, then returns its SOAP text.
	 */
	public String makeMessage(IntegrationPointRequest request) {
		StringWriter sw = new StringWriter();
		if (Trace.RTIS_MESSAGES) {
			request.trace(Trace.getCategory());
		}
		SDMessageSerializer.serializeAsSOAP(sw, request);
		return sw.toString();
	}

	/**
	 * Refetches the whole config when no config exists for the request's service, when its data
	 * version differs from getA(), or when clusterVersion differs from getC(); responses without a
	 * data version never do. The fetch runs while holding the dispatcher lock.
	 */
	public synchronized void checkConfigChanged(IntegrationPointResponse response, IntegrationPointRequest request) {

		if (Trace.RTIS_MESSAGES) {
			if (response != null) {
				response.trace(4);
			} else {
				Trace.trace("    response=null");
			}
		}
		if (response != null) {
			DataVersion dv = response.getDataVersion();

			if (dv != null) {

				ApplicationClientConfig config = getAppClientConfig(request.getServiceName());

				// Example: config data version 3 and clusterVersion 0, against getA() of 3 and
				// getC() of 2, fetch on the cluster difference alone.
				if ((config == null) || (config.getDataVersion() != dv.getA()) || (clusterVersion != dv.getC())) {
					setupAppConfigFromServer();
				}
			}
		}
	}

	/**
	 * The first session key naming a known session picks the server; otherwise the default server
	 * is used.
	 */
	ClientEndPoint findEndPoint(IntegrationPointRequestInterface request) {

		ServerInfo server = getServerHostingSession(request);

		if (server == null) {
			server = getServerForNewSession();
		}

		return server.getBestEndPoint();
	}

	/**
	 * Null for an address that was never registered.
	 */
	ClientEndPoint findEndPoint(String endpointAddress) {
		ServerInfo server = this.servers.get(endpointAddress);
		ClientEndPoint endpoint = null;
		if (server != null) {
			endpoint = server.endpoint;
		}
		return endpoint;
	}

	/**
	 * Needs init to have set defaultServer.
	 */
	ClientEndPoint getConfigEndPoint() {
		return defaultServer.getBestEndPoint();
	}

	/**
	 * Returns the default response configured for the request's integration
	 * point, or else the application's default response.
	 *
	 * @param request
	 * @return the default response, or null if none is configured
	 */
	synchronized IntegrationPointResponseInterface getDefaultResponse(IntegrationPointRequestInterface request) {

		// The integration-point default wins over the application default; null for a request
		// without a service name, an unknown app, or neither default configured.
		IntegrationPointResponseInterface response = null;
		String appName = request.getServiceName();
		if (appName != null) {
			AppInfo appInfo = apps.get(appName);
			if (appInfo != null) {
				ApplicationClientConfig appConfig = appInfo.getConfig();
				if (appConfig != null) {
					response = appConfig.getEntryPointDefaultResponse(request.getIntegrationPointName());
					if (response == null) {
						response = appConfig.getDefaultResponse();
					}
				}
			}
		}
		return response;
	}

	synchronized boolean isAdvisorRequest(IntegrationPointRequestInterface request) {

		// False for a request without a service name, an unknown app or an app without config.
		String appName = request.getServiceName();
		if (appName != null) {
			AppInfo appInfo = apps.get(appName);
			if (appInfo != null) {
				ApplicationClientConfig appConfig = appInfo.getConfig();
				if (appConfig != null) {
					return appConfig.advisorExists(request.getIntegrationPointName());
				}
			}
		}
		return false;
	}
	/**
	 * Every new session goes to the default server.
	 */
	private ServerInfo getServerForNewSession() {

		return defaultServer;
	}

	private ServerInfo getServerHostingSession(IntegrationPointRequestInterface request) {

		// Keys are cast to String and checked in order; findSession does not touch the LRU, so
		// routing alone does not extend a session's life.
		for (Object key : request.getSessionKeys()) {
			SessionInfo session = findSession((String) key);
			if (session != null) {
				return session.server;
			}
		}

		return null;

	}

	/**
	 * A null list deploys nothing and keeps the existing apps.
	 */
	private void deployApps(List<ApplicationClientConfig> apps) {
		if (apps != null) {
			for (ApplicationClientConfig appConfig : apps) {
				addAppConfig(appConfig);
			}
		}
	}

	/**
	 * Writes the current apps, timeouts and default-response setting as a ClientConfigResponse,
	 * the form setupAppConfigFromFile reads back, with the dispatcher id left empty.
	 */
	private synchronized void saveConfigFile() {
		if (!canWriteAppsConfigFile) {
			return;
		}

		List<ApplicationClientConfig> list = new ArrayList<ApplicationClientConfig>();
		for (AppInfo appInfo : apps.values()) {
			if (appInfo != null) {
				ApplicationClientConfig config = appInfo.getConfig();
				if (config != null) {
					list.add(config);
				}
			}
		}
		ClientConfigResponse fileContents = new ClientConfigResponse();
		fileContents.setApps(list);
		fileContents.setDispatcherId("");
		fileContents.setRequestTimeoutMilliSec(requestTimeoutMillisec);
		fileContents.setSessionTimeoutMilliSec(getSessionIdleTimeoutMillisec());
		fileContents.setClientDeliversDefaultResponse(getClientDeliversDefaultResponse());

		FileOutputStream out = null;
		try {
			// Opened for appending, so the old contents stay until the lock is held.
			out = new FileOutputStream(configCacheFile, true);
		} catch (IOException ex) {
			log.error("SD_EX_ClientDispatcher_AppsConfigFileNotFound",
					"Could not find the client's application configuration file \"{0}\".",
					new Object[] { configCacheFile });
			return;
		}
		Writer fw = new OutputStreamWriter(out);
		try {
			FileChannel channel = null;
			FileLock lock = null;
			try {
				// Takes an exclusive lock that keeps shared-lock readers out while writing: five
				// tries with 500 ms sleeps, about 2000 ms in all, then the save is dropped
				// silently and the file keeps its old contents; it is emptied only once locked.
				channel = out.getChannel();
				int numTries = 0;
				while ((lock = channel.tryLock()) == null) {
					if (++numTries >= 5) {
						return;
					}
					Thread.sleep(500L);
				}
				channel.truncate(0);
			} catch (Throwable ex) {
				// Any lock failure ends the save without logging; the outer finally still closes
				// the writer, its stream and channel.
				return;
			}
			try {
				fileContents.serialize(fw);
				// Flushed before the lock is released, so a reader never sees it partly written.
				fw.flush();
			} catch (IOException ex) {
				log.error("SD_EX_com.altabex.client.Dispatcher.saveApps.errorWriting",
						"Could not write the client's application configuration file \"{0}\".",
						new Object[] { configCacheFile }, ex);
			} finally {
				try {
					// Released even if serialization throws; a release failure is only logged.
					lock.release();
				} catch (IOException ex) {
					log.error("SD_EX_com.altabex.client.Dispatcher.saveApps.errorReleasingFileLock",
							"Error releasing file lock.", ex);
				}
			}
		} finally {
			FileUtil.safeClose(fw);
		}
	}

	public boolean isClientTimeoutsEnabled() {
		return clientTimeoutsEnabled;
	}

	/**
	 * Returns the previous setting; getRequestTimeoutMillisec reflects the change at once.
	 */
	public synchronized boolean setClientTimeoutsEnabled(boolean clientTimeoutsEnabled) {
		boolean oldClientTimeoutsEnabled = this.clientTimeoutsEnabled;
		this.clientTimeoutsEnabled = clientTimeoutsEnabled;
		return oldClientTimeoutsEnabled;
	}
}

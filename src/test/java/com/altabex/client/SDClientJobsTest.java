/*
 * Tests client creation through SDClientFactory and integration-point calls against DecisionServer
 * instances that listen on free ports. setUp swaps the private timer of the shared
 * ClientDispatcher by reflection before the first server or client exists. tearDown closes every
 * client passed through track, resets the dispatcher and its three flags, restores the saved timer
 * and stops every server made by start, so no test leaks state into the next through the
 * singleton. Helpers build endpoint properties, send requests keyed by a fresh customerID, and
 * check for either an answered or a default response.
 */
package com.altabex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altabex.server.rtis.DecisionServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client jobs against the stand-in decision server, run in process on a free port, each
 * through SDClientFactory as a user calls it.
 */
public class SDClientJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Passed to each server as its second constructor argument; readTimeoutGivesDefaultResponse
     * expects a client built from props to report this same value as its timeout.
     */
    private static final int REQUEST_TIMEOUT = 1000;
    /**
     * Static, so the counter keeps rising across tests; together with System.nanoTime it makes
     * every key distinct, which sessionCookiesAreSentBack needs for a new key to carry no session
     * cookie.
     */
    private static int keys = 0;

    /**
     * A singleton, so flags, timer and cache state set in one test remain for the next unless
     * tearDown puts them back.
     */
    private final ClientDispatcher dispatcher = ClientDispatcher.getInstance();
    private final List<SDClientInterface> clients = new ArrayList<SDClientInterface>();
    private final List<DecisionServer> servers = new ArrayList<DecisionServer>();
    private DecisionServer server;
    private Field timerField;
    private Timer savedTimer;
    private Timer testTimer;

    /**
     * The dispatcher's timer is swapped for one that runs its tasks a thousand times sooner, so
     * its minute-long periods take milliseconds; it is dropped with everything it ran after the
     * test.
     */
    @Before
    public void setUp() throws Exception {
        // Throws NoSuchFieldException, failing every test, if the dispatcher no longer has a field
        // named timer.
        timerField = ClientDispatcher.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        savedTimer = (Timer) timerField.get(dispatcher);
        // A daemon timer, so tasks left on it cannot keep the JVM alive.
        testTimer = new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                // Only the three-argument schedule is scaled; a 60000 ms period becomes 60 ms, and
                // a 500 ms period becomes 1 rather than 0, because Timer rejects a period that is
                // not positive.
                super.schedule(task, delay / 1000, Math.max(1, period / 1000));
            }
        };
        // Must happen before start and before any client is created, so that tasks scheduled
        // during creation go to testTimer.
        timerField.set(dispatcher, testTimer);
        server = start();
    }

    @After
    public void tearDown() throws Exception {
        for (SDClientInterface client : clients) {
            client.close();
        }
        // reset runs after the clients are closed, and the flags that tests switch off are set
        // back to true afterwards.
        dispatcher.reset();
        dispatcher.setClientDeliversDefaultResponse(true);
        dispatcher.setUseCookieSets(true);
        dispatcher.setClientTimeoutsEnabled(true);
        // The saved timer is put back before testTimer is cancelled; cancel drops every task still
        // scheduled on testTimer.
        timerField.set(dispatcher, savedTimer);
        testTimer.cancel();
        for (DecisionServer s : servers) {
            s.stop();
        }
    }

    private DecisionServer start() throws Exception {
        // Port 0 lets the system choose a free port; getPort then gives the real one, which props
        // uses.
        DecisionServer s = new DecisionServer(0, REQUEST_TIMEOUT, 1800000);
        servers.add(s);
        return s;
    }

    private SDClientInterface track(SDClientInterface client) {
        clients.add(client);
        return client;
    }

    /** Client properties listing the servers as endpoints, in the order given. */
    private Properties props(DecisionServer... endpoints) {
        Properties p = new Properties();
        String names = "";
        for (DecisionServer s : endpoints) {
            String name = "s" + s.getPort();
            names += (names.length() == 0 ? "" : ",") + name;
            p.setProperty(name + ".type", "http");
            p.setProperty(name + ".url", "http://localhost:" + s.getPort());
        }
        p.setProperty("UseEndpointsInOrder", names);
        // Cache files go to the temporary folder, which the rule deletes after each test.
        p.setProperty("appsCacheDirectory", tmp.getRoot().getPath());
        return p;
    }

    private static IntegrationPointResponse invoke(SDClientInterface client, String ip, String key)
            throws SDClientException {
        IntegrationPointRequestInterface request = client.createRequest("examples", ip);
        request.setSessionKey("customerID", key);
        return (IntegrationPointResponse) client.invoke(request);
    }

    private static String key() {
        return "cust" + (++keys) + "-" + System.nanoTime();
    }

    private static String firstId(IntegrationPointResponse response) {
        return response.get(0).getId();
    }

    /**
     * An answered TestResponseTiming call yields exactly two items, the first of them
     * EarlyBooking.
     */
    private static void assertAnswered(IntegrationPointResponse response) {
        assertFalse(response.isDefault());
        assertEquals(2, response.size());
        assertEquals("EarlyBooking", firstId(response));
    }

    private static void assertDefault(String id, IntegrationPointResponse response) {
        assertTrue(response.isDefault());
        assertEquals(id, firstId(response));
    }

    /** With default responses off, a failed request throws SDClientException: its message. */
    private static String failsWithoutDefault(SDClientInterface client, String ip) throws SDClientException {
        // The setting stays on the client for the rest of the test.
        client.enableDefaultResponse(false);
        try {
            invoke(client, ip, key());
        } catch (SDClientException expected) {
            return expected.getMessage();
        }
        // fail throws AssertionError; the return below only satisfies the compiler.
        fail("default responses are off");
        return null;
    }

    @Test
    public void createsFromPropertiesFilePathOrUrlWithPlaceholders() throws Exception {
        File file = tmp.newFile("client.properties");
        Properties p = props(server);
        String name = "s" + server.getPort();
        // The placeholders are written to the file unresolved; the system properties are set only
        // afterwards, before create reads the file, so they must be resolved at load time.
        p.setProperty(name + ".url", "http://localhost:${sdclient.test.port}");
        p.setProperty("appsCacheDirectory", "${sdclient.test.dir}/cache");
        store(p, file);
        System.setProperty("sdclient.test.port", String.valueOf(server.getPort()));
        System.setProperty("sdclient.test.dir", tmp.getRoot().getPath());
        try {
            // The path itself contains a placeholder, resolved from the same system property.
            SDClientInterface byPath = track(SDClientFactory.create("${sdclient.test.dir}/client.properties"));
            assertAnswered(invoke(byPath, "TestResponseTiming", key()));
            SDClientInterface byUrl = track(SDClientFactory.createFromPropertiesURL(file.toURI().toURL()));
            assertAnswered(invoke(byUrl, "TestResponseTiming", key()));
            // Both clients write into the same cache directory, and it must hold exactly one entry
            // afterwards.
            assertEquals(1, new File(tmp.getRoot(), "cache").list().length);
        } finally {
            // Cleared in finally so that the properties do not reach later tests even when an
            // assertion fails.
            System.clearProperty("sdclient.test.port");
            System.clearProperty("sdclient.test.dir");
        }
    }

    @Test
    public void createsFromSdclientPropertiesOnTheClassPath() throws Exception {
        SDClientInterface client = track(SDClientFactory.create());
        // The factory hands back an SDSafeClient that wraps a RemoteClient.
        assertTrue(client instanceof SDSafeClient);
        assertTrue(((SDSafeClient) client).getRealClient() instanceof RemoteClient);
        assertFalse(client.isClosed());
    }

    @Test
    public void createsHttpClientFromHostPortOrLocation() throws Exception {
        assertAnswered(invoke(track(SDClientFactory.createHttp("localhost", server.getPort(), false)),
                "TestResponseTiming", key()));
        assertAnswered(invoke(track(SDClientFactory.createHttp("http://localhost:" + server.getPort())),
                "TestResponseTiming", key()));
        // A properties watcher started without a properties file would fail on its first run, and
        // its failure would stop the dispatcher's timer.
        Thread.sleep(100);
        // Schedule throws IllegalStateException on a cancelled Timer, so this fails if a task run
        // during this test stopped the dispatcher's timer.
        testTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0);
    }

    @Test
    public void createsFromPropertiesObject() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        assertTrue(((SDSafeClient) client).getRealClient() instanceof RemoteClient);
        assertAnswered(invoke(client, "TestResponseTiming", key()));
    }

    @Test
    public void localClientAnswersInProcess() throws Exception {
        // Three routes that each must give an in-process client: no argument, a null path and
        // empty properties; they are closed inside the loop instead of being tracked.
        SDClientInterface[] locals = {SDClientFactory.createLocalClient(), SDClientFactory.create(null),
                SDClientFactory.createFromProperties(new Properties())};
        for (SDClientInterface local : locals) {
            IntegrationPointRequestInterface request = local.createRequest("examples", "TestResponseTiming");
            request.setArg("nights", new String[] {"3", "4"});
            IntegrationPointResponse response = (IntegrationPointResponse) local.invoke(request);
            assertAnswered(response);
            assertArrayEquals(new String[] {"3", "4"}, response.get(1).getArrayValue("nights"));
            // A point that does not exist returns its default, CallBack, instead of throwing.
            assertDefault("CallBack", invoke(local, "NoSuchPoint", key()));
            local.close();
            assertTrue(local.isClosed());
        }
        // locals[0] has already been closed by this point; the call must still throw
        // SDClientException.
        failsWithoutDefault(locals[0], "NoSuchPoint");
    }

    @Test
    public void invokesWithSessionKeysAndArguments() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        // The three-argument form sets the deployment state, which getDeploymentState returns.
        IntegrationPointRequestInterface request = client.createRequest("examples", "MAX", "TestResponseTiming");
        assertEquals("MAX", request.getDeploymentState());
        String key = key();
        request.setSessionKey("customerID", key);
        request.setArg("destination", "Lisbon");
        request.setArg("nights", new String[] {"3", "4"});
        // getArg of an array argument returns its first element, here "3".
        assertEquals("3", request.getArg("nights"));
        assertArrayEquals(new String[] {"3", "4"}, request.getArgArray("nights"));
        request.enableApplicationTrace();
        request.enableApplicationLogging();
        IntegrationPointResponse response = (IntegrationPointResponse) client.invoke(request);
        assertAnswered(response);
        ResponseItemInterface item = response.get(1);
        assertEquals("LastMinute", item.getId());
        assertEquals("Last minute", item.getValue("title"));
        assertEquals("30", item.getValue("discount"));
        // The answering item echoes the session key and the arguments back as values.
        assertEquals(key, item.getValue("customerID"));
        assertEquals("Lisbon", item.getValue("destination"));
        assertTrue(item.isArray("nights"));
        assertArrayEquals(new String[] {"3", "4"}, item.getArrayValue("nights"));
        assertTrue(item.getAttributes().contains("title"));
        assertTrue(response.getTrace().contains("TestResponseTiming"));
        item.setValue("nights", "5");
        assertEquals("5", item.getValue("nights"));
        // The request read back from its fragment has no locale and is sent the same.
        StringWriter fragment = new StringWriter();
        ((IntegrationPointRequest) request).serialize(fragment);
        // The fragment is parsed from its UTF-8 bytes and then sent again through the same client.
        IntegrationPointRequest parsed = IntegrationPointRequest.deserialize(fragment.toString().getBytes("UTF-8"));
        assertNull(parsed.getLocale());
        response = (IntegrationPointResponse) client.invoke(parsed);
        assertArrayEquals(new String[] {"3", "4"}, response.get(1).getArrayValue("nights"));
    }

    @Test
    public void invokesAsynchronously() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        IntegrationPointRequestInterface request = client.createRequest("examples", "TestResponseTiming");
        request.setSessionKey("customerID", key());
        // The first asynchronous call goes out while the server runs; the second, made after stop,
        // must throw because asynchronous calls get no default response.
        client.invokeAsync(request);
        server.stop();
        try {
            client.invokeAsync(request);
            fail("an asynchronous invoke has no default response");
        } catch (SDClientException expected) {
        }
    }

    @Test
    public void defaultResponsesOnFaultOrStoppedServer() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        // Each integration point has its own default item: CallBack for an unknown point and for
        // SlowResponse, StandardRate for TestResponseTiming once the server is down.
        assertDefault("CallBack", invoke(client, "NoSuchPoint", key()));
        server.stop();
        assertDefault("StandardRate", invoke(client, "TestResponseTiming", key()));
        assertDefault("CallBack", invoke(client, "SlowResponse", key()));
        failsWithoutDefault(client, "TestResponseTiming");
    }

    @Test
    public void offlineStartServesDefaultsFromCacheFile() throws Exception {
        Properties p = props(server);
        // Creating and closing the first client is what writes the cache file that
        // getConfigCacheFile names.
        track(SDClientFactory.createFromProperties(p)).close();
        File cache = dispatcher.getConfigCacheFile();
        dispatcher.reset();
        // A save that cannot lock the cache file, held by another reader or writer, leaves it whole.
        RandomAccessFile holder = new RandomAccessFile(cache, "rw");
        // An exclusive lock held through a second channel; creating a client while the lock is
        // held must still succeed.
        holder.getChannel().lock();
        track(SDClientFactory.createFromProperties(p)).close();
        holder.close();
        dispatcher.reset();
        // After reset and stop, the only source of defaults the offline client can use is the
        // cache file written earlier.
        server.stop();
        SDClientInterface offline = track(SDClientFactory.createFromProperties(p));
        assertDefault("StandardRate", invoke(offline, "TestResponseTiming", key()));
        assertDefault("CallBack", invoke(offline, "NoSuchPoint", key()));
    }

    @Test
    public void sessionCookiesAreSentBack() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        String key = key();
        invoke(client, "TestResponseTiming", key);
        // The first call for a key sends no cookie; the second sends a JSESSIONID that begins with
        // the server's port.
        assertNull(server.getLastCookies());
        invoke(client, "TestResponseTiming", key);
        assertTrue(server.getLastCookies().contains("JSESSIONID=" + server.getPort() + "-"));
        // A new key sends no cookie, and once session cookies are disabled even the old key sends
        // none.
        invoke(client, "TestResponseTiming", key());
        assertNull(server.getLastCookies());
        client.enableSessionCookies(false);
        invoke(client, "TestResponseTiming", key);
        assertNull(server.getLastCookies());
    }

    @Test
    public void readTimeoutGivesDefaultResponse() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        assertEquals(REQUEST_TIMEOUT, client.getTimeout());
        assertDefault("CallBack", invoke(client, "SlowResponse", key()));
        // With defaults off, the timeout shows up in the exception message instead.
        String message = failsWithoutDefault(client, "SlowResponse");
        assertTrue(message, message.contains("Request timed out."));
    }

    @Test
    public void sessionsGoBackToTheServerThatHoldsThem() throws Exception {
        DecisionServer other = start();
        SDClientInterface first = track(SDClientFactory.createFromProperties(props(server, other)));
        String key = key();
        assertAnswered(invoke(first, "TestResponseTiming", key));
        // The same endpoints listed the other way round: new sessions now go to server.
        SDClientInterface second = track(SDClientFactory.createFromProperties(props(other, server)));
        server.stop();
        // Once server is stopped, the old key still gets an answer and its cookie reaches other,
        // so its session was held by other; a new key gets only a default.
        assertAnswered(invoke(second, "TestResponseTiming", key));
        assertTrue(other.getLastCookies().contains("JSESSIONID=" + other.getPort() + "-"));
        assertTrue(invoke(second, "TestResponseTiming", key()).isDefault());
    }

    @Test
    public void reloadsChangedPropertiesFile() throws Exception {
        File file = tmp.newFile("client.properties");
        Properties p = props(server);
        // The file starts with timeouts off, which the dispatcher must take up as soon as create
        // returns.
        p.setProperty("clientTimeoutsEnabled", "false");
        store(p, file);
        SDClientInterface client = track(SDClientFactory.create(file.getPath()));
        assertFalse(dispatcher.isClientTimeoutsEnabled());
        assertAnswered(invoke(client, "TestResponseTiming", key()));
        p.setProperty("clientTimeoutsEnabled", "true");
        store(p, file);
        // The watcher runs on the scaled test timer; this loop polls for up to five seconds for it
        // to pick up the rewritten file.
        long end = System.currentTimeMillis() + 5000;
        while (!dispatcher.isClientTimeoutsEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(dispatcher.isClientTimeoutsEnabled());
        // With timeouts back on, SlowResponse yields the CallBack default.
        assertDefault("CallBack", invoke(client, "SlowResponse", key()));
    }

    private static void store(Properties p, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        p.store(out, null);
        out.close();
    }

    @Test
    public void closesAndSerializesClient() throws Exception {
        SDClientInterface client = track(SDClientFactory.createFromProperties(props(server)));
        assertFalse(client.isErrorState());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(client);
        out.close();
        // The deserialized copy can invoke on its own, and closing the original afterwards leaves
        // the copy open.
        SDClientInterface copy = track((SDClientInterface) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject());
        assertAnswered(invoke(copy, "TestResponseTiming", key()));
        assertFalse(client.isClosed());
        client.close();
        assertTrue(client.isClosed());
        assertFalse(copy.isClosed());
        assertNotNull(copy.createRequest());
    }
}

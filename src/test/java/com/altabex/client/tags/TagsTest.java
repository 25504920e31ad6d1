/*
 * Starts a JSP container (Jetty with Jasper) on a temporary copy of the example pages, with their
 * properties file rewritten to the decision server's port. The tests then fetch pages over HTTP
 * and check the rendered text. Both servers start once for the class and stop after it. The cookie
 * field belongs to the instance and JUnit makes a new instance for each test, so each test's first
 * request opens a new session. get carries the session on later requests, and client pulls the
 * client number out of a page so that client identity can be compared across requests.
 */
package com.altabex.client.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.altabex.server.rtis.DecisionServer;
import com.altabex.util.FileUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the example pages of src/main/webapp in a JSP container against the stand-in decision
 * server, each test in a session of its own.
 */
public class TagsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static DecisionServer decisionServer;
    private static Server jetty;
    private static String base;

    /** The session cookie of the current test. */
    private String cookie;

    @BeforeClass
    public static void start() throws Exception {
        // The decision server starts first because the properties rewrite below needs its port.
        decisionServer = new DecisionServer(0, 5000, 1800000);
        // The example pages, pointed at the stand-in's port.
        File webapp = tmp.newFolder("webapp");
        // The tests change this copy (the properties file, and replace.jsp added at run time), so
        // the source tree is never touched.
        FileUtil.copyDir(new File("src/main/webapp"), webapp, null);
        File props = new File(webapp, "WEB-INF/sdclient.properties");
        // Every occurrence of localhost:8080 is replaced; if the file lacks that text, the pages
        // keep their old address.
        FileUtil.writeFile(props, new String(FileUtil.readFile(props), "UTF-8").replace("localhost:8080", "localhost:" + decisionServer.getPort()));

        jetty = new Server(0);
        // The copy is served at the context root, so get("") fetches its welcome page.
        WebAppContext context = new WebAppContext(webapp.getPath(), "/");
        // The project's classes folder stands for its jar: the tag library descriptor is found there.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/?$");
        // Without the Jasper initializer as a context listener, the container would not compile
        // the JSP pages.
        context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        jetty.setHandler(context);
        jetty.start();
        // Port 0 asked Jetty for any free port, so the real port must be read back from the
        // connector.
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Shuts down in the reverse of start order, so no page is being served once the decision
        // server is gone.
        jetty.stop();
        decisionServer.stop();
    }

    private String get(String page) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + page).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // HttpURLConnection throws from getInputStream on status 400 and above, so the body of an
        // error page is read from the error stream; it then becomes the message of the status
        // assertion.
        String text = new String(FileUtil.getBytes(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()), "UTF-8");
        assertEquals(text, 200, conn.getResponseCode());
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only the name=value pair in front of the first ';', dropping attributes such
            // as Path, so it can be sent back as a Cookie header.
            cookie = setCookie.split(";")[0];
        }
        return text;
    }

    private static String client(String page) {
        // Takes the first run of digits after "Client: "; the assertion fails with the whole page
        // as its message when none is found.
        Matcher m = Pattern.compile("Client: (\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void syncInvokeShowsChoicesComputedFromTestBeanAndReusesTheSessionClient() throws Exception {
        String page = get("");
        assertTrue(page, page.contains("<li>EarlyBooking:"));
        assertTrue(page, page.contains("<li>LastMinute:"));
        // TestBean's session key, array argument and plain argument came back with each choice
        assertTrue(page, page.contains("customerID=sessionKey"));
        assertTrue(page, page.contains("products=[str1, str2]"));
        assertTrue(page, page.contains("channel=reqVal"));
        // The second request sends the cookie set by the first, so the same session must give the
        // same client number.
        assertEquals(client(page), client(get("")));
    }

    @Test
    public void asyncInvokeSendsWithoutAResponse() throws Exception {
        String page = get("");
        assertTrue(page, page.contains("Asynchronous request sent; its response: null"));
    }

    @Test
    public void closeClientClosesItAndTheNextPageCreatesAnother() throws Exception {
        String first = client(get(""));
        // close.jsp closes the session's client; the next request to the index page has to create
        // a new one with a different number.
        assertTrue(get("close.jsp").contains("Client closed: true"));
        assertNotEquals(first, client(get("")));
    }

    @Test
    public void aClientReplacedFromAnotherSourceIsClosedAndTheNextPageStillWorks() throws Exception {
        get("");
        // The page is written into the served copy while the test runs. isELIgnored leaves
        // ${rootDir} for the tag to handle instead of EL. The page keeps the session's current
        // client before createClient replaces it under the same attribute name, then prints
        // whether that old client was closed.
        FileUtil.writeFile(new File(tmp.getRoot(), "webapp/replace.jsp"), "<%@ page isELIgnored=\"true\" %>"
                + "<%@ taglib uri=\"http://www.altabex.com/sdclient\" prefix=\"sd\" %><% Object old = session.getAttribute(\"sdClient\"); %>"
                + "<sd:createClient name=\"sdClient\" configURL=\"file:${rootDir}/WEB-INF/../WEB-INF/sdclient.properties\"/>"
                + "Previous client closed: <%= ((com.altabex.client.SDClientInterface) old).isClosed() %>");
        assertTrue(get("replace.jsp").contains("Previous client closed: true"));
        String page = get("");
        // After the replacement, the index page still gets choices from the new client.
        assertTrue(page, page.contains("<li>EarlyBooking:"));
    }

    @Test
    public void createClientFromApplicationScopeProperties() throws Exception {
        String page = get("properties.jsp");
        assertTrue(page, page.contains("<li>EarlyBooking:"));
        // customerID=fromProperties shows that the client was built from the application-scope
        // properties rather than from TestBean's session key.
        assertTrue(page, page.contains("customerID=fromProperties"));
    }
}

/*
 * Exercises AppServer's JVM-wide services: MBeans on the platform MBean server, DataSource lookup
 * through JNDI, and copying an application's dc folders into the UI war folder. The MBean server,
 * system properties and JNDI namespace are shared by the whole JVM. For that reason each test
 * undoes what it set in a finally block, so a failing assertion cannot leak state into later
 * tests.
 */
package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altabex.server.workbench.WorkbenchServlet;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mbeansAreRegisteredQueriedAndUnregisteredOnThePlatformServer() throws Exception {
        // The name holds only the key list; the assertions read it back through the platform
        // server, the JMX client connection and a query.
        ObjectName name = AppServer.getObjectName("type=SDTest,name=timer");
        AppServer.registerMBean(new Timer(), name);
        MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
        try {
            assertSame(platform, AppServer.getPlatformMBeanServer());
            assertTrue(platform.isRegistered(name));
            assertTrue(AppServer.getJMXClient().getConnection().isRegistered(name));
            // A query on part of the key list returns the single matching registered name.
            assertEquals(name, AppServer.getObjectNameByQuery("type=SDTest"));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the timer registered
            // on the platform server, where later queries would still find it.
            AppServer.unregisterMBean(name);
        }
        assertFalse(platform.isRegistered(name));
        // A query that matches nothing returns null rather than failing.
        assertNull(AppServer.getObjectNameByQuery("type=SDTest"));
    }

    @Test
    public void dataSourcesAreLookedUpThroughJndi() throws Exception {
        // An in-memory JNDI namespace stands in for the container's; like the container's, it
        // outlives the closing of each InitialContext.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        // "shared" makes every InitialContext in the JVM see one namespace, so the bindings made
        // here are visible to AppServer's own lookups.
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
        // With "/" as separator, left to right, a name such as java:comp/env/Sales is split at
        // each slash into nested contexts.
        System.setProperty("jndi.syntax.separator", "/");
        System.setProperty("jndi.syntax.direction", "left_to_right");
        try {
            // Every method of this proxy returns null; only its identity matters, through
            // assertSame.
            DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class }, (proxy, method, args) -> null);
            Context context = new InitialContext();
            context.createSubcontext("java:comp").createSubcontext("env");
            context.bind("java:comp/env/Sales", ds);
            // This second binding sits directly under java: rather than under java:comp/env. The
            // lookups below find both by their bare names, but only the env binding is listed by
            // getDataSourceNames.
            context.createSubcontext("java:").bind("Legacy", ds);
            context.close();

            assertSame(ds, AppServer.getDataSource("Sales"));
            assertSame(ds, AppServer.getDataSource("Legacy"));
            assertNull(AppServer.getDataSource("Missing"));
            assertArrayEquals(new String[] { "Sales" }, AppServer.getDataSourceNames());
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            System.clearProperty("org.osjava.sj.jndi.shared");
            System.clearProperty("org.osjava.sj.jndi.ignoreClose");
            System.clearProperty("jndi.syntax.separator");
            System.clearProperty("jndi.syntax.direction");
        }
    }

    @Test
    public void deployCustomUICopiesTheApplicationsDcFoldersIntoTheUiWar() throws Exception {
        File app = tmp.newFolder("app");
        File ui = tmp.newFolder("ui");
        FileUtil.writeFile(new File(app, "dc/jsp/page.jsp"), "page");
        FileUtil.writeFile(new File(app, "dc/js/lib/code.js"), "code");
        FileUtil.writeFile(new File(app, "dc/images/logo.png"), "logo");
        FileUtil.writeFile(new File(ui, "custom/Shop/removed.jsp"), "old");
        // The UI war folder is taken from this system property, which is cleared in finally.
        System.setProperty(WorkbenchServlet.UI_WAR_LOCATION_PROP, ui.getPath());
        try {
            AppServer.deployCustomUI("Shop", app);
        } finally {
            System.clearProperty(WorkbenchServlet.UI_WAR_LOCATION_PROP);
        }
        // Each dc subfolder lands under a folder named after the application: jsp under custom, js
        // and images under their own names, with deeper paths such as lib kept.
        assertEquals("page", new String(FileUtil.readFile(new File(ui, "custom/Shop/page.jsp")), "UTF-8"));
        assertEquals("code", new String(FileUtil.readFile(new File(ui, "js/Shop/lib/code.js")), "UTF-8"));
        assertEquals("logo", new String(FileUtil.readFile(new File(ui, "images/Shop/logo.png")), "UTF-8"));
        // removed.jsp existed only in the UI war, so the application's custom folder is replaced
        // as a whole rather than merged.
        assertFalse(new File(ui, "custom/Shop/removed.jsp").exists());
    }
}

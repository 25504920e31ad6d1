/*
 * Checks the SD configuration and property helpers: saving and reloading a config model, ${name}
 * expansion across bootstrap, added and system properties, failure when the bootstrap file is
 * absent, and typed system property reads with defaults. Several of these read static,
 * process-wide state (SDProperties.instance, SDPropertiesHelper.rootDir, system properties). Each
 * test therefore saves or clears what it changes in a finally block.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altabex.properties.PropertiesFactory;
import com.altabex.properties.SDConfigType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDPropertiesHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedConfigLoadsBack() throws Exception {
        File file = new File(tmp.getRoot(), "config.xml");
        SDPropertiesHelper.saveConfigCache(file, PropertiesFactory.eINSTANCE.createSDConfigType());
        assertTrue(new String(FileUtil.readFile(file), "UTF-8").contains(PropertiesFactory.NS_URI));

        PrintStream err = System.err;
        ByteArrayOutputStream errText = new ByteArrayOutputStream();
        // stderr is captured so that a load which reports problems there fails the test, even if
        // it returns a config.
        System.setErr(new PrintStream(errText, true));
        SDConfigType config;
        try {
            config = SDPropertiesHelper.getConfig(file);
        } finally {
            System.setErr(err);
        }
        assertEquals("", errText.toString());
        // A non-null eResource shows the loaded object is attached to a resource.
        assertNotNull(config.eResource());
    }

    @Test
    public void bootstrapAndSystemPropertiesExpandNestedPlaceholders() throws Exception {
        SDProperties savedProps = SDProperties.instance;
        File savedRoot = SDPropertiesHelper.rootDir;
        String savedRootProp = System.getProperty("rootDir");
        String root = tmp.getRoot().getPath();
        try {
            SDPropertiesHelper.rootDir = null;
            System.setProperty("rootDir", root);
            System.setProperty("sdtest.sys", "${sdtest.file}/sys");
            // Nulling the singleton makes getInstance build a new one, with rootDir taken from the
            // property just set.
            SDProperties.instance = null;
            SDProperties props = SDProperties.getInstance();
            Properties loaded = new Properties();
            // sdtest.file names sdtest.dir, which names rootDir. The system property sdtest.sys
            // names sdtest.file before it exists. All of them must resolve after addProperties.
            loaded.setProperty("sdtest.file", "${sdtest.dir}/file ");
            loaded.setProperty("sdtest.dir", "${rootDir}/dir");
            props.addProperties(loaded);

            // Traced: ${rootDir}/dir gives root/dir, then root/dir/file, with the trailing space
            // of the raw value dropped; sdtest.sys then becomes root/dir/file/sys.
            assertEquals(root + "/dir/file", props.getProperty("sdtest.file"));
            assertEquals(root + "/dir/file/sys", System.getProperty("sdtest.sys"));
            assertEquals("false", SDProperties.getSystemProperty("nologging"));
            assertEquals(new File(root), SDPropertiesHelper.getRootDir());
            assertEquals(new File(root, "etc" + File.separator + "a.xml"), SDPropertiesHelper.getFileFromETC("a.xml"));
            // Only the first placeholder is expanded here; the unknown ${sdtest.none} and the
            // later ${rootDir} are returned as written.
            assertEquals(root + "/etc ${sdtest.none} ${rootDir}", SDPropertiesHelper.replace("${rootDir}/etc ${sdtest.none} ${rootDir}"));
        } finally {
            SDProperties.instance = savedProps;
            SDPropertiesHelper.rootDir = savedRoot;
            System.clearProperty("sdtest.sys");
            if (savedRootProp == null) {
                System.clearProperty("rootDir");
            } else {
                System.setProperty("rootDir", savedRootProp);
            }
        }
    }

    @Test
    public void aMissingBootstrapFileFailsEveryCallInsteadOfCachingAnEmptyInstance() throws Exception {
        URL classes = SDProperties.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent makes this loader define its own copy of SDProperties from the same
        // location, with statics separate from the class already loaded. The loader also hides the
        // bootstrap file.
        ClassLoader hiding = new URLClassLoader(new URL[] { classes }, null) {
            @Override
            public URL getResource(String name) {
                return "sdbootstrap.properties".equals(name) ? null : super.getResource(name);
            }
        };
        Method getInstance = hiding.loadClass(SDProperties.class.getName()).getMethod("getInstance");
        // InvocationTargetException wraps whatever getInstance throws; the second round checks
        // that the first failure left nothing behind.
        for (int i = 0; i < 2; i++) {
            try {
                getInstance.invoke(null);
                fail("call " + i);
            } catch (InvocationTargetException expected) {
            }
        }
    }

    @Test
    public void typedSystemPropertiesFallBackToTheDefaultOnABadValue() {
        System.setProperty("sdtest.num", "42");
        System.setProperty("sdtest.bad", "4.2x");
        try {
            assertEquals(42, SystemPropertiesHelper.getInt("sdtest.num", 7, SystemPropertiesHelper.Log.ALL));
            // 4.2x cannot be parsed as an int, so the default 7 comes back.
            assertEquals(7, SystemPropertiesHelper.getInt("sdtest.bad", 7, SystemPropertiesHelper.Log.EXCEPTION));
            assertEquals(42L, SystemPropertiesHelper.getLong("sdtest.num", 7L));
            assertEquals(7L, SystemPropertiesHelper.getLong("sdtest.none", 7L, SystemPropertiesHelper.Log.VALUE_NOT_FOUND));
            assertEquals(1.5f, SystemPropertiesHelper.getFloat("sdtest.bad", 1.5f), 0f);
            // A bad boolean value reads as false rather than the default true.
            assertFalse(SystemPropertiesHelper.getBoolean("sdtest.bad", true));
            assertEquals("42", SystemPropertiesHelper.getString("sdtest.num", "d"));
            assertEquals("d", SystemPropertiesHelper.getString("sdtest.none", "d"));
        } finally {
            System.clearProperty("sdtest.num");
            System.clearProperty("sdtest.bad");
        }
    }
}

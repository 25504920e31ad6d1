/*
 * Gathers static helpers for code running in a Java EE container: JNDI lookup of DataSources,
 * deferred copying of custom UI resources into the deployed UI directory, and JMX name building,
 * MBean registration, lookup and connection. The container is detected once at class
 * initialization by probing for marker class resources, and the resulting label selects the
 * Supplier behind getPlatformMBeanServer. Registration and connection each try a fixed sequence of
 * MBeanServer sources and stop at the first that works, so the server reached depends on what
 * already exists. JNDI contexts are opened per call and closed in finally blocks.
 */
package com.altabex.util;

import com.google.common.base.Supplier;
import com.altabex.exception.SDRuntimeException;
import com.altabex.server.workbench.WorkbenchServlet;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.sql.DataSource;

public class AppServer {
	
	/**
	 * Obtains a server from a static no-argument getMBeanServer method on a factory class loaded
	 * by name through reflection, so AppServer loads even when that class is absent. A missing
	 * class is logged only at trace level and any other failure at error level; both yield null,
	 * which callers must handle.
	 */
	private static final class OC4J implements Supplier<MBeanServer> {

		/* (non-Javadoc)
		 * @see com.google.common.base.Supplier#get()
		 */
		@Override
		public MBeanServer get() {
			try {
				Class c = Class.forName("oracle.oc4j.admin.jmx.server.Oc4jMBeanServerFactory");
			    Method m = c.getDeclaredMethod("getMBeanServer");
				// Passing null as the target works because the invoked method is static.
				return (javax.management.MBeanServer) m.invoke(null);
			} catch (ClassNotFoundException e) {
				if (log.isTraceEnabled()) {
					log.trace("Could not find oc4j mbean server factory");
				}
			} catch (Exception e1) {
				log.error(e1);
			}
			return null;
		}
		
	}
	
	/**
	 * Fallback supplier returning the JVM platform MBeanServer; it is used for every detected
	 * label other than "websphere" and "oc4j", including the empty one.
	 */
	private static final class PLAIN implements Supplier<MBeanServer> {

		/* (non-Javadoc)
		 * @see com.google.common.base.Supplier#get()
		 */
		@Override
		public MBeanServer get() {
			return ManagementFactory.getPlatformMBeanServer();
		}
		
	}
	
	/**
	 * Builds a server from the builder class named by the javax.management.builder.initial system
	 * property. Every call creates a fresh builder, delegate and server, so repeated calls return
	 * distinct instances. Any Throwable, including the NullPointerException that Class.forName
	 * throws when the property is unset, is logged and yields null.
	 */
	private static final class WAS implements Supplier<MBeanServer> {

		/* (non-Javadoc)
		 * @see com.google.common.base.Supplier#get()
		 */
		@Override
		public MBeanServer get() {
	    	try {
	    	    Class<?>   builderClass                = Class.forName(System.getProperty("javax.management.builder.initial"));
	    	    Method     newMBeanServerDelegate      = builderClass.getMethod("newMBeanServerDelegate");
	    	    Method     newMBeanServer              = builderClass.getMethod("newMBeanServer", String.class, MBeanServer.class, MBeanServerDelegate.class);
	    	    Object     platformMBeanServerBuilder  = builderClass.newInstance();
	    	    Object     mBeanServerDelegate         = newMBeanServerDelegate.invoke(platformMBeanServerBuilder);
	    	    // Per MBeanServerBuilder, a null default domain selects the builder's default and
	    	    // a null outer server makes the new server its own outer reference.
	    	    return (MBeanServer) newMBeanServer.invoke(platformMBeanServerBuilder, null, null, mBeanServerDelegate);
	    	}
	    	catch( Throwable t ) {
	    	    log.error( "SD_ERROR_com.altabex.util.AppServer.getWebsphereMBeanServer", "Could not find WebSphere MBeanServer", t );
	    	    return null;
	    	}
		}
		
	}

    /**
     * The Logger category for this class.
     */
    private static final SDCategory log = SDLogger.getInstance(AppServer.class);

    /**
     * The JMX Object Name Query Domain.
     */
    protected static final String JMX_DOMAIN = "OracleRTD:";

    /**
     * The JNDI lookup root within the J2EE context.
     */
    private static final String CONTEXT_ROOT = "java:comp/env";

    /**
     * The sub-folders to deploy, expressed in the form { source sub-folder in the customization kit, destination
     * sub-folder within the ui.war }.
     */
    public static final String[][] CUSTOM_DEPLOYMENT = { { "jsp", "custom" }, { "js", "js" }, { "images", "images" } };

    /**
     * Prevents instantiation; every member is static.
     */
    private AppServer() {
    }

    /**
     * Requests the deployment of custom UI resources using the WorkbenchServlet, when the WorkbenchServlet is fully
     * initialized and the location of the filesystem deployment directory is known.
     * 
     * @param appName
     *            the name of the application in which to deploy.
     * @param loc
     *            the deployment location.
     */
    public static final void deployCustomUI(final String appName, final File loc) {
        if (log.isDebugEnabled()) {
            log.debug("Requesting the WorkbenchServlet to deploy custom ui for {0}, from {1}.", new Object[] { appName, loc });
        }
        // The work is queued with WorkbenchServlet and runs only once it has initialized and can
        // report the exploded UI directory, so this method returns before any file is touched.
        WorkbenchServlet.afterInitialization(new WorkbenchServlet.AfterInitializationRunnable() {
            public void run(File uiWarPhysicalLocation) {
                // A null location is only logged at debug level, so with debug off the deployment
                // is skipped without any trace.
                if (uiWarPhysicalLocation != null) {
                    deployCustomUI(appName, loc, uiWarPhysicalLocation);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(
                                        "WorkbenchServlet was initialized and try to deploy the custom ui for {0}, from {1} to the physical location for the exploded ui.war.  But the location was found to be null, which is invalid.",
                                        new Object[] { appName, loc });
                    }
                }
            }
        });
    }

    /**
     * Retrieve the J2EE container context.
     * 
     * @return the context.
     * @see #releaseContext(Context)
     */
    private static final Context getContext() {
        // Returns null instead of throwing when no InitialContext can be built; every caller
        // checks for null and skips its lookup.
        try {
            return new InitialContext();
        } catch (NamingException e) {
            if (log.isErrorEnabled()) {
                log.error("SD_AppServer.getDataSource.NoInitialContext", "Could not obtain InitialContext", e);
            }
        }
        return null;
    }

    /**
     * Releases context resources.
     * 
     * @param context
     *            the context to release.
     */
    private static final void releaseContext(Context context) {
        // Close failures are swallowed; because this runs in finally blocks, throwing here would
        // replace the lookup result or an exception already in flight.
        try {
            if (context != null) {
                context.close();
            }
        } catch (NamingException e) {
        }
    }

    /**
     * Retrieves the DataSource with the specified name from the given J2EE container context object. The name is
     * looked up within the context root first (i.e. "java:comp/env/MyDS"), then as "java:/MyDS".
     * 
     * @param name
     *            the data source name
     * @return the DataSource.
     */
    public static final DataSource getDataSource(String name) {

        // A missing context and a name not found both return null, so callers can tell them apart
        // only from the log.
        Context context = getContext();
        if (context == null) {
            if (log.isWarnEnabled()) {
                log.warn("SD_AppServer.getDataSource.noContext", "No J2EE context is available to look up the data source named {0}", new Object[] { name });
            }
            return null;
        }
        try {
            Object obj = null;
            try {
                // Example: for name "Sales" the first lookup is java:comp/env/Sales, and any
                // NamingException there, not only a missing name, triggers the java:/Sales lookup.
                obj = context.lookup(CONTEXT_ROOT + "/" + name);
            } catch (NamingException e) {
                try {
                    obj = context.lookup("java:/" + name);
                } catch (NamingException e1) {
                    if (log.isErrorEnabled()) {
                        log
                                .error(
                                        "SD_com.altabex.util.AppServerOps_dsnotfound",
                                        "Could not find the data source named \"{0}\".  Did you add appropriate resource-ref entries in the required web.xml files?  Please refer to the Installation guide.",
                                        new Object[] { name });
                    }
                    return null;
                }
            }
            // The assert is checked only when assertions are enabled; otherwise an object of
            // another type bound under the name fails with a ClassCastException on the cast below.
            assert obj instanceof DataSource;
            return (DataSource) obj;
        } finally {
            // Runs on every exit, including the null return from the failed fallback lookup.
            releaseContext(context);
        }

    }

    /**
     * Returns a list of the names of the data source bindings that should be available within J2EE containers. The
     * names can be provided to <code>getDataSource(String)</code> to obtain a DataSource.
     * 
     * @return the list of names.
     */
    public static final String[] getDataSourceNames() {
        // Returns null when there is no context, unlike the empty array returned when bindings
        // exist but none resolve to a DataSource.
        Context context = getContext();
        if (context == null) {
            if (log.isWarnEnabled()) {
                log.warn("SD_AppServer.getDataSourceNames.noContext", "No J2EE context is available to look up data source names");
            }
            return null;
        }
        List<String> names = new ArrayList<String>();
        try {
            // Only names bound directly under java:comp/env are listed; a subcontext binding is
            // neither a DataSource nor a LinkRef, so entries nested below it are left out.
            NamingEnumeration<Binding> enumeration = context.listBindings(CONTEXT_ROOT);
            while (enumeration.hasMoreElements()) {
                // A NamingException for one binding is logged and the loop moves on to the next
                // element.
                try {
                    Binding binding = enumeration.next();
                    String name = binding.getName();
                    Object obj = binding.getObject();
                    if (obj instanceof DataSource) {
                        names.add(name);
                    } else if (obj instanceof LinkRef) {

                        Object linkedObj = null;

                        try {
                            linkedObj = context.lookup(CONTEXT_ROOT + "/" + name);
                        } catch (NamingException e) {
                            try {
                                linkedObj = context.lookup("java:/" + name);
                            } catch (NamingException e1) {
                                linkedObj = null;
                            }
                        }

                        if (linkedObj instanceof DataSource) {
                            names.add(name);
                        }

                    }
                } catch (NamingException e) {
                    if (log.isErrorEnabled()) {
                        log.error(e);
                    }
                }
            }
        } catch (NamingException e) {
            // If the root context cannot be listed at all, the error is wrapped in an unchecked
            // SDRuntimeException instead of producing null.
            throw new SDRuntimeException(e);
        } finally {
            releaseContext(context);
        }
        // Names keep the order in which the enumeration returned them.
        return names.toArray(new String[names.size()]);
    }

    /**
     * Example: with appName "Shop" and the mapping {"jsp", "custom"}, files under appDir/dc/jsp
     * are copied into uiWarPhysicalLocation/custom/Shop.
     */
    private static final void deployCustomUI(String appName, File appDir, File uiWarPhysicalLocation) {
        if (log.isDebugEnabled()) {
            log.debug("Deploying custom ui for {0}, from {1}, to the discovered ui.war physical location {2}.", new Object[] { appName, appDir, uiWarPhysicalLocation });
        }

        int n = 0;

        try {

            // All destinations for the application are deleted first, for every mapping, so files
            // removed from the kit do not linger and an application without a dc folder ends up
            // with no custom UI.
            for (int x = 0; x < CUSTOM_DEPLOYMENT.length; x++) {
                File destRoot = new File(uiWarPhysicalLocation, CUSTOM_DEPLOYMENT[x][1]);
                if (destRoot != null) {

                    File dest = new File(destRoot, appName);

                    if (dest != null) {
                        FileUtil.deleteDir(dest);
                    }

                }
            }

            File srcDc = new File(appDir, "dc");

      // Returning here leaves the destinations deleted above removed; the finally block still logs
      // a count of zero.
      if (!srcDc.exists()) {
        return;
      }

            for (int x = 0; x < CUSTOM_DEPLOYMENT.length; x++) {
                File src = new File(srcDc, CUSTOM_DEPLOYMENT[x][0]);
                // A missing source sub-folder is skipped, so its destination stays absent after
                // the deletion above.
                if (src.exists()) {

                    File destRoot = new File(uiWarPhysicalLocation, CUSTOM_DEPLOYMENT[x][1]);
                    File dest = new File(destRoot, appName);

                    // mkdirs also returns false when the directory already exists; either way the
                    // copy below is still attempted.
                    if (!dest.mkdirs() && log.isDebugEnabled()) {
                        log.debug("Seemed to have difficulty making this directory: {0}", new Object[] { dest.toString() });
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Copying files from {0} to {1}", new Object[] { src, dest });
                    }

                    // n adds up the counts returned by FileUtil.copyDir across all mappings and is
                    // used only for the debug summary.
                    n += FileUtil.copyDir(src, dest, null);
                }
            }

        } catch (IOException e) {
            // An IOException aborts the remaining mappings, so some destinations may already be
            // copied while others stay deleted; it is logged as a warning and not rethrown.
            if (log.isWarnEnabled()) {
                log.warn("SD_com.altabex.util.AppserverOps.DeployCustomUIFailed", "DeployCustomUI failed for {0}", new Object[] { appName }, e);
            }
            return;
        } finally {
            // Runs on every exit, including the early return and the failure path, and reports the
            // files copied before the method stopped.
            if (log.isDebugEnabled()) {
                log.debug("{0} File(s) copied.", new Object[] { n });
            }
        }

    }

    /**
     * Return the instance of an ObjectName from the name. The provided value will be prefixed with 'OracleRTD:'.
     * 
     * @param name
     *            the name.
     * @return the ObjetName.
     */
    public static final ObjectName getObjectName(String name) {
        // Malformed names become an unchecked SDRuntimeException, so callers handle no checked
        // exception; for example "type=Cache" yields JMX_DOMAIN followed by type=Cache.
        try {
            return new ObjectName(AppServer.JMX_DOMAIN + name);
        } catch (MalformedObjectNameException e) {
            throw new SDRuntimeException(e);
        }
    }

    /**
     * Registers the specified object with the MBeanServer.
     * 
     * @param mbean
     *            the MBean instance to register.
     * @param name
     *            the JMX ObjectName
     */
    public static final void registerMBean(Object mbean, ObjectName name) {
        try {
            // The first attempt uses the first server MBeanServerFactory already knows. Every
            // attempt removes an existing registration under the same name first, so registering
            // again replaces the old MBean instead of failing with InstanceAlreadyExistsException.
            List<MBeanServer> existing = MBeanServerFactory.findMBeanServer(null);
            if (existing != null && !existing.isEmpty()) {
                MBeanServer mbs = existing.get(0);
                if (mbs.isRegistered(name)) {
                    mbs.unregisterMBean(name);
                }
                mbs.registerMBean(mbean, name);
                return;
            }
        } catch (Exception e) {
            // Any failure falls through to the next source and is recorded only in the debug log.
            if (log.isDebugEnabled()) {
                log.debug("attempt #1 failed: " + e);
            }
            // ignore
        }

        try {
            // The second attempt calls the platform server's methods reflectively, looking each
            // one up by signature on the MBeanServer interface, since the runtime class may sit in
            // a package its module does not export.
            Object mbs = ManagementFactory.getPlatformMBeanServer();
            
            Class<? extends Object> c = MBeanServer.class;

            Method isRegistered = c.getMethod("isRegistered", new Class[] {ObjectName.class});

            if ((Boolean) isRegistered.invoke(mbs, new Object[] { name })) {

                Method unregisterMBean = c.getMethod("unregisterMBean", new Class[] {ObjectName.class});

                unregisterMBean.invoke(mbs, new Object[] { name });

            }
            
            Method registerMBean = c.getMethod("registerMBean", new Class[] {Object.class, ObjectName.class});

            registerMBean.invoke(mbs, new Object[] {mbean, name} );
            
            return;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("attempt #3 failed: " + e);
            }
            // ignore
        }

        try {
            // The third attempt asks the OC4J supplier and, when that yields null, creates a
            // server with MBeanServerFactory, which keeps a reference so later findMBeanServer
            // calls here and in getMBeanServerConnection find it.
            MBeanServer mbs = new OC4J().get();
            if (mbs == null) {
            	mbs = MBeanServerFactory.createMBeanServer();
            }
            if (mbs.isRegistered(name)) {
                mbs.unregisterMBean(name);
            }
            mbs.registerMBean(mbean, name);
            return;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("attempt #4 failed: ", e);
            }
            // ignore
        }

        try {
            // The last attempt repeats the WAS supplier's builder steps inline and registers on
            // that freshly built server; this method keeps no reference to the server once it
            // returns.
            Class<?> builderClass = Class.forName(System.getProperty("javax.management.builder.initial"));
            Method newMBeanServerDelegate = builderClass.getMethod("newMBeanServerDelegate");
            Method newMBeanServer = builderClass.getMethod("newMBeanServer", String.class, MBeanServer.class, MBeanServerDelegate.class);
            Object platformMBeanServerBuilder = builderClass.newInstance();
            Object mBeanServerDelegate = newMBeanServerDelegate.invoke(platformMBeanServerBuilder);
            Object platformMBeanServer = newMBeanServer.invoke(platformMBeanServerBuilder, null, null, mBeanServerDelegate);
            Class<? extends Object> serverClass = platformMBeanServer.getClass();

            Method isRegistered = serverClass.getMethod("isRegistered", new Class[] { ObjectName.class });
            if ((Boolean) isRegistered.invoke(platformMBeanServer, new Object[] { name })) {
                Method unregisterMBean = serverClass.getMethod("unregisterMBean", new Class[] { ObjectName.class });
                unregisterMBean.invoke(platformMBeanServer, new Object[] { name });
            }

            Method registerMBean = serverClass.getMethod("registerMBean", new Class[] { Object.class, ObjectName.class });

            registerMBean.invoke(platformMBeanServer, new Object[] { mbean, name });

        } catch (InvocationTargetException e) {
        	// The reflective target's own exception is logged when present, so the cause is not
        	// hidden inside InvocationTargetException.
        	Throwable logit = null;
        	if (e.getTargetException() != null) {
        		logit = e.getTargetException();
        	} else {
        		logit = e;
        	}
        	// Failures of the last attempt are printed to standard error and logged only when
        	// debug is on, and the method then returns normally without the MBean having been
        	// registered.
        	if (log.isDebugEnabled()) {
                logit.printStackTrace();
                log.debug("attempt #5 failed: ", logit);
            }
        } catch (Exception e) {
        	if (log.isDebugEnabled()) {
                e.printStackTrace();
                log.debug("attempt #5 failed: ", e);
            }
        }

    }

    /**
     * Unregister a MBean from the MBeanServer (if it's registered).
     * 
     * @param name
     *            the JMX ObjectName.
     */
    public static final void unregisterMBean(ObjectName name) {
        // Goes through getMBeanServerConnection instead of the registration sequence, so it
        // reaches the first factory-known server, the OC4J supplier's server or the remote
        // connector; an MBean registerMBean placed on another server is not removed. All errors,
        // including connection IOExceptions, are logged and not thrown.
        try {
            MBeanServerConnection mbs = getMBeanServerConnection();
            if (mbs.isRegistered(name)) {
                mbs.unregisterMBean(name);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * These flags are read once at class initialization. Only WAS_AUTO_AUTH enables the login step
     * in getMBeanServerConnection; the three WAS_SET_* flags then pick which subjects receive the
     * logged-in subject, and by default only the invocation subject is set.
     */
    private static final boolean WAS_AUTO_AUTH = SystemPropertiesHelper.getBoolean("AppServer.WebSphereAutoAuth", false);

    private static final String WAS_USER = SystemPropertiesHelper.getString("AppServer.WebSphereUser", "websphere");

    private static final String WAS_PASS = SystemPropertiesHelper.getString("AppServer.WebSpherePass", "websphere");

    private static final boolean WAS_SET_CALLER = SystemPropertiesHelper.getBoolean("AppServer.WebSphereSetCaller", false);
    
    private static final boolean WAS_SET_OWN = SystemPropertiesHelper.getBoolean("AppServer.WebSphereSetOwn", false);
    
    private static final boolean WAS_SET_INVOCATION = SystemPropertiesHelper.getBoolean("AppServer.WebSphereSetInvocation", true);
    
    /**
     * Assigned once by the static initializer below from the detected container label and read by
     * getPlatformMBeanServer.
     */
    private static Supplier<MBeanServer> MBEAN_SERVER_PROVIDER;
    
    private static final MBeanServerConnection getMBeanServerConnection() throws IOException {

        // When enabled, the reflective login runs before any lookup; every failure there,
        // including a missing class, is swallowed so the lookup goes on without it.
        if (WAS_AUTO_AUTH) {
            try {
                Class<?> factoryclass = Class.forName("com.ibm.ws.security.core.ContextManagerFactory");
                Object o = factoryclass.getMethod("getInstance").invoke(null);
                Class<? extends Object> contextManagerClass = o.getClass();
                Object subject = contextManagerClass.getMethod("login", new Class[] { String.class, String.class }).invoke(o, WAS_USER, WAS_PASS);
                if (WAS_SET_CALLER) {
                    contextManagerClass.getMethod("setCallerSubject", new Class[] { Subject.class }).invoke(o, subject);
                }
                if (WAS_SET_OWN) {
                    contextManagerClass.getMethod("setOwnSubject", new Class[] { Subject.class }).invoke(o, subject);
                }
                if (WAS_SET_INVOCATION) {
                    contextManagerClass.getMethod("setInvocationSubject", new Class[] { Subject.class }).invoke(o, subject);
                }
            } catch (Throwable e) {
            }
        }

        // Sources are tried in order: the first server MBeanServerFactory knows, then the OC4J
        // supplier, then a remote connection.
        List<MBeanServer> local = MBeanServerFactory.findMBeanServer(null);
        if (!local.isEmpty()) {
            return local.get(0);
        }
        
        MBeanServer mbs = new OC4J().get();
        if (mbs != null) {
        	return mbs;
        }

        // The last resort is an RMI connector to a fixed local service URL; a failure to connect
        // propagates to the caller as an IOException.
        JMXServiceURL jmxUrl = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:12345/jmxrmi");
        JMXConnector jmxConnector = JMXConnectorFactory.connect(jmxUrl);
        return jmxConnector.getMBeanServerConnection();

    }

    /**
     * Return an instance of the SDJMXClient connected to the MBeanServer.
     * 
     * @return the SDJMXClient
     */
    public static final SDJMXClient getJMXClient() throws IOException {
        // Each call repeats the optional login and the server search in getMBeanServerConnection.
        return new SDJMXClient(getMBeanServerConnection());
    }

    /**
     * Query the MBeanServer by ObjectName Wildcard.
     * 
     * @param name
     *            the name pattern, 'OracleRTD:[ objectname ]'.
     * @return the first ObjectName found matching the query, or Null
     */
    public static final ObjectName getObjectNameByQuery(String name) {
        ObjectName objectName = null;
        try {
            // Appending ",*" turns the name into a property pattern, so "type=Cache" also matches
            // names that carry further key properties; the null query matches every such name.
            Set names = getMBeanServerConnection().queryNames(getObjectName(name + ",*"), null);

            if (names != null && !names.isEmpty()) {
                Iterator namesIterator = names.iterator();
                // A Set has no defined order, so with several matches the name returned is
                // arbitrary; null comes back both when nothing matches and when the query fails.
                objectName = (ObjectName) namesIterator.next();
            }
        } catch (Exception e) {
            log.error(e);
        }

        return objectName;
    }
    
    public static final MBeanServer getPlatformMBeanServer() {
    	// Returns whatever the selected supplier yields: null from OC4J or WAS on failure, and
    	// with WAS a newly built server on every call.
    	return MBEAN_SERVER_PROVIDER.get();
    }
  
  /**
   * Must stay above the static block, because static initializers run in source order; declared
   * below it, this field would still be null when the provider is chosen and PLAIN would always be
   * selected.
   */
  private static final String APP_SERVER_TYPE = getAppServerType();

    // Choose the MBeanServer provider matching the detected application server
    static {
      
      // "weblogic", "jboss" and the empty label all fall through to PLAIN.
      if ("websphere".equals(APP_SERVER_TYPE))       	      
        MBEAN_SERVER_PROVIDER = new WAS();
      else {
    	if ("oc4j".equals(APP_SERVER_TYPE))    
    		MBEAN_SERVER_PROVIDER = new OC4J();
    	else {//fallback to platform
    		MBEAN_SERVER_PROVIDER = new PLAIN();
    	}
      }
  
    }

  private static String getAppServerType() {
    // Probes for marker class resources in a fixed order and returns the label of the first one
    // found, or an empty string; if several markers are visible the earlier check wins. Resources
    // are resolved with absolute paths through the Class object of AppServer's class loader.
    Class c = AppServer.class.getClassLoader().getClass();

    // Weblogic?
    if (c.getResource("/weblogic/Server.class") != null) {
      return "weblogic";
    }

    // WebSphere?
    if (c.getResource("/com/ibm/websphere/product/VersionInfo.class") != null) {
      return "websphere";
    }

    // Oracle OC4J?
    if (c.getResource("/oracle/oc4j/loader/boot/BootStrap.class") != null) {
      return "oc4j";
    }

    // JBoss?
    if (c.getResource("/org/jboss/Main.class") != null) {
      return "jboss";
    }

    return "";
  }

}

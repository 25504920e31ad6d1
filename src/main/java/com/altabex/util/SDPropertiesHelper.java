/*
 * Finds the installation root and etc paths, loads and saves SDConfigType XML through an EMF
 * resource, and expands ${key} placeholders in strings, files and system properties. The static
 * block decides once whether the class runs in server or client mode, and getRootDir,
 * getRTDInstanceDir and getValueFor all branch on that choice. In server mode, placeholder values
 * come from SDPropertyManager through reflection; in client mode they come from SDProperties;
 * "rootDir" always comes from getRootDir. The root directory, instance name and share flag are
 * computed lazily and cached in static fields under the class monitor. getRootDir may also publish
 * rootDir and logDir as system properties.
 */
package com.altabex.util;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;
import com.altabex.properties.PropertiesFactory;
import com.altabex.properties.SDConfigType;
import com.altabex.properties.util.PropertiesResourceFactoryImpl;
import com.altabex.sdo.util.SDOMarshaller;
import com.altabex.sdo.util.SDOUnmarshaller;
import com.altabex.util.annotations.CheckForNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.resource.Resource;

public class SDPropertiesHelper {
    /**
     * Holds the mode for the whole class: it stays true only when the client system property is
     * not true and SDPropertyManager can be loaded.
     */
    private static boolean useServerProps = true;
    static {
        // Boolean.getBoolean reads the system property "client", so a value of "true" (in any
        // case) selects client mode without probing for the manager class.
        if (Boolean.getBoolean("client")) {
            useServerProps = false;
        } else { // try to see if the config manager is present.
            try {
                // Only the presence of the class is tested, and catching Throwable means linkage
                // errors raised while loading it also select client mode.
                Class.forName("com.altabex.util.config.SDPropertyManager");
            } catch(Throwable e) {
                useServerProps = false;
            }
        }
    }
    /** 
     * A helper to read a config file and transform it
     * into the java bean SDConfigType.
     * @param file the file to read the config from.
     * @return An SDConfigType populated from the XML file, or an empty one
     * if the file is null, missing or invalid.
     */
    public static SDConfigType getConfig(File file) {
    	// A new resource is made on every call, and each returned config, including every empty
    	// fallback, is added to its contents so that the config always has a containing resource.
    	Resource resource = new PropertiesResourceFactoryImpl().createResource(null);
    	SDConfigType config = null;
    	if (file == null) {
	        config = PropertiesFactory.eINSTANCE.createSDConfigType();
	        resource.getContents().add(config);
	        if (Trace.SDCONFIG) Trace.trace("SDPropertiesHelpher.getConfig(file=null), returning empty SDConfigType");
	        return config;
    	}
    	if (!file.exists()) {
	        config = PropertiesFactory.eINSTANCE.createSDConfigType();
	        resource.getContents().add(config);
	        if (Trace.SDCONFIG) Trace.trace("SDPropertiesHelpher.getConfig(file={0}), DOES NOT EXIST, returning empty SDConfigType. (File={1})", file.getName(), file);
    	} else {
	        try {
	        	byte[] contents = FileUtil.readFile(file);
	        	SDByteArrayInputStream is = new SDByteArrayInputStream(contents);
	            resource.load(is, SDOUnmarshaller.EMF_LOAD_OPTIONS);
                // Only the first root object is used; an empty resource or a root of another type
                // throws here and ends in the catch below, which returns an empty config.
                config = (SDConfigType)resource.getContents().get(0);
                if (Trace.SDCONFIG) Trace.trace("SDPropertiesHelpher.getConfig(file={0}), loaded OK. (File={1})", file.getName(), file);
	        } catch (Exception ex) {
	        	// Any failure while reading or parsing is printed to stderr and swallowed, so
	        	// callers always get a config and never an exception.
	        	System.err.println(file.getPath() + " is invalid.  Ignoring the properties specified in it.");
	        	ex.printStackTrace(System.err);
		        config = PropertiesFactory.eINSTANCE.createSDConfigType();
	            resource.getContents().add(config);
	            if (Trace.SDCONFIG) Trace.trace("SDPropertiesHelpher.getConfig(file={0}), INVALID CONTENTS, returning empty SDConfigType. (File={1})", file.getName(), file);
	        }
    	}
		return config;
    }

    /**
     * Replaces the file with the marshalled config; an IOException is printed and not rethrown, so
     * the caller cannot tell whether the write succeeded.
     */
    public static void saveConfigCache(File file, SDConfigType config) {
    	UTF8WriterOutputStream os = null;
    	FileWriter fileWriter = null;
		try {
			if (Trace.SDCONFIG) Trace.trace("SDPropertiesHelper.saveConfigCache(file={0}) {1} file. (File={2})", file.getName(), file.exists() ? "OVERWRITING existing" : "CREATING new", file);
			if (file.exists()) {
				file.delete();
			}
			// If the file doesn't exist, the create it. If it does, then
			// create it anyway as well, because it will write over it.
			file.createNewFile();
			fileWriter = new FileWriter(file);
			os = new UTF8WriterOutputStream(fileWriter);
			SDOMarshaller.marshall(config, os);
		} catch (IOException ioe) {
			ioe.printStackTrace(System.err);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					assert false;
				}
			}
		}
	}
    /**
     * Cached root directory, set by setRootDir or computed by getRootDir; while it is non-null it
     * is returned as is.
     */
    protected static File rootDir = null;
    /**
     * Setting the root here skips every lookup in getRootDir, and with it the rootDir and logDir
     * system properties that getRootDir would otherwise publish.
     */
    public static void setRootDir(File dir) { rootDir = dir; }
    /**
     * Get the inputStream associated with @param fileName.
     * @param fileName should be relative to the classpath.
     * @return An InputStream pointing to the resource associated with fileName.
     */
    @CheckForNull
    public static InputStream getStreamFromClassPath(String fileName) {
        // Resolved through this class's class loader; the result is null when no resource has that
        // name.
        return SDPropertiesHelper.class.getClassLoader().getResourceAsStream(fileName);
    }
    
	/** 
	 * @return A file reference extracted from @param fileName.
	 */
	protected static File getFileFromClassPath(String fileName) {
		final URL url = SDPropertiesHelper.class.getClassLoader().getResource(fileName);
		if ( url == null ) return null;
		String path = null;
		try {
			// The URL path is percent-encoded, so it is decoded before it is used as a file path;
			// for example, %20 becomes a space.
			path = URLDecoder.decode( url.getPath(), "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this catch is not expected to
			// run.
			assert false;
		}
		return new File(path);
	}
    
    /**
     * Use the root directory to find the configuration file
     * named @param fileName in its "etc" directory.
     * @return A file reference to the configuration file for @param fileName.
     */
    public static File getFileFromETC(String fileName) {
		return getFileFromETC(fileName, false);
    }
    
    /**
     * When instanceSpecific is set and instances share the runtime home, the file goes in
     * etc/<instanceName>/, which is created if it is missing; otherwise the path is
     * <root>/etc/fileName. Example: instance RTDServer and a.xml give <root>/etc/RTDServer/a.xml.
     */
    public static File getFileFromETC(String fileName, boolean instanceSpecific) {
    	if (instanceSpecific && getRTDInstancesShareRuntimeHome()) {
    		String instanceName = getRTDInstanceName();
    		File instanceFileDir = new File(getRootDir() + File.separator + "etc" + File.separator + instanceName);
    		if (!instanceFileDir.exists()) {
    			instanceFileDir.mkdir();
    		}
    		fileName = instanceName + File.separator + fileName;
    	}
    	return new File(getRootDir() + File.separator + "etc" + File.separator +  fileName);
    }

    private static File getRootDirFromClassPath() {
		// deploy.loc sits one directory below the root, so the root is its grandparent; for
		// example, <root>/x/deploy.loc yields <root>.
		File rootDirFile = getFileFromClassPath("deploy.loc");
		if ( rootDirFile != null ) {
			return rootDirFile.getParentFile().getParentFile();
		} else {
			return null; 
		}
    }
    /**
     * Lookup order is the rootDir property from SDProperties, then deploy.loc on the classpath. If
     * deploy.loc is absent, server mode throws SDRuntimeException and client mode falls back to
     * the temp directory. The second null check inside the lock keeps the value from being
     * computed twice.
     */
    public static File getRootDir() {
        if (rootDir == null) {
        	synchronized (SDPropertiesHelper.class) {
        		if (rootDir == null) {
        			String str = SDProperties.getInstance().getPropertyInternal("rootDir");
        			if (str != null) {
        				rootDir = new File(str);
        			} else {
                        if (useServerProps) {
                        	rootDir = getRootDirFromClassPath();
                        	if ( rootDir == null )
                        		throw new SDRuntimeException("SD_EX_com.altabex.util.SDConfigHelper.CouldNotEstablishRootDir", "Could not establish root directory.  This is most likely because the file \"deploy.loc\" is not in the classpath");
                        } else {
                        	// First, try the root of the classpath.
                        	rootDir  = getRootDirFromClassPath();
                        	if ( rootDir == null )
                        		rootDir = FileUtil.getTempDir();
                        }
                        // Only a root found without the rootDir property is published here. logDir
                        // gets the relative value from getRTDInstanceDir, for example
                        // log/RTDServer when instances share the home.
                        System.setProperty("rootDir" ,rootDir.toString());
                        System.setProperty("logDir"  ,SDPropertiesHelper.getRTDInstanceDir("log"));
        			}
        		}
        	}
        }
        return rootDir;
    }
    
    /**
     * Returns dir unchanged in client mode or for any name other than apps, etc and log. For those
     * three, the instance name is appended when instances share the runtime home, so etc becomes
     * etc/RTDServer.
     */
    public static String getRTDInstanceDir(String dir) {
    	String instanceDir = dir;
    	if (!useServerProps) {
    		return dir;
    	}
    	if (dir.equals("apps") || dir.equals("etc") || dir.equals("log")) {
    		if (getRTDInstancesShareRuntimeHome()) {
    			instanceDir = instanceDir + File.separator + getRTDInstanceName();
    		}
    	}
    	return  instanceDir;
    }
    
    /**
     * Makes a nested call, made while a substitution pass is running, return at once instead of
     * starting a second pass.
     */
    static private boolean inProgress = false;
    public static void doSubstitutionOnSystemProperties() {
    	if (inProgress) {
    		return;
    	}
    	inProgress = true;
    	try {
    		// Called first so that rootDir, and the rootDir and logDir system properties it may set,
    		// exist before any value is expanded.
    		getRootDir();
    		Properties props = System.getProperties();
    		Enumeration<?> e = props.keys();
    		while (e.hasMoreElements()) {
    			String key = (String)e.nextElement();
    			String val = props.getProperty(key);
    			if (val != null) {
    				// Every system property value is expanded in place; a value with an unresolvable
    				// placeholder keeps that placeholder and everything after it unexpanded.
    				String newVal = replace(val);
    				props.setProperty(key, newVal);
    			}
    		}
    		System.setProperties(props);
    	} finally {
    		// Reset even when a pass fails, so that later calls substitute again.
    		inProgress = false;
    	}
    }
    /**
     * Reads inputFile as ISO-8859-1, expands placeholders, and writes the result as UTF-8, so a
     * non-ASCII byte in the input becomes a multi-byte sequence in the output.
     */
    public static void replace(String inputFile, String outputFile) throws IOException {
    	File inp = new File(inputFile);
    	File out = new File(outputFile);
		FileInputStream fis = new FileInputStream(inp);
		try {
			FileChannel fc = fis.getChannel();
			try {
				// The whole file is mapped read-only and decoded in a single step.
				ByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int)fc.size());
				CharSequence cbuf =
				Charset.forName("8859_1").newDecoder().decode(bbuf);
				String replacedString = replace(cbuf);
				FileOutputStream fos = new FileOutputStream(out);
				try {
					fos.write(replacedString.getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			} finally {
				fc.close();
			}
		} finally {
			fis.close();
		}
    }
    /**
     * Replaces the first ${key} found and then rescans from the start, so a value that holds a
     * placeholder is expanded in turn. It stops at the first key with no value and returns the
     * text with that placeholder and all later ones unchanged. Example: with root /opt,
     * "${rootDir}/etc" becomes "/opt/etc".
     */
    public static String replace(CharSequence cbuf) {
		if (cbuf == null || cbuf.length() == 0) {
			return cbuf==null ? null : cbuf.toString();
		}
    	// Matches ${ followed by any characters other than a closing brace, then }, so "${}"
    	// yields an empty key.
    	Pattern pattern = Pattern.compile("\\$\\{([^\\}]*)\\}");
    	String key = null;
    	String value = null;
    	while (true) {
			Matcher matcher = pattern.matcher(cbuf);
			StringBuffer sb = new StringBuffer();
			if (matcher.find()) {
				String found = matcher.group();
				// Drops the leading ${ and the trailing } to leave the bare key.
				key = found.substring(2, found.length() - 1);
				Object valueObj = SDPropertiesHelper.getValueFor(key);
				if (valueObj == null) {
					return cbuf.toString(); // leave unresolved placeholders as they are
				}
				value = String.valueOf(valueObj);
				// Quoted so that appendReplacement writes backslashes and dollar signs literally; a
				// path such as C:\dir keeps its single backslash, and a value holding a ${...}
				// placeholder keeps it for the next scan.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
				// appendTail keeps the text after the match, and the rebuilt string becomes the
				// input for the next scan.
				matcher.appendTail(sb);
				cbuf = sb.toString();
			} else {
				return cbuf.toString();
			}
		}
	}
    /**
     * For "rootDir" this returns the File from getRootDir; client mode reads SDProperties; server
     * mode calls SDPropertyManager through reflection. Any reflection failure returns null, which
     * replace treats as unresolved.
     */
    protected static Object getValueFor(String key) {
		if ( key.equals("rootDir") ) {
			return SDPropertiesHelper.getRootDir();
		}
		Object valueObj=null;
		// Without the server property manager, read from SDProperties.
		if (!useServerProps) {
			return SDProperties.getInstance().getProperty(key);
		}
		if (valueObj==null){
			Class<?> propertyManagerClass;
			try {
				propertyManagerClass = Class.forName("com.altabex.util.config.SDPropertyManager");
			} catch (ClassNotFoundException e1) {
				return null;
			}
			Method instantiator;
			try {
				instantiator = propertyManagerClass.getMethod("getInstance");
			} catch (SecurityException e) {
				return null;
			} catch (NoSuchMethodException e) {
				return null;
			}
			// Make sure GenHelper is loaded before the property manager is used.
			try {
				Class.forName("com.altabex.util.GenHelper");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			Object propertyManagerObj;
			try {
				propertyManagerObj = instantiator.invoke(null);
			} catch (IllegalArgumentException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			} catch (InvocationTargetException e) {
				return null;
			}
			Method gettor = null;
			try {
				// The getter name is "get" followed by the key as transformed by
				// GenHelper.capitalizeFirstLetter; if no such public method exists,
				// getStringSystemProperty(String) is tried next.
				gettor = propertyManagerClass.getMethod("get" + GenHelper.capitalizeFirstLetter(key));
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
			//none-- try system props
			if ( gettor == null ) {
				try {
					gettor = propertyManagerClass.getMethod("getStringSystemProperty", new Class[] { String.class } );
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {
				}
			}
			// nothing.
			if ( gettor == null ) {
				return null;
			}
			try {
				// The key is passed as the single argument, which is the form
				// getStringSystemProperty(String) expects; a getter named after the key takes none.
				valueObj = gettor.invoke(propertyManagerObj, gettor.getParameterCount() == 0 ? new Object[0] : new Object[] { key });
			} catch (IllegalArgumentException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			} catch (InvocationTargetException e) {
				return null;
			}
		}
		return valueObj;
	}
    /**
     * String.valueOf turns a missing value into the text "null" rather than returning null.
     */
    public static String getProperty(String key) {
		return String.valueOf(getValueFor(key));
	}
    
    private static String rtdInstanceName = null;
    /**
     * Read once from the system property rtd.instanceName, defaulting to RTDServer, and then kept
     * for the life of the class.
     */
    public static String getRTDInstanceName() {
    	if (rtdInstanceName == null) {
    		synchronized (SDPropertiesHelper.class) {
    			if (rtdInstanceName == null) {
    				rtdInstanceName = SystemPropertiesHelper.getString("rtd.instanceName", "RTDServer");
    			}
    		}
    	}
		return rtdInstanceName;
	}
    
    /**
     * A separate flag records that the value was computed, because false is both the field's
     * default and a valid cached result.
     */
    private static boolean rtdInstancesShareRuntimeHomeIsSet = false;
    private static boolean rtdInstancesShareRuntimeHome;
    public static boolean getRTDInstancesShareRuntimeHome() {
    	if (!rtdInstancesShareRuntimeHomeIsSet) {
    		synchronized (SDPropertiesHelper.class) {
    			if (!rtdInstancesShareRuntimeHomeIsSet) {
    				rtdInstancesShareRuntimeHome = SystemPropertiesHelper.getBoolean("rtd.instancesShareRuntimeHome", false, SystemPropertiesHelper.Log.VALUE_FOUND, SystemPropertiesHelper.Log.EXCEPTION);
    				rtdInstancesShareRuntimeHomeIsSet = true;
    			}
    		}
    	}
    	return rtdInstancesShareRuntimeHome;
    }
}

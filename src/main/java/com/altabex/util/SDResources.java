/*
 * Loads localized message text and product details from properties files found on the class path
 * or in a directory. The static helpers build candidate bundle names in a fixed order: the
 * locale's language and country, then its language alone, then US English with country, then
 * English alone. The first file found becomes a PropertyResourceBundle. One instance is cached per
 * locale and holds that locale's "resources" bundle. The static getString overloads pick the
 * instance for the calling thread's locale, look up the key and pass the text through
 * MessageFormat, while the build number and version properties are read from class path resources
 * and kept in static fields.
 */
package com.altabex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple class to retrieve resources from properties files. The locale specific
 * version of a resource bundle (language and country, then language only) is looked up
 * before falling back to the US English versions of the same bundle.
 */
@SuppressWarnings("unused")
public class SDResources
{
    public static final String PLUGIN = "plugin";
    
    /**
     * Base name of the bundle that each instance loads in its constructor.
     */
    public static final String RESOURCES = "resources";
    
    /** Also see attribute override_client_resources. */
    public static final String CLIENT_RESOURCES = "client_resources";
    
    /**
     * Base name of the bundle that getIncludeResources loads on demand.
     */
    public static final String INCLUDE_RESOURCES = "include_resources";
    
    /**
     * Extension appended to every bundle name when the file or class path resource name is built.
     */
    public static final String PROPERTIES_FILE_EXTENSION = "properties";
    
    public static final String OVERRIDE_CLIENT_RESOURCES = "override_client_resources";
    
    /** Keeps track of the locale for each thread */
    private static final ThreadLocal<Locale> currLocale = new ThreadLocal<Locale>()
    {
        // Runs on a thread's first access, and again after setLocale(null) removes the value, so a
        // reset thread picks up whatever the JVM default locale is at that moment.
        protected Locale initialValue()
        {
            return Locale.getDefault();
        }
    };
    
    /** 
     * Product version properties, loaded lazily
     */
    private static Properties versionProperties;
    /**
     * -1 means not yet read; getBuildNumber caches the parsed value here, and a failed read leaves
     * it at -1 so the next call reads again.
     */
    private static int buildNum = -1;
    
    /**
     * One SDResources per locale, created by getInstance on the first request for that locale and
     * kept for the life of the class.
     */
    private static final ConcurrentHashMap<Locale, SDResources> resourceMap = new ConcurrentHashMap<Locale, SDResources>();
    /**
     * Set on the first getInstance() call from the JVM default locale at that moment; later
     * changes to the default locale do not replace it.
     */
    private static SDResources defaultLocaleResources = null;
    
    /**
     * Relative directory holding the resource files.
     */
    public static final String resources_dir = "etc" + File.separator + RESOURCES;
    
    private final Locale locale;
    /**
     * Null when no bundle file was found or it failed to load; lookups then fall back to the
     * caller's default message.
     */
    private ResourceBundle sdresources = null;
    
    /**
     * Filled by getIncludeResources; the flag below records that the load was attempted, so a
     * missing bundle is searched for and logged only once per instance.
     */
    private ResourceBundle includeResources = null;
    private boolean includeResourcesLoaded = false;
    
    /**
     * Private constructor
     * @param locale locale
     */
    private SDResources(final Locale locale)
    {
        assert (locale != null) : "Locale cannot be null";
        
        this.locale = locale;
        try
        {
            // Uses the class path lookup with the four-step fallback, so for a French Canadian
            // locale it tries resources_fr_CA, resources_fr, resources_en_US and then
            // resources_en.
            sdresources = getResourceBundle(RESOURCES, locale);
        }
        catch (RuntimeException e)
        {
            // A missing or unreadable "resources" bundle is tolerated; the default messages are used instead.
        }
    }
    
    /**
     * Set the Locale for the current Thread.  After this method is called, any call to
     * <code>getLocale()</code> will return this value for the current thread as long as it is set.
     * <p>If passed a <code>null</code> value, the current thread goes back to the default Locale.
     * 
     * @param locale
     *            The <code>Locale</code> to have as the current <code>Thread</code>'s default, or <code>null</code> to
     *            restore the default Locale.
     */
    public final static void setLocale(final Locale locale)
    {
        if (locale == null)
        {
            // Removing the value, rather than storing the current default, lets initialValue read
            // the default again on the next getLocale.
            currLocale.remove();
        }
        else
        {
            currLocale.set(locale);
        }
    }
    
    /**
     * Returns the current default locale for this thread.
     * 
     * @return the current locale (never null)
     */
    public final static Locale getLocale()
    {
        return currLocale.get();
    }
    
    /**
     * @return SDResources for the default locale
     */
    public final static SDResources getInstance()
    {
        if (defaultLocaleResources != null)
        {
            return defaultLocaleResources;
        }
        defaultLocaleResources = getInstance(Locale.getDefault());
        return defaultLocaleResources;
    }
    
    /**
     * @param locale
     * @return SDResources instance for the given locale
     */
    public final static SDResources getInstance(final Locale locale)
    {
        assert (locale != null) : "Locale cannot be null";
        // The first request for a locale builds the instance, which reads its bundle at once;
        // later requests for an equal Locale share that instance.
        SDResources res = resourceMap.get(locale);
        if (res == null)
        {
            resourceMap.put(locale, res = new SDResources(locale));
        }
        return res;
    }

    /**
     * Returns a language/country specific resource bundle if found in the current class loader; otherwise
     * returns <code>null</code>.
     */
    public final static ResourceBundle getResourceBundle(String base, Locale locale)
    {
        return getResourceBundle(getResourceUrl(base, locale));
    }
    
    /**
     * Returns a language/country specific resource bundle if found in the given directory; otherwise
     * returns <code>null</code>.
     */
    public final static ResourceBundle getResourceBundle(String directory, String base, Locale locale)
    {
        return getResourceBundle(getResourceUrl(directory, base, locale));
    }

    /**
     * Returns an URL to a language/country specific resource bundle if found in the current class loader; otherwise
     * returns <code>null</code>.
     */
    public final static URL getResourceUrl(String base, Locale locale)
    {
        // Candidates are tried from the most specific down, each resolved on the class path by the
        // one-argument overload, and the first hit wins.
        String localeSuffix = "_" + locale.getLanguage() + "_" + locale.getCountry();
        URL url = getResourceUrl(base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        localeSuffix = "_" + locale.getLanguage();
        url = getResourceUrl(base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        // Falls back to US English, first with country and then language only, so any locale ends
        // at resources_en_US or resources_en when no closer file exists.
        localeSuffix = "_" + Locale.US.getLanguage() + "_" + Locale.US.getCountry();
        url = getResourceUrl(base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        localeSuffix = "_" + Locale.US.getLanguage();
        url = getResourceUrl(base + localeSuffix);
        // Null when none of the four candidates exists.
        return url;
    }
    
    /**
     * Returns an URL to a language/country specific resource bundle if found in the given directory; otherwise
     * returns <code>null</code>.
     */
    public final static URL getResourceUrl(String directory, String base, Locale locale)
    {
        // Same four-step order as the class path variant, but each candidate is checked as a file
        // under directory.
        String localeSuffix = "_" + locale.getLanguage() + "_" + locale.getCountry();
        URL url = getResourceUrl(directory, base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        localeSuffix = "_" + locale.getLanguage();
        url = getResourceUrl(directory, base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        localeSuffix = "_" + Locale.US.getLanguage() + "_" + Locale.US.getCountry();
        url = getResourceUrl(directory, base + localeSuffix);
        if (url != null)
        {
            return url;
        }
        localeSuffix = "_" + Locale.US.getLanguage();
        url = getResourceUrl(directory, base + localeSuffix);
        return url;
    }

    /**
     * Returns the language suffix of the given locale, e.g. "_en".
     */
    public final static String getLanguageSuffix(Locale locale)
    {
        return "_" + locale.getLanguage();
    }

    /**
     * Returns an URL to a resource bundle if found in the current class loader; otherwise returns
     * <code>null</code>.
     */
    private final static URL getResourceUrl(String bundleName)
    {
        // Dots in the bundle name become path separators and the properties extension is added, so
        // a.b_en becomes a/b_en.properties.
        String resName = bundleName.replace('.', '/') + "." + PROPERTIES_FILE_EXTENSION;
        // Uses the class loader of SDProperties, or the system class loader when getClassLoader
        // reports null because the class came from the bootstrap loader.
        ClassLoader loader = SDProperties.class.getClassLoader();
        if (loader != null)
        {
            return loader.getResource(resName);
        }
        else
        {
            return ClassLoader.getSystemResource(resName);
        }
    }

    /**
     * Returns an URL to a resource bundle if found in the given directory; otherwise returns
     * <code>null</code>.
     */
    private final static URL getResourceUrl(String directory, String bundleName)
    {
        String resName = bundleName.replace('.', '/') + "." + PROPERTIES_FILE_EXTENSION;
        File file = new File(directory, resName);
        // A missing file yields null so the caller moves on to the next locale candidate.
        if (file.exists() == false)
        {
            return null;
        }
        try
        {
            return file.toURL();
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * Returns a resource bundle for the specified url or <code>null</code> if such a resource bundle is not found.
     */
    private static final ResourceBundle getResourceBundle(final URL url)
    {
        if (url == null)
        {
            return null;
        }
        // success turns true only after the bundle is built, so the finally block logs both an
        // IOException and any runtime exception thrown while parsing; the runtime exception still
        // propagates, and the constructor catches it.
        boolean success = false;
        try
        {
            final InputStream stream = url.openStream();
            try
            {
                final ResourceBundle retval = new PropertyResourceBundle(stream);
                success = true;
                return retval;
            }
            finally
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            // The resource bundle could not be read
            return null;
        }
        finally
        {
            if (!success)
            {
                SDResources.getLogger().error(new RuntimeException("Error while reading a resource bundle.  "
                        + "The server will continue to start up, but be warned the loading of resources failed: " + url));
            }
        }
    }
    
    /**
     *
     * @return the build number read from the build.number resource, or -1 if it cannot be read
     */
    public final static int getBuildNumber()
    {
        // The value comes from the build.number key of the build.number class path resource; a
        // missing resource or key, or a value that is not an integer, is logged and gives -1.
        if(buildNum == -1)
        {
            InputStream buildNumberStream = com.altabex.util.SDResources.class.getClassLoader().getResourceAsStream("build.number");
            Properties buildNumProps = new Properties();
            try
            {
                buildNumProps.load(buildNumberStream);
                buildNum = Integer.parseInt(buildNumProps.getProperty("build.number"));
            } catch (Exception e)
            {
                getLogger().error("SD_ERROR_com.altabex.util.SDResources.ErrorReadingBuildNumber", "Error loading build.number resource.", e);
                // Returns without caching, so the next call reads the resource again.
                return -1;
            } finally
            {
                FileUtil.safeClose(buildNumberStream);
            }
        }
        return buildNum;
    }
    
    private final static void loadVersionResource()
    {
        // versionProperties is assigned before load, so after a failed load later calls still find
        // it non-null and do not retry; the getters then return their default values.
        if(versionProperties == null)
        {
            InputStream in = SDResources.class.getClassLoader().getResourceAsStream("sdversion.properties");
            versionProperties = new Properties();
            try
            {
                versionProperties.load(in);
            } catch (Exception e)
            {
                getLogger().error("SD_ERROR_com.altabex.util.SDResources.ErrorReadingVersionProperties", "Error loading version.properties resource.", e);
            } finally
            {
                FileUtil.safeClose(in);
            }
        }        
    }
    
    /**
     * 
     * @return the product version string
     */
    public final static String getVersion()
    {
        loadVersionResource();
        return versionProperties.getProperty("sdversion", "");
    }
    
    /**
     * 
     * @return the copyright years
     */
    public final static String getCopyrightYears()
    {
        loadVersionResource();
        return versionProperties.getProperty("copyrightYears", "2003");
    }

    /**
    * Gets an internationalized string from the resource file.  This must
    * be used when displaying user strings.  Uses the locale of the current thread.
    *
    * @param key the key of the string to retrieve from the resource file
    * @param msg the default string to use if one isn't found in the resource file
    * @return the string retrieved from the resource file or the default string if not found
    */
    public final static String getString(String key, String msg)
    {
        // The instance is chosen by the calling thread's locale, not the JVM default, so the same
        // key can yield different text on different threads.
        return getInstance(getLocale()).getLocalizedString(key, msg);
    }

    /**
    * Gets and formats an internationalized string from the resource file.  This must
    * be used when displaying user strings.  Uses the locale of the current thread.
    *
    * @param key the key of the string to retrieve from the resource file
    * @param msg the default string to use if one isn't found in the resource file
    * @param args the arguments used to format the string
    * @return the string retrieved from the resource file formatted with the
    *				arguments or the default string if not found
    */
    public final static String getString(String key, String msg, Object... args)
    {
        return getInstance(getLocale()).getLocalizedString(key, msg, args);
    }
    
    /**
     * Alternated version of getString that just formats the incoming msgStr with the optional array of args.
     * 
     * @param msgStr formattible string
     * @param args optional formatting args 
     * @return formatted String
     */
    public final static String getString(String msgStr, Object... args)
    {
        // Only a null args array skips formatting. Calls with no extra arguments pass an empty
        // array, so the text still goes through MessageFormat, where single quotes and braces are
        // format syntax.
        if (args == null)
        {
            return msgStr;
        }
        
        try
        {
            // An invalid pattern makes MessageFormat throw IllegalArgumentException, which is
            // logged, and the unformatted text is returned.
            return MessageFormat.format(msgStr, args);
            
        }
        catch (RuntimeException e)
        {
            SDResources.getLogger().error(e);
            return msgStr;
        }
    }
    
    /**
    * Gets an internationalized string from the resource file.  This must
    * be used when displaying user strings.  Uses the locale of this
    * SDResources instance.
    *
    * @param key the key of the string to retrieve from the resource file
    * @param msg the default string to use if one isn't found in the resource file
    * @return the string retrieved from the resource file or the default string if not found
    */
    public String getLocalizedString(String key, String msg)
    {
        // Resolves to the ResourceBundle overload below with an empty argument array.
        return getString(sdresources, key, msg);
    }
    
    /**
    * Gets and formats an internationalized string from the resource file.  This must
    * be used when displaying user strings.  Uses the locale of this
    * SDResources instance.
    *
    * @param key the key of the string to retrieve from the resource file
    * @param msg the default string to use if one isn't found in the resource file
    * @param args the arguments used to format the string
    * @return the string retrieved from the resource file formatted with the
    *				arguments or the default string if not found
    */
    public String getLocalizedString(String key, String msg, Object... args)
    {
        return getString(sdresources, key, msg, args);
    }

    /**
     * Looks up key only when both key and bundle are non-null, otherwise keeps msg. A missing key
     * makes ResourceBundle throw MissingResourceException, which is logged as a warning and also
     * leaves msg. The chosen text is then formatted with args by getString(String, Object...).
     */
    public static String getString(ResourceBundle bundle, String key, String msg, Object... args)
    {
        String msgStr = msg;
        if (key != null && bundle != null)
        {
            try
            {
                msgStr = bundle.getString(key);
            }
            catch (Exception e)
            {
                getLogger().warn(null, e.getMessage());
            }
        }
        return getString(msgStr, args);
    }
    
    /**
    * @return the default log4j category this class will use for logging
    */
    private static final SDCategory getLogger()
    {
        // Reading Logger.log initializes the nested class, so the logger is created on first use
        // rather than when SDResources loads.
        return Logger.log;
    }
    
    /**
     * Instantiate the logger
     */
    static class Logger
    {
        static final SDCategory log = SDLogger.getInstance(SDResources.class);
    }
    
    public ResourceBundle getIncludeResources()
    {
        // The flag is set even when loading failed, so later calls return null without searching
        // or logging again.
        if (includeResourcesLoaded == false)
        {
            includeResources = getResourceBundle(INCLUDE_RESOURCES, locale);
            if (includeResources == null)
            {
                getLogger().error("SD_ERROR_com.altabex.util.SDResources.ErrorLoadingIncludeResources", "Failed to load {0} resource.", new Object[]{INCLUDE_RESOURCES});
            }
            includeResourcesLoaded = true;
        }
        return includeResources;
    }
}

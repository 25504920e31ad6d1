/*
 * Provides process-wide property lookup through a singleton that loads sdbootstrap.properties from
 * its class loader on first use. Each lookup checks a system property of the same name first,
 * falls back to the loaded value, and trims the result. The first getProperty call also runs
 * ${...} substitution once through SDPropertiesHelper, first on system properties and then on
 * every loaded value. loadProperties reads a file or stream into a Properties object, and
 * addProperties merges such a set into the instance.
 */
package com.altabex.util;

import com.altabex.exception.SDRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A singleton wrapper for reading properties. Loads properties from sdbootstrap.properties on the classpath, and from
 * system properties. The system properties take precedence over the file properties.
 */
public class SDProperties
{
  // Singleton SDProperties instance
  public static volatile SDProperties instance = null;
  public static boolean initialized = false;
  
  private Properties props = null;
  
  public static SDProperties getInstance()
  {
    if (instance == null)
    {
      // Only the first thread to reach the lock creates the instance and loads the bootstrap file;
      // the instance is published only once loaded, so a failed load leaves it null for the next
      // call. An IOException during loading is rethrown as SDRuntimeException.
      synchronized (SDProperties.class)
      {
        if (instance == null)
        {
          SDProperties loaded = new SDProperties();
          
          try
          {
            loaded.initialize("sdbootstrap.properties");
          }
          catch (IOException e)
          {
            throw new SDRuntimeException(e);
          }
          instance = loaded;
        }
      }
    }
    
    return instance;
  }
  
  private SDProperties()
  {
  }
  
  /**
   * Read the properties from the given file in the classpath and add them to this instance.
   */
  private void initialize(String configFile) throws IOException
  {
    URL url = getClass().getClassLoader().getResource(configFile);

    // A missing bootstrap file is an error, reported with the loader's class name and the file
    // name.
    if (url == null)
    {
      throw new SDRuntimeException("SDProperties.initialize.error", "Class loader {0} could not find properties file {1}", getClass().getClassLoader().getClass().getName(),
        configFile);
    }

    Properties configProps = SDProperties.loadProperties(url.openStream());

    this.addProperties(configProps);
  }
  
  /**
   * Load the properties from the given properties file.
   * 
   * @param fileName
   *          the properties file
   * @return the properties loaded
   */
  public final static Properties loadProperties(String fileName) throws IOException
  {
    // A null or empty name returns null instead of throwing. A name that points to no existing
    // file throws FileNotFoundException.
    if (fileName != null && !"".equals(fileName))
    {
      File f = new File(fileName);
      if (!f.exists())
        throw new FileNotFoundException(fileName);
        
      return loadProperties(new FileInputStream(f));
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Load the properties from an existing input stream.
   * 
   * @param in
   *          the input stream to load from
   * @return the properties loaded
   */
  public final static Properties loadProperties(InputStream in) throws IOException
  {
    assert in != null;

    // Both the buffered wrapper and the caller's stream are closed here, even when load fails, so
    // the stream cannot be reused afterwards.
    try
    {
      BufferedInputStream input = new BufferedInputStream(in);
      try
      {
        Properties props = new Properties();
        props.load(input);

        return props;
      }
      finally
      {
        input.close();
      }
    }
    finally
    {
      in.close();
    }
  }
  
  /**
   * Add the given properties to this object's property instance variable.
   * 
   * @param extraProps
   *          the properties to add
   */
  public void addProperties(Properties extraProps)
  {
    if (this.props == null)
      this.props = new Properties();

    // Keys already present are overwritten. For example, adding a=2 after a=1 leaves a=2.
    for (Enumeration e = extraProps.keys(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      String val = extraProps.getProperty(key);
      this.props.setProperty(key, val);
    }
  }
  
  // Flag indicating whether we've done substitution
  private boolean substituted = false;
  
  /**
   * Returns true if the nologging property is set to true.
   */
  public boolean doNotConfigureLogging()
  {
    // Boolean.valueOf yields true only for the text true, in any letter case. An unset property
    // gives false.
    return Boolean.valueOf(getInstance().getProperty("nologging"));
  }
  
  /**
   * Get the property value for a given key.
   * 
   * @param propName
   *          the property name to get
   */
  public String getProperty(String propName)
  {
    // Substitution runs once per instance, on the first lookup. Values added through addProperties
    // after that are returned exactly as stored. The flag is set first because replace reads
    // placeholder values back through this method.
    if (!substituted)
    {
      substituted = true;
      SDPropertiesHelper.doSubstitutionOnSystemProperties();

      if (props != null)
      {
        // Preprocess the props so that ${property} refs point to the right value
        for (Enumeration<?> e = props.keys(); e.hasMoreElements();)
        {
          String key = (String)e.nextElement();
          String val = this.props.getProperty(key);
          String newVal = SDPropertiesHelper.replace(val);
          this.props.setProperty(key, newVal);
        }
      }
    }

    return getPropertyInternal(propName);
  }
  
  protected String getPropertyInternal(String propName)
  {
    String ret = null;
    if (props != null)
      ret =  props.getProperty(propName);

    String systemRet = System.getProperty(propName);

    if (systemRet != null)
    {
      // System Properties take precedence over the loaded properties.
      ret = systemRet;
    }
    
    // The result is trimmed, so a stored value of ' x ' comes back as 'x'. A key found in neither
    // place gives null.
    return ret == null ? ret : ret.trim();
  }

  /**
   * Get the property value for a given key. System properties take precedence.
   */
  public static String getSystemProperty(String propName)
  {
    // This goes through the singleton rather than reading System directly, so loaded file values
    // are used when no system property of that name is set.
    return getInstance().getProperty(propName);
  }

}

/*
 * Sets up log4j as the logging backend, closes it down again, and creates category wrappers on
 * request. init does nothing when the nologging property is true. Otherwise it settles on a log
 * file path and publishes it as the log.file system property. It then configures log4j from an
 * explicit XML file if one is named, or else from a classpath resource. Categories come from the
 * getInstance methods and are independent of whether init succeeded.
 */
package com.altabex.util;

import com.altabex.client.Trace;
import com.altabex.exception.SDRuntimeException;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

public class SDLog4JLogger implements SDLoggerInterface
{
  public void init()
  {
    if (!SDProperties.getInstance().doNotConfigureLogging())
    {
      // construct log file name; if not configured, default to <rootDir>/<log instance dir>/server.log
      String logFile = SDProperties.getInstance().getProperty("log.file");
      if (logFile == null)
      {
        String rootDir = SDProperties.getInstance().getProperty("rootDir");
        String logDir = SDPropertiesHelper.getRTDInstanceDir("log");
        logFile = rootDir + File.separator + logDir + File.separator + "server.log";
      }
      
      // prime the classloader
      getClass().getClassLoader().getResource("PolicyClassLoader.class");
      
      // This is set before either configure call so that a configuration which refers to log.file
      // sees the resolved path. An explicit log.file property overrides the default built from
      // rootDir and the log instance directory.
      System.setProperty("log.file", logFile);
      String logConfigFile = SDProperties.getInstance().getProperty("sd.log4j.configuration");
      // An explicit sd.log4j.configuration path takes priority. Only when it is unset is
      // sdlog4j.xml looked up through SDLogger's class loader. If that resource is missing, init
      // aborts with SDRuntimeException before anything is configured.
      if (logConfigFile == null)
      {
        // if there is no log configuration recognized, try and configure using sdlog4j.xml at classpath root 
        InputStream ins = SDLogger.class.getClassLoader().getResourceAsStream("sdlog4j.xml");
        if (ins == null)
        {
          throw new SDRuntimeException("Please configure logging via the sd.log4j.configuration system property or ensure sdlog4j.xml is available on the classpath");
        }
        else
        {
          SDLogConfigurator.configure(ins);
        }
      }
      else
      {
        DOMConfigurator.configure(logConfigFile);
      }
  
      if (Trace.STARTUP_SHUTDOWN)
      {
        Trace.trace("SDLog4JLogger.init: sameClassLoader={0}, ourLoader={1}, Log4JLoader={2}",
                    getClass().getClassLoader() == DOMConfigurator.class.getClassLoader(),
                    getClass().getClassLoader(),
                    DOMConfigurator.class.getClassLoader());
      }
    }
  }

  public void shutdown()
  {
    boolean sameClassLoader = getClass().getClassLoader() == LogManager.class.getClassLoader();
    if (Trace.STARTUP_SHUTDOWN)
    {
      Trace.trace("SDLog4JLogger.shutdown: sameClassLoader={0}, Log4JLoader={1}",
                  sameClassLoader,
                  LogManager.class.getClassLoader());
    }
    
    // LogManager.shutdown runs only when log4j was loaded by this class's own loader. A log4j that
    // came from a different class loader is left running.
    if (sameClassLoader)
    {
      LogManager.shutdown();
    }
  }

  /**
   * Each call builds a fresh SDLog4JCategoryImpl with nothing cached, so two calls for the same
   * class return distinct objects.
   */
  public SDCategory getInstance(Class sdClass)
  {
    SDCategory cat = new SDLog4JCategoryImpl();
    cat.setClassObj(sdClass);
    return cat;
  }

  public SDCategory getInstance(String name)
  {
    SDCategory cat = new SDLog4JCategoryImpl();
    cat.setName(name);
    return cat;
  }
}

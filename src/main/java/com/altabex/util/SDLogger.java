/*
 * Acts as the static entry point for logging by holding a single SDLoggerInterface backend and
 * routing every category request to it. The backend is chosen by initialize, or created lazily as
 * Log4J on the first getInstance call when none is set. Backends are loaded reflectively by class
 * name. shutdown releases the backend once and nulls it, so a later getInstance starts a fresh
 * Log4J backend. The isShutdown flag records whether shutdown has run since the last
 * initialization.
 */
package com.altabex.util;

import com.altabex.client.Trace;
import com.altabex.exception.SDError;

import java.util.Arrays;

import org.apache.commons.logging.LogFactory;

public class SDLogger
{
  public final static int LOG4J = 0;
  public final static int ECLIPSE = 1;
  public final static int CONSOLE = 2;
  private static boolean isShutdown = false;

  /**
   * Use this class's getInstance to get instance for logging. 
   */
  static SDLoggerInterface logger = null;
  
  /**
   * Initialize the logging system of the given type. 
   */
  public static final void initialize(int type)
  {
    // Only LOG4J and ECLIPSE load a backend. CONSOLE or any other value leaves the current logger
    // as it is, yet isShutdown is still reset to false.
    if (type == LOG4J)
    {
      initializeLog4JLogger();
    }
    else if (type == ECLIPSE)
    {
      initializeEclipseLogger();
    }
    
    isShutdown = false;
  }
  
  public static final void shutdown()
  {
    if (Trace.STARTUP_SHUTDOWN)
    {
      Trace.trace("SDLogger.shutdown: logger={0}, already stopped={1}", logger, isShutdown);
    }

    // Repeat calls do nothing until a later initialization clears the flag. Commons logging
    // factories are released only when the backend was the Log4J one.
    if (!isShutdown)
    {
      if (logger != null)
      {
        logger.shutdown();
        
        if (logger instanceof SDLog4JLogger)
        {
          LogFactory.releaseAll();
        }
      }
      
      isShutdown = true;
      logger = null;
    }
  }
  
  public static boolean isShutdown()
  {
    return isShutdown;
  }
  
  private static void initializeLog4JLogger()
  {
    // Loaded via reflection
    String loggerName = "com.altabex.util.SDLog4JLogger";
    
    // Any Throwable from loading, instantiating or init lands in the outer catch, including the
    // SDError thrown by the inner one. For example, a missing sdlog4j.xml makes init throw
    // SDRuntimeException. SDLastDitchLogger is then installed and the error is logged through it
    // instead of reaching the caller.
    try
    {
      try
      {
        logger = (SDLoggerInterface)Class.forName(loggerName).newInstance();
      }
      catch (Exception ex)
      {
        throw new SDError(ex);
      }
      
      logger.init();
      
      if (Trace.STARTUP_SHUTDOWN)
      {
        Trace.trace("SDLogger.initializeLog4JLogger: logger={0}, classLoader={1}", logger, logger.getClass().getClassLoader());
        Trace.trace("SDLogger.initializeLog4JLogger: system props={0}", Arrays.toString(System.getProperties().entrySet().toArray()));
      }
  
      // Prime this classloader with commons factory stuff
      LogFactory.getFactory();
    }
    catch (Throwable t)
    {
      // Fall back to a minimal logger and report the failure
      logger = new SDLastDitchLogger();
      logger.init();
      SDCategory log = logger.getInstance(SDLogger.class);
      log.error(t);
    }
    // Either backend is a fresh initialization, so a later shutdown releases it.
    isShutdown = false;
  }

  /**
   * Unlike the Log4J path there is no fallback here. A load failure reaches the caller as SDError,
   * and an init failure propagates unchanged.
   */
  private static void initializeEclipseLogger()
  {
    try
    {
      logger = (SDLoggerInterface)Class.forName("com.altabex.util.SDEclipseLogger").newInstance();
    }
    catch (Exception ex)
    {
      throw new SDError(ex);
    }
    logger.init();
    isShutdown = false;
  }
  
  public static SDCategory getInstance(String name)
  {
    if (logger == null)
    {
      initializeLog4JLogger();
    }
    
    return logger.getInstance(name);
  }

  /**
   * Returns a category for the given name, marked for use by commons logging.
   */
  public static SDCategory getInstanceForCommons(String name)
  {
    SDCategory category = getInstance(name);
    category.setForCommons();
    return category;
  }

  public static SDCategory getInstance(Class sdClass)
  {
    if (logger == null)
    {
      initializeLog4JLogger();
    }
    
    return logger.getInstance(sdClass);
  }

}

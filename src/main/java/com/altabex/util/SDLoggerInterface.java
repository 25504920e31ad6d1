/*
 * Contract for a logging backend that SDLogger loads reflectively, initializes, asks for
 * categories and finally shuts down.
 */
package com.altabex.util;

public interface SDLoggerInterface
{
  /**
   * Initialize the logging system. 
   */
  void init();

  /**
   * Shut down the logging system. 
   */
  void shutdown();
  
  /**
   * Do not use getInstance directly on the subclasses. Use SDLogger.getInstance instead. 
   */
  SDCategory getInstance(Class sdClass);
  SDCategory getInstance(String name);
}

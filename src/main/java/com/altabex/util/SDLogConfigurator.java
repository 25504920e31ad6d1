package com.altabex.util;

import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Extend Log4J's DOMConfigurator so we can configure from an input stream into the current logger repository
 */
public class SDLogConfigurator extends DOMConfigurator
{
  /**
   * Configure the current log4j logger repository from the given XML input stream
   */
  public static void configure(InputStream inputStream) throws FactoryConfigurationError
  {
    // Use doConfigure to configure the repository returned by LogManager
    (new DOMConfigurator()).doConfigure(inputStream, LogManager.getLoggerRepository());
  }
}

/*
 * Names configuration properties; each constant's value equals its own name.
 */
package com.altabex.util;

/**
 * Keys used for configuration properties
 */
public interface ConfigKeys {

  public static final String WorkbenchServlet = "WorkbenchServlet";
  public static final String StudioStaticFilesLocation = "StudioStaticFilesLocation";
}

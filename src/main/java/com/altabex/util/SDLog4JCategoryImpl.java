/*
 * The SDCategory of the log4j backend: it wraps the log4j Logger of its name. Text is resolved as
 * SDEclipseCategoryImpl resolves it: a key and its default text go through SDResources and are
 * formatted with the arguments, a null key gives the message itself, formatted only when arguments
 * are given. Trace messages are logged at XLevel.TRACE.
 */
package com.altabex.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SDLog4JCategoryImpl extends SDLastDitchLogger.Category
{
  /** Reported to log4j as the logging class, so that the location of a message is its caller's. */
  private static final String FQCN = SDLastDitchLogger.Category.class.getName();

  private Logger logger;

  private static Level toLevel(int level)
  {
    return level == TRACE ? XLevel.TRACE : Level.toLevel(level);
  }

  @Override
  protected boolean isEnabled(int msgLevel)
  {
    return logger.isEnabledFor(toLevel(msgLevel));
  }

  @Override
  protected String getText(String key, String msg, Object[] args)
  {
    if (key == null)
    {
      return args == null ? msg : SDResources.getString(msg, args);
    }
    return args == null ? SDResources.getString(key, msg) : SDResources.getString(key, msg, args);
  }

  @Override
  protected void log(int msgLevel, String text, Throwable t)
  {
    logger.log(FQCN, toLevel(msgLevel), text, t);
  }

  @Override
  public void setClientLoggingLevel(String level)
  {
    logger.setLevel("TRACE".equalsIgnoreCase(level) ? XLevel.TRACE : Level.toLevel(level, logger.getLevel()));
  }

  @Override
  public int getType()
  {
    return SDLogger.LOG4J;
  }

  @Override
  public void setName(String name)
  {
    logger = Logger.getLogger(name);
  }

  @Override
  public String getName()
  {
    return logger.getName();
  }

  @Override
  public int getLevel()
  {
    return logger.getEffectiveLevel().toInt();
  }

  @Override
  public void setLevel(int level)
  {
    logger.setLevel(toLevel(level));
  }
}

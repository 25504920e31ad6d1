/*
 * The logging backend that SDLogger falls back to when log4j cannot be set up. Its categories
 * write to System.err and need neither SDProperties, resource bundles nor a log4j configuration:
 * message text is the default text given with a key, formatted with its arguments. Levels are the
 * log4j level numbers; INFO and above are written unless setLevel says otherwise.
 */
package com.altabex.util;

import java.text.MessageFormat;

import org.apache.log4j.Priority;

public class SDLastDitchLogger implements SDLoggerInterface
{
  public void init()
  {
  }

  public void shutdown()
  {
    System.err.flush();
  }

  public SDCategory getInstance(Class sdClass)
  {
    SDCategory cat = new Category();
    cat.setClassObj(sdClass);
    return cat;
  }

  public SDCategory getInstance(String name)
  {
    SDCategory cat = new Category();
    cat.setName(name);
    return cat;
  }

  /**
   * A category that writes to System.err. Every logging method comes down to isEnabled, getText
   * and log, which a subclass replaces to write elsewhere.
   */
  public static class Category implements SDCategory
  {
    protected static final int TRACE = XLevel.TRACE_LEVEL_INT;
    protected static final int DEBUG = Priority.DEBUG_INT;
    protected static final int INFO = Priority.INFO_INT;
    protected static final int WARN = Priority.WARN_INT;
    protected static final int ERROR = Priority.ERROR_INT;
    protected static final int FATAL = Priority.FATAL_INT;

    private String name;

    private int level = INFO;

    /** Whether a message at this level is written. */
    protected boolean isEnabled(int msgLevel)
    {
      return msgLevel >= level;
    }

    /**
     * The text of a message: msg formatted with args, or msg itself when args is null. The key is
     * not looked up here.
     */
    protected String getText(String key, String msg, Object[] args)
    {
      if (args == null || msg == null)
      {
        return msg;
      }
      try
      {
        return MessageFormat.format(msg, args);
      }
      catch (IllegalArgumentException e)
      {
        return msg;
      }
    }

    /** Writes a message that isEnabled let through. */
    protected void log(int msgLevel, String text, Throwable t)
    {
      System.err.println(levelName(msgLevel) + " [" + name + "] " + (text != null ? text : ""));
      if (t != null)
      {
        t.printStackTrace(System.err);
      }
    }

    private static String levelName(int msgLevel)
    {
      switch (msgLevel)
      {
        case TRACE: return "TRACE";
        case DEBUG: return "DEBUG";
        case INFO: return "INFO";
        case WARN: return "WARN";
        case ERROR: return "ERROR";
        default: return "FATAL";
      }
    }

    private void write(int msgLevel, String key, String msg, Object[] args, Throwable t)
    {
      if (isEnabled(msgLevel))
      {
        log(msgLevel, getText(key, msg, args), t);
      }
    }

    private void write(int msgLevel, String[] keyMsg, Object[] args, Throwable t)
    {
      if (isEnabled(msgLevel))
      {
        log(msgLevel, getText(keyMsg[0], keyMsg[1], args), t);
      }
    }

    /** Takes a level name such as WARN; an unknown name leaves the level as it is. */
    public void setClientLoggingLevel(String levelName)
    {
      for (int l : new int[] { TRACE, DEBUG, INFO, WARN, ERROR, FATAL })
      {
        if (levelName(l).equalsIgnoreCase(levelName))
        {
          setLevel(l);
        }
      }
    }

    /** Commons logging goes through the same levels as the rest. */
    public void setForCommons()
    {
    }

    public int getType()
    {
      return SDLogger.CONSOLE;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public void setClassObj(Class clazz)
    {
      setName(clazz.getName());
    }

    public String getName()
    {
      return name;
    }

    public int getLevel()
    {
      return level;
    }

    public int getLogLevel()
    {
      return getLevel();
    }

    public void setLevel(int level)
    {
      this.level = level;
    }

    public void debug(String message) { write(DEBUG, null, message, null, null); }
    public void debug(String message, Object[] args) { write(DEBUG, null, message, args, null); }
    public void debug(String message, Throwable t) { write(DEBUG, null, message, null, t); }
    public void debug(String message, Object[] args, Throwable t) { write(DEBUG, null, message, args, t); }
    public boolean isDebugEnabled() { return isEnabled(DEBUG); }

    public void info(String key, String message) { write(INFO, key, message, null, null); }
    public void info(String[] keyMsg) { write(INFO, keyMsg, null, null); }
    public void info(String key, String message, Object[] args) { write(INFO, key, message, args, null); }
    public void info(String[] keyMsg, Object[] args) { write(INFO, keyMsg, args, null); }
    public void info(String key, String message, Throwable t) { write(INFO, key, message, null, t); }
    public void info(String[] keyMsg, Throwable t) { write(INFO, keyMsg, null, t); }
    public void info(String key, String message, Object[] args, Throwable t) { write(INFO, key, message, args, t); }
    public void info(String[] keyMsg, Object[] args, Throwable t) { write(INFO, keyMsg, args, t); }
    public boolean isInfoEnabled() { return isEnabled(INFO); }

    public void warn(String key, String message) { write(WARN, key, message, null, null); }
    public void warn(String[] keyMsg) { write(WARN, keyMsg, null, null); }
    public void warn(String key, String message, Object[] args) { write(WARN, key, message, args, null); }
    public void warn(String[] keyMsg, Object[] args) { write(WARN, keyMsg, args, null); }
    public void warn(String key, String message, Throwable t) { write(WARN, key, message, null, t); }
    public void warn(String[] keyMsg, Throwable t) { write(WARN, keyMsg, null, t); }
    public void warn(String key, String message, Object[] args, Throwable t) { write(WARN, key, message, args, t); }
    public void warn(String[] keyMsg, Object[] args, Throwable t) { write(WARN, keyMsg, args, t); }
    public boolean isWarnEnabled() { return isEnabled(WARN); }

    public void error(String key, String message) { write(ERROR, key, message, null, null); }
    public void error(String[] keyMsg) { write(ERROR, keyMsg, null, null); }
    public void error(String key, String message, Object[] args) { write(ERROR, key, message, args, null); }
    public void error(String[] keyMsg, Object[] args) { write(ERROR, keyMsg, args, null); }
    public void error(String key, String message, Throwable t) { write(ERROR, key, message, null, t); }
    public void error(String[] keyMsg, Throwable t) { write(ERROR, keyMsg, null, t); }
    public void error(String key, String message, Object[] args, Throwable t) { write(ERROR, key, message, args, t); }
    public void error(String[] keyMsg, Object[] args, Throwable t) { write(ERROR, keyMsg, args, t); }
    public void error(Throwable t) { write(ERROR, null, String.valueOf(t), null, t); }
    public boolean isErrorEnabled() { return isEnabled(ERROR); }

    public void fatal(String key, String message) { write(FATAL, key, message, null, null); }
    public void fatal(String key, String message, Object[] args) { write(FATAL, key, message, args, null); }
    public void fatal(String key, String message, Throwable t) { write(FATAL, key, message, null, t); }
    public void fatal(String key, String message, Object[] args, Throwable t) { write(FATAL, key, message, args, t); }
    public void fatal(Throwable t) { write(FATAL, null, String.valueOf(t), null, t); }
    public boolean isFatalEnabled() { return isEnabled(FATAL); }

    public void trace(String key, String message, Object[] args) { write(TRACE, key, message, args, null); }
    public void trace(String message) { write(TRACE, null, message, null, null); }
    public boolean isTraceEnabled() { return isEnabled(TRACE); }
  }
}

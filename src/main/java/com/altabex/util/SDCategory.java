/*
 * Contract for a named logger with int levels. Implementations take a name and a class, and the
 * level is set either from a level name or from an int. Log calls exist at debug, info, warn,
 * error, fatal and trace, each with an isXEnabled check that callers can test first. Most logging
 * overloads pair a message key with message text, or take a String[] keyMsg, optionally adding
 * Object[] args and a Throwable.
 */
package com.altabex.util;

public interface SDCategory
{
    /**
     * Set the logging level for this Category from its string form.
     * @param level The level name.
     */
    public void setClientLoggingLevel( String level );

    public void setForCommons();

    public int getType();

    public void setName( String name );

    public void setClassObj( Class clazz );

    public String getName();

    public int getLevel();

    /**
     * Debug takes a single message string, without the separate key that info, warn, error and
     * fatal use.
     */
    public void debug( String message );

    public void debug( String message, Object[] args );

    public void debug( String message, Throwable t );

    public void debug( String message, Object[] args, Throwable t );

    public boolean isDebugEnabled();

    public void info( String key, String message );

    /**
     * The String[] keyMsg forms carry no separate message argument.
     */
    public void info( String[] keyMsg );

    public void info( String key, String message, Object[] args );

    public void info( String[] keyMsg, Object[] args );

    public void info( String key, String message, Throwable t );

    public void info( String[] keyMsg, Throwable t );

    public void info( String key, String message, Object[] args, Throwable t );

    public void info( String[] keyMsg, Object[] args, Throwable t );

    public boolean isInfoEnabled();

    public void warn( String key, String message );

    public void warn( String[] keyMsg );

    public void warn( String key, String message, Object[] args );

    public void warn( String[] keyMsg, Object[] args );

    public void warn( String key, String message, Throwable t );

    public void warn( String[] keyMsg, Throwable t );

    public void warn( String key, String message, Object[] args, Throwable t );

    public void warn( String[] keyMsg, Object[] args, Throwable t );

    public boolean isWarnEnabled();

    public void error( String key, String message );

    public void error( String[] keyMsg );

    public void error( String key, String message, Object[] args );

    public void error( String[] keyMsg, Object[] args );

    public void error( String key, String message, Throwable t );

    public void error( String[] keyMsg, Throwable t );

    public void error( String key, String message, Object[] args, Throwable t );

    public void error( String[] keyMsg, Object[] args, Throwable t );

    /**
     * Only error and fatal accept a bare Throwable with no text.
     */
    public void error( Throwable t );


    public boolean isErrorEnabled();

    /**
     * Fatal has no String[] keyMsg forms, unlike info, warn and error.
     */
    public void fatal( String key, String message );

    public void fatal( String key, String message, Object[] args );

    public void fatal( String key, String message, Throwable t );

    public void fatal( String key, String message, Object[] args, Throwable t );

    public void fatal( Throwable t );

    public boolean isFatalEnabled();

    /**
     * Trace offers only a message alone, or a key, message and args, with no Throwable form.
     */
    public void trace( String key, String message, Object[] args );

    public void trace( String message );

    public boolean isTraceEnabled();

    /**
     * GetLevel and getLogLevel both return an int; setLevel takes an int, while
     * setClientLoggingLevel takes a level name.
     */
    public int getLogLevel();

    public void setLevel( int level );
}

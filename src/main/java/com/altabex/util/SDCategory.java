/*
 * Contract for a named logger with int levels. Implementations take a name and a class, and the
 * level is set either from a level name or from an int. Log calls exist at debug, info, warn,
 * error, fatal and trace, each with an isXEnabled check that callers can test first. Most logging
 * overloads pair a payload string with message text, or take a String[] payload, optionally adding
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
     * Debug takes a single message string, without the separate payload that info, warn, error and
     * fatal use.
     */
    public void debug( String message );

    public void debug( String message, Object[] args );

    public void debug( String message, Throwable t );

    public void debug( String payload, Object[] args, Throwable t );

    public boolean isDebugEnabled();

    public void info( String payload, String message );

    /**
     * The String[] payload forms carry no separate message argument.
     */
    public void info( String[] payload );

    public void info( String payload, String message, Object[] args );

    public void info( String[] payload, Object[] args );

    public void info( String payload, String message, Throwable t );

    public void info( String[] payload, Throwable t );

    public void info( String payload, String message, Object[] args, Throwable t );

    public void info( String[] payload, Object[] args, Throwable t );

    public boolean isInfoEnabled();

    public void warn( String payload, String message );

    public void warn( String[] payload );

    public void warn( String payload, String message, Object[] args );

    public void warn( String[] payload, Object[] args );

    public void warn( String payload, String message, Throwable t );

    public void warn( String[] payload, Throwable t );

    public void warn( String payload, String message, Object[] args, Throwable t );

    public void warn( String[] payload, Object[] args, Throwable t );

    public boolean isWarnEnabled();

    public void error( String payload, String message );

    public void error( String[] payload );

    public void error( String payload, String message, Object[] args );

    public void error( String[] payload, Object[] args );

    public void error( String payload, String message, Throwable t );

    public void error( String[] payload, Throwable t );

    public void error( String payload, String message, Object[] args, Throwable t );

    public void error( String[] payload, Object[] args, Throwable t );

    /**
     * Only error and fatal accept a bare Throwable with no text.
     */
    public void error( Throwable t );


    public boolean isErrorEnabled();

    /**
     * Fatal has no String[] payload forms, unlike info, warn and error.
     */
    public void fatal( String payload, String message );

    public void fatal( String payload, String message, Object[] args );

    public void fatal( String payload, String message, Throwable t );

    public void fatal( String payload, String message, Object[] args, Throwable t );

    public void fatal( Throwable t );

    public boolean isFatalEnabled();

    /**
     * Trace offers only a message alone, or a payload, message and args, with no Throwable form.
     */
    public void trace( String payload, String message, Object[] args );

    public void trace( String message );

    public boolean isTraceEnabled();

    /**
     * GetLevel and getLogLevel both return an int; setLevel takes an int, while
     * setClientLoggingLevel takes a level name.
     */
    public int getLogLevel();

    public void setLevel( int level );
}

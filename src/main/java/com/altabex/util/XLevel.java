/*
 * Log4j level named TRACE, with integer value 9900 and syslog equivalent 7.
 */
package com.altabex.util;

import org.apache.log4j.Level;

public class XLevel extends Level
{	
    protected static final int TRACE_LEVEL_INT = 9900;
    
    public XLevel()
    {
        super(TRACE_LEVEL_INT, "TRACE", 7);        
    }

    public static final XLevel TRACE = new XLevel();
}

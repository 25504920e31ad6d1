/*
 * Routes a logging-category API onto the Eclipse plug-in log. Every level method checks a
 * class-wide flag and resolves its text, either literally or through SDResources. It then hands
 * severity, code, text and throwable to createStatus, whose IStatus is written through
 * StudioEditorPlugin's log. The six enable flags are static, so initialize and setForCommons
 * change them for every instance at once; name and level are kept per instance but never decide
 * whether or how anything is logged. Debug and trace entries use INFO severity, and fatal entries
 * differ from error entries only in using ERROR as the status code.
 */
package com.altabex.util;

import com.altabex.studio.StudioEditorPlugin;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SDEclipseCategoryImpl implements SDCategory {
    // logging variables

    private String name = null;

    /**
     * Per-instance level, -1 until setLevel is called; it is only returned by getLevel and has no
     * effect on which messages are logged.
     */
    private int level = -1;

    /**
     * The enable flags are static and shared by all categories; before initialize runs, debug and
     * trace are off and the other four levels are on.
     */
    private static boolean debugEnabled = false;

    private static boolean infoEnabled = true;

    private static boolean warnEnabled = true;

    private static boolean errorEnabled = true;

    private static boolean fatalEnabled = true;

    private static boolean traceEnabled = false;

    public static void log(IStatus status) {
        // Every logging path ends here, so each entry goes to the Studio plug-in's log whichever
        // category produced it.
        StudioEditorPlugin.getPlugin().getLog().log(status);
    }

    /**
     * Sets the enabled state of each log level from the "debug", "info", "warn", "error", "fatal" and
     * "trace" properties.
     */
    public static void initialize(Properties logProps) {
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing key
        // (null) or a value such as "yes" or "1" turns that level off; a properties object without
        // an "error" entry therefore disables error logging entirely.
        debugEnabled = Boolean.valueOf(logProps.getProperty("debug")).booleanValue();
        infoEnabled = Boolean.valueOf(logProps.getProperty("info")).booleanValue();
        warnEnabled = Boolean.valueOf(logProps.getProperty("warn")).booleanValue();
        errorEnabled = Boolean.valueOf(logProps.getProperty("error")).booleanValue();
        fatalEnabled = Boolean.valueOf(logProps.getProperty("fatal")).booleanValue();
        traceEnabled = Boolean.valueOf(logProps.getProperty("trace")).booleanValue();
    }

    public static void log(int severity, int code, String message, Throwable exception) {
        log(createStatus(severity, code, message, exception));
    }

    public static IStatus createStatus(int severity, int code, String message, Throwable exception) {
        String msg;
        // Text precedence: an explicit message wins, otherwise the exception's class and message
        // are used, otherwise the empty string; for example a null message with an IOException
        // whose message is "disk full" gives "java.io.IOException: disk full".
        if (message != null) {
            msg = message;
        } else if (exception != null) {
            msg = getExceptionMessage(exception);
        } else {
            msg = "";
        }

        // The throwable is attached to the status as well as summarised in the text, so the log
        // keeps its stack trace; the plug-in id identifies the entry's source.
        return new Status(severity, StudioEditorPlugin.getPluginId(), code, msg, exception);
    }

    private static String getExceptionMessage(Throwable exception) {
        StringBuilder buf = new StringBuilder(exception.getClass().getName());

        String msg = exception.getLocalizedMessage();
        // The separator and message are added only when the localized message is non-empty, so an
        // exception without one yields just its class name, such as
        // "java.lang.NullPointerException".
        if (msg != null && msg.length() != 0) {
            buf.append(": ");
            buf.append(msg);
        }
        return buf.toString();
    }

    /**
     * Switches off every level except error; since the flags are static this silences debug, info,
     * warn, fatal and trace for all categories in the process until initialize sets them again.
     */
    public void setForCommons() {
        debugEnabled = false;
        infoEnabled = false;
        warnEnabled = false;
        fatalEnabled = false;
        traceEnabled = false;
    }

    // Log levels
    public int getLevel() {
        return level;
    }

    public int getLogLevel() {
        // Always -1, independent of the value stored by setLevel.
        return -1;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return SDLogger.ECLIPSE;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassObj(Class sdClass) {
        // The category name becomes the fully qualified class name; a null class throws
        // NullPointerException here.
        name = sdClass.getName();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public boolean isFatalEnabled() {
        return fatalEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    public void debug(String msg, Object[] args, Throwable t) {
        if (debugEnabled) {
            // Here msg is the resource key passed to SDResources together with the arguments, and
            // debug output is logged at INFO severity with an OK code.
            log(IStatus.INFO, IStatus.OK, SDResources.getString(msg, args), t);
        }
    }

    public void debug(String msg, Object[] args) {
        if (debugEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(msg, args), null);
        }
    }

    public void debug(String msg, Throwable t) {
        if (debugEnabled) {
            // Without arguments the text is logged literally, with no resource lookup.
            log(IStatus.INFO, IStatus.OK, msg, t);
        }
    }

    public void debug(String msg) {
        if (debugEnabled) {
            log(IStatus.INFO, IStatus.OK, msg, null);
        }
    }

    public void error(String key, String msg, Object[] args, Throwable t) {
        if (errorEnabled) {
            // Error entries use ERROR severity with an OK code; the key and the default message
            // msg are both passed to SDResources.
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(key, msg, args), t);
        }
    }

    public void error(String key, String msg, Object[] args) {
        if (errorEnabled) {
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(key, msg, args), null);
        }
    }

    public void error(String key, String msg, Throwable t) {
        if (errorEnabled) {
            // Only these two error overloads and their warn counterparts test for a null key and
            // then log msg literally; the info and fatal overloads always pass the key to
            // SDResources.
            if (key == null) {
                log(IStatus.ERROR, IStatus.OK, msg, t);
            } else {
                log(IStatus.ERROR, IStatus.OK, SDResources.getString(key, msg), t);
            }
        }
    }

    public void error(String key, String msg) {
        if (errorEnabled) {
            if (key == null) {
                log(IStatus.ERROR, IStatus.OK, msg, null);
            } else {
                log(IStatus.ERROR, IStatus.OK, SDResources.getString(key, msg), null);
            }
        }
    }

    public void error(String[] keyMsg, Object[] args, Throwable t) {
        if (errorEnabled) {
            // keyMsg holds the key at index 0 and the message at index 1, so an array shorter than
            // two entries throws ArrayIndexOutOfBoundsException once error logging is on.
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), t);
        }
    }

    public void error(String[] keyMsg, Object[] args) {
        if (errorEnabled) {
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), null);
        }
    }

    public void error(String[] keyMsg, Throwable t) {
        if (errorEnabled) {
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), t);
        }
    }

    public void error(String[] keyMsg) {
        if (errorEnabled) {
            log(IStatus.ERROR, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), null);
        }
    }

    public void error(Throwable t) {
        if (errorEnabled) {
            // Passing a null message lets createStatus build the text from the exception's class
            // name and message.
            log(IStatus.ERROR, IStatus.OK, null, t);
        }
    }

    public void fatal(String key, String msg, Object[] args, Throwable t) {
        if (fatalEnabled) {
            // Fatal uses ERROR as both severity and code, which is the only thing that tells it
            // apart from error() in the log.
            log(IStatus.ERROR, IStatus.ERROR, SDResources.getString(key, msg, args), t);
        }
    }

    public void fatal(String key, String msg, Object[] args) {
        if (fatalEnabled) {
            log(IStatus.ERROR, IStatus.ERROR, SDResources.getString(key, msg, args), null);
        }
    }

    public void fatal(String key, String msg, Throwable t) {
        if (fatalEnabled) {
            log(IStatus.ERROR, IStatus.ERROR, SDResources.getString(key, msg), t);
        }
    }

    public void fatal(String key, String msg) {
        if (fatalEnabled) {
            log(IStatus.ERROR, IStatus.ERROR, SDResources.getString(key, msg), null);
        }
    }

    public void fatal(Throwable t) {
        if (fatalEnabled) {
            // As with error(Throwable), the text is derived from the exception.
            log(IStatus.ERROR, IStatus.ERROR, null, t);
        }
    }

    public void info(String key, String msg, Object[] args, Throwable t) {
        if (infoEnabled) {
            // Info entries use INFO severity with an OK code.
            log(IStatus.INFO, IStatus.OK, SDResources.getString(key, msg, args), t);
        }
    }

    public void info(String key, String msg, Object[] args) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(key, msg, args), null);
        }
    }

    public void info(String key, String msg, Throwable t) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(key, msg), t);
        }
    }

    public void info(String key, String msg) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(key, msg), null);
        }
    }

    public void info(String[] keyMsg, Object[] args, Throwable t) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), t);
        }
    }

    public void info(String[] keyMsg, Object[] args) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), null);
        }
    }

    public void info(String[] keyMsg, Throwable t) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), t);
        }
    }

    public void info(String[] keyMsg) {
        if (infoEnabled) {
            log(IStatus.INFO, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), null);
        }
    }

    public void trace(String key, String msg, Object[] args) {
        if (traceEnabled) {
            // Trace entries are written exactly like debug entries, INFO severity and OK code,
            // gated only by the trace flag.
            log(IStatus.INFO, IStatus.OK, SDResources.getString(key, msg, args), null);
        }
    }

    public void trace(String msg) {
        if (traceEnabled) {
            log(IStatus.INFO, IStatus.OK, msg, null);
        }
    }

    public void warn(String key, String msg, Object[] args, Throwable t) {
        if (warnEnabled) {
            // Warn entries use WARNING severity with an OK code.
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(key, msg, args), t);
        }
    }

    public void warn(String key, String msg, Object[] args) {
        if (warnEnabled) {
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(key, msg, args), null);
        }
    }

    public void warn(String key, String msg, Throwable t) {
        if (warnEnabled) {
            if (key == null) {
                log(IStatus.WARNING, IStatus.OK, msg, t);
            } else {
                log(IStatus.WARNING, IStatus.OK, SDResources.getString(key, msg), t);
            }
        }
    }

    public void warn(String key, String msg) {
        if (warnEnabled) {
            if (key == null) {
                log(IStatus.WARNING, IStatus.OK, msg, null);
            } else {
                log(IStatus.WARNING, IStatus.OK, SDResources.getString(key, msg), null);
            }
        }
    }

    public void warn(String[] keyMsg, Object[] args, Throwable t) {
        if (warnEnabled) {
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), t);
        }
    }

    public void warn(String[] keyMsg, Object[] args) {
        if (warnEnabled) {
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1], args), null);
        }
    }

    public void warn(String[] keyMsg, Throwable t) {
        if (warnEnabled) {
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), t);
        }
    }

    public void warn(String[] keyMsg) {
        if (warnEnabled) {
            log(IStatus.WARNING, IStatus.OK, SDResources.getString(keyMsg[0], keyMsg[1]), null);
        }
    }

    public void setClientLoggingLevel(String level) {
    }

}

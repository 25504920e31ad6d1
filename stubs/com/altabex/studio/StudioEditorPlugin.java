/*
 * Stand-in for the Eclipse plug-in of the design studio, a host program these machines lack. Its
 * log keeps the statuses written to it, in order, and prints each to System.err.
 */
package com.altabex.studio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;

public class StudioEditorPlugin {

    private static final StudioEditorPlugin plugin = new StudioEditorPlugin();

    private final Log log = new Log();

    public static StudioEditorPlugin getPlugin() {
        return plugin;
    }

    public static String getPluginId() {
        return "com.altabex.studio";
    }

    public Log getLog() {
        return log;
    }

    /** The plug-in's log. */
    public static class Log {
        public final List<IStatus> entries = new CopyOnWriteArrayList<IStatus>();

        public void log(IStatus status) {
            entries.add(status);
            System.err.println(status);
        }
    }
}

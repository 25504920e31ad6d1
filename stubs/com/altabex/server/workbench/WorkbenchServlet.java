/*
 * Stand-in for the decision server's workbench servlet, which these machines lack. The real one
 * runs the queued work once it has started and knows where its ui.war is exploded; here that folder
 * is the one the system property workbench.uiWarLocation names (null when it is not set), and the
 * work runs at once.
 */
package com.altabex.server.workbench;

import java.io.File;

public class WorkbenchServlet {

    public static final String UI_WAR_LOCATION_PROP = "workbench.uiWarLocation";

    /** Work to run once the servlet is initialized, given the ui.war folder. */
    public interface AfterInitializationRunnable {
        void run(File uiWarLocation);
    }

    public static void afterInitialization(AfterInitializationRunnable runnable) {
        String location = System.getProperty(UI_WAR_LOCATION_PROP);
        runnable.run(location == null ? null : new File(location));
    }
}

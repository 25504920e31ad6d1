/*
 * Reads the comma-separated RTD_TRACE system property once at class load and turns it into boolean
 * switches, one per trace area, each set when its exact name is listed or when ALL is. All output
 * goes to a single debug log category chosen in the static block. Helper methods format times,
 * object ids and servlet request details for those messages.
 */
package com.altabex.client;

import com.altabex.server.security.RTDRoles;
import com.altabex.util.SDCategory;
import com.altabex.util.SDLogger;
import com.altabex.util.StringUtil;
import com.altabex.util.SystemPropertiesHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * SD tracing.
 */
public class Trace {
	/**
	 * Holds the raw flag names; when the property is absent it is an empty immutable set, so
	 * lookups never need a null check.
	 */
	private static Set<String> TRACE_FLAGS;

	/**
	 * When ALL is listed, every switch below is true regardless of the other names.
	 */
	private static final boolean TRACE_ALL;

	public static final boolean LEARNING_RECORDS;

	/* RTD server tracing */
	public static final boolean DISCOVERY_EXPLORER;
	public static final boolean RTIS_TRACE_ENABLED;
	public static final boolean RTIS_SESSIONS;
	public static final boolean RTIS_SESSION_TIMING;
	public static final boolean RTIS_SESSION_REMOTING;

	public static final boolean CLIENT_SESSION_TIMING;

	public static final boolean RTIS_LOCKS;
	public static final boolean RTIS_MESSAGES;
	public static final boolean RTIS_XML;
	public static final boolean RTIS_REQUEST_RUNNING;
	public static final boolean RTIS_REQUEST_TIMING;

    public static final boolean SD_JOB_COUNTS;

	/* SD loadgen tracing */
	public static boolean LOADGEN;
	public static boolean LOADGEN_THREAD_CLEANUP;

	/* client tracing */
	public static final boolean HTTPCLIENT;
	public static final boolean SDCLIENT;

	/* database tracing */
	public static final boolean DBSESSIONS_STRESS;
	public static final boolean DBPROVIDER;
    public static final boolean DB_BATCH_THROTTLING;

	/* Workbench tracing */
	public static final boolean WORKBENCH_SERVER_SERVICE;
	public static final boolean WORKBENCH_GET_APP_TREE;
	public static final boolean AUTHENTICATION;
	public static final boolean PERF_COUNTERS;
	public static final boolean WORKBENCH_SERVLET;

	public static final boolean TRUSTED_HOSTS;
	public static final boolean MODEL_SNAPSHOT;
	public static final boolean CORRELATOR;
    public static final boolean INLINE_SERVICE_MBEANS;

    public static final boolean STARTUP_SHUTDOWN;

    public static final boolean SDCONFIG;

    public static final boolean SCHEDULER;
    public static final boolean BATCH;
    public static final boolean BATCH_ROWS;

    public static final boolean SDSERVLET;

    private static final boolean bUseSeparateTraceFile;
	private static final String catName;
	private static SDCategory traceLog;

	static {
		// For example, RTD_TRACE=SDCLIENT,BATCH sets only SDCLIENT and BATCH, since each name must
		// match an entry exactly.
		String traceProperty = System.getProperty("RTD_TRACE");
		if (traceProperty != null) {
			TRACE_FLAGS = new HashSet<String>();
			for (String flag : StringUtil.split(traceProperty, ',')) {
				TRACE_FLAGS.add(flag);
			}
		} else {
			TRACE_FLAGS = Collections.emptySet();
		}

		TRACE_ALL = TRACE_FLAGS.contains("ALL");

		LEARNING_RECORDS = TRACE_FLAGS.contains("LEARNING_RECORDS") || TRACE_ALL;

		/* RTD server tracing */
		DISCOVERY_EXPLORER = TRACE_FLAGS.contains("DISCOVERY_EXPLORER") || TRACE_ALL;
		RTIS_TRACE_ENABLED = TRACE_FLAGS.contains("RTIS_TRACE_ENABLED") || TRACE_ALL;
		RTIS_SESSIONS = TRACE_FLAGS.contains("RTIS_SESSIONS") || TRACE_ALL;
		RTIS_SESSION_TIMING = TRACE_FLAGS.contains("RTIS_SESSION_TIMING") || TRACE_ALL;
		RTIS_SESSION_REMOTING = TRACE_FLAGS.contains("RTIS_SESSION_REMOTING") || TRACE_ALL;

		CLIENT_SESSION_TIMING = TRACE_FLAGS.contains("CLIENT_SESSION_TIMING") || TRACE_ALL;

		RTIS_LOCKS = TRACE_FLAGS.contains("RTIS_LOCKS") || TRACE_ALL;
		RTIS_MESSAGES = TRACE_FLAGS.contains("RTIS_MESSAGES") || TRACE_ALL;
		RTIS_XML = TRACE_FLAGS.contains("RTIS_XML") || TRACE_ALL;
		RTIS_REQUEST_RUNNING = TRACE_FLAGS.contains("RTIS_REQUEST_RUNNING") || TRACE_ALL;
		RTIS_REQUEST_TIMING = TRACE_FLAGS.contains("RTIS_REQUEST_TIMING") || TRACE_ALL;

        SD_JOB_COUNTS = TRACE_FLAGS.contains("SD_JOB_COUNTS") || TRACE_ALL;

		/* SD loadgen tracing */
		LOADGEN = TRACE_FLAGS.contains("LOADGEN") || TRACE_ALL;
		LOADGEN_THREAD_CLEANUP = TRACE_FLAGS.contains("LOADGEN_THREAD_CLEANUP") || TRACE_ALL;

		/* client tracing */
		HTTPCLIENT = TRACE_FLAGS.contains("HTTPCLIENT") || TRACE_ALL;
		SDCLIENT = TRACE_FLAGS.contains("SDCLIENT") || TRACE_ALL;

		/* database tracing */
		DBSESSIONS_STRESS = TRACE_FLAGS.contains("DBSESSIONS_STRESS") || TRACE_ALL;
		DBPROVIDER = TRACE_FLAGS.contains("DBPROVIDER") || TRACE_ALL;
        DB_BATCH_THROTTLING = TRACE_FLAGS.contains("DB_BATCH_THROTTLING") || TRACE_ALL;

		/* Workbench tracing */
		WORKBENCH_SERVER_SERVICE = TRACE_FLAGS.contains("WORKBENCH_SERVER_SERVICE") || TRACE_ALL;
		WORKBENCH_GET_APP_TREE = TRACE_FLAGS.contains("WORKBENCH_GET_APP_TREE") || TRACE_ALL;
		AUTHENTICATION = TRACE_FLAGS.contains("AUTHENTICATION") || TRACE_ALL;
		PERF_COUNTERS = TRACE_FLAGS.contains("PERF_COUNTERS") || TRACE_ALL;
		WORKBENCH_SERVLET = TRACE_FLAGS.contains("WORKBENCH_SERVLET") || TRACE_ALL;

		TRUSTED_HOSTS = TRACE_FLAGS.contains("TRUSTED_HOSTS") || TRACE_ALL;
		MODEL_SNAPSHOT = TRACE_FLAGS.contains("MODEL_SNAPSHOT") || TRACE_ALL;
		CORRELATOR = TRACE_FLAGS.contains("CORRELATOR") || TRACE_ALL;
        INLINE_SERVICE_MBEANS = TRACE_FLAGS.contains("INLINE_SERVICE_MBEANS") || TRACE_ALL;

        STARTUP_SHUTDOWN = TRACE_FLAGS.contains("STARTUP_SHUTDOWN") || TRACE_ALL;

        SDCONFIG = TRACE_FLAGS.contains("SDCONFIG") || TRACE_ALL;

        SCHEDULER = TRACE_FLAGS.contains("SCHEDULER") || TRACE_ALL;
        BATCH = TRACE_FLAGS.contains("BATCH") || TRACE_ALL;
        BATCH_ROWS = TRACE_FLAGS.contains("BATCH_ROWS") || TRACE_ALL;

        SDSERVLET = TRACE_FLAGS.contains("SDSERVLET") || TRACE_ALL;

        // rtd.useSeparateTraceFile defaults to true, which picks the ENG_TRACE category; false
        // sends trace output to com.altabex.TRACE instead.
        bUseSeparateTraceFile = SystemPropertiesHelper.getBoolean("rtd.useSeparateTraceFile", true);
        catName = bUseSeparateTraceFile ? "ENG_TRACE" : "com.altabex.TRACE";
		// Must be assigned before the debug call below, which is the first use of traceLog.
		traceLog = SDLogger.getInstance(catName);

		traceLog.debug("TRACE_FLAGS: {0}", new Object[] { TRACE_FLAGS });
	}

	public static SDCategory getCategory() {
		return traceLog;
	}

	public static void trace(String msg) {
		traceLog.debug(msg);
	}

	/**
	 * Arguments fill {0}-style placeholders, as in traceServletRequest, while tracef below expects
	 * String.format syntax such as %s.
	 */
	public static void trace(String msg, Object ... p) {
		traceLog.debug(msg, p);
	}

    public static final void tracef(String format, Object ... p) {
        // The message is formatted before the debug call, so the formatting work runs even when
        // nothing is written.
        traceLog.debug(String.format(format, p));
    }

	/* date formatter to print dates */
	private static final ThreadLocal<DateFormat> dateFormatter = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			// SimpleDateFormat is not thread-safe, so each thread gets its own instance; the
			// output holds hours, minutes, seconds and milliseconds in the default time zone, with
			// no date part.
			return new SimpleDateFormat("HH:mm:ss,S");
		}
	};

	/**
	 * Uses the calling thread's own formatter, so many threads can call it at once.
	 */
	public static String date(long millis) {
		return dateFormatter.get().format(new Date(millis));
	}

	public static String objectId(Object obj) {
        // A null object yields 0, printed as "0"; otherwise the hash code is printed in hex, so
        // 255 becomes ff, and a negative code prints in its unsigned two's-complement form.
        int id = 0;
        if (obj != null) {
            id = obj.hashCode();
        }
        return Integer.toHexString(id);
	}

	public static void traceServletRequest(HttpServletRequest req) {
		traceServletRequest(null, req);
	}

	public static void traceServletRequest(HttpServlet servlet, HttpServletRequest req) {
		// Passing false avoids creating a session just for tracing; with no session the id is
		// empty and isNew is false.
		HttpSession session = req.getSession(false);
		// The servlet name is appended only when a servlet is given, and the one-argument overload
		// always passes null.
		trace("{0}: sess-id={1}, sess.isNew?={2}, req.servletPath={3}, req.pathInfo={4}, req.contextPath={5}{6}",
			req.getMethod(), (session != null) ? session.getId() : "",
			(session != null && session.isNew()), req.getServletPath(),
			req.getPathInfo(), req.getContextPath(),
			(servlet == null) ? "" : ", servlet=" + servlet.getServletName());
		// print roles
		if (AUTHENTICATION) {
			// User and roles are printed only when the AUTHENTICATION switch is on.
			trace("  user={0}, roles={1}", req.getRemoteUser(), rtdRoles(req));
		}
	}

	public static void traceServlet(HttpServlet servlet) {
		trace("   servlet={0}", servlet.getServletName());
	}

	public static Set<String> rtdRoles(HttpServletRequest req) {
		// Only roles from the default list are checked, so other container roles never appear, and
		// the set is empty when the user holds none of them.
		Set<String> roles = new HashSet<String>();
		for (String role : RTDRoles.defaultRoles) {
			if (req.isUserInRole(role)) {
				roles.add(role);
			}
		}
		return roles;
	}
}

/*
 * Helpers for rethrowing SD exceptions, trimming stack traces and rendering a throwable with its
 * cause chain as text. Both printStackTrace overloads run the same steps: they ask
 * StackTraceConfigurator how many traces to show for a key, walk the chain built by getCauses, and
 * print to a PrintStream or a PrintWriter.
 */
package com.altabex.util;

import com.altabex.exception.SDException;
import com.altabex.exception.SDRuntimeException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for dealing with exceptions.
 */
public class ExceptionUtil {

  /**
   * fillInStackTrace replaces the recorded frames with those of this call, so the thrown exception
   * points here rather than where it was created.
   */
  public static void rethrow(SDException t) throws SDException {
    throw (SDException) t.fillInStackTrace();
  }

  /**
   * Keeps only the top frame; the trace needs at least one frame, as arraycopy throws on an empty
   * one.
   */
  public static void shortenStackTrace(Throwable t) {
    StackTraceElement[] oldStack = t.getStackTrace();
    StackTraceElement[] newStack = new StackTraceElement[1];
    System.arraycopy(oldStack, 0, newStack, 0, newStack.length);

    t.setStackTrace(newStack);
  }

  public static void rethrow(SDRuntimeException t) throws SDRuntimeException {

    throw (SDRuntimeException) t.fillInStackTrace();
  }

  /**
   * Prints a stack trace according to the number of stack traces configured
   * for the supplied traceKey.
   * 
   * Returns a boolean to indicate if something was printed.
   */
  public static boolean printStackTrace(PrintStream s, Throwable t, String traceKey) {
    final int numStackTracesToShow = StackTraceConfigurator.getNumStackTraces(traceKey);
    List causes = getCauses(t);

    // Negative -k prints in full from the k-th last throwable of the chain, clamped to the first:
    // chain t, c1, c2 with -1 prints c2, but -3 or less reaches t and returns false. Positive n
    // prints t's line and the bare frames of the first n throwables, or nothing when n exceeds the
    // chain; zero prints only t's line.
    if (numStackTracesToShow < 0) {
      Throwable startTrace = null;
      int index = causes.size() + numStackTracesToShow;
      if (index < 0) {
        startTrace = (Throwable) causes.get(0);
      } else {
        startTrace = (Throwable) causes.get(index);
      }
      if (startTrace == t) {
        //the trace would start at the primary exception.  Don't duplicate.
        return false;
      }
      startTrace.printStackTrace(s);
    } else if (numStackTracesToShow > 0) {
      if (numStackTracesToShow > causes.size()) {
        return false;
      }
      s.println(t);//just print the primary exception

      // Example: n 2 with chain t, c1, c2 prints t's line, then the frames of t and c1, with no
      // line naming c1.
      for (int j = 0; j < numStackTracesToShow; j++) {
        Throwable current = (Throwable) causes.get(j);
        StackTraceElement[] trace = current.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
          s.println("\tat " + trace[i]);
        }
      }
    } else if (numStackTracesToShow == 0) {
          s.println(t);
    }

    return true;
  }

  /**
   * Returns t followed by each cause in turn, so index 0 is always t itself.
   */
  private static List getCauses(Throwable t) {
    ArrayList causes = new ArrayList();
    Throwable cause = t;
    while (cause != null) {
      causes.add(cause);
      cause = cause.getCause();
    }
    return causes;
  }

  /**
   * Prints a stack trace according to the number of stack traces configured
   * for the supplied traceKey.
   * 
   * Returns a boolean to indicate if something was printed.
   */
  public static boolean printStackTrace(PrintWriter s, Throwable t, String traceKey) {
    final int numStackTracesToShow = StackTraceConfigurator.getNumStackTraces(traceKey);
    List causes = getCauses(t);

    if (numStackTracesToShow < 0) {
      Throwable startTrace = null;
      int index = causes.size() + numStackTracesToShow;
      if (index < 0) {
        startTrace = (Throwable) causes.get(0);
      } else {
        startTrace = (Throwable) causes.get(index);
      }
      if (startTrace == t) {
        //the trace would start at the primary exception.  Don't duplicate.
        return false;
      }
      startTrace.printStackTrace(s);
    } else if (numStackTracesToShow > 0) {
      if (numStackTracesToShow > causes.size()) {
        return false;
      }
      s.println(t);//just print the primary exception

      for (int j = 0; j < numStackTracesToShow; j++) {
        Throwable current = (Throwable) causes.get(j);
        StackTraceElement[] trace = current.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
          s.println("\tat " + trace[i]);
        }
      }
    } else if (numStackTracesToShow == 0) {
          s.println(t);
    }

    return true;
  }

  /**
   * Returns null for null t, otherwise the text Throwable.printStackTrace prints, causes included.
   */
  public static String getStackTrace(Throwable t) {
    if(t == null)
      return null;

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    t.printStackTrace(pw);
    pw.flush();
    pw.close();
    return sw.toString();
  }

  /**
   * Joins the message text of t and every cause with " : ", e.g. "read failed : Connection reset".
   */
  public static String messageChain(Throwable t) {
    StringBuilder buf = new StringBuilder(messageText(t));
    Throwable cause = t.getCause();

    while (cause != null) {
      buf.append(" : ");
      buf.append(messageText(cause));
      cause = cause.getCause();
    }

    return buf.toString();
  }

  /**
   * Falls back to the simple class name when the localized message is null or blank, e.g.
   * "NullPointerException".
   */
  public static String messageText(Throwable t) {
    String msg = t.getLocalizedMessage();
    if (msg == null || msg.trim().length() == 0) {
      msg = t.getClass().getSimpleName();
    }

    return msg;

  }
}

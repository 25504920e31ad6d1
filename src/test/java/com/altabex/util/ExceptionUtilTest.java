/*
 * Checks how StackTraceConfigurator.PROPS shapes the printing of an SDException by its error key,
 * and the text helpers in ExceptionUtil. With the key set to "1", the exception prints its own
 * frames without its cause. With "-1", the root cause's trace is printed instead; with "0", only
 * the message line. A key with no setting prints the full trace with "Caused by". PROPS is shared,
 * so the keys set here are removed in finally.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altabex.exception.SDException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ExceptionUtilTest {

    private static String printed(Throwable t) {
        StringWriter text = new StringWriter();
        // Renders the printed stack trace to a string, with autoflush on so nothing stays
        // buffered.
        t.printStackTrace(new PrintWriter(text, true));
        return text.toString();
    }

    @Test
    public void stackTracesAreLimitedPerErrorKey() {
        IOException root = new IOException("root cause");
        StackTraceConfigurator.PROPS.setProperty("sdtest.one", "1");
        StackTraceConfigurator.PROPS.setProperty("sdtest.last", "-1");
        StackTraceConfigurator.PROPS.setProperty("sdtest.line", "0");
        try {
            // The code carries the trailing segment ".Failure", yet the setting for "sdtest.one"
            // still applies to it.
            SDException one = new SDException("SD_EX_sdtest.one.Failure", "failed", root);
            String text = printed(one);
            assertTrue(text, text.startsWith("com.altabex.exception.SDException: failed"));
            // Splitting on "\tat " gives one piece per frame plus the header, so every one of the
            // exception's own frames was printed.
            assertEquals(one.getStackTrace().length, text.split("\tat ").length - 1);
            assertFalse(text, text.contains("root cause"));

            text = printed(new SDException("SD_EX_sdtest.last", "failed", root));
            assertTrue(text, text.startsWith("java.io.IOException: root cause") && text.contains("\tat "));

            assertEquals("com.altabex.exception.SDException: failed", printed(new SDException("SD_EX_sdtest.line", "failed", root)).trim());

            text = printed(new SDException("SD_EX_sdtest.unlisted", "failed", root));
            assertTrue(text, text.contains("Caused by: java.io.IOException: root cause"));
        } finally {
            StackTraceConfigurator.PROPS.remove("sdtest.one");
            StackTraceConfigurator.PROPS.remove("sdtest.last");
            StackTraceConfigurator.PROPS.remove("sdtest.line");
        }
    }

    @Test
    public void textHelpersDescribeTheCauseChain() {
        Exception e = new Exception("read failed", new IOException("Connection reset", new NullPointerException()));
        // Messages of the cause chain are joined with " : "; a cause with no message contributes
        // its simple class name.
        assertEquals("read failed : Connection reset : NullPointerException", ExceptionUtil.messageChain(e));
        assertTrue(ExceptionUtil.getStackTrace(e).contains("Caused by: java.io.IOException: Connection reset"));
        assertNull(ExceptionUtil.getStackTrace(null));
        ExceptionUtil.shortenStackTrace(e);
        // Shortening leaves a single frame.
        assertEquals(1, e.getStackTrace().length);
    }
}

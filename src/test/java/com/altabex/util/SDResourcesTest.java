/*
 * Checks SDResources message lookup and formatting by locale. It also checks the text that SD
 * exceptions and SDMessage build from a key, default pattern and arguments or cause, and the
 * version values read from shipped resources.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altabex.exception.SDException;
import com.altabex.exception.SDInvalidParameterException;
import com.altabex.exception.SDRuntimeException;
import com.altabex.exception.SDTimeoutException;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;

public class SDResourcesTest {

    @Test
    public void messagesFollowTheThreadLocaleAndFormatTheirArguments() {
        try {
            SDResources.setLocale(Locale.US);
            assertEquals("Disk d1 is 93% full", SDResources.getString("SD_TEST_DISK", "Disk {0} is {1}% full", "d1", 93));
            // The French bundle supplies its own pattern for the key, with the same arguments.
            SDResources.setLocale(Locale.FRANCE);
            assertEquals("Disque d1 rempli a 93 %", SDResources.getString("SD_TEST_DISK", "Disk {0} is {1}% full", "d1", 93));
            // A key with no translation falls back to the default text.
            assertEquals("not translated", SDResources.getString("SD_TEST_NOT_TRANSLATED", "not translated"));
        } finally {
            // The locale is cleared so later tests on this thread see the default again.
            SDResources.setLocale(null);
        }
    }

    @Test
    public void exceptionsAndSDMessagesResolveTheirKeyedText() {
        assertEquals("Bad value x", new SDInvalidParameterException("SD_TEST_NO_SUCH_KEY", "Bad value {0}", new Object[] { "x" }).getMessage());
        assertEquals("Load of a.xml failed", new SDException("SD_TEST_NO_SUCH_KEY", "Load of {0} failed", new Object[] { "a.xml" }, new IOException()).getMessage());
        assertEquals("Request timed out", new SDTimeoutException().getMessage());
        // The message comes from the innermost cause, two levels down.
        assertEquals("inner", new SDRuntimeException(new RuntimeException(new IOException("inner"))).getMessage());

        assertEquals("Saved a", new SDMessage("SD_TEST_NO_SUCH_KEY", "Saved {0}", new Object[] { "a" }, null).toString());
        // The text is followed by a newline and the cause's message. With no text, the cause's
        // stack trace is used, as the next check shows.
        assertEquals("Failed\nRequest timed out", new SDMessage(null, "Failed", null, new SDTimeoutException()).toString());
        String withTrace = new SDMessage(null, null, null, new IOException("disk full")).toString();
        assertTrue(withTrace, withTrace.startsWith("java.io.IOException: disk full") && withTrace.contains("\tat "));
    }

    @Test
    public void versionAndBuildNumberComeFromTheShippedResources() {
        assertEquals("1.0-SNAPSHOT", SDResources.getVersion());
        assertEquals("2026", SDResources.getCopyrightYears());
        assertEquals(1, SDResources.getBuildNumber());
    }
}

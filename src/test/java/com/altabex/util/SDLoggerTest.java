/*
 * Checks SDLogger and the SDCategory loggers it hands out across its backends. These are the
 * default log4j setup writing to the file named by the log.file property, a stderr fallback when
 * log4j cannot be configured, commons-logging routed through CommonsLoggerImpl, an Eclipse backend
 * writing IStatus entries, and a rolling appender that zips a full log. Backend choice is global
 * state, so each test that switches it calls restoreLog4j in a finally block. Tests that set
 * system properties clear them before that call, so the default configuration is read again.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altabex.studio.StudioEditorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String logText() throws IOException {
        return new String(FileUtil.readFile(new File(System.getProperty("log.file"))), "UTF-8");
    }

    /**
     * Each shown line must occur and hidden must not; the whole text is the failure message, so a
     * failing run shows what was logged.
     */
    private static void assertText(String text, String hidden, String... shown) {
        for (String line : shown) {
            assertTrue(text, text.contains(line));
        }
        assertFalse(text, text.contains(hidden));
    }

    /** Drops the backend a test chose, so the next getInstance sets log4j up from sdlog4j.xml again. */
    private static void restoreLog4j() {
        SDLogger.shutdown();
        SDLogger.getInstance(SDLoggerTest.class);
    }

    @Test
    public void log4jCategoryWritesKeyedFormattedTextToTheConfiguredLog() throws Exception {
        SDCategory log = SDLogger.getInstance(SDLoggerTest.class);
        assertEquals(SDLogger.LOG4J, log.getType());
        // The key is not in the resources, so the given default pattern is formatted with the
        // arguments, giving "disk d1 is 93% full".
        log.warn("SD_TEST_NO_SUCH_KEY", "disk {0} is {1}% full", new Object[] { "d1", 93 });
        // With no arguments the text is written as is, braces included.
        log.error(null, "literal {text}");
        // A key and its default can also come as a two-element array.
        log.info(new String[] { "SD_TEST_NO_SUCH_KEY", "info {0}" }, new Object[] { "shown" });
        // The configured level lets no DEBUG line through.
        log.debug("debug {0} hidden", new Object[] { "is" });
        assertText(logText(), "debug is hidden", "WARN  [com.altabex.util.SDLoggerTest] disk d1 is 93% full",
            "ERROR [com.altabex.util.SDLoggerTest] literal {text}", "INFO  [com.altabex.util.SDLoggerTest] info shown");
    }

    @Test
    public void traceIsWrittenAtXLevelTraceOnceTheLevelLetsItThrough() throws Exception {
        SDCategory log = SDLogger.getInstance("com.altabex.test.trace");
        log.trace("trace before the level was set");
        // Until the level is lowered, the first trace call is dropped; afterwards trace lines are
        // labelled TRACE.
        log.setClientLoggingLevel("TRACE");
        log.trace("SD_TEST_NO_SUCH_KEY", "trace {0}", new Object[] { "shown" });
        assertText(logText(), "trace before the level was set", "TRACE [com.altabex.test.trace] trace shown");
    }

    @Test
    public void lastDitchLoggerWritesToStandardErrorWhenLog4jCannotBeSetUp() {
        PrintStream err = System.err;
        ByteArrayOutputStream errText = new ByteArrayOutputStream();
        // No XML parser can be made, so the log4j configuration cannot be read.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.altabex.test.NoSuchFactory");
        System.setErr(new PrintStream(errText, true));
        try {
            // Shutdown forces the next getInstance to configure log4j afresh, which now fails and
            // falls back to writing on stderr.
            SDLogger.shutdown();
            SDCategory log = SDLogger.getInstance("com.altabex.test.lastditch");
            log.warn("SD_TEST_NO_SUCH_KEY", "still {0}", new Object[] { "logged" });
            log.debug("debug is below the last-ditch level");
        } finally {
            System.setErr(err);
            // The property is cleared before restoreLog4j; otherwise the reconfiguration would
            // fail in the same way.
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
            restoreLog4j();
        }
        // The fallback prints one space after the level, unlike the padded log4j layout. It logs
        // its own setup error under SDLogger and drops debug.
        assertText(errText.toString(), "debug is below", "WARN [com.altabex.test.lastditch] still logged",
            "ERROR [com.altabex.util.SDLogger] javax.xml.parsers.FactoryConfigurationError");
    }

    @Test
    public void commonsLoggingCallersWriteThroughCommonsLoggerImpl() throws Exception {
        Log log = LogFactory.getLog("com.altabex.test.commons");
        assertTrue(log.getClass().getName(), log instanceof CommonsLoggerImpl);
        log.warn("commons {0} warning");
        String text = logText();
        // Commons messages are not formatted, so {0} stays literal.
        assertTrue(text, text.contains("WARN  [com.altabex.test.commons] commons {0} warning"));
    }

    @Test
    public void eclipseBackendWritesStatusesToTheStudioPluginLog() {
        List<IStatus> entries = StudioEditorPlugin.getPlugin().getLog().entries;
        // The list is cleared so that only this test's statuses are compared.
        entries.clear();
        SDLogger.initialize(SDLogger.ECLIPSE);
        try {
            SDCategory log = SDLogger.getInstance("com.altabex.test.eclipse");
            log.debug("debug is off");
            log.info("SD_TEST_NO_SUCH_KEY", "info {0}", new Object[] { 1 });
            log.warn(null, "warned");
            log.error(new String[] { "SD_TEST_NO_SUCH_KEY", "failed {0}" }, new Object[] { "x" });
            log.fatal(new IOException("disk full"));
        } finally {
            restoreLog4j();
        }
        StringBuilder seen = new StringBuilder();
        for (IStatus s : entries) {
            seen.append(s.getSeverity()).append('/').append(s.getCode()).append(' ').append(s.getMessage()).append(';');
        }
        // IStatus severities are INFO 1, WARNING 2 and ERROR 4. Debug leaves no entry, error and
        // fatal both give 4, and fatal sets code 4 and uses the exception's toString as its
        // message.
        assertEquals("1/0 info 1;2/0 warned;4/0 failed x;4/4 java.io.IOException: disk full;", seen.toString());
        assertTrue(entries.get(3).getException() instanceof IOException);
        assertEquals(StudioEditorPlugin.getPluginId(), entries.get(3).getPlugin());
    }

    /** Logs 20 lines of 57 bytes through an SDRollingZipFileAppender on logFile that rolls at 1KB, after the 18th line. */
    private void logTwentyLinesRollingAt1KB(File logFile) throws IOException {
        File config = new File(tmp.getRoot(), "roll.xml");
        FileUtil.writeFile(config, ("<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\"><log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<appender name=\"ROLL\" class=\"com.altabex.util.SDRollingZipFileAppender\">"
            + "<param name=\"File\" value=\"" + logFile.getPath() + "\"/><param name=\"MaxFileSize\" value=\"1KB\"/>"
            + "<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout>"
            + "</appender><root><level value=\"INFO\"/><appender-ref ref=\"ROLL\"/></root></log4j:configuration>"));
        // SDLogger reads this property as its log4j configuration once shutdown forces a fresh
        // setup.
        System.setProperty("sd.log4j.configuration", config.getPath());
        SDLogger.shutdown();
        SDCategory log = SDLogger.getInstance("com.altabex.test.roll");
        for (int i = 0; i < 20; i++) {
            // Each line is 56 characters plus the %n newline, 57 bytes. 17 lines make 969 bytes
            // and 18 make 1026, passing 1024, so the roll follows the 18th line.
            log.info(null, String.format("line %02d of the log that rolls into its zip archive......", i));
        }
    }

    @Test
    public void fullLogRollsIntoItsZipArchive() throws Exception {
        File logFile = new File(tmp.getRoot(), "roll.log");
        try {
            logTwentyLinesRollingAt1KB(logFile);
            File zip = new File(logFile.getPath() + ".zip");
            // Polls up to 100 times at 100 ms, until the zip exists and the folder holds three
            // files: roll.xml, the log and its zip.
            for (int i = 0; i < 100 && (!zip.exists() || tmp.getRoot().list().length != 3); i++) {
                Thread.sleep(100);
            }
            ZipFile zipFile = new ZipFile(zip);
            try {
                assertEquals(1, zipFile.size());
                String rolled = new Scanner(zipFile.getInputStream(zipFile.entries().nextElement()), "UTF-8").useDelimiter("\\A").next();
                assertTrue(rolled, rolled.startsWith("line 00 ") && rolled.contains("line 17 ") && !rolled.contains("line 18 "));
            } finally {
                zipFile.close();
            }
            assertTrue(new String(FileUtil.readFile(logFile), "UTF-8").startsWith("line 18 "));
        } finally {
            System.clearProperty("sd.log4j.configuration");
            restoreLog4j();
        }
    }

    @Test
    public void logWhoseRolloverRenameFailsKeepsItsLines() throws Exception {
        // 240 characters: the roll's 16-character timestamp takes the name past 255, so its rename fails.
        File logFile = new File(tmp.getRoot(), new String(new char[236]).replace('\0', 'r') + ".log");
        try {
            logTwentyLinesRollingAt1KB(logFile);
            String text = new String(FileUtil.readFile(logFile), "UTF-8");
            assertTrue(text, text.startsWith("line 00 ") && text.contains("line 19 "));
        } finally {
            System.clearProperty("sd.log4j.configuration");
            restoreLog4j();
        }
    }
}

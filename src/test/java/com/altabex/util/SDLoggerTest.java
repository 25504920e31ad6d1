package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SDLoggerTest {

    @Test
    public void log4jCategoryWritesKeyedFormattedTextToTheConfiguredLog() throws Exception {
        SDCategory log = SDLogger.getInstance(SDLoggerTest.class);
        assertEquals(SDLogger.LOG4J, log.getType());
        log.warn("SD_TEST_NO_SUCH_KEY", "disk {0} is {1}% full", new Object[] { "d1", 93 });
        log.error(null, "literal {text}");
        File logFile = new File(System.getProperty("log.file"));
        String text = new String(FileUtil.readFile(logFile), "UTF-8");
        assertTrue(text, text.contains("WARN  [com.altabex.util.SDLoggerTest] disk d1 is 93% full"));
        assertTrue(text, text.contains("ERROR [com.altabex.util.SDLoggerTest] literal {text}"));
    }
}

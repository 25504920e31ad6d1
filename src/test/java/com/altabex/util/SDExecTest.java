/*
 * Runs real shell commands through SDExec. It checks that every stdout and stderr line reaches its
 * consumer, that the exit code comes back, and that a timeout ends a long command.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SDExecTest {

    @Test
    public void execReturnsTheWholeOutputAndTheExitCodeAndStopsAtTheTimeout() throws Exception {
        List<String> out = new ArrayList<String>();
        List<String> err = new ArrayList<String>();
        assertEquals(3, SDExec.exec(out::add, err::add, "sh", "-c", "seq 1 3000; echo failed >&2; exit 3"));
        assertEquals(3000, out.size());
        assertEquals("3000", out.get(2999));
        assertEquals(Collections.singletonList("failed"), err);

        long start = System.nanoTime();
        // 300 is the timeout argument. sleep asks for 30 seconds, so finishing within 10 s shows
        // the process was cut off.
        assertNotEquals(0, SDExec.exec(300, "sleep", "30"));
        assertTrue((System.nanoTime() - start) / 1000000 < 10000);
    }
}

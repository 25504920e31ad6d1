/*
 * Checks two utilities: an acceptor built with Acceptors.chain and Acceptors.onfailure and driven
 * by ThreadUtils.visitAllThreads, and SDTimer's start/stop timing. The first test records entries
 * in a shared list and checks their order afterward. The second measures a short sleep, then
 * checks that stop refuses to run without a fresh start.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void visitThreadsThroughChainedAcceptors() {
        final List<String> seen = new ArrayList<String>();
        Acceptor<Thread> record = new Acceptor<Thread>() {
            public void accept(Thread t) {
                seen.add("visit " + t.getName());
            }
        };
        Acceptor<Thread> failOnMine = new Acceptor<Thread>() {
            public void accept(Thread t) {
                if (t == Thread.currentThread()) {
                    throw new IllegalStateException("mine");
                }
            }
        };
        Acceptor<Thread> fallback = new Acceptor<Thread>() {
            public void accept(Thread t) {
                seen.add("fallback " + t.getName());
            }
        };
        // record runs before failOnMine for each thread, and only the current thread makes
        // failOnMine throw; that failure must run fallback and still let the exception out of
        // visitAllThreads.
        @SuppressWarnings("unchecked")
        Acceptor<Thread> visitor = Acceptors.onfailure(Acceptors.chain(record, failOnMine), fallback);
        try {
            ThreadUtils.visitAllThreads(visitor);
            fail();
        } catch (IllegalStateException expected) {
        }
        String me = Thread.currentThread().getName();
        assertTrue(seen.toString(), seen.contains("visit " + me));
        // Fallback being the last entry means no thread was visited after the failure. The index
        // gap of 1 below means nothing came between this thread's visit and its fallback.
        assertEquals("fallback " + me, seen.get(seen.size() - 1));
        assertEquals(1, seen.indexOf("fallback " + me) - seen.indexOf("visit " + me));
    }

    @Test
    public void timerMeasuresMilliseconds() throws Exception {
        SDTimer timer = new SDTimer();
        timer.start();
        Thread.sleep(20);
        double ms = timer.stop();
        assertTrue(String.valueOf(ms), ms >= 19 && ms < 5000);
        boolean refused = false;
        try {
            timer.stop();
        } catch (AssertionError expected) {
            refused = true;
        }
        assertTrue("stop without start", refused);
    }
}

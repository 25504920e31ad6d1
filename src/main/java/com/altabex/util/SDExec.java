/*
 * Runs an external command through Runtime.exec and drains its standard output and error on two
 * background threads, each feeding lines to a LineHandler, then blocks until the process exits
 * and both streams are read to their end.
 * With a finite timeout, a watchdog thread sleeps that long and destroys the process if no exit
 * value has been recorded yet; Long.MAX_VALUE means no watchdog. The overloads without handlers
 * collect both streams into strings and log them afterwards, standard error at error level and
 * standard output at debug level.
 */
package com.altabex.util;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;

import com.altabex.exception.SDRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Wrapper for {@link java.lang.Runtime#exec(String[])}. Can also run with timeouts.
 */
public class SDExec {
    private static final SDCategory log = SDLogger.getInstance(SDExec.class);

    /**
     * Executes the specified command and arguments.
     * 
     * @param cmdArray
     *            array consisting of the command to invoke and its arguments.
     * @return the exit value of the process.
     */
    public static int exec(String... cmdArray) throws IOException, InterruptedException {
        // Long.MAX_VALUE is the no-timeout marker, so no watchdog thread is created.
        return exec(Long.MAX_VALUE, cmdArray);
    }

    /**
     * Executes the specified command and arguments.
     * 
     * @param cmdArray
     *            array consisting of the command to invoke and its arguments.
     * @param timeoutms
     *            Timeout in ms. If no timeout is needed, use {@link SDExec#exec(String...)}
     * @return the exit value of the process.
     */
    public static int exec(long timeoutms, String... cmdArray) throws IOException, InterruptedException {
        assert cmdArray != null;
        assert timeoutms >= 0;
        // Lines are appended without any separator, so output lines "a" and "b" end up logged as
        // "ab".
        final StringBuilder errsb = new StringBuilder();
        final StringBuilder outsb = new StringBuilder();
        try {
            return exec(timeoutms, new LineHandler() {
                public void onLine(String line) {
                    outsb.append(line);
                }
            }, new LineHandler() {
                public void onLine(String line) {
                    errsb.append(line);
                }
            }, cmdArray);
        } finally {
            // In finally so that whatever output has been collected is also logged when exec
            // throws or the wait is interrupted.
            if (errsb.length() != 0 && log.isErrorEnabled()) {
                log.error("SD_EX_com.altabex.util.SDExec.ErrorRunningScript",
                    "Error output while running script: {0}", new Object[]{errsb.toString()});
            }
            if (outsb.length() != 0 && log.isDebugEnabled()) {
                log.debug("Msg while running script: {0}", new Object[]{outsb.toString()});
            }
            if (log.isDebugEnabled()) {
                log.debug("exec: {0}; timeout: {1}ms", new Object[]{Arrays.toString(cmdArray), timeoutms});
            }
        }
    }

    /**
     * Executes the specified command and arguments.
     * 
     * @param cmdArray
     *            array consisting of the command to invoke and its arguments.
     * @param timeoutms
     *            Timeout in milliseconds, use {@link Long#MAX_VALUE} to disable the timeout
     * @return the exit value of the process; a process destroyed on timeout returns the exit value
     *         reported for the destroyed process.
     */
    public static int exec(final long timeoutms, LineHandler out, LineHandler err, final String... cmdArray)
            throws IOException, InterruptedException {
        final Process p = Runtime.getRuntime().exec(cmdArray);
        // Both streams are drained at once on their own threads, so the child cannot stall on a
        // full pipe while this thread waits for it.
        ScriptOutputProcessor outReader = new ScriptOutputProcessor(p.getInputStream(), out);
        ScriptOutputProcessor errReader = new ScriptOutputProcessor(p.getErrorStream(), err);
        // Long.MAX_VALUE means no exit value yet; an int exit code can never equal it, which lets
        // the watchdog tell a running process from a finished one.
        final SynchronizedLong retValue = new SynchronizedLong(Long.MAX_VALUE);
        final Thread t = timeoutms == Long.MAX_VALUE ? null : new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(timeoutms);
                    // Destroys the process only if waitFor has not yet stored its result;
                    // otherwise the watchdog just ends.
                    if (Long.MAX_VALUE == retValue.get()) {
                        log.error("SD_EX_com.altabex.util.SDExec.ScriptTimedOut",
                            "The script {0} ran longer than the configured timeout of {1} milliseconds and was destroyed",
                            new Object[]{Arrays.toString(cmdArray), String.valueOf(timeoutms)});
                        p.destroy();
                    }
                } catch (InterruptedException e) {
                    // The script finished before the timeout elapsed.
                }
            }
        });
        if (t != null) {
            t.start();
        }
        // waitFor also returns after destroy, with whatever exit value the platform reports for
        // the killed process; the reader threads are then joined, so every line has reached the
        // handlers before this returns.
        retValue.set(p.waitFor());
        outReader.thread.join();
        errReader.thread.join();
        // Interrupting wakes the sleeping watchdog, whose catch block then ends the thread instead
        // of leaving it asleep for the rest of the timeout.
        if (t != null && t.isAlive()) {
            // The process has finished, so stop the timeout watcher.
            t.interrupt();
        }
        assert Long.MAX_VALUE != retValue.get();
        // The stored value came from an int, so the cast loses nothing.
        return (int) retValue.get();
    }

    /**
     * Handler for Input/Output streams while running scripts using this api.
     */
    public interface LineHandler {
        /**
         * Called for each line the script writes to one of its output streams.
         * 
         * @param line
         */
        public void onLine(String line);
    }

    private static class ScriptOutputProcessor implements Runnable {
        private final BufferedReader myStream;
        private final LineHandler lh;
        private final Thread thread = new Thread(this);

        /**
         * The constructor starts its own reading thread, so creating the object is all it takes to
         * begin draining the stream.
         */
        public ScriptOutputProcessor(InputStream s, LineHandler lh) {
            this.lh = lh;
            myStream = new BufferedReader(new InputStreamReader(s));
            thread.start();
        }

        public void run() {
            try {
                String line;
                // readLine strips line terminators and returns null at end of stream, which
                // happens when the process closes its side.
                while ((line = myStream.readLine()) != null) {
                    lh.onLine(line);
                }
            } catch (IOException e) {
                // The exception is thrown on the reader thread, so it never reaches the caller of
                // exec.
                throw new SDRuntimeException(e);
            } finally {
                try {
                    myStream.close();
                } catch (IOException e) {
                    // Ignore. Nothing to do here.
                }
            }
        }
    }

    /**
     * Executes the specified command and arguments.
     * 
     * @param cmdArray
     *            array consisting of the command to invoke and its arguments.
     * @param out
     *            Used to handle output from the method call. It must handle all messages since once
     *            the execution is done, information in out will be lost.
     * @param err
     *            Used to handle error output from the method call. It must handle all messages since
     *            once the execution is done, information in err will be lost.
     * @return the exit value of the process.
     */
    public static int exec(LineHandler out, LineHandler err, String... cmdArray) throws IOException,
            InterruptedException {
        // No timeout: blocks until the process exits.
        return exec(Long.MAX_VALUE, out, err, cmdArray);
    }
}

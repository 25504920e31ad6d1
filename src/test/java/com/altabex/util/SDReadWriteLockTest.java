/*
 * Checks that an SDReentrantWriterPreferenceReadWriteLock reports held locks only to the thread
 * holding them. It covers reentrant read acquires and a read taken under the write lock.
 */
package com.altabex.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SDReadWriteLockTest {

    /** holdsLock, holdsWriteLock and holdsReadLock, in that order, as seen by this thread. */
    private static String held(SDReadWriteLock lock) {
        return Arrays.toString(new boolean[] { lock.holdsLock(), lock.holdsWriteLock(), lock.holdsReadLock() });
    }

    /** The same answers asked from another thread. */
    private static String heldElsewhere(final SDReadWriteLock lock) throws InterruptedException {
        // The other thread stores its answer in a one-slot array, and join makes that store
        // visible here before it is read.
        final String[] result = new String[1];
        Thread t = new Thread() {
            public void run() {
                result[0] = held(lock);
            }
        };
        t.start();
        t.join();
        return result[0];
    }

    @Test
    public void tellsOnlyTheHoldingThread() throws Exception {
        String none = "[false, false, false]";
        SDReadWriteLock lock = new SDReentrantWriterPreferenceReadWriteLock();
        assertEquals(none, held(lock));

        lock.readLock().acquire();
        lock.readLock().acquire();
        assertEquals("[true, false, true]", held(lock));
        assertEquals(none, heldElsewhere(lock));
        // Two read acquires need two releases: after one, the lock still counts as read-held.
        lock.readLock().release();
        assertEquals("[true, false, true]", held(lock));
        lock.readLock().release();
        assertEquals(none, held(lock));

        lock.writeLock().acquire();
        // The writer may take the read lock too; releasing it leaves only the write lock held.
        lock.readLock().acquire();
        assertEquals("[true, true, true]", held(lock));
        assertEquals(none, heldElsewhere(lock));
        lock.readLock().release();
        assertEquals("[true, true, false]", held(lock));
        lock.writeLock().release();
        assertEquals(none, held(lock));
    }
}

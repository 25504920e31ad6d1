package com.altabex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altabex.exception.SDRuntimeException;

import org.junit.Test;

public class SDArraysTest {

    /**
     * The shared rules on SDIntArray in full (growth, bounds, zero-filled autoGrowSet, the contains
     * set kept fresh by add and rebuilt after set, sort and trim), then each other kind once.
     */
    @Test
    public void growSetContainsSortAndTrim() {
        SDIntArray ints = new SDIntArray();
        for (int i = 20; i > 0; i--) {
            ints.add(i);
        }
        assertEquals(20, ints.size());
        assertTrue(ints.contains(3));
        ints.set(17, 99);
        assertFalse(ints.contains(3));
        ints.add(-4);
        assertTrue(ints.contains(-4) && ints.contains(99));
        try {
            ints.set(21, 1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        ints.setSize(3);
        ints.autoGrowSet(5, 7);
        assertFalse(ints.contains(17));
        ints.sort();
        assertArrayEquals(new int[] { 0, 0, 7, 18, 19, 20 }, ints.toArray());
        ints.trimToSize();
        assertEquals(6, ints.capacity());
        assertTrue(ints.equals(new int[] { 0, 0, 7, 18, 19, 20 }));

        SDLongArray longs = new SDLongArray(new long[] { 3, 1 });
        assertTrue(longs.contains(3));
        longs.set(0, 4);
        longs.autoGrowSet(3, 2);
        longs.sort();
        assertArrayEquals(new long[] { 0, 1, 2, 4 }, longs.toArray());
        assertFalse(longs.contains(3));

        SDDoubleArray doubles = SDDoubleArray.createArray(2.5);
        doubles.autoGrowSet(2, Double.NaN);
        assertTrue(doubles.contains(Double.NaN) && doubles.contains(0.0));
        doubles.sort();
        assertArrayEquals(new double[] { 0, 2.5, Double.NaN }, doubles.toArray(), 0);

        SDStringArray strings = new SDStringArray(new String[] { "b", "c", "a" });
        strings.set(1, "d");
        assertFalse(strings.contains("c"));
        strings.autoGrowSet(4, "x");
        assertTrue(strings.contains(null));
        strings.setSize(3);
        strings.sort();
        strings.trimToSize();
        assertArrayEquals(new String[] { "a", "b", "d" }, strings.toArray());
        assertEquals(3, strings.capacity());

        SDObjectArray objects = new SDObjectArray(0);
        objects.add(Integer.valueOf(2));
        objects.add(Integer.valueOf(1));
        assertTrue(objects.contains(1));
        objects.sort();
        assertArrayEquals(new Object[] { 1, 2 }, objects.toArray());

        SDBooleanArray booleans = new SDBooleanArray();
        booleans.autoGrowSet(2, true);
        assertArrayEquals(new boolean[] { false, false, true }, booleans.toArray());
        booleans.set(2, false);
        assertFalse(booleans.contains(true));
        try {
            booleans.sort();
            fail();
        } catch (SDRuntimeException expected) {
        }
    }
}

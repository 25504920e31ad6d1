/*
 * Exercises the SD array family (int, long, double, String, Object, boolean) through one shared
 * contract: size and growth, bounds on set, zero-filling autoGrowSet, a contains that must follow
 * every change, sort, trimToSize and equals. The first test traces one SDIntArray through all of
 * these rules, then touches each other kind once. The remaining tests pin single edge cases across
 * the kinds: adding an array to itself, fill on an empty array, null elements in equals, and the
 * capacity of a new array.
 */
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
        // Adding 20 down to 1 puts 20 - i at index i, so index 17 holds 3 and index 3 holds 17.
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
            // Index 21 equals the size after the add of -4, and set does not grow the array the
            // way autoGrowSet does.
            ints.set(21, 1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        ints.setSize(3);
        // setSize(3) keeps 20, 19, 18. autoGrowSet(5, 7) then fills indices 3 and 4 with 0 and
        // puts 7 at 5, so the 17 that was at index 3 is gone.
        ints.autoGrowSet(5, 7);
        assertFalse(ints.contains(17));
        ints.sort();
        assertArrayEquals(new int[] { 0, 0, 7, 18, 19, 20 }, ints.toArray());
        ints.trimToSize();
        // Six elements after trimToSize, so the capacity shrinks to exactly the size.
        assertEquals(6, ints.capacity());
        assertTrue(ints.equals(new int[] { 0, 0, 7, 18, 19, 20 }));

        SDLongArray longs = new SDLongArray(new long[] { 3, 1 });
        assertTrue(longs.contains(3));
        longs.set(0, 4);
        // [3, 1] becomes [4, 1] after set, then [4, 1, 0, 2] after autoGrowSet.
        longs.autoGrowSet(3, 2);
        longs.sort();
        assertArrayEquals(new long[] { 0, 1, 2, 4 }, longs.toArray());
        assertFalse(longs.contains(3));

        SDDoubleArray doubles = SDDoubleArray.createArray(2.5);
        // [2.5] grows to [2.5, 0.0, NaN]. contains must find NaN, which a plain == comparison
        // never matches, and sort puts NaN last.
        doubles.autoGrowSet(2, Double.NaN);
        assertTrue(doubles.contains(Double.NaN) && doubles.contains(0.0));
        doubles.sort();
        assertArrayEquals(new double[] { 0, 2.5, Double.NaN }, doubles.toArray(), 0);

        SDStringArray strings = new SDStringArray(new String[] { "b", "c", "a" });
        strings.set(1, "d");
        assertFalse(strings.contains("c"));
        // [b, d, a] grows to [b, d, a, null, x], with the gap filled by null.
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
        // The int 1 is boxed to an Integer, which matches the stored element.
        assertTrue(objects.contains(1));
        objects.sort();
        assertArrayEquals(new Object[] { 1, 2 }, objects.toArray());

        SDBooleanArray booleans = new SDBooleanArray();
        booleans.autoGrowSet(2, true);
        assertArrayEquals(new boolean[] { false, false, true }, booleans.toArray());
        booleans.set(2, false);
        assertFalse(booleans.contains(true));
        try {
            // Unlike the other kinds, SDBooleanArray.sort throws SDRuntimeException.
            booleans.sort();
            fail();
        } catch (SDRuntimeException expected) {
        }
    }

    /** addAll with the array itself appends one copy of its elements, for each kind. */
    @Test
    public void addAllOfItself() {
        SDIntArray ints = new SDIntArray(new int[] { 1, 2 });
        // When the array is passed to itself, the number of elements appended is its size before
        // the call, so [1, 2] becomes [1, 2, 1, 2] and not a longer or endless copy.
        ints.addAll(ints);
        assertArrayEquals(new int[] { 1, 2, 1, 2 }, ints.toArray());
        SDLongArray longs = new SDLongArray(new long[] { 1 });
        longs.addAll(longs);
        assertArrayEquals(new long[] { 1, 1 }, longs.toArray());
        SDDoubleArray doubles = new SDDoubleArray(new double[] { 1.5 });
        doubles.addAll(doubles);
        assertArrayEquals(new double[] { 1.5, 1.5 }, doubles.toArray(), 0);
        SDStringArray strings = new SDStringArray(new String[] { "a" });
        strings.addAll(strings);
        assertArrayEquals(new String[] { "a", "a" }, strings.toArray());
        SDObjectArray objects = new SDObjectArray(new Object[] { "a" });
        objects.addAll(objects);
        assertArrayEquals(new Object[] { "a", "a" }, objects.toArray());
        SDBooleanArray booleans = new SDBooleanArray(new boolean[] { true });
        booleans.addAll(booleans);
        assertArrayEquals(new boolean[] { true, true }, booleans.toArray());
    }

    /** fill on an empty array after a contains query leaves contains false. */
    @Test
    public void fillOfEmptyArrayThenContains() {
        // The argument sets room, not size: the array stays empty, so fill(7) has no element to
        // overwrite.
        SDIntArray ints = new SDIntArray(4);
        assertFalse(ints.contains(7));
        ints.fill(7);
        assertFalse(ints.contains(7));
        SDLongArray longs = new SDLongArray(4);
        assertFalse(longs.contains(7));
        longs.fill(7);
        assertFalse(longs.contains(7));
        SDDoubleArray doubles = new SDDoubleArray(4);
        assertFalse(doubles.contains(7));
        doubles.fill(7);
        assertFalse(doubles.contains(7));
        SDStringArray strings = new SDStringArray(4);
        assertFalse(strings.contains("x"));
        strings.fill("x");
        assertFalse(strings.contains("x"));
        SDObjectArray objects = new SDObjectArray(4);
        assertFalse(objects.contains("x"));
        objects.fill("x");
        assertFalse(objects.contains("x"));
    }

    /** A null element, as autoGrowSet leaves, compares like any other. */
    @Test
    public void equalsWithNullElement() {
        SDStringArray strings = new SDStringArray();
        // Index 0 lies in the grown gap and is left null.
        strings.autoGrowSet(1, "a");
        assertTrue(strings.equals(new String[] { null, "a" }));
        assertTrue(strings.equals(new SDStringArray(new String[] { null, "a" })));
        assertFalse(strings.equals(new SDStringArray(new String[] { "b", "a" })));
    }

    /** An array made with the no-argument constructor has capacity 0 until it grows. */
    @Test
    public void capacityOfFreshArray() {
        assertEquals(0, new SDIntArray().capacity());
        assertEquals(0, new SDLongArray().capacity());
        assertEquals(0, new SDDoubleArray().capacity());
        assertEquals(0, new SDStringArray().capacity());
        assertEquals(0, new SDObjectArray().capacity());
        assertEquals(0, new SDBooleanArray().capacity());
    }
}

/*
 * Checks that ranges include both ends, that first > last means empty, that all empty ranges are
 * equal, that a progression's last value is the final one its step reaches, that a zero step is
 * refused, and that a spent iterator throws.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntRangeTest {
    private static List<Integer> list(Iterable<Integer> values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) list.add(value);
        return list;
    }

    @Test
    public void aRangeIteratesFromFirstToLastAndAnEmptyOneNotAtAll() {
        IntRange range = new IntRange(2, 5);
        assertEquals(Arrays.asList(2, 3, 4, 5), list(range));
        assertTrue(range.contains(5));
        assertFalse(range.contains(6));
        assertEquals("2..5", range.toString());

        IntRange empty = new IntRange(5, 2);
        assertTrue(empty.isEmpty());
        assertFalse(empty.iterator().hasNext());
        // Empty ranges are equal whatever their bounds: 5..2 equals 1..0, with the same hash.
        assertEquals(new IntRange(1, 0), empty);
        assertEquals(new IntRange(1, 0).hashCode(), empty.hashCode());
    }

    @Test
    public void aProgressionEndsOnTheLastValueItReaches() {
        IntProgression up = new IntProgression(0, 10, 3);
        // From 0 by 3 the values are 0, 3, 6, 9; the next step, 12, passes 10, so the last value
        // is 9.
        assertEquals(9, up.getLast());
        assertEquals(Arrays.asList(0, 3, 6, 9), list(up));
        // Counting down works the same way: 10, 7, 4, 1, and the next value, -2, is below 0.
        assertEquals(Arrays.asList(10, 7, 4, 1), list(new IntProgression(10, 0, -3)));
        // A negative step with first below last gives no values.
        assertTrue(new IntProgression(0, 10, -1).isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aZeroStepIsRefused() {
        new IntProgression(0, 10, 0);
    }

    @Test(expected = java.util.NoSuchElementException.class)
    public void aSpentIteratorThrows() {
        app.collections.IntIterator iterator = new IntRange(1, 1).iterator();
        // 1..1 holds one value, so the second nextInt throws.
        iterator.nextInt();
        iterator.nextInt();
    }
}

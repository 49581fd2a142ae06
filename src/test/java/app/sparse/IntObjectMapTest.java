/*
 * Checks that IntObjectMap keeps keys in ascending order with access by index, that put on an
 * existing key replaces its value, that the map grows from zero capacity, and that a clone can
 * change without affecting the original.
 */
package app.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntObjectMapTest {
    @Test
    public void keysStaySortedWhateverTheOrderTheyArePutIn() {
        IntObjectMap<String> map = new IntObjectMap<>();
        map.put(30, "c");
        map.put(10, "a");
        // insert places 20 between 10 and 30 just as put would.
        map.insert(20, "b");
        // 10 is already present, so its value becomes "A" and the size stays 3.
        map.put(10, "A");
        assertEquals(3, map.size());
        assertEquals(10, map.keyAt(0));
        assertEquals("A", map.valueAt(0));
        assertEquals(20, map.keyAt(1));
        assertEquals(30, map.keyAt(2));
        assertEquals("b", map.get(20));
        assertNull(map.get(25));
        assertEquals("z", map.getOrDefault(25, "z"));
        assertEquals("{10=A, 20=b, 30=c}", map.toString());
    }

    @Test
    public void growsPastItsCapacityAndClonesApart() {
        IntObjectMap<Integer> map = new IntObjectMap<>(0);
        // Keys 80 down to 2 arrive in descending order, each sorting to the front, starting from
        // capacity 0.
        for (int i = 40; i > 0; i--) map.put(i * 2, i);
        assertEquals(40, map.size());
        assertEquals(2, map.keyAt(0));
        assertEquals(80, map.keyAt(39));
        Integer twenty = map.get(40);
        // Value 20 sits under key 40; the keys are 2, 4, …, 80, so key 40 is at index 19.
        assertEquals(19, map.indexOfValue(twenty));

        IntObjectMap<Integer> copy = map.clone();
        copy.put(3, -1);
        assertEquals(40, map.size());
        assertEquals(41, copy.size());
        // Key 3 sorts between 2 and 4, so it lands at index 1, and only in the copy.
        assertEquals(3, copy.keyAt(1));
        assertEquals("{}", new IntObjectMap<>().toString());
    }
}

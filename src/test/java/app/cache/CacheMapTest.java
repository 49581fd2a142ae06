/*
 * Fixes CacheMap's behaviour: put keeps an existing value and returns it, remove returns the value
 * or null, and getEntry gives the entry put just before a key, relinking it when that entry is
 * removed.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheMapTest {
    @Test
    public void putKeepsAnExistingMappingAndRemoveDropsIt() {
        CacheMap<String, Integer> map = new CacheMap<>();
        assertNull(map.put("a", 1));
        // The second put returns 1 and does not replace it, as the remove below still returns 1.
        assertEquals(Integer.valueOf(1), map.put("a", 2));
        assertTrue(map.contains("a"));
        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertFalse(map.contains("a"));
        assertNull(map.remove("a"));
        assertNull(map.getEntry("a"));
    }

    @Test
    public void anEntryLinksToTheOnePutBeforeIt() {
        CacheMap<String, Integer> map = new CacheMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        // "a" was put first, so nothing precedes it.
        assertNull(map.getEntry("a"));
        assertEquals("b", map.getEntry("c").getKey());
        map.remove("b");
        // With "b" removed, "c" now points back to "a", and the value comes from "a"'s entry.
        assertEquals("a", map.getEntry("c").getKey());
        assertEquals(Integer.valueOf(1), map.getEntry("c").getValue());
    }
}

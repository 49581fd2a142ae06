/*
 * Stores cache nodes in a HashMap keyed by the cache key and supplies them to the base class
 * through getNode. New nodes come from the base class's createNode, and remove clears a key from
 * both the base class and the map.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheMap<K, V> extends CacheBase<K, V> {
    private HashMap<K, CacheBase.Node<K, V>> entries = new HashMap<>();

    // Keeps an existing mapping and returns its value; only absent keys get a new node.
    @Override
    public V put(K key, V value) {
        CacheBase.Node<K, V> existing = this.getNode(key);
        if (existing != null) {
            return existing.value;
        } else {
            this.entries.put(key, this.createNode(key, value));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        V result = super.remove(key);
        this.entries.remove(key);
        return result;
    }

    public Map.Entry<K, V> getEntry(K key) {
        // The contains check makes a missing key return null instead of reading linkedEntry from a
        // null node.
        return this.contains(key) ? this.entries.get(key).linkedEntry : null;
    }

    @Override
    protected CacheBase.Node<K, V> getNode(K key) {
        return this.entries.get(key);
    }

    public boolean contains(K key) {
        return this.entries.containsKey(key);
    }
}

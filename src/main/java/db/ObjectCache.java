/*
 * Lazily loads and keeps objects of one entity type by id string through Database.findById. Empty
 * ids and misses return null and aren't stored, and stored objects never refresh from the
 * database.
 */
package db;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache<T> {

    private Class<T> type;
    private Map<String, T> cache = new HashMap<>();

    public ObjectCache(Class<T> type) {
        this.type = type;
    }

    public T get(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        T t = cache.get(id);
        if (t == null) {
            t = Database.findById(type, id);
            if (t != null) {
                cache.put(id, t);
            }
        }
        return t;
    }
}

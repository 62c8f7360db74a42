package se.c2.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named store of loaded objects, kept until removed or cleared.
 */
public class Cache {

    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    public Object get(String key) {
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }
}

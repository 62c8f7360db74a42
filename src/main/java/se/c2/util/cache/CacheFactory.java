/*
 * Gives one shared Cache per name and creates it on first request. Because computeIfAbsent runs on
 * a ConcurrentHashMap, concurrent first calls get the same instance. clearCache creates an empty
 * cache if none exists yet.
 */
package se.c2.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches of the application, by name.
 */
public final class CacheFactory {

    private static final Map<String, Cache> CACHES = new ConcurrentHashMap<>();

    private CacheFactory() {
    }

    public static Cache getCache(String name) {
        return CACHES.computeIfAbsent(name, key -> new Cache());
    }

    public static void clearCache(String name) {
        getCache(name).clear();
    }
}

// Stand-in for the summer utility library's CacheManager: caches by bean name.
package com.zennotec.summer.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    private static final Map<String, AbstractCacheImpl> CACHES = new ConcurrentHashMap<String, AbstractCacheImpl>();

    static void register(String name, AbstractCacheImpl cache) {
        CACHES.put(name, cache);
    }

    /** The cache registered under that name, null when none. */
    public static AbstractCacheImpl getCache(String name) {
        return CACHES.get(name);
    }
}

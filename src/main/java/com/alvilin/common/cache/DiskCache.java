/*
 * A static front for a single LruFileCache that the process shares. open creates it once and
 * clears the directory's cache files, so entries never carry over from an earlier run. close
 * clears them again and drops the instance. If LruFileCache.open refuses the directory, cache
 * stays null and a later open tries again. While no cache is open, the other calls do nothing, and
 * getString returns null.
 */
package com.alvilin.common.cache;

import java.io.File;
import java.io.InputStream;

public final class DiskCache {
    private static LruFileCache cache;

    public static void open(File directory) {
        if (cache == null) {
            LruFileCache instance = LruFileCache.open(directory);
            cache = instance;
            if (instance != null) {
                instance.clear();
            }
        }
    }

    public static void close() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public static void remove(String key) {
        if (cache != null) {
            cache.remove(key);
        }
    }

    public static void putString(String key, String data, long timestamp) {
        if (cache != null) {
            cache.putString(key, data, timestamp);
        }
    }

    public static void putStream(String key, InputStream data, long timestamp) {
        if (cache != null) {
            cache.putStream(key, data, timestamp);
        }
    }

    public static String getString(String key) {
        if (cache != null) {
            return cache.getString(key);
        }
        return null;
    }
}

/*
 * A small shared cache of values with a time limit. put records the current time with each value,
 * appends its key to an insertion queue, and trims the oldest keys. The static get returns a value
 * only while its age is below the fixed limit checked there, and drops the entry once that age is
 * reached. The entries map is static and the queue belongs to the single instance.
 */
package com.alvilin.livevideo.ads;

import com.alvilin.common.util.SystemUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class ObjectCache {
    private static ObjectCache instance;

    private static Map<String, CacheEntry> entries = new HashMap();
    private Queue<String> insertionOrder = new LinkedList();

// ================ 成员变量结束 ================

    private ObjectCache() {
    }

    public static ObjectCache getInstance() {
        synchronized (ObjectCache.class) {
            if (instance == null) {
                instance = new ObjectCache();
            }
            return instance;
        }
    }

    /**
     * Putting an existing key again removes it from the queue first, so the key moves to the
     * newest end.
     */
    public final void put(String key, Object obj) {
        if (entries.containsKey(key)) {
            insertionOrder.remove(key);
        }
        CacheEntry entry = new CacheEntry();
        entry.timestamp = SystemUtil.getCurrentTime();
        entry.value = obj;

        entries.put(key, entry);
        insertionOrder.offer(key);
        // For example, after keys a, b and c, putting d makes the size 4, so a and b are polled
        // and removed, leaving c and d. After any put, at most three keys remain.
        if (insertionOrder.size() >= 4) {
            for (int i = 0;  i < 2; i++) {
                key = insertionOrder.poll();
                entries.remove(key);
            }
        }
    }

    public static Object get(String key) {
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // An entry whose age has reached the limit is removed from the map and reported as null,
        // the same as a missing key.
        if (SystemUtil.getCurrentTime() - entry.timestamp < 216000000L) {
            return entry.value;
        } else {
            entries.remove(key);
            return null;
        }
    }

    public final void remove(String key) {
        if (entries.containsKey(key)) {
            insertionOrder.remove(key);
            entries.remove(key);
        }
    }



// ==================== 内部类 ====================

    class CacheEntry {
        public Object value;
        public long timestamp;

        CacheEntry() {
        }
    }
}

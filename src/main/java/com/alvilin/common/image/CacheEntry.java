package com.alvilin.common.image;

/**
 * A cached item: a file path in the disk cache, a Bitmap in the memory cache.
 */
public class CacheEntry {

    private final Object value;

    public CacheEntry(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

/*
 * Holds values in an access-ordered map, so the first entry is always the least recently used. Two
 * limits apply: the byte total of Bitmap values measured by FileUtils.sizeOf must stay below
 * maxSize, and the entry count must stay within the limit passed to trimToSize. Eviction and
 * removal recycle Bitmap values. Every map change is synchronized on the cache object.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;

import com.alvilin.common.util.FileUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class LruMemoryCache<K, V> {

	private final LinkedHashMap<K, V> map;

	/**
	 * Limit on the summed FileUtils.sizeOf of stored bitmaps. trimToSize's parameter is a separate
	 * limit on entry count.
	 */
	protected long maxSize;

	protected AtomicLong currentSize;

	private int putCount;

	/**
	 * Entry counter kept alongside the map. trimToSize treats a negative value, or a non-zero
	 * value with an empty map, as corruption.
	 */
	private int count;

	private int evictionCount;

	private int hitCount;

	private int missCount;

	/**
	 * Entry limit used by put. toString also reports it as maxSize.
	 */
	private int maxEntries = 100;

	public LruMemoryCache(long maxSize) {
		this.maxSize = maxSize;
		currentSize = new AtomicLong();
		// Passing true orders the map by access, so each get moves its key to the end and eviction
		// takes from the front.
		map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}


	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		V mapValue;
		synchronized (this) {
			mapValue = map.get(key);
			if (mapValue != null) {
				hitCount++;
				return mapValue;
			}
			missCount++;
		}
		return null;
	}

	/**
	 * Each put counts once, then the count is corrected back when the key already existed. The old
	 * value's size is subtracted but the old value is not recycled.
	 */
	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		V previous;
		synchronized (this) {
			putCount++;
			count++;
			previous = map.put(key, value);
			// Replacing a key swaps the old size for the new one and does not recycle the old value.
			if (previous != null) {
				count--;
				if (previous instanceof Bitmap && !((Bitmap) previous).isRecycled()) {
					currentSize.addAndGet(-FileUtils.sizeOf((Bitmap) previous));
				}
			}
			if (value instanceof Bitmap) {
				int size = FileUtils.sizeOf((Bitmap) value);
				currentSize.addAndGet(size);
			}
		}

		// Trimming runs after the lock is released and may evict the value just added if it alone
		// exceeds maxSize.
		trimToSize(maxEntries);

		return previous;
	}

	/**
	 * Auto delete when cap to size
	 */
	public final void trimToSize(int maxSize) {
		while (true) {
			K key = null;
			V value = null;
			synchronized (this) {
				if (count < 0 || (map.isEmpty() && count != 0)) {
					throw new IllegalStateException(getClass().getName()
							+ ".sizeOf() is reporting inconsistent results!");
				}

				// The && binds before the ||, so an empty map always ends the loop, even if the
				// byte total is still over the limit.
				if (currentSize.get() < this.maxSize && count <= maxSize || map.isEmpty()) {
					break;
				}

				Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
				key = toEvict.getKey();
				value = toEvict.getValue();
				map.remove(key);
				if (value != null) {
					if (value instanceof Bitmap) {
						if (!((Bitmap) value).isRecycled()) {
							int size = FileUtils.sizeOf((Bitmap) value);
							((Bitmap) value).recycle();
							currentSize.addAndGet(-size);
						}
					}
				}
				count--;
				evictionCount++;
			}
		}
	}

	/**
	 * Removes the entry for {@code key} if it exists.
	 *
	 * @return the previous value mapped by {@code key}.
	 */
	public final V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		V previous;
		synchronized (this) {
			previous = map.remove(key);
			if (previous != null) {
				count--;
			}
			if (previous != null) {
				if (previous instanceof Bitmap) {
					if (!((Bitmap) previous).isRecycled()) {
						int size = FileUtils.sizeOf((Bitmap) previous);
						((Bitmap) previous).recycle();
						currentSize.addAndGet(-size);
						evictionCount++;
					}
				}
			}
		}

		return previous;
	}

	@Override
	public final String toString() {
		synchronized (this) {
			int accesses = hitCount + missCount;
			// Integer division rounds down; for example, 2 hits out of 3 accesses give 66.
			int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
			return String.format(
					"LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
					maxEntries, hitCount, missCount, hitPercent);
		}
	}

}

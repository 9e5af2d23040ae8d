package com.alvilin.common.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.alvilin.common.image.CacheEntry;
import com.alvilin.common.util.FileUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Decoded bitmaps by key: at most count of them and maxBytes in all, the least recently used
 * going first. Without a disk cache behind it, it downloads and decodes images itself on its
 * loader threads (threshold of them, at the given priority) and tells the listener on the UI
 * thread.
 */
public class MemoryCache {

    public interface MemoryCacheListener {
        void onBitmapLoaded(String key, Bitmap bitmap, View target);
    }

    private static final String TAG = "MemoryCache";

    private final int maxCount;
    private final long maxBytes;
    private LinkedHashMap<String, Bitmap> bitmaps;
    private long bytes;
    private MemoryCacheListener listener;
    private int threads = 1;
    private int priority;
    private ExecutorService loader;
    private Handler uiHandler;

    public MemoryCache(int count, long maxBytes) {
        this.maxCount = count;
        this.maxBytes = maxBytes;
    }

    public void initialize() {
        bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(MemoryCacheListener listener) {
        this.listener = listener;
    }

    /** Loader threads; at least one. */
    public void setThreshold(int threshold) {
        threads = Math.max(1, threshold);
    }

    /** Raises the loader threads' priority above the normal by this much (up to the maximum). */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Drops the least recently used bitmaps down to the limits. */
    public synchronized void flush() {
        Iterator<Map.Entry<String, Bitmap>> eldest = bitmaps.entrySet().iterator();
        while (eldest.hasNext() && (bitmaps.size() > maxCount || bytes > maxBytes)) {
            bytes -= FileUtils.sizeOf(eldest.next().getValue());
            eldest.remove();
        }
    }

    /** Starts the loader threads. */
    public synchronized void load() {
        if (loader == null) {
            final int threadPriority = Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority);
            loader = Executors.newFixedThreadPool(threads, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setPriority(threadPriority);
                    return thread;
                }
            });
        }
    }

    public synchronized boolean contains(String key) {
        return bitmaps.containsKey(key);
    }

    public synchronized CacheEntry getEntry(String key) {
        Bitmap bitmap = bitmaps.get(key);
        return bitmap == null ? null : new CacheEntry(bitmap);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        Bitmap old = bitmaps.put(key, bitmap);
        if (old != null) {
            bytes -= FileUtils.sizeOf(old);
        }
        bytes += FileUtils.sizeOf(bitmap);
        flush();
    }

    public synchronized void remove(String key) {
        Bitmap old = bitmaps.remove(key);
        if (old != null) {
            bytes -= FileUtils.sizeOf(old);
        }
    }

    /** Removes the bitmap and frees it; only for bitmaps no view shows any more. */
    public synchronized void removeAndRecycle(String key) {
        Bitmap old = bitmaps.get(key);
        remove(key);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    public synchronized void clear() {
        bitmaps.clear();
        bytes = 0;
    }

    public synchronized int size() {
        return bitmaps.size();
    }

    public synchronized Map<String, Bitmap> snapshot() {
        return new LinkedHashMap<String, Bitmap>(bitmaps);
    }

    /** Downloads and decodes the image, keeps it, then tells the listener. */
    public void request(final String uri, final View target) {
        load();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(uri);
                if (bitmap != null) {
                    put(uri, bitmap);
                    if (listener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MemoryCacheListener current = listener;
                                if (current != null) {
                                    current.onBitmapLoaded(uri, bitmap, target);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void prefetch(String key, List<String> uris) {
        for (String uri : new ArrayList<String>(uris)) {
            request(uri, null);
        }
    }

    private static Bitmap download(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                FileUtils.closeQuietly(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "load " + uri + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

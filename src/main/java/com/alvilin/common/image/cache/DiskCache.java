package com.alvilin.common.image.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.alvilin.common.image.CacheEntry;
import com.alvilin.common.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloaded images as files in one directory, named by the hasher; at most count files and
 * limit bytes, the least recently used going first. Downloads run on the cache's own threads and
 * the listener hears of each one on the UI thread.
 */
public class DiskCache {

    public interface DiskCacheListener {
        void onImageLoaded(String key, String path, View view);
    }

    private static final String TAG = "DiskCache";
    private static final int DOWNLOAD_THREADS = 2;
    private static final int TIMEOUT = 15000;

    private final int maxCount;
    private final long maxBytes;
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true);
    private String directory;
    private FileNameHasher hasher = new FileNameHasher();
    private DiskCacheListener listener;
    private CacheCallback callback;
    private ExecutorService downloader;
    private Handler uiHandler;
    /** Bumped by every change of the cached set. */
    private int version;

    public DiskCache(int count, long limit) {
        maxCount = count;
        maxBytes = limit;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public void setHasher(FileNameHasher hasher) {
        this.hasher = hasher;
    }

    public FileNameHasher getHasher() {
        return hasher;
    }

    public void setListener(DiskCacheListener listener) {
        this.listener = listener;
    }

    /** Checks every file downloaded from now on before it is kept. */
    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    public void initialize() {
        new File(directory).mkdirs();
    }

    /** Indexes the files already in the directory, oldest first, then keeps to the limits. */
    public void restore() {
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        synchronized (this) {
            for (File file : files) {
                if (file.isFile() && !entries.containsKey(file.getName())) {
                    entries.put(file.getName(), new CacheEntry(file.getAbsolutePath()));
                }
            }
            trim();
        }
    }

    public synchronized void start() {
        if (downloader == null) {
            downloader = Executors.newFixedThreadPool(DOWNLOAD_THREADS);
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public synchronized CacheEntry getEntry(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, String path) {
        putEntry(key, new CacheEntry(path));
    }

    public synchronized void putEntry(String key, CacheEntry entry) {
        entries.put(key, entry);
        version++;
        trim();
    }

    public synchronized void remove(String key) {
        CacheEntry entry = entries.remove(key);
        if (entry != null) {
            version++;
            FileUtils.deleteFile((String) entry.getValue());
        }
    }

    /** The version of the cached set, for telling whether it changed. */
    public synchronized String getVersion() {
        return String.valueOf(version);
    }

    /** Downloads the URL now, on the calling thread; its entry, or null. */
    public CacheEntry fetchEntry(String url) {
        String path = download(url);
        return path == null ? null : new CacheEntry(path);
    }

    /** Downloads the URL, then tells the listener (with the view that wants it). */
    public void request(final String url, final View view) {
        start();
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                deliver(url, download(url), view);
            }
        });
    }

    /** Downloads every URL of the list (key names the batch). */
    public void prefetch(String key, List<String> urls) {
        for (String url : new ArrayList<String>(urls)) {
            request(url, null);
        }
    }

    private void deliver(final String url, final String path, final View view) {
        if (path != null && listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onImageLoaded(url, path, view);
                }
            });
        }
    }

    /**
     * Fetches the URL from the server and replaces its entry: the file it was saved to, or null.
     * Each download writes a temp file of its own, so two requests for one URL don't mix.
     */
    private String download(String url) {
        String key = hasher.hash(url);
        File target = new File(directory, key);
        File temp = new File(directory, key + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || !FileUtils.writeStreamToFile(connection.getInputStream(), temp)
                    || (callback != null && !callback.onDownloaded(temp.getPath()))
                    || !temp.renameTo(target)) {
                FileUtils.deleteFile(temp);
                return null;
            }
            put(key, target.getAbsolutePath());
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            FileUtils.deleteFile(temp);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void trim() {
        long bytes = 0;
        for (CacheEntry entry : entries.values()) {
            bytes += new File((String) entry.getValue()).length();
        }
        Iterator<Map.Entry<String, CacheEntry>> eldest = entries.entrySet().iterator();
        while (eldest.hasNext() && (entries.size() > maxCount || bytes > maxBytes)) {
            File file = new File((String) eldest.next().getValue().getValue());
            bytes -= file.length();
            FileUtils.deleteFile(file);
            eldest.remove();
        }
    }
}

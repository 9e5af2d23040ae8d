/*
 * A disk cache of strings and streams with expiry times and least-recently-used eviction. Each key
 * gets one file, named by a hash of the key with the prefix cache2_. accessOrder, an
 * access-ordered map from file path to absolute expiry time, is the only index. A file missing
 * from that map is treated as absent, and the map lives only in memory. fileCount and totalSize
 * track the indexed files. Any put that pushes them over the limits evicts the least recently used
 * entries. Public methods lock the instance, so the index and the counters change together.
 */
package com.alvilin.common.cache;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LruFileCache {
    /**
     * Matches only this cache's files, so clear deletes nothing else in the directory.
     */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {
        @Override
        public final boolean accept(File dir, String filename) {
            return filename.startsWith("cache2_");
        }
    };

    private final File directory;
    private int fileCount = 0;
    /**
     * The total bytes of the indexed files, each measured when it was recorded.
     */
    private long totalSize = 0L;

    /**
     * Field defaults only; the constructor replaces both with the AppSettings limits.
     */
    private int maxFileCount = 30;
    private long maxSize = 10485760L;
    
    /**
     * The third argument, true, makes the order follow access. Each get or put moves an entry to
     * the tail, so the iterator's first entry is the least recently used. containsKey does not
     * reorder.
     */
    private final Map<String, Long> accessOrder = Collections.synchronizedMap(new LinkedHashMap<String, Long>(32, 0.75F, true));

    private LruFileCache(File directory) {
        this.directory = directory;
        maxSize = AppSettings.maxApiCacheByteSize;
        maxFileCount = AppSettings.maxApiCacheItemSize;
    }

    /**
     * Open cache directory
     */
    public static LruFileCache open(File directory) {
        // Returns null in these cases: the directory is null or can't be created, it is not a
        // writable directory, or it has no more free space than the configured maximum cache size.
        if (directory != null) {
            if (!directory.exists()) {
                directory.mkdir();
            }

            if (directory.isDirectory() && directory.canWrite()
                && FileUtils.getAvailableSpace(directory) > AppSettings.maxApiCacheByteSize) {
                return new LruFileCache(directory);
            }
        }
        return null;
    }

    /**
     * The same key always maps to the same path. A null key or a failed hash throws, and every
     * caller catches that and gives up.
     */
    private static String buildPath(File directory, String key) throws Exception {
        if (key != null) {
            String name = HashUtils.hashString(key);
            if (name != null) {
                return directory.getAbsolutePath() + File.separator + "cache2_" + name;
            }
            throw new Exception("parse md5 failed");
        } else {
            throw new Exception("invalid parameters");
        }
    }

    private void recordEntry(String path, long expiresIn) {
        // Stores an absolute deadline. For example, expiresIn 60000 recorded at time T expires
        // once the current time passes T + 60000, in whatever unit SystemUtil.getCurrentTime uses.
        this.accessOrder.put(path, expiresIn + SystemUtil.getCurrentTime());
        // The count is taken from the map, but the size is added on every call; callers record
        // only paths that are not yet indexed.
        this.fileCount = this.accessOrder.size();
        this.totalSize += new File(path).length();
    }

    private void evict() {
        // While either limit is exceeded, removes the least recently used entry, at most four per
        // call. For example, with a limit of 30 files, the 31st put removes one entry. If
        // totalSize is over maxSize by many files' worth, it takes several puts to get back under.
        for (int i = 0; i < 4 && (this.fileCount > maxFileCount || this.totalSize > maxSize); i++) {
            this.removeEntry(this.accessOrder.entrySet().iterator().next().getKey());
        }
    }

    private boolean containsEntry(String path) {
        boolean result = false;
        try {
            // Any exception counts as not present.
            result = this.accessOrder.containsKey(path);
        } catch (Exception ignored) {
        }
        return result;
    }

    private void removeEntry(String path) {
        // Empty paths are ignored. A file that is already gone from disk subtracts nothing from
        // totalSize.
        if (!StringUtil.isEmpty(path)) {
            this.accessOrder.remove(path);
            this.fileCount = this.accessOrder.size();
            File file = new File(path);
            long fileSize = 0L;
            if (file.exists()) {
                fileSize = file.length();
                file.delete();
            }
            this.totalSize -= fileSize;
            Logger.verboseIfLauncherDebug("ProgramLruCache",
                "flushCache - Removed cache file, " + path + ", " + fileSize);
        }
    }

    /**
     * Remove from cache
     */
    public final void remove(String key) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(this.directory, key);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (!StringUtil.isEmpty(path)) {
                this.removeEntry(path);
            }
        }

    }

    /**
     * Put in cache
     */
    public final void putString(String key, String json, long expire) {
        String path = null;
        synchronized (this) {
            try {
                path = buildPath(this.directory, key);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // An existing entry is left as it is: neither the content nor the expiry is refreshed,
            // so remove the key first to replace it.
            if (!this.containsEntry(path)) {
                if (FileUtils.writeStringToFile(json, new File(path))) {
                    this.recordEntry(path, expire);
                    this.evict();
                } else {
                    // A failed write deletes any partial file and records nothing.
                    FileUtils.deleteFile(path);
                }
            }
        }

    }

    /**
     * Put in cache
     */
    public final void putStream(String key, InputStream json, long expire) {
        String path = null;
        synchronized (this) {
            try {
                path = buildPath(this.directory, key);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Follows the same rules as putString, with the stream written into the file.
            if (!this.containsEntry(path)) {
                if (FileUtils.writeStreamToFile(json, new File(path))) {
                    this.recordEntry(path, expire);
                    this.evict();
                } else {
                    FileUtils.deleteFile(path);
                }
            }
        }

    }

    /**
     * Get from cache
     */
    public final String getString(String key) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(this.directory, key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (this.containsEntry(path)) {
                // Expired time
                Long expireTime = this.accessOrder.get(path);
                // Entries past their deadline are deleted when they are read, not in the
                // background.
                boolean isExpired =
                    expireTime != null ? expireTime < SystemUtil.getCurrentTime() : false;

                if (!isExpired) {
                    try {
                        String data = StringUtil.readTextFile(path);
                        // An empty file is dropped from the index, but its empty or null content
                        // is still returned.
                        if (StringUtil.isEmpty(data)) {
                            this.removeEntry(path);
                        }
                        return data;
                    } catch (Exception e) {
                    }
                } else {
                    this.removeEntry(path);
                }
            }

            // Reached for unknown keys, expired entries and read errors; after a read error the
            // entry stays indexed.
            return null;
        }
    }

    public final void clear() {
        synchronized (this) {
            // Deletes every cache2_ file in the directory, indexed or not, so files left from
            // earlier runs are removed too.
            File[] files = this.directory.listFiles(FILE_FILTER);
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }

            this.accessOrder.clear();
            this.totalSize = 0L;
            this.fileCount = 0;
        }
    }


}

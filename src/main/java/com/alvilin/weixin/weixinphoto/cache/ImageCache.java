/*
 * Loads bitmaps into ImageViews on AsyncTasks, keeping decoded bitmaps in an optional LRU memory
 * cache and files in a cache directory. A local path is decoded directly. A URL is first looked up
 * as a file in the cache directory, then fetched through the subclass's processBitmap. Each view's
 * placeholder drawable holds a weak link to its running task, so a new request can cancel stale
 * work, and a finished task draws only if it is still the view's current task. Decoding shares one
 * lock with the subclass's downloads.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.alvilin.common.image.util.BitmapUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ImageCache {

    private String cacheDir = null;

    private File cacheDirFile = null;

    /**
     * Shared with subclasses so that downloads and decodes from every worker task run one at a
     * time.
     */
    protected final Object lock;

    /**
     * Stays null with the single-argument constructor. In that case memory lookups miss, addBitmap
     * only logs, and removeBitmap does nothing.
     */
    protected LruMemoryCache<String, Bitmap> memoryCache;

    public ImageCache(long maxSize, String cacheDir) {
        lock = new Object();
        this.cacheDir = cacheDir;
        cacheDirFile = new File(cacheDir);
        memoryCache = new LruMemoryCache<String, Bitmap>(maxSize);
        ensureCacheDir();
    }

    public ImageCache(String cacheDir) {
        lock = new Object();
        this.cacheDir = cacheDir;
        cacheDirFile = new File(cacheDir);
        ensureCacheDir();
    }

    /**
     * Returns the task recorded in the view's current AsyncDrawable. It returns null when the view
     * shows anything else or the task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    /**
     * Cancels the view's running task when it loads a different source. Returns false when the
     * same source is already loading, so the caller starts no duplicate task.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.sourceUrl;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Placeholder drawable set on the view while a task runs. The weak reference keeps the
     * drawable from holding a finished task alive.
     */
    public class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> workerRef;

        public AsyncDrawable(BitmapWorkerTask task) {
            workerRef = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getWorkerTask() {
            return workerRef.get();
        }
    }

    /**
     * Execution parameters are, in order: task type, source path or URL, and file name in the
     * cache directory.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String sourceUrl;

        private String taskType;

        private String fileName;

        private final WeakReference<ImageView> imageViewRef;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap value = null;
            taskType = params[0];
            sourceUrl = params[1];
            fileName = params[2];

            // Types are compared by reference, so only the TYPE_ constants of this class select a
            // branch.
            if (taskType == ImageCache.TYPE_PATH) {
                value = decodeBitmap(sourceUrl);
                if (value != null && !value.isRecycled()) {
                    addBitmap(sourceUrl, value);
                } else {
                    notifyPending(fileName);
                }
            } else if (taskType == ImageCache.TYPE_URL) {
                // URL results are cached in memory under the cache-file path, not the URL.
                // notifyDownloaded fires for disk-cache hits as well as fresh downloads.
                String path = getCachePath(fileName);
                value = decodeBitmap(path);
                if (value == null) {
                    value = processBitmap(sourceUrl, path);
                }
                if (value != null && !value.isRecycled()) {
                    addBitmap(path, value);
                    notifyDownloaded(path, fileName);
                }
            } else if (taskType == ImageCache.TYPE_DOWNLOAD) {
                // Fetches only files not already on disk and leaves value null, so no view is
                // updated.
                String path = getCachePath(fileName);
                File f = new File(path);
                if (!f.exists()) {
                    if (downloadData(sourceUrl, path)) {
                        notifyDownloaded(path, fileName);
                    }
                } else {
                    Logger.debug("ImageCacheWorker",
                            "already exist:" + path + " not need to download and notify have a new photo.");
                }
            }

            return value;
        }

        /**
         * Draws only when the view still exists and its drawable still links to this task, so a
         * recycled view never shows a picture meant for another row. Prefetch tasks have no view
         * and never draw.
         */
        @Override
        protected void onPostExecute(Bitmap value) {
            if (value != null) {
                if (isCancelled()) {
                    value = null;
                }
                if (imageViewRef != null) {
                    final ImageView imageView = imageViewRef != null ? imageViewRef
                            .get() : null;
                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                    if (this == bitmapWorkerTask && value != null && !value.isRecycled() && imageView != null) {
                        imageView.setImageBitmap(value);
                    }
                }
            }
        }
    }

    private void ensureCacheDir() {
        if (cacheDir != null) {
            synchronized (lock) {
                File file = new File(cacheDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * Reads the bounds first, then decodes with a power-of-two sample size. For example, 3000x2000
     * halves to 1500x1000 (ratio 2), then to 750x500 (ratio 4), and decodes with inSampleSize 4.
     * Decoding errors of type Exception yield null.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int heightRatio = 1;
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // halve the size until width + height drops below 2000
        if (srcWidth + srcHeight > 2000) {
            while (srcWidth + srcHeight >= 2000) {
                srcWidth = srcWidth / 2;
                srcHeight = srcHeight / 2;
                heightRatio *= 2;

            }
            options.inSampleSize = heightRatio;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    private Bitmap getBitmapFromMemory(String key) {
        final Bitmap memBitmap = memoryCache != null ? memoryCache.get(key)
                : null;
        if (memBitmap != null && !memBitmap.isRecycled()) {
            return memBitmap;
        }
        return null;
    }

    protected abstract Bitmap processBitmap(String url, String file);

    protected abstract boolean downloadData(String url, String file);

    protected abstract boolean notifyPending(String file);

    protected abstract boolean notifyDownloaded(String url, String file);

    private static final String TYPE_URL = "type_url";

    private static final String TYPE_PATH = "type_path";

    private static final String TYPE_DOWNLOAD = "type_download";

    /**
     * Passing -1 means no entry count can satisfy the limit, so every entry is evicted and its
     * bitmap recycled.
     */
    public final void clearMemory() {
        if (memoryCache != null) {
            memoryCache.trimToSize(-1);
        }
    }

    /**
     * An existing entry for the key is kept and the new bitmap is not stored, so refreshing an
     * image requires removeBitmap first.
     */
    public final void addBitmap(String cachefile, Bitmap bitmap) {
        if (cachefile == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (memoryCache != null && memoryCache.get(cachefile) == null) {
            memoryCache.put(cachefile, bitmap);
        } else {
            Log.d("RecycleListener", "mMemoryCache.get(data) == null~~~~~~~");
        }
    }

    /**
     * Recycles the removed bitmap. This locks on the cache object itself, not on the decode lock.
     */
    public final void removeBitmap(String file) {
        synchronized (this) {
            if (StringUtil.isEmpty(file)) {
                return;
            }
            if (memoryCache != null) {
                Bitmap memBitmap = memoryCache.remove(file);
                if (memBitmap != null && !memBitmap.isRecycled()) {
                    memBitmap.recycle();
                }
                return;
            }
        }
    }

    /**
     * The memory lookup uses the cache-file path built from file, matching the key used by the
     * worker task.
     */
    public final void loadUrlIntoView(String url, ImageView imageView,
            String file) {
        if (url != null) {
            String path = getCachePath(file);
            final Bitmap cachedBitmap = getBitmapFromMemory(path);
            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap);
            } else if (cancelPotentialWork(url, imageView)) {
                try {
                    final BitmapWorkerTask task = new BitmapWorkerTask(
                            imageView);
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(TYPE_URL, url, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a URL task with no view, so the result only fills the disk and memory caches.
     */
    public final void prefetchUrl(String url, String file) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        String path = getCachePath(file);
        final Bitmap cachedBitmap = getBitmapFromMemory(path);
        if (cachedBitmap == null) {
            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(null);
                task.execute(TYPE_URL, url, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recreates the directory if it was deleted, then joins with a slash; for example, cacheDir
     * "c" and file "a.jpg" give "c/a.jpg".
     */
    public final String getCachePath(String file) {
        if (cacheDirFile == null) {
            cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        } else {
            if (cacheDirFile != null && !cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        }
        String path = cacheDir + "/" + file;
        return path;
    }

    /**
     * Empty paths are ignored. Otherwise it uses the same memory, cancel and task steps as
     * loadUrlIntoView, keyed by the path itself.
     */
    public final void loadPathIntoView(String path, ImageView imageView,
            String file) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        final Bitmap cachedBitmap = getBitmapFromMemory(path);
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else if (cancelPotentialWork(path, imageView)) {
            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(TYPE_PATH, path, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a file name but not a URL. The download runs in the background and delivers no
     * bitmap to any view.
     */
    public final void downloadToCache(String url, String file) {
        if (StringUtil.isEmpty(file)) {
            return;
        }
        try {
            final BitmapWorkerTask task = new BitmapWorkerTask(null);
            task.execute(TYPE_DOWNLOAD, url, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same sample-size rule as decodeSampledBitmap, for example inSampleSize 4 for
     * 3000x2000. The whole decode runs under the shared lock, and the result goes through
     * BitmapUtil.adjustBitmap.
     */
    public final Bitmap decodeBitmap(String bitmapPath) {
        synchronized (lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, options);
            int heightRatio = 1;
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            if (srcWidth + srcHeight > 2000) {
                while (srcWidth + srcHeight >= 2000) {
                    srcWidth = srcWidth / 2;
                    srcHeight = srcHeight / 2;
                    heightRatio *= 2;

                }
                options.inSampleSize = heightRatio;
            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap src = BitmapFactory.decodeFile(bitmapPath, options);
            return BitmapUtil.adjustBitmap(bitmapPath, src);
        }
    }
}

/*
 * Loads images into Views through two caches: an in-memory bitmap cache keyed by url and a disk
 * cache of downloaded files keyed by hashed url. displayImageInternal first tries memory, then
 * shows placeholders, then schedules a background DecodeBitmapTask when the disk cache has the
 * file, and otherwise asks a cache to request the url. The listeners that configure installs send
 * finished downloads back through loadFromDiskCache. Each view is tagged with the url it currently
 * wants, and the asynchronous draw paths check that tag so a reused view keeps its newer image.
 * Lazily built singletons each get their own CacheConfig through configure, and pause clears
 * memory so that late decode results are dropped.
 */
package com.alvilin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.image.cache.DiskCache;
import com.alvilin.common.image.cache.DiskCache.DiskCacheListener;
import com.alvilin.common.image.cache.FileNameHasher;
import com.alvilin.common.image.cache.MemoryCache;
import com.alvilin.common.image.cache.MemoryCache.MemoryCacheListener;
import com.alvilin.common.image.file.FileChecker;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.util.LayoutParser;
import com.alvilin.livevideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFetcher extends BaseFetcher {

    static {
        // Runs BackgroundTask's static setup once when the class loads, before this class can
        // schedule any task.
        BackgroundTask.init();
    }

    /**
     * One lazily built instance per use; each getter below creates it under the class lock with
     * its own constructor size and CacheConfig.
     */
    private static ImageFetcher sMetroFetcher;
    private static ImageFetcher sSecondaryMetroFetcher;
    private static ImageFetcher sImageFetcher;
    private static ImageFetcher sSmallImageFetcher;
    private static ImageFetcher sTinyImageFetcher;
    private static ImageFetcher sSubjectFetcher;
    private static ImageFetcher sSubjectBackgroundFetcher;
    /**
     * Read by loadBackground; volatile so a write from another thread is seen by the next call.
     */
    public static volatile String defaultUrl = "http://img1.images.example/metro/background_2/201504/1428641404617.jpg";
    /**
     * Url whose bitmap is held in backgroundBitmap. It starts equal to defaultUrl, so a first
     * loadBackground(view) finds the urls equal, decodes nothing and falls back to the resource
     * bitmap because backgroundBitmap is still null.
     */
    private String backgroundUrl = "http://img1.images.example/metro/background_2/201504/1428641404617.jpg";
    /**
     * Owned by this instance; loadBackgroundUrl recycles the previous bitmap once a different
     * non-null one replaces it.
     */
    private Bitmap backgroundBitmap = null;
    private static ImageFetcher sMetroBackgroundFetcher;

    private static ImageFetcher sProviderFetcher;

    /**
     * Either cache can be null after configure, depending on CacheConfig and on whether a cache
     * directory was found, so callers test before use.
     */
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private MemoryCacheListener memoryListener;
    private DiskCacheListener diskListener;

    /**
     * Placeholders for two known resource ids, loaded on first use and then shared by every view
     * that asks for them.
     */
    private Drawable loadingDrawable = null;
    private Drawable artistLoadingDrawable = null;

    /**
     * Set by pause() only when a memory cache exists, cleared by the next displayImageInternal
     * call, and read when a DecodeBitmapTask finishes.
     */
    private boolean paused = false;

    /**
     * Shows defaultResId as a loading placeholder while the image is fetched.
     */
    public final void displayImage(String uri, View view, int defaultResId) {
        displayImageInternal(uri, null, view, defaultResId, true, true);
    }

    /**
     * -1 means no placeholder resource, so the view keeps its current content until the image
     * arrives.
     */
    public final void displayImageSimple(String uri, View view) {
        displayImageInternal(uri, null, view, -1, true, true);
    } 

    /**
     * Uses an asset as the fallback; showLoading is false, so no resource placeholder is drawn,
     * and memory only decides whether the asset is shown at once before the cache lookups.
     */
    public final void displayImageWithDefault(String uri, String defaultAssetPath, View view, boolean memory) {
        displayImageInternal(uri, defaultAssetPath, view, -1, memory, false);
    }

    /**
     * Order of steps: validate, tag the view, colour shortcut, memory hit, placeholder, immediate
     * asset, empty-input exit, disk lookup, then asset fallback and network request. An
     * OutOfMemoryError at any step is caught and only triggers a gc hint, leaving the view with
     * whatever was already set.
     */
    public final void displayImageInternal(String uri, String defaultAssetPath, View view, int defaultResId, boolean memory, boolean showLoading) {
        try {
            // A null uri is allowed only when an asset path is given; a null view is never
            // allowed.
            if ((uri == null && defaultAssetPath == null)  || view == null) {
                Log.w("ImageFetcher", "******* load invalid image: " + view + " " + uri);
                return;
            }
            // Any new display request lifts the paused state, so decodes that finish after this
            // are shown again.
            paused = false;
            view.setTag(Integer.MIN_VALUE, uri); //record it, it's necessary to check the url is valid when load in ui thread done.
            // Stores this fetcher on the view under a second tag key, so the view carries a
            // reference to the fetcher that loaded it.
            view.setTag(-1342177280, this);
            // A colour value is drawn directly as a rounded background and is never cached or
            // fetched.
            if (ItemLinkUtil.isColor(uri)) {
                setDrawableToView(view, ItemLinkUtil.createRoundedBackground(context, uri));
                return;
            }

            // get image from memory cache
            if (loadFromMemory(uri, view)) {
                return;
            }

            // set default loading icon
            if (defaultResId != -1 && showLoading) {
                view.setTag(-1610612736, defaultResId); //record it
                // The two known ids reuse one Drawable instance across calls; any other id loads a
                // new drawable on each call.
                if (defaultResId == R.drawable.program_grid_item_loading_bg) {
                    if (loadingDrawable == null) {
                        loadingDrawable = context.getResources().getDrawable(defaultResId);
                    }
                    setDrawableToView(view, loadingDrawable);
                } else if (defaultResId == R.drawable.artist_program_loading_bg) {
                    if (artistLoadingDrawable == null) {
                        artistLoadingDrawable = context.getResources().getDrawable(defaultResId);
                    }
                    setDrawableToView(view, artistLoadingDrawable);
                } else {
                    setDrawableToView(view, context.getResources().getDrawable(defaultResId));
                }
            }

            // display asset image as default immediate
            if (!StringUtil.isEmpty(defaultAssetPath) && memory) {
                view.setTag(-1879048192, defaultAssetPath);
                setDrawableToView(view, new BitmapDrawableWrapper(context.getResources(), decodeAsset(defaultAssetPath)));
            }

            // Example: uri "" with a null asset path passes the null check at the top but has
            // nothing to load, so only the resource placeholder is set.
            if (StringUtil.isEmpty(uri) && StringUtil.isEmpty(defaultAssetPath)) {
                if (defaultResId != -1) {
                    view.setTag(-1610612736, defaultResId); //record it
                    setDrawableToView(view, context.getResources().getDrawable(defaultResId));
                }
                return;
            }

            // get bitmap from disk cache in background
            if (loadFromDiskCache(uri, defaultAssetPath, view, defaultResId) == null) {
                // Fallback chain on a disk miss: asset bitmap already in memory, else a fresh
                // asset decode, else the application resource.
                if (!StringUtil.isEmpty(defaultAssetPath)) {
                    // load bitmap from memory cache image of default path(, maybe resource or assets)first.
                    if (loadFromMemory(defaultAssetPath, view)) {
                        return;
                    }

                    // Unlike DefaultBitmapTask, this synchronous decode is not put into the memory
                    // cache.
                    Bitmap bmp = decodeAsset(defaultAssetPath);
                    if (bmp != null) {
                        setDrawableToView(view, new BitmapDrawableWrapper(context.getResources(), bmp));
                        Log.v("ImageFetcher", "decode bitmap from asset");
                    } else {
                        if (defaultResId != -1) {
                            view.setTag(-1610612736, defaultResId); //record it
                            setDrawableToView(view, context.getResources().getDrawable(defaultResId));
                            Log.v("ImageFetcher", "load bitmap from sdcard or asset failed, use resource of application");
                        }
                    }
                }

                // The view is passed with the request so the cache listener can later draw into it
                // if the view still wants this url; the memory cache is asked only when no disk
                // cache exists.
                if (diskCache != null) {
                    Log.v("ImageFetcher", "mImageSDCardCache get bitmap from server, path: " + uri);
                    diskCache.request(uri, view);
                } else if (memoryCache != null){
                    memoryCache.request(uri, view);
                }
            }
        } catch (OutOfMemoryError e) {
            // The load is not retried; the view keeps any placeholder already set.
            System.gc();
        }
    }

    /**
     * Collects urls found neither in memory nor on disk and hands them to the disk cache's
     * prefetch, with the first missing url as key. The check itself schedules background decodes
     * for disk hits, so preloading also warms the memory cache. Without a disk cache nothing
     * happens.
     */
    public final void preloadImages(List<String> urls) {
        if (urls != null && diskCache != null) {
            List<String> list = new ArrayList<String>();
            int size = urls.size();
            for (int i = 0; i < size; i++) {
                String url = urls.get(i);
                // memoryCache may be null when memory is disabled, in which case only the disk
                // cache is checked.
                if ((memoryCache == null || !memoryCache.contains(url)) && loadFromDiskCache(url, null, null, -1) == null) {
                    list.add(url);
                }
            }

            if (list.size() > 0) {
                diskCache.prefetch(list.get(0), list);
            }
        }
    }

    /**
     * Delegates to the memory cache; does nothing when memory caching is off.
     */
    public final void prefetchList(String key, List<String> list) {
        if (memoryCache != null) {
            memoryCache.prefetch(key, list);
        }
    }

    /**
     * Public form always allows a refetch if the cached file fails to decode.
     */
    public String loadFromDiskCache(String url, String defaultUrl, View target, int defaultResId) {
        return loadFromDiskCache(url, defaultUrl, target, defaultResId, true);
    }

    /**
     * Returns the url itself on a memory hit, the file path when a disk entry exists (decode then
     * runs in the background), or null on a miss. The download listener passes refetch false, so a
     * just-downloaded file that fails to decode is not requested again in a loop.
     */
    private String loadFromDiskCache(String url, String defaultUrl, View target, int defaultResId, boolean refetch) {
        String path = null;
        // With a null target, loadFromMemory only tests the cache, because setDrawableToView
        // ignores a null view.
        if (!loadFromMemory(url, target)) { // memory missed
            if (diskCache != null) {
                // get disk location of the url.
                String key = diskCache.getHasher().hash(url);
                CacheEntry entry = diskCache.getEntry(key);
                if (entry != null) {
                    path = (String) entry.getValue();
                    LoadRequest request = new LoadRequest(url, path, defaultUrl, target, defaultResId);
                    request.refetch = refetch;
                    // The path is read and decoded off the calling thread; the result is drawn in
                    // onPostExecute.
                    new DecodeBitmapTask().schedule(request, 0);
                } else {
                    Log.v("ImageFetcher", "get disk cache image: " + key + " failed, url: " + url);
                }
            }
        } else {
            path = url; // memory cache hit, set fake path to not actually load from server.
        }
        return path;
    }

    /**
     * Rejects null, recycled and zero-sized bitmaps, so callers never draw a freed or empty image.
     */
    protected static boolean isBitmapValid(Bitmap bitmap) {
        return !(bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0);
    }

    /**
     * Decodes an asset in the background and caches it under the asset path, so a later
     * loadFromMemory(defaultPath) hits. Used by preloadDecode with a null view, in which case the
     * draw in onPostExecute does nothing. The draw here does not check the view's url tag.
     */
    private class DefaultBitmapTask extends BackgroundTask {
        LoadRequest request = null;

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bm = (Bitmap)result;
            if (bm != null) {
                setDrawableToView(request.view, new BitmapDrawableWrapper(context.getResources(), bm));
            }
        }

        @Override
        protected final Object doInBackground(Object object) {
            Bitmap bm = null;
            // Kept in a field because onPostExecute needs the view and only receives the bitmap.
            request = (LoadRequest)object;

            if (!StringUtil.isEmpty(request.defaultPath)) {
                Log.v("ImageFetcher", "decode bitmap from def path: " + request.defaultPath);

                bm = decodeAsset(request.defaultPath);
                if (bm != null && memoryCache != null && !memoryCache.contains(request.defaultPath)) {
                    memoryCache.put(request.defaultPath, bm); //put default path to memory cache, so no useless load.
                }
            }
            return bm;
        }
    }

    /**
     * Decodes a disk-cached file in the background, draws it when the view still wants that url,
     * and on failure shows the resource fallback and may ask the disk cache to fetch the url
     * again.
     */
    class DecodeBitmapTask extends BackgroundTask {

        /**
         * Set in doInBackground and read again when the task completes.
         */
        LoadRequest request = null;

        @Override
        protected final void onPostExecute(Object object) {
            Bitmap bm = (Bitmap)object;
            if (bm != null) {

                // After pause() the memory cache is cleared and late results are dropped instead of
                // shown; a result is freed only when no memory cache could share it with other views.
                if (paused) {
                    clearMemory();
                    if (memoryCache == null) {
                        bm.recycle();
                    }
                } else if (isViewCurrent()) {
                    try {
                        setDrawableToView(request.view, new BitmapDrawableWrapper(context.getResources(), bm));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // The resource fallback is also limited to views that still want this url.
                    if (request.resId != -1 && isViewCurrent()) {
                        request.view.setTag(-1610612736, request.resId); //record it
                        setDrawableToView(request.view, context.getResources().getDrawable(request.resId));
                        Log.v("ImageFetcher", "load bitmap failed, use resource of application");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // A failed decode means the disk entry is unusable, so the image is fetched again
                // from the server unless it was just downloaded.
                if (diskCache != null && request.refetch) {
                    Log.v("ImageFetcher", "DecodeBitmapTask get bitmap from server, path: " + request.url);
                    diskCache.request(request.url, request.view);
                }
            }
        }

        @Override
        protected final Object doInBackground(Object object) {
            // Stored here as well so onPostExecute sees the same request even when loadBitmap
            // returns early.
            request = (LoadRequest)object;
            return loadBitmap(request);
        }

        /**
         * Lookup order: memory cache, then the disk file, then the default asset. Returns null
         * when the view has moved on to another url, which skips all decoding.
         */
        private Bitmap loadBitmap(LoadRequest request) {
            if (request == null) {
                return null; //Exception, request can't be null
            }
            this.request = request;

            // A request with a null view (a preload) skips this check and still decodes, which
            // warms the memory cache.
            if (!isViewCurrent() && request.view != null) {
                Log.v("ImageFetcher", "current url of view is changed and not preload request, do nothing");
                return null;
            }

            Bitmap bitmap = null;
            try {
                // Memory is checked again because another task may have cached this url after the
                // request was scheduled.
                if (memoryCache != null) {
                    CacheEntry entry = memoryCache.getEntry(request.url);
                    bitmap = entry != null ? (Bitmap)entry.getValue() : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Aborting with null sends onPostExecute down the failure path: resource fallback
                // and a possible refetch.
                return null;
            }

            try {
                if (bitmap == null) {
                    // reqWidth and reqHeight come from the base fetcher and bound the decoded
                    // size.
                    bitmap = decodeFile(request.path, reqWidth, reqHeight);
                    if (bitmap != null && memoryCache != null) {
                        // Another decode may have cached the same url meanwhile; keeping the
                        // cached bitmap avoids holding two copies of one image.
                        if (!memoryCache.contains(request.url)) {
                            memoryCache.put(request.url, bitmap);
                        } else { //bitmap already existed
                            CacheEntry entry = memoryCache.getEntry(request.url);
                            if (entry != null) {
                                Bitmap bmp = (Bitmap)entry.getValue();
                                if (bmp != null && !bmp.isRecycled()) {
                                    bitmap.recycle(); // use the cached bitmap instead of the new one.
                                    bitmap = bmp;
                                }
                            } else {
                                memoryCache.put(request.url, bitmap); //have no way but push it to memory cache.
                            }
                            Log.v("ImageFetcher", "mImageMemCache already contain url: " + request.url);
                        }
                    }
                }
                if (bitmap != null) {
                    // Refreshes the file's modification time on each successful use.
                    touchFile(request.path);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception after decoding returns whatever bitmap was already obtained, which
                // may be null.
                return bitmap;
            }

            try {
                // if execute to here, means decode bitmap failed or not exist file
                Log.v("ImageFetcher", "decode bitmap from file: " + request.path + " failed");
                // Reached only when the file decode gave nothing; the asset is cached under its
                // own path, not the request url.
                if (!StringUtil.isEmpty(request.defaultPath)) {
                    Log.v("ImageFetcher", "decode bitmap from def path: " + request.defaultPath);

                    bitmap = decodeAsset(request.defaultPath);
                    if (bitmap != null) {
                        memoryCache.put(request.defaultPath, bitmap); //put default path to memory cache, so no useless load.
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * True only when request, url and view are all non-null and the view's url tag equals this
         * url; preload requests with a null view are never current.
         */
        private boolean isViewCurrent() {
            return request != null && request.url != null && request.view != null && request.url.equals(request.view.getTag(Integer.MIN_VALUE));
        }
    }

    /**
     * Inputs of one load: url as the memory key, path as the disk file, an optional default asset,
     * the target view and a fallback resource id (-1 for none).
     */
    class LoadRequest {

        public String url;
        public String path; //(disk cache location) may maps to path other than url.
        public String defaultPath; //the default asset location or resource location, load default drawable from assets or resource may too slow, cache it.
        public View view;
        public int resId;
        /**
         * Set to false only for decodes that follow a finished download, so a failed decode then
         * does not trigger another download.
         */
        public boolean refetch = true;

        LoadRequest(String url, String path, String defaultPath, View view, int resId) {
            this.url = url;
            this.path = path;
            this.defaultPath = defaultPath;
            this.view = view;
            this.resId = resId;
        }
    }

    /**
     * Defaults are 50 memory entries within 5242880 bytes (5 MiB) and 100 disk entries within
     * 10485760 bytes (10 MiB); name selects the cache directory.
     */
    public static class CacheConfig {
        public String name;
        public boolean memoryEnabled = true;
        public boolean diskCacheEnabled = true;
        /**
         * When the external directory is missing or has under 10 MiB free, true switches to the
         * fallback directory and false disables the disk cache.
         */
        public boolean fallbackToDefaultDir = true;
        public int memoryCount = 50;
        public long memoryMaxBytes = 5242880L;
        public int diskCacheCount = 100;
        public int diskCacheLimit = 10485760;

        public CacheConfig(String name) {
            this.name = name;
        }
    }

    /**
     * Synchronous lookup on the caller's thread: memory (only if useMemory), then the disk file.
     * It never starts a download and returns null on a full miss. A file that fails to decode has
     * its index entry removed.
     */
    public Bitmap getBitmap2(String url, boolean useMemory) {
        Bitmap bitmap = null;
        if (useMemory && memoryCache != null) {
            bitmap = getBitmapFromMemory(url);
            if (isBitmapValid(bitmap)) {
                return bitmap;
            }
        }

        if (diskCache != null) {
            // get disk location of the url.
            String key = diskCache.getHasher().hash(url);
            CacheEntry entry = diskCache.getEntry(key);
            if (entry != null) {
                String path = (String) entry.getValue();
                bitmap = decodeFile(path, reqWidth, reqHeight);
                if (bitmap != null) {
                    if (useMemory && memoryCache != null) {
                        memoryCache.put(url, bitmap);
                    }

                    touchFile(path);
                } else {
                    diskCache.remove(key);
                }
            }
        }
        return bitmap;
    }

    /**
     * Double-checked creation under the class lock; the application context is stored so the
     * singleton does not hold on to the caller's context.
     */
    public static final ImageFetcher getMetroFetcher(Context context) {
        if (sMetroFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sMetroFetcher == null) {
                    sMetroFetcher = new MetroFetcher(context, "metro");
                }
            }
        }
        return sMetroFetcher;
    }

    /**
     * Same pattern as getMetroFetcher, but builds a separate instance.
     */
    public static final ImageFetcher getSecondaryMetroFetcher(Context context) {
        if (sSecondaryMetroFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sSecondaryMetroFetcher == null) {
                    sSecondaryMetroFetcher = new MetroFetcher(context, "metro");
                }
            }
        }
        return sSecondaryMetroFetcher;
    }

    /**
     * Disk-only background fetcher: size 1920, no fallback directory and 300 disk entries.
     * configure keeps a memory cache whenever the disk cache could not be set up, so the memory
     * cache is set to null afterwards; without a usable directory this instance ends up with
     * neither cache.
     */
    public static final ImageFetcher getMetroBackgroundFetcher(Context context) {
        if (sMetroBackgroundFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sMetroBackgroundFetcher == null) {
                    sMetroBackgroundFetcher = new ImageFetcher(context, 1920);
                    CacheConfig config = new CacheConfig("metro");
                    config.fallbackToDefaultDir = false;
                    config.memoryEnabled = false;
                    config.diskCacheCount = 300;
                    sMetroBackgroundFetcher.configure(config, 0);
                    sMetroBackgroundFetcher.memoryCache = null;
                }
            }
        }
        return sMetroBackgroundFetcher;
    }

    /**
     * Memory-only fetcher. With getStorageMb returning 96, memoryCount becomes 80 and
     * memoryMaxBytes becomes 1048576 * 32 = 33554432 bytes; the division is integer, so 2 gives a
     * limit of 0.
     */
    public static final ImageFetcher getImageFetcher(Context context) {
        if (sImageFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sImageFetcher == null) {
                    sImageFetcher = new ImageFetcher(context, 300);
                    CacheConfig config = new CacheConfig("image");
                    if (FileUtils.getStorageMb(context) > 64) {
                        config.memoryCount = 80;
                    }
                    config.memoryMaxBytes = 1048576 * (FileUtils.getStorageMb(context) / 3);
                    config.diskCacheEnabled = false;
                    sImageFetcher.configure(config, 0x06);
                }
            }
        }
        return sImageFetcher;
    }

    /**
     * Memory-only, limited to a quarter of getStorageMb in MiB; for example, 96 gives 24 MiB with
     * the default 50 entries.
     */
    public static final ImageFetcher getSmallImageFetcher(Context context) {
        if (sSmallImageFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sSmallImageFetcher == null) {
                    sSmallImageFetcher = new ImageFetcher(context, 300);
                    CacheConfig config = new CacheConfig("image");
                    config.memoryMaxBytes = 1048576 * (FileUtils.getStorageMb(context) / 4);
                    config.diskCacheEnabled = false;
                    sSmallImageFetcher.configure(config, 0);
                }
            }
        }
        return sSmallImageFetcher;
    }

    /**
     * Memory-only, limited to an eighth of getStorageMb in MiB; for example, 96 gives 12 MiB.
     */
    public static final ImageFetcher getTinyImageFetcher(Context context) {
        if (sTinyImageFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sTinyImageFetcher == null) {
                    sTinyImageFetcher = new ImageFetcher(context, 300);
                    CacheConfig config = new CacheConfig("image");
                    config.memoryMaxBytes = 1048576 * (FileUtils.getStorageMb(context) / 8);
                    config.diskCacheEnabled = false;
                    sTinyImageFetcher.configure(config, 0);
                }
            }
        }
        return sTinyImageFetcher;
    }

    /**
     * Memory and disk caches under "provider": 20 memory entries within a twelfth of getStorageMb
     * in MiB, and 60 disk entries.
     */
    public static final ImageFetcher getProviderFetcher(Context context) {
        if (sProviderFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sProviderFetcher == null) {
                    sProviderFetcher = new ImageFetcher(context, 300);
                    CacheConfig config = new CacheConfig("provider");
                    config.memoryCount = 20;
                    config.diskCacheCount = 60;
                    config.memoryMaxBytes = 1048576 * (FileUtils.getStorageMb(context) / 12);
                    sProviderFetcher.configure(config, 0);
                }
            }
        }
        return sProviderFetcher;
    }

    /**
     * Sets the file's modification time to now, so its age reflects its last use; a missing file
     * is ignored. If the clock reads below a fixed floor, the file's own time plus one second is
     * used instead, so the time still moves forward.
     */
    private static void touchFile(String path) {
        final File file = new File(path);
        if (file.exists()) {
            long currentTime = SystemUtil.getCurrentTime();
            if (currentTime < 1406892987301L) { // clock is earlier than expected, derive the time from the file instead
                currentTime = file.lastModified() + 1000L;
                Log.w("ImageFetcher", "current time less than CURRENT_VERSION_TIME, get lastModifie time from file: " + currentTime);
            }
            file.setLastModified(currentTime);
        }
    }

    /**
     * Tries the raw uri first, then the hashed disk key when a disk cache exists. An entry holding
     * an invalid bitmap is removed and null is returned.
     */
    protected final Bitmap getBitmapFromMemory(String uri) {
        Bitmap bitmap = null;
        if (memoryCache != null) {
            CacheEntry entry = memoryCache.getEntry(uri);
            if (entry == null && diskCache != null) {
                String key = diskCache.getHasher().hash(uri);
                entry = memoryCache.getEntry(key);
            }

            if (entry != null) {
                bitmap = (Bitmap)entry.getValue();
                if (!isBitmapValid(bitmap)) {
                    memoryCache.remove(uri);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns true only for a valid bitmap; with a null view nothing is drawn, so the call only
     * tests the cache.
     */
    private boolean loadFromMemory(String uri, View view) {
        Bitmap bitmap = getBitmapFromMemory(uri);
        if (isBitmapValid(bitmap)) {
            setDrawableToView(view, new BitmapDrawableWrapper(context.getResources(), bitmap));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores a null view or drawable. An ImageView's image is replaced unless both old and new
     * wrappers hold the very same Bitmap, which avoids resetting identical content; any other view
     * gets the drawable as its background.
     */
    private static void setDrawableToView(View view, Drawable drawable) {
        if (drawable != null && view != null) {
            if (view instanceof ImageView) {
                Drawable old = ((ImageView) view).getDrawable();
                boolean same = false;
                
                if (old != null && drawable != null && old instanceof BitmapDrawableWrapper && drawable instanceof BitmapDrawableWrapper) {
                    same = ((BitmapDrawableWrapper)old).getBitmap() == ((BitmapDrawableWrapper)drawable).getBitmap();
                }
                
                if (!same) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Memory and disk caches under "subject", size 600, 20 memory entries within a sixth of
     * getStorageMb in MiB, and priority 0x03 for the memory cache.
     */
    public static final ImageFetcher getSubjectFetcher(Context context) {
        if (sSubjectFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sSubjectFetcher == null) {
                    sSubjectFetcher = new ImageFetcher(context, 600);
                    CacheConfig config = new CacheConfig("subject");
                    config.memoryCount = 20;
                    config.memoryMaxBytes = 1048576 * (FileUtils.getStorageMb(context) / 6);
                    sSubjectFetcher.configure(config, 0x03);
                }
            }
        }
        return sSubjectFetcher;
    }

    /**
     * memoryEnabled is false, but configure still builds a memory cache if no disk cache could be
     * set up.
     */
    public static final ImageFetcher getSubjectBackgroundFetcher(Context context) {
        if (sSubjectBackgroundFetcher == null) {
            synchronized (ImageFetcher.class) {
                context = context.getApplicationContext();
                if (sSubjectBackgroundFetcher == null) {
                    sSubjectBackgroundFetcher = new ImageFetcher(context, 1920);
                    CacheConfig config = new CacheConfig("subject_bg");
                    config.memoryEnabled = false;
                    sSubjectBackgroundFetcher.configure(config, 0);
                }
            }
        }
        return sSubjectBackgroundFetcher;
    }

    /**
     * May be null when disk caching is disabled or no directory was usable.
     */
    public final DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * May be null, for example in the metro background fetcher.
     */
    public final MemoryCache getMemoryCache() {
        return memoryCache;
    }

    /*
     * load url image to background
     */
    public final boolean loadBackground(View target) {
        // Uses the shared static defaultUrl as the target url.
        return loadBackgroundUrl(defaultUrl, target);
    }

    /**
     * Synchronized on this fetcher so two calls cannot both swap and recycle the same background
     * bitmap. Returns true exactly when a target view was given, even if no bitmap could be set.
     */
    public final boolean loadBackgroundUrl(String url, View target) {
        synchronized (this) {
            Log.v("ImageFetcher", "########## loadBackground from url=" + url + " old url=" + backgroundUrl);

            // Kept so the replaced bitmap can be recycled after the view has the new one.
            final Bitmap oldBackgroundBitmap = backgroundBitmap;

            // The same url reuses backgroundBitmap without decoding again.
            if (!StringUtil.isEqual(backgroundUrl, url)) {
                Bitmap bitmap = null;
                try {
                    if (StringUtil.isEmpty(url)) {
                        // An empty url selects the application's bundled background through
                        // decodeResource.
                        bitmap = decodeResource(context.getResources(), reqWidth, reqHeight);
                    } else {
                        // useMemory is false, so background bitmaps stay out of the shared memory
                        // cache.
                        bitmap = getBitmap2(url, false);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (bitmap != null) {
                    backgroundUrl = url;
                    backgroundBitmap = bitmap;
                } else {
                    // On a miss, backgroundUrl stays unchanged, so the next call with this url
                    // tries again; meanwhile a download is requested.
                    if (diskCache != null) {
                        diskCache.request(url, target);
                    }
                    Log.w("ImageFetcher", "load background file failed: " + url);
                }
            }

            if (target != null) {
                // A missing or recycled background falls back to the decoded resource, so the view
                // is not left without a background.
                if (backgroundBitmap == null || (backgroundBitmap != null && backgroundBitmap.isRecycled())) {
                    backgroundBitmap = decodeResource(context.getResources(), reqWidth, reqHeight);
                }
                if (backgroundBitmap != null) {
                    target.setBackgroundDrawable(new BitmapDrawableWrapper(context.getResources(), backgroundBitmap));
                }
            }

            // The old bitmap is recycled only after a different, non-null bitmap has replaced it.
            if (oldBackgroundBitmap != null && oldBackgroundBitmap != backgroundBitmap && backgroundBitmap != null) {
                oldBackgroundBitmap.recycle();
            }

            return target != null;
        }
    }

    /**
     * The key is passed through unchanged; disk entries are stored under hashed urls.
     */
    public final void removeFromDisk(String key) {
        if (diskCache != null) {
            diskCache.remove(key);
        }
    }

    public final void clearMemory() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Checks a valid bitmap in memory first, then the disk index, then a file under the hashed
     * name in the cache directory, repairing the index either way: stale entries are dropped and
     * unindexed files are added back.
     */
    public final boolean isImageCached(String url) {
        boolean iscached = false;
        if (memoryCache != null) {
            iscached = isBitmapValid(getBitmapFromMemory(url));
        }
        if (!iscached && diskCache != null) {
            // get disk location of the url.
            String key = diskCache.getHasher().hash(url);
            CacheEntry entry = diskCache.getEntry(key);
            if (entry != null) {
                String path = (String) entry.getValue();
                // A valid file counts as cached and has its time refreshed; otherwise the stale
                // index entry is dropped.
                if (FileChecker.isValidFile(path)) {
                    touchFile(path);
                    iscached = true;
                } else {
                    // disk cache deleted
                    diskCache.remove(key);
                }
            } else {
                // A file present under the hashed name but missing from the index is added back
                // and counts as cached.
                String path = diskCache.getDirectory() + "/" + key;
                if (FileChecker.isValidFile(path)) {
                    diskCache.put(key, path);
                    iscached = true;
                }
            }
        }
        return iscached;
    }

    /**
     * Builds the disk cache first, then the memory cache. memoryEnabled false is honoured only
     * when a disk cache exists, so configure itself never leaves both caches null. priority is
     * passed to the memory cache as both threshold and priority.
     */
    protected final void configure(CacheConfig config, int priority) {
        File cacheDir = null;
        if (config.diskCacheEnabled) {
            cacheDir = FileUtils.getExternalCacheDir(context, config.name);
            if (cacheDir != null && !cacheDir.exists()) {
                // The directory is created before its free space is measured.
                cacheDir.mkdirs();
            }

            // Below 10485760 bytes (10 MiB) free, or with no external directory, the config
            // decides between the fallback directory and no disk cache.
            if (cacheDir == null || FileUtils.getAvailableSpace(cacheDir) < 10485760L) {
                if (config.fallbackToDefaultDir) {
                    cacheDir = FileUtils.getFallbackCacheDir(context, config.name);
                } else {
                    cacheDir = null;
                }
            }

            Log.v("ImageFetcher", "cache dir: " + cacheDir);
        }

        if (config.diskCacheEnabled && cacheDir != null) {
            diskCache = new DiskCache(config.diskCacheCount, config.diskCacheLimit);
            // Runs when a download finishes: indexes the file under the hashed url, then decodes
            // it through loadFromDiskCache with refetch false. The view is passed only if it still
            // wants this url; otherwise the decode only warms memory. A null result means no index
            // entry, so the entry is removed.
            diskListener = new DiskCacheListener() {

                @Override
                public void onImageLoaded(String key, String path, View view) {
                    if (key != null && path != null) {
                        diskCache.put(diskCache.getHasher().hash(key), path);
                        diskCache.getEntry(key);
                    }

                    String result = (key != null && view != null && key.equals(view.getTag(Integer.MIN_VALUE))) ?
                        loadFromDiskCache(key, null, view, -1, false) : loadFromDiskCache(key, null, null, -1, false);
                    if (result == null) {
                        diskCache.remove(diskCache.getHasher().hash(key));
                    }
                }
            };
            // Existing files are indexed before the listener is set and the cache starts, so files
            // from earlier runs are found by the first lookups.
            indexDiskCache(cacheDir);
            diskCache.setListener(diskListener);
            diskCache.setDirectory(cacheDir.toString());
            diskCache.setHasher(new FileNameHasher());
            diskCache.initialize();
            diskCache.restore();
            diskCache.start();
        } else {
            diskCache = null;
        }

        if (!config.memoryEnabled && diskCache != null) {
            memoryCache = null;
        } else {
            memoryCache = new MemoryCache(config.memoryCount, config.memoryMaxBytes);
            // Draws a bitmap loaded by the memory cache only into a target still tagged with that
            // key.
            memoryListener = new MemoryCacheListener() {
                @Override
                public void onBitmapLoaded(String key, Bitmap bmp, View target) {
                    if (target != null && bmp != null && key != null && key.equals(target.getTag(Integer.MIN_VALUE))) {
                        setDrawableToView(target, new BitmapDrawableWrapper(context.getResources(), bmp));
                    }
                }
            };
            memoryCache.setListener(memoryListener);
            memoryCache.initialize();
            memoryCache.setThreshold(priority);
            memoryCache.setPriority(priority);
            memoryCache.flush();
            memoryCache.load();
        }
    }

    /**
     * Indexes each file under the last segment of its path, i.e. its file name; "dir/abc" is
     * stored as "abc". This matches isImageCached, which looks for files at directory/hashedKey.
     */
    private void indexDiskCache(File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            int size = files.length;
            for (int i = 0; i < size; i++) {
                File file = files[i];
                String path = file.getAbsolutePath();
                String[]pieces = path.split("/");
                diskCache.put(pieces[pieces.length -1], path);
            }
        }
    }

    public ImageFetcher(Context context, int listSize) {
        // listSize is handed to BaseFetcher unchanged.
        super(context, listSize);
    }

    /**
     * For each downloadable uri not yet in memory, decodes it as an asset in the background and
     * caches it under the uri itself. Requires a memory cache; otherwise nothing is scheduled.
     */
    public final void preloadDecode(List<String> array) {
        int size = array.size();
        if (memoryCache != null) {
            for (int i = 0; i < size; i++) {
                String uri = array.get(i);
                // loadFromMemory with a null view only tests; it also catches bitmaps cached under
                // the hashed key.
                if (uri != null && LayoutParser.isDownloadable(uri) && !memoryCache.contains(uri) && !loadFromMemory(uri, null)) {
                    new DefaultBitmapTask().schedule(new LoadRequest(null, null, uri, null, -1), 0);
                }
            }
        }
    }

    /**
     * Schedules background decodes for uris already on disk, with no view, so later displays hit
     * memory; misses are not downloaded.
     */
    public final void preloadMemory(List<String> array) {
        int size = array.size();
        if (memoryCache != null) {
            for (int i = 0; i < size; i++) {
                String uri = array.get(i);
                if (uri != null && LayoutParser.isDownloadable(uri) && !memoryCache.contains(uri)) {
                    loadFromDiskCache(uri, null, null, -1);
                }
            }
        }
    }

    /**
     * Takes effect only with a memory cache: clears it and makes DecodeBitmapTask drop results
     * that arrive later, until the next displayImageInternal call clears the flag.
     */
    public final void pause() {
        if (memoryCache != null) {
            memoryCache.clear();
            paused = true;
        }
    }
}

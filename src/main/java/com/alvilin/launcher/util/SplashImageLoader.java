/*
 * Loads splash and launcher page images on background threads. preloadSplash takes a random splash
 * URL from the cached Splash object and finds its file under a hashed name in the metro cache dirs
 * with findCachedFile. It decodes that file at reduced size with decodeBitmapFile. If that fails
 * it tries the splash's default URL, then the bundled splash drawable, and hands the result to the
 * listener. preloadPageResources walks every page item to fill the metro ImageFetcher's memory and
 * decode caches, then applies the pages' background URL. Both decoders use computeSampleSize to
 * bound the decoded pixel count.
 */
package com.alvilin.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alvilin.common.Launcher;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.image.cache.FileNameHasher;
import com.alvilin.common.image.util.StringChecker;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.ObjectCache;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.livevideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SplashImageLoader {

    /**
     * Read once when the class initializes, so it holds whatever Launcher.appContext was at that
     * moment; preloadPageResources uses it instead of a caller-supplied context.
     */
    private static final Context appContext = Launcher.appContext;

    /**
     * Invoked on the worker thread that preloadSplash starts, not on the main thread, so
     * implementations must move any UI work themselves.
     */
    public static interface ImageLoadListener {
        public void onImageLoadFinish(final Bitmap bmp, final String data);
    }

    /**
     * With preload true the cache is skipped and the bundled drawable is decoded under the label
     * default; otherwise the order is random splash URL, then the splash default URL, then the
     * drawable.
     */
    public static void preloadSplash(final Context context,
            final ImageLoadListener listener, final boolean preload) {
        Logger.verbose("SplashImageLoader", "start preload splash bitmap");
        new Thread() {
            public void run() {
                String launcherUrl = "default";
                Bitmap bitmap = null;
                try {
                    if (preload) {
                        launcherUrl = "default";
                    } else {
                        Splash splash = ObjectCache.getObject("splash", Splash.class);
                        if (splash != null) {
                            launcherUrl = splash.pickRandomUrl();
                            if (context != null && !StringUtil.isEmpty(launcherUrl)) {
                                File file = findCachedFile(context, launcherUrl);
                                if (file != null && file.exists()) {
                                    bitmap = decodeBitmapFile(file.getAbsolutePath());
                                }
                            }
                            // Reached when the random URL was empty, not cached or failed to
                            // decode. launcherUrl is overwritten here, so if this attempt also
                            // fails the listener still receives the default image URL next to the
                            // bundled bitmap.
                            if (bitmap == null) {
                                launcherUrl = splash.getDefImageUrl();
                                if (context != null && !StringUtil.isEmpty(launcherUrl)) {
                                    File file = findCachedFile(context, launcherUrl);
                                    if (file != null && file.exists()) {
                                        bitmap = decodeBitmapFile(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // Covers preload mode, a missing Splash object and both failed cache attempts.
                    if (bitmap == null) {
                        Resources res = context.getResources();
                        bitmap = loadDefaultSplash(res);
                    }
                    // Any Throwable before this point skips the listener entirely, so a failure
                    // produces no callback.
                    listener.onImageLoadFinish(bitmap, launcherUrl);
                    Logger.verbose("SplashImageLoader", "finish load splash bitmap: " + bitmap);
                } catch (Throwable t) {
                    Logger.verbose("SplashImageLoader", "finish load splash bitmap: " + bitmap);
                    t.printStackTrace();
                }
            }
        }.start();
    }
    
    public static void preloadPageResources(final Pages pages) {
        final ImageFetcher bitmapFetcher = ImageFetcher.getMetroFetcher(appContext);
        new Thread() {
            public void run() {
                try {    
                    if (pages == null) {
                        return;
                    }                    
                    List<String> preloadUrls = new ArrayList<String>();
                    List<String> decodePaths = new ArrayList<String>();
                    List<Page> pageList = pages.getPageList();
                    for (int page = 0, size = pageList.size(); page < size; page ++) {
                        List<ItemData> items = pageList.get(page).getItems();
                        for (ItemData item : items) {
                        	// needDownloadUrl returns an array, so one item may add several URLs,
                        	// and duplicates across items are kept.
                        	preloadUrls.addAll(Arrays.asList(item.needDownloadUrl()));
                        	// Items without a preload image add their defBackground path to the
                        	// decode list instead.
                        	if (!item.hasProloadImage()) {
                        	    decodePaths.add(item.defBackground);
                        	}
                        }
                    }
                    
                    bitmapFetcher.preloadMemory(preloadUrls);                    
                    if (decodePaths.size() > 0) {
                        bitmapFetcher.preloadDecode(decodePaths);
                    }

                    // A non-empty background URL becomes the process-wide ImageFetcher.defaultUrl,
                    // is persisted through LauncherSettings and is fetched with no target view.
                    String backgroundUrl = pages.background;
                    if (!StringUtil.isEmpty(backgroundUrl)) {
                        ImageFetcher.defaultUrl = backgroundUrl;
                        LauncherSettings.saveBackground(appContext, backgroundUrl);
                        if (bitmapFetcher != null) {
                            bitmapFetcher.loadBackgroundUrl(backgroundUrl, (View) null);
                        }
                    }                    
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Hashes the url into a file name and checks the external metro cache dir before the fallback
     * one. It returns null when the url is invalid, when neither file exists, or when anything
     * throws.
     */
    private static File findCachedFile(Context context, String url) {
        File targetFile = null;
        try {
            if (StringChecker.isInvalid(url)) {
                return targetFile;
            }
            File root = FileUtils.getExternalCacheDir(context, "metro");
            File rootInternal = FileUtils.getFallbackCacheDir(context, "metro");
            FileNameHasher hasher = new FileNameHasher();
            String fileName = hasher.hash(url);
            targetFile = new File(root, fileName);
            if (targetFile.exists()) {
                return targetFile;
            }
            targetFile = new File(rootInternal, fileName);
            if (targetFile.exists()) {
                return targetFile;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        targetFile = null;
        return targetFile;
    }

    private static Bitmap decodeBitmapFile(String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, which computeSampleSize needs
            // before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = computeSampleSize(options);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A file that decodes to nothing or to zero size is deleted, so later findCachedFile
            // lookups miss it and fall through to the next source.
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                try {
                    new File(path).delete();
                    bitmap = null;
                } catch (Exception e) {
                    // ignored
                }
            }
        } catch (OutOfMemoryError oom) {
            // On OutOfMemoryError the caller just gets null and moves on to its next fallback.
            System.gc();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Uses the same two-pass decode as decodeBitmapFile, but for the bundled splash drawable;
     * there is no size check or deletion, and failures return null.
     */
    private static Bitmap loadDefaultSplash(Resources res) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.drawable.splash, options);
            options.inSampleSize = computeSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, R.drawable.splash, options);
        } catch (OutOfMemoryError oom) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Scales by the smaller side against 1280, then grows the sample size until
    // the decoded pixel count is at most twice 1280x1280.
    private static int computeSampleSize(BitmapFactory.Options options) {
        int maxWidth = 1280;
        int maxHeight = 1280;
        int sampleSize = 1;
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Images no larger than 1280 on both sides decode at full size with sample size 1.
        if (outHeight > maxHeight || outWidth > maxWidth) {
            try {
                float someThing = (float) outHeight;
                float someTest = (float) outWidth;
                if (someTest > someThing) {
                    // Example: an image 4000 wide and 3000 high gives round(3000/1280) = 2. Then
                    // 12,000,000 / 4 = 3,000,000, which is under the 3,276,800 cap, so 2 is kept.
                    sampleSize = Math.round(someThing / (float) maxHeight);
                } else {
                    sampleSize = Math.round(someTest / (float) maxWidth);
                }
                
                float totallPixels = (float) (outHeight * outWidth);
                float totalReqPixelsCap = maxWidth * maxHeight * 2.0F;
                // For an image 2000 wide and 500 high the rounding above yields 0. The float
                // division by zero gives Infinity, so the loop raises the value to 1, where
                // 1,000,000 passes the cap.
                while (totallPixels / (float) (sampleSize * sampleSize) > totalReqPixelsCap) {
                    sampleSize++;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return sampleSize;
    }
}

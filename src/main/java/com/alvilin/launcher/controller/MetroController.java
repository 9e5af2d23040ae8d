/*
 * Loads the launcher's page layout on one background thread and hands the result to one listener.
 * init keeps the application context and starts the worker thread, so it must run before
 * setListener. setListener either delivers pages already loaded or queues message 1. The worker
 * gets the disk cache once and calls LayoutParser.loadLayout with this object as the callback.
 * onLayoutLoaded keeps valid online results, clears the loading and firstLoad flags and forwards
 * the pages. These two flags and pages are shared between the caller's thread and the worker.
 */
package com.alvilin.launcher.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.image.cache.CacheCallback;
import com.alvilin.common.image.cache.DiskCache;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.LayoutParser;

import java.util.List;

public final class MetroController implements LayoutParser.LayoutCallback {
    private final String tag = "MetroController";

    public interface PagesListener {
        public void onLoadAllPages(Pages pages);
    }

    private static MetroController instance;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls get the
     * same object.
     */
    public static MetroController getInstance() {
        synchronized (MetroController.class) {
            if (instance == null) {
                instance = new MetroController();
            }
            return instance;
        }
    }

    private final int defaultCount = 1;

    /**
     * Stays true until the first valid online result arrives. While it is true, a load goes ahead
     * even without a disk cache, and the value is passed on to loadLayout.
     */
    private boolean firstLoad = true;
    
    /**
     * Set by setListener when it queues a load. Cleared only by a valid online result or a null
     * result. A non-null result that is offline or invalid leaves it set, and then setListener
     * neither delivers nor queues.
     */
    private boolean loading = false;

    private Context appContext = null;

    /**
     * A null listener still lets results be stored in pages; they are just not delivered.
     */
    private volatile PagesListener listener;

    private Handler readHandler;

    private Pages pages = new Pages();

    private DiskCache sdCache;
    
    /**
     * Can be called more than once: only the first non-null context is kept, and the thread and
     * handler are created only once.
     */
    public void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (readHandler == null) {
            HandlerThread readThread = new HandlerThread("Read_Metro_Thread");
            readThread.start();
            readHandler = new WorkHandler(readThread.getLooper());
        }
    }

    /**
     * Replaces any earlier listener. If valid pages are already loaded they are delivered at once
     * on the caller's thread; otherwise one load is queued, and the loading flag stops a second
     * listener from queuing another until a result arrives. init must have run first, or
     * readHandler is null and the send fails inside the catch.
     */
    public void setListener(PagesListener listener) {
        this.listener = listener;
        if (listener != null && !loading) {
            try {
                if (pages != null && pages.isValid()) {
                    this.listener.onLoadAllPages(pages);
                } else {
                    loading = true;
                    readHandler.removeMessages(1);
                    readHandler.sendEmptyMessageDelayed(1, 0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Read_Metro_Thread looper, so the cache lookup and layout parsing stay off the
     * caller's thread.
     */
    final class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1 :
                    // Without a context the message is dropped and loading stays true.
                    if (appContext != null) {
                        // The cache is looked up only while sdCache is null. A lookup that throws
                        // is logged and treated like a null cache.
                        if (sdCache == null) {
                            try {
                                sdCache = ImageFetcher.getMetroBackgroundFetcher(appContext).getDiskCache();
                                if (sdCache == null) {
                                    Logger.warn(tag, "&&&&&&&&&&&&&&&&&&&&&&&& can't init sdcard cache.");
                                } else {
                                    Logger.verbose(tag, "&&&&&&&&&&&&&&&&&&&&&&&& sdcard cache: " + sdCache.getDirectory());
                                    sdCache.setCallback(new CacheCallback());
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // On the first load the code goes on with a null cache. On a later
                            // load, a missing cache ends the message here without calling
                            // loadLayout, so no result arrives.
                            if (!firstLoad && sdCache == null) {
                                return;
                            }
                        }
                        try {
                            // Passing this as the LayoutCallback means the parsed pages come back
                            // through onLayoutLoaded.
                            LayoutParser.loadLayout(appContext, MetroController.this, sdCache, firstLoad);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public void onVersion(String version) {
    }

    @Override
    public void onLayoutLoaded(boolean isOnline, Pages result, List<String> recommends, String layoutJsonString) {
        // Only an online result that is valid replaces pages. An offline result, such as one the
        // parser builds from its cache, is dropped here.
        if (isOnline && result != null && result.isValid()) {
            loading = false;
            firstLoad = false;
            pages = result;
            if (listener != null) {
                listener.onLoadAllPages(pages);
            }
        } else if (result == null) {
            // Every source failed: the next setListener may try again.
            loading = false;
        }
    }

    /**
     * Returns the empty Pages created with the object until a valid online result replaces it.
     */
    public Pages getPages() {
        return pages;
    }
}

/*
 * Runs the launcher's home screen: a tab strip and view pager of tile pages, kept in step with a
 * backend service over three remote callback stubs. Pages first arrive through MetroController's
 * onLoadAllPages, which registers the metro callback; later replacements, inserts and updates come
 * from the backend on non-UI threads and are applied to views through runOnUiThread, each time
 * checking the inherited destroy flag first. A static worker thread checks whether each page image
 * URL is already cached and keeps re-checking with growing delays until all are. Image URLs for
 * the shown pages are tracked so that bitmaps no longer shown can be recycled from the memory
 * cache.
 */
package com.alvilin.launcher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvilin.backend.IMetroCallback;
import com.alvilin.backend.INotificationCallback;
import com.alvilin.backend.IProcessExitCallback;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.image.cache.MemoryCache;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ToastUtil;
import com.alvilin.launcher.controller.MetroController;
import com.alvilin.launcher.metro.MetroAdapter;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.SearchBar;
import com.alvilin.launcher.widget.SlideTabLayout;
import com.alvilin.launcher.widget.StatusBar;
import com.alvilin.launcher.widget.VersionText;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SearchActivity;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.params.OnlineParamsManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends EntranceActivity implements MetroController.PagesListener {
    private static final int MAX_RETRY_COUNT = 8;
    private static final int RETRY_INTERVAL = 10;
    private static final int MAX_RETRY_INTERVAL = 1800;
    /**
     * Static, so every instance of this activity shares one worker thread; it is started once in
     * the static block and is never quit, so only the handler's queued messages are cleared on
     * destroy.
     */
    private static HandlerThread mWorkerThread = new HandlerThread("WorkerThread");
    private static final int ACTION_DECODE_BITMAP = 0;
    static {
        mWorkerThread.start();
    }
    private final String TAG = "MetroActivity";
    private MetroAdapter mMetroAdapter;
    private Handler mHandler = new Handler ();
    private StatusBar mStatus;
    private VersionText mVersionView;
    private ViewPager mViewPager;
    private SlideTabLayout mTabLayout;
    private RelativeLayout mRootView;
    private List<Category> mCategoryList = new ArrayList<Category>();
    /**
     * Image URLs of the pages currently shown; clearImageCache compares it with a new set to
     * decide which bitmaps to recycle, then replaces its contents with that set.
     */
    private List<String> mImagesInCache = new ArrayList<String>();
    private boolean mBackPressed = false;
    /**
     * Set on rebind and cleared by the first full page refresh after it; nothing else in this
     * class reads it.
     */
    private boolean mIsFirstTimeAfterRebindService = false;
    private ImageFetcher mImageFetcher;
    private SearchBar mSearchBar;
    /**
     * Written on the worker thread; true while any page image is still uncached, and pushed to the
     * backend as false once all are cached.
     */
    private boolean mForceRefreshAllPages = false;
    private boolean mKillBackendProcess = false;
    /**
     * Volatile because it is set in onLoadAllPages and read in registerCallback, which can run on
     * different threads; it lets the first non-null page set through only once.
     */
    private volatile boolean mLoadPagesFinished = false;
    /**
     * Consecutive failed cache checks; getRetryDecodeBitmapTime raises it on each call and the
     * handler resets it to 0 once every URL is cached.
     */
    private int mRetryDecodeBitmapCount = 0;

    /**
     * Runs on the worker thread, so its cache checks do not block the UI; messages carry a
     * List<String> of image URLs in obj.
     */
    private Handler mWorkerHandler = new Handler (mWorkerThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DECODE_BITMAP:
                    Logger.verbose(TAG, "handle ACTION_DECODE_BITMAP");
                    try {
                        if (msg.obj != null) {
                            @SuppressWarnings("unchecked")
                            List<String> urls = (List<String>) msg.obj;
                            List<String> failedUrls = new ArrayList<String>();
                            for (int i = 0, len = urls.size(); i < len; ++i) {
                                // A URL counts as failed only if the image fetcher has no cached
                                // image for it; the check does not load anything itself.
                                if (!mImageFetcher.isImageCached(
                                        (String) urls.get(i))) {
                                    failedUrls.add((String) urls.get(i));
                                }
                            }
                            int size = failedUrls.size();
                            if (size > 0) {
                                // The whole original list is re-posted, not just the failed URLs,
                                // so the next pass checks every URL again.
                                Message decodeMessage = mWorkerHandler
                                        .obtainMessage(ACTION_DECODE_BITMAP, ((Object)urls));
                                // The retry count only grows here, so the waits go 0 s, 40 s, 80 s
                                // and so on for as long as failures repeat without a full success.
                                long delay = (long) getRetryDecodeBitmapTime() * 1000;
                                mWorkerHandler.sendMessageDelayed(
                                        decodeMessage, delay);
                                mForceRefreshAllPages = true;
                                Logger.verbose(TAG, "decode bitmap failed");
                                int i = 0;
                                for (; i < failedUrls.size(); i++) {
                                    Logger.verbose(TAG, "decode bitmap failed" + i + (String) failedUrls.get(i));
                                }
                            } else {
                                Logger.verbose(TAG, "load bitmap finish, total size: " + size);
                                mForceRefreshAllPages = false;
                                // Only the success path tells the backend; on failure the flag is
                                // set locally but not sent.
                                mBackendService.setForceRefreshAllPages(mForceRefreshAllPages);
                                mRetryDecodeBitmapCount = 0;
                            }
                        }
                    } catch (Throwable t) {
                    }
                    break;
            }
        }
    };

    /**
     * When these stub methods are called from the backend process they arrive on binder threads,
     * so anything that touches views or the adapter is posted with runOnUiThread and checked
     * against the destroy flag there.
     */
    private IMetroCallback.Stub mMetroCallback = new IMetroCallback.Stub() {
        @Override
        public final void onReload() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (!mActivityDestroyFlag) {
                        ToastUtil.show(mRootView, R.string.loading_failed);
                    }
                }
            });
        }

        @Override
        public final void onPageUpdated(int index, Page page) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (!mActivityDestroyFlag && mMetroAdapter != null) {
                        // The adapter call is removePage with the given index and page, even
                        // though this callback reports an update.
                        mMetroAdapter.removePage(index, page);
                    }
                }
            });
        }

        @Override
        public final void onPageMoved(final int index, final Page page) {
            Log.v(TAG, "callback onInsertPage()");
            // Page params and categories are set up on the calling thread before the page is
            // handed to the adapter on the UI thread.
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (!mActivityDestroyFlag && mMetroAdapter != null) {
                        mMetroAdapter.insertPage(index, page);
                    }
                }
            });
        }

        @Override
        public final void onPageInserted(final int index, final Page page) {
            Log.v(TAG, "callback onReplacePage()  index = " + index);
            try {
                // Failures while preparing params are only printed, so the page is still passed to
                // replacePage even if its params could not be set up.
                refreshPageParams(page);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!mActivityDestroyFlag
                                && mMetroAdapter != null) {
                            mMetroAdapter.replacePage(index, page);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        @Override
        public final void onPagesReplaced(final Pages pages) {
            Logger.verbose(TAG, "callback onRefreshAllPages()");
            try {
                // Categories are reloaded first so that refreshPagesParams attaches the current
                // category list to the new pages.
                loadCategorys();
                refreshPagesParams(pages);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!mActivityDestroyFlag && pages != null) {
                            Logger.verbose(TAG, "refresh all pages");
                            if (mIsFirstTimeAfterRebindService) {
                                mIsFirstTimeAfterRebindService = false;
                            }
                            List<Page> retPages = pages.getPageList();
                            if (mMetroAdapter != null) {
                                mMetroAdapter.setPages(retPages);
                            }
                            for (Page item : retPages) {
                                // URLs are added to, not replacing, the tracked list, which can
                                // hold duplicates until the next clearImageCache resets it to the
                                // current set.
                                mImagesInCache.addAll(item.getImageUrls());
                            }
                            mTabLayout.setTabs(retPages);
                            refreshLayout(pages);
                            // A single page gets an unfocusable tab strip; with more pages focus
                            // goes to the strip and the pager returns to page 0.
                            autoMoveFocusToTab0(retPages.size() == 1);
                            ItemLinkUtil.preloadImage(MainActivity.this, pages.background);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        @Override
        public final void onPagesAppended(final List<Page> list) {
            if (list != null) {
                // Null pages in the list are skipped; a null list does nothing, so no bitmaps are
                // recycled.
                final List<String> currImages = new ArrayList<String>();
                try {
                    for (Page item : list) {
                        if (item != null) {
                            List<String> imageList = item.getImageUrls();
                            currImages.addAll(imageList);
                        }
                    }
                    // Bitmaps used by the previous set of pages but not by this one are recycled
                    // from the memory cache, on the UI thread that also fills mImagesInCache.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            clearImageCache(currImages);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public final void onPagesUpdated(final Pages pages) {
            try {
                // Unlike onPagesReplaced, this keeps the adapter's pages and tabs and only
                // reapplies params, layout sizes and the background image.
                refreshPagesParams(pages);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!mActivityDestroyFlag) {
                            refreshLayout(pages);
                            ItemLinkUtil.preloadImage(MainActivity.this, pages.background);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        @Override
        public final void onPageIdChanged(final String pageId) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!mActivityDestroyFlag) {
                            ItemLinkUtil.preloadImage(MainActivity.this, pageId);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        @Override
        public final void onPageIdsLoaded(List<String> ids) {
            if (ids != null && ids.size() > 0) {
                // The ids are handed to the worker thread, which treats them as image URLs to
                // check against the cache.
                Message decodeMessage = mWorkerHandler.obtainMessage(ACTION_DECODE_BITMAP, ids);
                decodeMessage.sendToTarget();
            }
        }
    };

    private INotificationCallback.Stub mNotificationCallback = new INotificationCallback.Stub() {
        @Override
        public final void onNotification(final String action, final Bundle bundle) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The bundle is read here for logging, so a null bundle fails on the UI thread
                    // before it is dispatched.
                    Logger.verbose(TAG, "get notification from backend service: " + bundle.getBoolean("state", false));
                    NotificationDispatcher.putBundle(action, bundle);
                }
            });
        }
    };

    private IProcessExitCallback.Stub mProcessExitCallback = new IProcessExitCallback.Stub() {
        @Override
        public final void onProcessExit() throws RemoteException {
            // Only records the request; the backend process is killed later in onDestroy when this
            // flag is set.
            mKillBackendProcess = true;
        };
    };

    // seconds to wait before the next decode retry, growing exponentially up to MAX_RETRY_INTERVAL
    private int getRetryDecodeBitmapTime() {
        // Example: on the first call the count goes 0 to 1 and returns 0; the next call sees count
        // 2 and returns 2^2 × 10 = 40; count 7 gives 1280; from count 8 on it returns 1800.
        int second = 0;
        // Post-increment: the test uses the old count while the branches below use the new one, so
        // only the very first call after a reset returns 0.
        if (mRetryDecodeBitmapCount++ <= 0) {
            second = 0;
        } else if (mRetryDecodeBitmapCount < MAX_RETRY_COUNT) {
            Logger.verbose(TAG, "retry decode bitmap " + mRetryDecodeBitmapCount + " times");
            second = (int) (Math.pow(2, mRetryDecodeBitmapCount) * RETRY_INTERVAL);
        } else {
            Logger.verbose(TAG, "retry decode bitmap after 1800s");
            second = MAX_RETRY_INTERVAL;
        }
        return second;
    }

    /**
     * Resets the pager to page 0 and decides whether the tab strip can hold focus.
     */
    private void autoMoveFocusToTab0(boolean isSingle) {
        try {
            if (mViewPager != null && mTabLayout != null) {
                mViewPager.setCurrentItem(0);
                if (isSingle) {
                    mTabLayout.setFocusable(false);
                } else {
                    // In touch mode a plain requestFocus does not take focus for views that are
                    // not focusable in touch mode, so on these devices focus is first taken from
                    // touch.
                    if (AbsMediaPlayer.isWeboxDevice() && mTabLayout.isInTouchMode()) {
                        mTabLayout.requestFocusFromTouch();
                    }
                    mTabLayout.requestFocus();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sizes the tab strip and status bar from the page set: full width, height from Pages, and
     * equal padding on the left and right and on the top and bottom.
     */
    private void refreshLayout(Pages pages) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLayout.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = pages.tabHeight;
        mTabLayout.setLayoutParams(lp);
        mTabLayout.setPadding(pages.tabPaddingHorizontal, pages.tabPaddingVertical, pages.tabPaddingHorizontal, pages.tabPaddingVertical);
        lp = (RelativeLayout.LayoutParams) mStatus.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = pages.statusHeight;
        mStatus.setLayoutParams(lp);
        mStatus.setPadding(pages.statusPaddingHorizontal, pages.statusPaddingVertical, pages.statusPaddingHorizontal, pages.statusPaddingVertical);

    }

    /**
     * Example: tracked [a, b, c] and current [b, c, d] give removeAll → [a], so only a is recycled
     * and the tracked list becomes [b, c, d].
     */
    private void clearImageCache(List<String> currImages) {
        Logger.debug(TAG, "try to clear unused images.");
        Logger.debug(TAG, "mImagesInCache = " + mImagesInCache + "\ncurrImages = " + currImages);
        try {
            // removeAll drops every occurrence of each current URL, so duplicates left over from
            // earlier appends do not survive as stale entries.
            mImagesInCache.removeAll(currImages);
            MemoryCache bitmapCache = ImageFetcher.getMetroFetcher(this).getMemoryCache();
            for (String item : mImagesInCache) {
                // Empty URLs are skipped so nothing is removed from the cache under an empty key.
                if (!StringUtil.isEmpty(item)) {
                    Logger.debug(TAG, "removeAndRecycle image " + item
                            + " from cache.");
                    bitmapCache.removeAndRecycle(item);
                }
            }
            Logger.debug(TAG, "cache.size = " + bitmapCache.size());
            Logger.debug(TAG, "cache = " + bitmapCache.snapshot().toString());
            // The tracked list is replaced only after recycling; if an exception is thrown before
            // this, the old list is kept.
            mImagesInCache.clear();
            mImagesInCache.addAll(currImages);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadCategorys() {
        try {
            List<Category> categories = CategoryCache.getInstance().getCategories(this);
            // A null or empty result leaves the previous categories in place, so pages keep their
            // last known categories.
            if (categories != null && categories.size() != 0) {
                mCategoryList.clear();
                mCategoryList.addAll(categories);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a decoder value returned by a started activity under "tv_decoder"; the stored value is
     * the default, so it is rewritten only when a different value comes back.
     */
    private void handlerResult(Intent data) {
        if (data != null && data.hasExtra("tv_decoder")) {
            int origin = LauncherSettings.getTvDecoder(this);
            int decoder = data.getIntExtra("tv_decoder", origin);
            if (decoder != origin) {
                LauncherSettings.setTvDecoder(this, decoder);
            }
        }
    }

    @Override
    public void onLoadAllPages(final Pages pages) {
        Logger.verbose(TAG, "callback onRefreshAllPages()");
        if (pages == null) {
            Logger.error(TAG, "load all pages failed");
            return;
        }
        // Only the first successful load gets through; later page changes are expected to come
        // through the metro callback registered below.
        if (!mLoadPagesFinished) {
            mLoadPagesFinished = true;

            try {
                // Registration needs both the loaded pages and a bound service; if the service is
                // not bound yet, registerCallback does the metro registration once
                // onBindBackendService runs, so either order ends with the callback registered.
                registerMetroCallback();
                loadCategorys();
                refreshPagesParams(pages);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!mActivityDestroyFlag && pages != null) {
                            Logger.verbose(TAG, "refresh all pages");
                            if (mIsFirstTimeAfterRebindService) {
                                mIsFirstTimeAfterRebindService = false;
                            }
                            List<Page> retPages = pages.getPageList();
                            if (mMetroAdapter != null) {
                                mMetroAdapter.setPages(retPages);
                            }
                            for (Page item : retPages) {
                                // Unlike onPagesReplaced, null pages are skipped here.
                                if (item != null) {
                                    mImagesInCache.addAll(item.getImageUrls());
                                }
                            }
                            mTabLayout.setTabs(retPages);
                            refreshLayout(pages);
                            autoMoveFocusToTab0(retPages.size() == 1);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onRebindBackendService() {
        // The flag is cleared again by the next full page refresh on the UI thread.
        mIsFirstTimeAfterRebindService = true;
        Logger.debug(TAG,
                "Backend service has been rebinded.");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Recorded after the superclass handles the back press, so onDestroy can tell a back-key
        // exit from other destroys.
        mBackPressed = true;
    }

    /**
     * Registers the notification and process-exit callbacks and marks the launcher active; the
     * metro callback is added only if the pages have already loaded, because it is registered with
     * the controller's current pages.
     */
    private void registerCallback() {
        if (!mActivityDestroyFlag && mBackendService != null) {
            try {
                Logger.verbose(TAG, "register callback");
                if (mLoadPagesFinished) {
                    mBackendService.registerMetroCallback(mMetroCallback,
                            MetroController.getInstance().getPages());
                }
                mBackendService.setLauncherActive(true);
                mBackendService.registerNotificationCallback(mNotificationCallback);
                mBackendService.registerProcessExitCallback(mProcessExitCallback);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Always reinitialises the page's params, then attaches the current categories.
     */
    private void refreshPageParams(Page page) {
        if (page != null) {
            try {
                page.initParams();
                page.setCategories(mCategoryList);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void refreshPagesParams(Pages pages) {
        if (pages != null) {
            try {
                // Params are set up only once per Pages object, but categories are reattached on
                // every call so they follow the latest loadCategorys.
                if (!pages.paramsInitialized) {
                    pages.initParams();
                }
                pages.setCategories(mCategoryList);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void registerMetroCallback() {
        if (!mActivityDestroyFlag && mBackendService != null) {
            try {
                Logger.verbose(TAG, "register metro callback");
                mBackendService.registerMetroCallback(mMetroCallback,
                        MetroController.getInstance().getPages());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns true when it consumed the back key: first it moves focus from the content back to
     * the tab strip and resets the current fragment, then, if already on the strip, it selects tab
     * 0; on tab 0 with focus it returns false.
     */
    private boolean handleBack() {
        boolean result = false;
        if (!mTabLayout.hasFocus()) {
            mMetroAdapter.resetCurrentFragment();
            mTabLayout.requestFocus();
            result = true;
        } else if (mTabLayout.getCurrentTab() != 0) {
            mTabLayout.setCurrentTab(0);
            result = true;
        }
        return result;
    }

    /**
     * Called on unbind; unlike registerCallback it does not check the destroy flag, so callbacks
     * are dropped even while the activity is going away.
     */
    private void unregisterCallback() {
        if (mBackendService != null) {
            try {
                Logger.verbose(TAG, "unregister metro callback");
                mBackendService.unregisterMetroCallback(mMetroCallback);
                mBackendService.unregisterNotificationCallback(mNotificationCallback);
                mBackendService.unregisterProcessExitCallback(mProcessExitCallback);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void checkDownloadState() {
        try {
            if (mUpgradeService != null) {
                mUpgradeService.checkDownloadState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a translucent dialog that warns of low storage, with one button that dismisses it; the
     * button gets focus so a remote's OK key can close it.
     */
    private void showNoticeTip() {
        final Dialog dlg = new Dialog(this, R.style.TranslucentNoTitle);
        dlg.setContentView(R.layout.out_of_space_warning);
        dlg.show();

        Button btn = (Button) dlg.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btn.requestFocus();
    }

    @Override
    protected void handlerIntent(Intent intent) {
        super.handlerIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Online params are fetched at start only on devices the media player reports as this
        // device type.
        if (AbsMediaPlayer.isWeboxDevice()) {
            OnlineParamsManager.getInstance().runOnlineParams(this);
        }
        setContentView(R.layout.activity_metro);
        mRootView = (RelativeLayout) findViewById(R.id.main_view);
        mViewPager = (ViewPager) findViewById(R.id.pagers);
        mTabLayout = (SlideTabLayout) findViewById(R.id.tab);
        mStatus = (StatusBar) findViewById(R.id.status);
        mVersionView = (VersionText) findViewById(R.id.version_view);
        // The adapter is built with the pager and tab strip and attached before any pages arrive,
        // so later callbacks can hand it pages directly.
        mMetroAdapter = new MetroAdapter(this, mViewPager, mTabLayout);
        mViewPager.setAdapter(mMetroAdapter);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent =  new Intent (MainActivity.this,SearchActivity.class);
                // NEW_TASK starts the search screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SystemUtil.startActivitySafely(MainActivity.this,intent);
            }
        });
        if(FileUtils.isOutOfSpace(this)){
            showNoticeTip();
        }
        // Must be set before any ACTION_DECODE_BITMAP message is handled, because the worker
        // handler reads it without a null check.
        mImageFetcher = ImageFetcher.getMetroFetcher(this);
        // The controller is initialised before the listener is set, and it is the listener that
        // brings the first page set through onLoadAllPages.
        MetroController.getInstance().init(this);
        MetroController.getInstance().setListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onNotify(String action, Bundle bundle) {
        NotificationDispatcher.putBundle(action, bundle);
    }

    @Override
    protected void disconnectedUpgradeService() {
        if (mVersionView != null) {
            mVersionView.changeToDefaultState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMetroAdapter != null) {
            mMetroAdapter.notifyDataSetChanged();
            // Refreshes the pager whenever the launcher comes back to the front.
            mMetroAdapter.checkCurrentPage();
        }
        mStatus.onResume();
        Drawable background = mRootView.getBackground();
        // A background whose bitmap is missing or recycled cannot be drawn, so the root view's
        // background is released through ItemLinkUtil.
        if (background != null && background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                ItemLinkUtil.releaseView(this, mRootView);
            }
        }
        checkDownloadState();
        Log.v(TAG, "release all bitmaps which not used on metro launcher in onResume() function");
        // The small-image and general fetchers' memory caches are emptied on each resume, while
        // the metro fetcher's cache, which holds the tile images, is kept.
        ImageFetcher smallIamgeFecher = ImageFetcher.getSmallImageFetcher(this);
        if (smallIamgeFecher != null) {
            smallIamgeFecher.clearMemory();
        }
        ImageFetcher imageFecher = ImageFetcher.getImageFetcher(this);
        if (imageFecher != null) {
            imageFecher.clearMemory();
        }
        // Only a hint to the runtime to reclaim the bitmaps just released.
        System.gc();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled here only when the inherited exit-directly flag is off; otherwise the
        // key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mExitDirectly) {
            if (handleBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatus.onPause();
    }

    @Override
    protected void onBindBackendService() {
        try {
            // The online params manager gets the service before callbacks are registered, and the
            // service is told the launcher is bound only after registration.
            OnlineParamsManager.getInstance().setBackend(mBackendService);
            registerCallback();
            mBackendService.onLauncherBound();
            mBackendService.updateBindState();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            mBackendService.updateBindState();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Callbacks are dropped after the bind state update, even if that update throws.
        unregisterCallback();
    }

    @Override
    protected void onDestroy() {
        // Clearing both handlers drops pending work, including delayed decode retries that would
        // otherwise run on the shared worker thread after this activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.removeCallbacksAndMessages(null);
        try {
            mBackendService.onLauncherDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The backend process is killed if it asked for it through the exit callback, or if
        // LauncherSettings reports an updated plugin .so file.
        if(mKillBackendProcess || LauncherSettings.isPluginSoFileUpdated(this)){
            try {
                mBackendService.killProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a back-key exit tells the upgrade service the launcher is closing and may end this
        // process.
        if (mBackPressed) {
            try {
                if (mUpgradeService != null) {
                    mUpgradeService.onLauncherExit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SystemUtil.killProcessIfNeeded(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first, then any returned decoder choice is saved.
        handlerResult(data);
    }

    @Override
    public View getMainView() {
        // Returns the root RelativeLayout, which is also the view used for toasts.
        return mRootView;
    }
}

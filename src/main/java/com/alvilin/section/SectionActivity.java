/*
 * Shows one section's metro pages in a ViewPager fed by MetroAdapter, alongside a SlideTabLayout
 * and a StatusBar, for the section id passed as Intent.EXTRA_TEXT. Once the backend service binds,
 * a metro callback is registered for that section. Page ids pushed by the backend are decoded into
 * bitmaps on a shared background thread, retrying with exponential backoff until all of them
 * succeed, and success is then reported back. Page callbacks first recompute page params with the
 * current categories, then switch to the UI thread to set pages, tabs and layout sizes.
 * mActivityDestroyFlag, set in onDestroy, stops posted UI work and further retries after teardown.
 */
package com.alvilin.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.alvilin.backend.IMetroCallback;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.metro.MetroAdapter;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.widget.SlideTabLayout;
import com.alvilin.launcher.widget.StatusBar;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class SectionActivity extends AlvilinActivity {
    private static final String TAG = "SectionMainActivity";
    /**
     * Retry timing is in seconds: the first MAX_RETRY_COUNT retries wait RETRY_INTERVAL * 2^n, and
     * after that each retry waits MAX_RETRY_INTERVAL (30 minutes).
     */
    private static final int RETRY_INTERVAL = 10;
    private static final int MAX_RETRY_COUNT = 8;
    private static final int MAX_RETRY_INTERVAL = 30 * 60;

    private RelativeLayout mRootView;
    private ViewPager mViewPager;
    private StatusBar mStatus;
    private SlideTabLayout mTabLayout;
    private MetroAdapter mMetroAdapter;

    private String mSectionId;
    
    private ImageFetcher mImageFetcher;

    /**
     * Volatile because it is written on the UI thread in onDestroy and read both on the decode
     * thread and in runnables posted from callbacks.
     */
    private volatile boolean mActivityDestroyFlag = false;

    private static final int ACTION_DECODE_BITMAP = 0;

    /**
     * Static, so one decode thread is started when the class loads and is shared by every
     * instance; onDestroy does not quit it.
     */
    private static HandlerThread mBitmapDecodeThread = new HandlerThread("BitmapDecodeThread_section");
    static {
        mBitmapDecodeThread.start();
    }

    /**
     * Each instance gets its own handler on the shared looper, so removeMessages in destroySection
     * clears only this activity's pending decodes.
     */
    private Handler mBitmapDecodeHandler = new Handler(mBitmapDecodeThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DECODE_BITMAP: {
                    Logger.verbose(TAG, "handle ACTION_DECODE_BITMAP");
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<String> oList = (List<String>) msg.obj;
                        List<String> failList = new ArrayList<String>();
                        int total = 0;
                        int size = oList.size();
                        for (int i = 0; i < size; ++i) {
                            // getBitmap2 runs synchronously on the decode thread, and a null
                            // result counts as a failure.
                            Bitmap bitmap = mImageFetcher.getBitmap2(oList.get(i), true);
                            if (bitmap == null) {
                                failList.add(oList.get(i));
                            } else {
                                total = total + FileUtils.sizeOf(bitmap);
                            }
                        }

                        // On any failure the whole oList, not only failList, is sent again after
                        // the backoff delay, so every path is fetched again. Nothing is scheduled
                        // once the activity is destroyed.
                        if (failList.size() > 0) { // 如果有图片加载失败，继续加载....
                            if (!mActivityDestroyFlag) {
                                Message m = mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, oList);
                                mBitmapDecodeHandler.sendMessageDelayed(m, getRetryDecodeBitmapTime() * 1000);
                            }
                        } else {// 如果都加载成功
                            try {
                                Logger.verbose(TAG, "load bitmap finish, total size: " + total);
                                // Reached only when every bitmap loaded. Resetting the counter
                                // makes a later batch start its backoff from 20 s again. Any
                                // exception thrown here is dropped.
                                mBackendService.notifySectionBitmapsLoaded(mSectionId);
                                mRetryDecodeBitmapCount = 0;
                            } catch (Exception e) {
                            }
                        }

                    }
                } break;

                default:
                    break;
            }
        }
    };

    /**
     * Read and written only from handleMessage on the decode thread.
     */
    private int mRetryDecodeBitmapCount = 0;

    /**
     * The counter goes 1 through 8, giving waits of 20, 40, 80 and so on up to 2560 s. From the
     * ninth retry on the wait is 1800 s while the counter keeps growing. The initial 10 is always
     * overwritten.
     */
    private int getRetryDecodeBitmapTime() {
        int time = 10;
        if (mRetryDecodeBitmapCount < MAX_RETRY_COUNT) {
            mRetryDecodeBitmapCount++;
            Logger.verbose(TAG, "retry decode bitmap " + mRetryDecodeBitmapCount + " times");
            time = (int) (RETRY_INTERVAL * Math.pow(2, mRetryDecodeBitmapCount));
        } else {
            mRetryDecodeBitmapCount++;
            time = MAX_RETRY_INTERVAL;
            Logger.verbose(TAG, "retry decode bitmap after " + MAX_RETRY_INTERVAL + "s");
        }
        return time;
    }
    
    /**
     * Categories attached to every page by refreshPageParams and refreshPagesParams, and filled
     * from CategoryCache by loadCategorys.
     */
    private List<Category> mCategoryList = new ArrayList<Category>();
    
    private void loadCategorys() {
        try {
            List<Category> list = CategoryCache.getInstance().getCategories(this);
            // A null or empty result keeps the previous categories rather than clearing them.
            if (list != null && list.size() != 0) {
                mCategoryList.clear();
                mCategoryList.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stub methods may be called off the UI thread, so view work is wrapped in runOnUiThread and
     * guarded by mActivityDestroyFlag.
     */
    private IMetroCallback.Stub mMetroCallback = new IMetroCallback.Stub() {
        @Override
        public void onPageIdsLoaded(final List<String> pageIds) {
            if (pageIds != null && pageIds.size() > 0) {
                // Hands the id list to the decode thread; a null or empty list is ignored.
                mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, pageIds).sendToTarget();
            }
        }

        @Override
        public void onPagesAppended(List<Page> pagesToAppend) {
        }

        @Override
        public void onPageMoved(int from, final Page pageToBeMoved) {
            refreshPageParams(pageToBeMoved);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                    }
                }
            });
        }

        @Override
        public void onPageUpdated(final int index, final Page pageToBeUpdated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                    }
                }
            });
        }

        @Override
        public void onPageInserted(final int index, final Page pageToBeInserted) {
            refreshPageParams(pageToBeInserted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                    }
                }
            });
        }

        @Override
        public void onPagesUpdated(final Pages pagesToBeUpdated) {
            // Params and categories are applied to the Pages object on the calling thread, before
            // refreshLayout reads tab and status sizes from it on the UI thread.
            refreshPagesParams(pagesToBeUpdated);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        refreshLayout(pagesToBeUpdated);
                    }
                }
            });
        }

        @Override
        public void onPagesReplaced(final Pages pagesToBeUpdated) {
            Logger.info(TAG, "onRefreshAllPages --");
            // Categories are reloaded first so that refreshPagesParams attaches the latest list.
            loadCategorys();
            refreshPagesParams(pagesToBeUpdated);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        final List<Page> pages = pagesToBeUpdated.getPageList();
                        if (mMetroAdapter != null) {
                            mMetroAdapter.setPages(pages);
                        }
                        mTabLayout.setTabs(pages);
                        refreshLayout(pagesToBeUpdated);
                        // A single page means a single tab, which is made non-focusable instead of
                        // being given focus.
                        autoMoveFocusToTab0(pages.size() == 1);
                    }
                }
            });
        }

        @Override
        public void onReload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                    }
                }
            });
        }

        @Override
        public void onPageIdChanged(final String newPageId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        ItemLinkUtil.loadImage(SectionActivity.this, mRootView, newPageId);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The section id keys both callback registration and the bitmaps-loaded notification.
        mSectionId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mImageFetcher = ImageFetcher.getSecondaryMetroFetcher(this);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_section);
        mRootView = (RelativeLayout) findViewById(R.id.main_view);
        ItemLinkUtil.releaseView(this, mRootView);
        mViewPager = (ViewPager) findViewById(R.id.pagers);
        mStatus = (StatusBar) findViewById(R.id.status);
        mTabLayout = (SlideTabLayout) findViewById(R.id.tab);

        // MetroAdapter gets the pager and the tab layout; pages reach it later through
        // onPagesReplaced.
        mMetroAdapter = new MetroAdapter(this, mViewPager, mTabLayout);
        mViewPager.setAdapter(mMetroAdapter);
    }

    @Override
    protected void onBindBackendService() {
        // Registration waits for the bind because it needs mBackendService; onUnbindBackendService
        // mirrors it.
        registerCallback();
    }

    @Override
    protected void onUnbindBackendService() {
        unregisterCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    private void resume() {
        mStatus.onResume();
    }

    private void pause() {
        mStatus.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before destroySection so that runnables and decode retries already in flight see it
        // and stop touching views or rescheduling.
        mActivityDestroyFlag = true;
        destroySection();
    }

    private void destroySection() {
        // Removing queued decodes before clearMemory keeps pending batches from starting
        // afterwards; a decode already running still finishes.
        mBitmapDecodeHandler.removeMessages(ACTION_DECODE_BITMAP);
        mImageFetcher.clearMemory();
        destroyView();
        System.gc();
    }

    private void destroyView() {
        mTabLayout.setOnTabChangedListener(null);
        mTabLayout.registerOrUnregister(false);
        // 清空立即内存，同时置为null.
        mMetroAdapter.setPages(new ArrayList<Page>(0));
        mRootView.removeAllViewsInLayout();
        // mRootView is null from here on; the onPageIdChanged runnable checks mActivityDestroyFlag
        // before using it.
        mRootView = null;
    }

    private void registerCallback() {
        if (mBackendService != null) {
            try {
                mBackendService.registerMetroCallback(mMetroCallback, mSectionId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterCallback() {
        if (mBackendService != null) {
            try {
                mBackendService.unregisterMetroCallback(mMetroCallback, mSectionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void autoMoveFocusToTab0(boolean isSingleTab) {
        if (mViewPager == null || mTabLayout == null) {
            return;
        }
        mViewPager.setCurrentItem(0);
        if (isSingleTab) {
            mTabLayout.setFocusable(false);
        } else {
            // In touch mode, plain requestFocus fails for views that are not focusable in touch
            // mode, so on this device type requestFocusFromTouch is tried first.
            if (AbsMediaPlayer.isWeboxDevice() && mTabLayout.isInTouchMode()) {
                mTabLayout.requestFocusFromTouch();
            }
            mTabLayout.requestFocus();
        }
    }
    
    /**
     * The casts assume the tab layout and status bar sit directly in a RelativeLayout. Heights and
     * padding come from the Pages object, with horizontal padding used for both left and right.
     */
    private void refreshLayout(Pages pages) {
        // 刷新layout
        RelativeLayout.LayoutParams layoutParams = null;
        // 刷新tablayout
        layoutParams = (LayoutParams) mTabLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = pages.tabHeight;
        mTabLayout.setLayoutParams(layoutParams);

        mTabLayout.setPadding(pages.tabPaddingHorizontal, pages.tabPaddingVertical, pages.tabPaddingHorizontal,
                pages.tabPaddingVertical);

        // 刷新statusbar
        layoutParams = (LayoutParams) mStatus.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = pages.statusHeight;
        mStatus.setLayoutParams(layoutParams);

        mStatus.setPadding(pages.statusPaddingHorizontal, pages.statusPaddingVertical, pages.statusPaddingHorizontal,
                pages.statusPaddingVertical);
    }
    
    // 刷新布局参数
    private void refreshPageParams(Page page) {
        // Params are initialized before categories are set, the same order refreshPagesParams
        // uses.
        page.initParams();
        page.setCategories(mCategoryList);
    }

    // 刷新布局参数
    private void refreshPagesParams(Pages pages) {
        pages.initParams();
        pages.setCategories(mCategoryList);
    }
    
}

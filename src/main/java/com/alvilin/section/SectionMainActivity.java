/*
 * Shows a section's top view and keeps it in step with a backend service. Once bound, it registers
 * an IMetroCallback for the section id taken from the launching intent. Each page callback sets up
 * page parameters with the cached categories and then posts the matching top-view update to the UI
 * thread. Page image ids sent by the backend are decoded on a shared background thread: if any
 * fail, the whole list is retried with a growing delay, and once all succeed the backend is told
 * the section's bitmaps are loaded. A destroy flag, set in onDestroy, keeps queued UI work and
 * decoding away from the torn-down view.
 */
package com.alvilin.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.IMetroCallback;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.widget.MainTopView;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SectionMainActivity extends AlvilinActivity {

    private static final String TAG = "SectionMainActivity";

    private String mSectionId;

    private MainTopView mTopView;

    /**
     * Set in onDestroy and read by the decode handler and every posted UI runnable, which skip
     * their work once it is true, since mTopView is null after destroy.
     */
    private boolean mActivityDestroyFlag = false;

    private ImageFetcher mImageFetcher;

    /**
     * Categories handed to pages by refreshPageParams and refreshPagesParams; refilled only by
     * loadCategorys.
     */
    private List<Category> mCategoryList = new ArrayList<Category>();

    private static final int ACTION_DECODE_BITMAP = 0;

    /**
     * Retry limits for decoding, in seconds: the delay doubles from RETRY_INTERVAL for
     * MAX_RETRY_COUNT tries and is then held at MAX_RETRY_INTERVAL.
     */
    private static final int MAX_RETRY_COUNT = 8;

    private static final int RETRY_INTERVAL = 10;

    private static final int MAX_RETRY_INTERVAL = 1800;

    /**
     * One decode thread per process, started when the class loads, so it outlives every instance.
     * Its handler is never quit here. Messages still queued at destroy are removed.
     */
    private static HandlerThread mBitmapDecodeThread;
    static {
            mBitmapDecodeThread = new HandlerThread("BitmapDecodeThread_section");
            mBitmapDecodeThread.start();
    }

    /**
     * Counts failed decode rounds in a row; reset to zero only after a fully successful round has
     * been reported to the backend.
     */
    private int mRetryDecodeBitmapCount = 0;

    /**
     * Bound to the shared decode thread's looper, so handleMessage runs off the UI thread; each
     * activity instance has its own handler on that thread, which lets onDestroy remove just its
     * own messages.
     */
    private Handler mBitmapDecodeHandler = new Handler(mBitmapDecodeThread
            .getLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DECODE_BITMAP:
                    Logger.verbose(TAG, "handle ACTION_DECODE_BITMAP");
                    // A null list or a destroyed activity ends the round with no retry.
                    if (msg.obj != null && !mActivityDestroyFlag) {
                        int totalSize = 0;
                        List<String> path = (List<String>) msg.obj;
                        List<String> unloadPath = new ArrayList<String>();
                        for (int i = 0, count = path.size(); i < count; i++) {
                            // Bitmaps that decode are only summed for the log, while a null result
                            // marks the path as unloaded.
                            Bitmap bitmap = mImageFetcher.getBitmap2(path.get(i), true);
                            if (bitmap == null) {
                                unloadPath.add(path.get(i));
                            } else {
                                totalSize += FileUtils.sizeOf(bitmap);
                            }
                        }
                        if (unloadPath.size() > 0) {
                            // retry the whole list later with a growing delay
                            Message msg2 = mBitmapDecodeHandler.obtainMessage(
                                    ACTION_DECODE_BITMAP, path);
                            // The requeued list still includes paths that already loaded; the
                            // delay in seconds is converted to milliseconds.
                            mBitmapDecodeHandler.sendMessageDelayed(msg2,
                                    getRetryDecodeBitmapTime() * 1000);
                        } else {
                            try {
                                Logger.verbose(TAG,
                                        "load bitmap finish, total size: "
                                                + totalSize);
                                // If this call throws, the exception is swallowed and the retry
                                // counter is not reset.
                                mBackendService
                                        .notifySectionBitmapsLoaded(mSectionId);
                                mRetryDecodeBitmapCount = 0;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        }

    };

    /**
     * The counter is post-incremented before the test, so the first call gives 10 * 2^1 = 20
     * seconds, the second 40, the eighth 10 * 2^8 = 2560, and from the ninth call on a fixed 1800
     * seconds.
     */
    private int getRetryDecodeBitmapTime() {
        int time;
        if (mRetryDecodeBitmapCount++ < MAX_RETRY_COUNT) {
            Logger.verbose(TAG, "retry decode bitmap "
                    + mRetryDecodeBitmapCount + " times");
            time = RETRY_INTERVAL * (int) Math.pow(2, mRetryDecodeBitmapCount);
        } else {
            Logger.verbose(TAG, "retry decode bitmap after "
                    + MAX_RETRY_INTERVAL + "s");
            time = MAX_RETRY_INTERVAL;
        }
        return time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        Intent i = getIntent();
        // The section id is used both for callback registration and for the loaded notification;
        // it is null if the extra is absent.
        mSectionId = i.getStringExtra("android.intent.extra.TEXT");
        mImageFetcher = ImageFetcher.getSecondaryMetroFetcher(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before queued decode messages are removed; a round already running
        // checked the flag only at its start.
        mActivityDestroyFlag = true;
        mBitmapDecodeHandler.removeMessages(ACTION_DECODE_BITMAP);
        // Runs after the flag is set, so runnables already posted by callbacks see the flag and
        // never reach the nulled top view.
        destroySection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onBindBackendService() {
        // Registration waits for the bind callback because it needs mBackendService, and
        // registerCallback skips the call while that is null.
        registerCallback();
    }

    @Override
    protected void onUnbindBackendService() {
        unregisterCallback();
    }

    private void registerCallback() {
        if (mBackendService != null) {
            try {
                // Only RemoteException is caught here, while unregisterCallback catches any
                // exception.
                mBackendService
                        .registerMetroCallback(mMetroCallback, mSectionId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterCallback() {
        if (mBackendService != null) {
            try {
                mBackendService
                        .unregisterMetroCallback(mMetroCallback, mSectionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void destroySection() {
        mImageFetcher.clearMemory();
        destroyView();
        System.gc();
    }

    private void destroyView() {
        mTopView.onDestroy();
        mTopView = null;
    }

    private void initView() {
        setContentView(R.layout.section_launcher_layout);
        mTopView = (MainTopView) findViewById(R.id.top_view);
    }

    private void loadCategorys() {
        try {
            // A null or empty result leaves the previous list in place rather than clearing it,
            // and any exception is printed and likewise keeps the old list.
            List<Category> categoryList = CategoryCache.getInstance().getCategories(this);
            if (categoryList != null && categoryList.size() != 0) { 
                mCategoryList.clear();
                mCategoryList.addAll(categoryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The backend invokes these methods through the binder stub, off the UI thread, so every view
     * change is posted with runOnUiThread and guarded by the destroy flag.
     */
    private IMetroCallback.Stub mMetroCallback = new IMetroCallback.Stub() {

        @Override
        public void onReload() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onError();
                    }
                }
            });

        }

        @Override
        public void onPageInserted(final int position, final Page page) {
            // Page parameters are set on the calling thread before the UI update is posted, so the
            // view receives an already prepared page.
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onReplacePage(position, page);
                    }
                }
            });

        }

        @Override
        public void onPageMoved(final int position, final Page page) {
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onInsertPage(position, page);
                    }
                }
            });

        }

        @Override
        public void onPagesReplaced(final Pages pages) {
            Logger.info(TAG, "onRefreshAllPages --");
            // Categories are reloaded first so refreshPagesParams below hands the fresh list to
            // the pages.
            loadCategorys();
            refreshPagesParams(pages);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onRefreshAllPages(pages);
                    }
                }
            });
        }

        @Override
        public void onPageUpdated(final int position, final Page page) {
            // Unlike insert and move, no page parameters are set up before posting.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onRemovePage(position, page);
                    }
                }
            });

        }

        @Override
        public void onPageIdChanged(final String pageId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onRefreshBackground(pageId);
                    }
                }
            });
        }
        
        @Override
        public void onPageIdsLoaded(List<String> pageIds) {
            // Null or empty id lists are ignored; otherwise the list itself becomes the message
            // object and starts a new decode round.
            if (pageIds != null && pageIds.size() > 0) { 
                mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, pageIds).sendToTarget();
            }
        }

		@Override
		public void onPagesUpdated(final Pages pages) {
			refreshPagesParams(pages);
			runOnUiThread(new Runnable() {
				public void run() {
					if (!mActivityDestroyFlag) {
						mTopView.onRefreshLayout(pages);
					}
				}
			});
		}

		@Override
		public void onPagesAppended(List<Page> pages) {
		}
    };

    /**
     * Parameters are initialised before categories are attached; onPagesReplaced reloads
     * categories just before calling this.
     */
    private void refreshPagesParams(Pages pages) {
        pages.initParams();
        pages.setCategories(mCategoryList);
    }

    private void refreshPageParams(final Page page) {
        page.initParams();
        page.setCategories(mCategoryList);
    }

    private void pause() {
        mTopView.onPause();
    }

    private void resume() {
        mTopView.onResume();
    }

}

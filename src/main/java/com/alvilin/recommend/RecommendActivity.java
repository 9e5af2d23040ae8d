/*
 * Fetches the live recommend group on a background HandlerThread, shows it in MainView and
 * schedules the next fetch. onStart queues an immediate load. The handler thread calls the HTTP
 * API and hands the result back to the UI thread. That thread updates the view and queues the next
 * load: after mSyncInterval on success, or after a growing back-off on failure while nothing has
 * been shown yet. onStop drops pending loads and onDestroy quits the thread.
 */
package com.alvilin.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.RecommendGroup;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.Logger;
import com.alvilin.livevideo.R;
import com.alvilin.recommend.widget.MainView;

public class RecommendActivity extends AlvilinActivity {

    private static final String TAG = "RecommendActivity";

    /**
     * 加载信息
     */
    private static final int MSG_LOAD_RECOMMEND_DATA = 1;

    /**
     * Base retry delay in milliseconds; getFailedDuration doubles it for each consecutive failure.
     */
    private static final int SCHEDULE_FAILED = 30 * 1000;
    // 最大次数
    private static final int MAX_TRY_COUNT = 3;

    private MainView mMainView;
    private Handler mTaskHandler;
    // 重试次数
    private int mFailedTime;
    // 同步频率
    private int mSyncInterval;

    /**
     * True between onStart and onStop; loads that finish after onStop check it so they queue no
     * further fetch.
     */
    private boolean mResumed;

    private void destroyHandler() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            Looper looper = mTaskHandler.getLooper();
            // The main looper must not be quit; only the private HandlerThread's looper is
            // stopped, which ends that thread.
            if (looper != null && !looper.equals(getMainLooper())) {
                looper.quit();
                Logger.info(TAG, "quit task looper :" + looper);
            }
            // Cleared so a later handleTaskMessage starts a fresh thread instead of posting to a
            // quit looper.
            mTaskHandler = null;
        }
    }

    /**
     * 获取重试间隔
     */
    private int getFailedDuration() {
        // Counts this failure, then returns 30 s, 60 s and 120 s for failures one to three (30000
        // * 2^(n-1)). The fourth resets the counter to 0 and falls back to the normal sync
        // interval, so the cycle starts over.
        int duration = 0;
        mFailedTime++;
        if (mFailedTime <= MAX_TRY_COUNT) {
            duration = (int) (SCHEDULE_FAILED * Math.pow(2, mFailedTime - 1));
        } else {
            mFailedTime = 0;
            duration = mSyncInterval;
        }
        return duration;
    }

    private void handleTaskMessage(int msg, long delay) {
        // The thread and its handler are created on first use and reused after that.
        if (mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("recommend_thread");
            thread.start();
            mTaskHandler = new Handler(thread.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_LOAD_RECOMMEND_DATA:
                        loadRecommendData();
                        break;

                    default:
                        break;
                    }
                }
            };
        }
        // Removing first keeps at most one pending load of this kind, so repeated calls reschedule
        // instead of stacking up.
        mTaskHandler.removeMessages(msg);
        mTaskHandler.sendEmptyMessageDelayed(msg, delay);
        Logger.info(TAG, "handle messge " + msg + " delay " + delay);
    }

    private void loadRecommendData() {
        VideoHttpApi api = VideoHttpApi.getInstance();
        if (api != null) {
            // This runs on the handler thread, which keeps the blocking network call off the UI
            // thread; all view changes are posted back with runOnUiThread.
            final RecommendGroup group = api.getLiveRecommend();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (group != null && group.hasUrl()) {
                        // Any successful response resets the back-off counter.
                        mFailedTime = 0;
                        // An empty group shows the empty image and schedules no further refresh.
                        if (group.groups.isEmpty()) {
                            mMainView.showEmptyView();
                        } else {
                            mMainView.setData(group);
                            if (mResumed) {
                                handleTaskMessage(MSG_LOAD_RECOMMEND_DATA,
                                        mSyncInterval);
                            }
                        }
                    } else if (mMainView.showLoadingInfo(getString(
                            R.string.loading_program_failed)) && mResumed) {
                        // showLoadingInfo returns true only while no data has been shown, so
                        // back-off retries happen only before the first successful load; once data
                        // is on screen, a failure leaves it as it is and schedules nothing.
                        handleTaskMessage(MSG_LOAD_RECOMMEND_DATA,
                                getFailedDuration());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_main_layout);
        mMainView = (MainView) findViewById(R.id.recommend_main_view);
        mSyncInterval = AppSettings.syncRecommendLiveTvInterval;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyHandler();
        mMainView.recycle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mResumed = true;
        // The prompt appears only if the view has no data yet, and the counter is reset so each
        // start begins the back-off at 30 s.
        handleTaskMessage(MSG_LOAD_RECOMMEND_DATA, 0);
        mMainView.showLoadingInfo(getString(R.string.program_list_load_prompt));
        mFailedTime = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only pending messages are removed; the thread itself keeps running until onDestroy.
        mResumed = false;
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(MSG_LOAD_RECOMMEND_DATA);
        }
    }
}

/*
 * Shows an ad image view. On create, it looks up the stored ad option and shows that image if the
 * fetcher returns a usable bitmap; otherwise it shows the bundled splash drawable. Slow work runs
 * on a private HandlerThread, which refreshes ads through AdManager and removes image entries from
 * the metro fetcher's disk cache. The activity also reports an "ad_count" session start and end
 * through the backend service, and both events share one session id. The worker thread is created
 * in onCreate and quit in onDestroy.
 */
package com.alvilin.livevideo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.entity.livevideo.VideoOption;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.ads.AdManager;

import java.util.HashMap;

public class AdActivity extends AlvilinActivity {

    private static final int MSG_CHECK_AD = 1;
    private static final int MSG_PRELOAD_POSTER = 2;
    private HandlerThread mWorkThread;
    private WorkHandler mWorkHandler;
    private ImageView mAdView;
    private String mSessionId;

    /**
     * Runs on the worker thread's looper, so the ad refresh and disk access stay off the main
     * thread.
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_AD:
                    AdManager.refreshAds(getApplicationContext());
                    break;
                case MSG_PRELOAD_POSTER:
                    ImageFetcher imageFetcher = ImageFetcher.getMetroFetcher(AdActivity.this);
                    // msg.obj is the URL string set by preloadImage; its entry is deleted from the
                    // disk cache here, not downloaded.
                    imageFetcher.removeFromDisk((String) msg.obj);
                    break;
            }
        };
    }

    private void preloadImage(final String url) {
        Message m = new Message();
        m.what = MSG_PRELOAD_POSTER;
        m.obj = url;
        mWorkHandler.sendMessage(m);
    }

    @Override
    protected void onBindBackendService() {

        try {
            if (mBackendService != null) {
                // The current time as a string serves as the session id. It is kept so the end
                // event in onUnbindBackendService carries the same value.
                mSessionId = String.valueOf(SystemUtil.getCurrentTime());
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("session_id", mSessionId);
                map.put("session_type", "ad_count");
                map.put("event_type", "event_session_start");
                map.put("device_id", AccountApi.getUuid(this));
                map.put("time_stamp", SystemUtil.getCurrentTime());
                mBackendService.sendStatistic(map);
            }
        } catch (Exception e) {
            // Any failure while building or sending the event is only logged, so it does not
            // propagate out of the binding callback.
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            if (mBackendService != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("session_id", mSessionId);
                map.put("session_type", "ad_count");
                // Unlike the start event, the end event carries no device_id.
                map.put("event_type", "event_session_end");
                map.put("time_stamp", SystemUtil.getCurrentTime());
                mBackendService.sendStatistic(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        mAdView = (ImageView) this.findViewById(R.id.ad_view);
        // The handler needs the thread's looper, so the thread is started first; getLooper waits
        // until that looper exists.
        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        VideoOption info = AdManager.getAdInfo(this);
        String source = null;
        if (info != null && !StringUtil.isEmpty(info.sourceName)) {
            source = info.sourceName;
        }
        if (!StringUtil.isEmpty(source)) {
            Bitmap bitmap = ImageFetcher.getMetroFetcher(this).getBitmap2(source, true);
            // A null or recycled bitmap counts as not usable: the URL is queued for the worker and
            // the splash drawable is shown instead.
            if (bitmap == null || bitmap.isRecycled()) {
                preloadImage(source);
                mAdView.setImageResource(R.drawable.splash);
            } else {
                mAdView.setImageBitmap(bitmap);
            }
        } else {
            preloadImage(source);
            mAdView.setImageResource(R.drawable.splash);
        }
        
        // The ad refresh is queued after any image message, and the single worker thread handles
        // them in that order.
        mWorkHandler.sendEmptyMessage(MSG_CHECK_AD);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, then quit stops the worker's looper.
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
    }
}

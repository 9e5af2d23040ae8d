/*
 * Drives a live-TV recommendation tile whose tag and minute-based progress bar follow the window
 * from startTime to endTime. getInnerView inflates the tile, keeps its tag and bar views, and
 * creates the handler, so it must run before setData. setData parses the window, sets the bar's
 * maximum and schedules the first tick. TimeHandler then refreshes progress every 30 seconds while
 * live, sleeps until the start before it, and after the end either hands the slot to backupData
 * through mNotifyChangeListener or shows the ended state and broadcasts "intent.update.metro".
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.launcher.widget.TvRecommendDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class TvRecommendData extends ImageData {

    private static final long serialVersionUID = 1L;
    /**
     * Created on the first getInnerView call on the main looper; setData uses it without a null
     * check.
     */
    private Handler mHandler;
    private final int MSG_SEEK_TIME_BAR = 1;
    /**
     * Last parsed window in milliseconds, compared in setData to detect a change; reset to 0
     * before switching to the backup, so the next setData recomputes everything.
     */
    private long mStartTime;
    private long mEndTime;
    private TextView mTagView;
    private ProgressBar mTimeBar;

    public TvRecommendData(String height, String width, String apiUrl, String link,
            String background, String label, String def) {
        super(height, width, apiUrl, link, background, label, def);
    }

    public TvRecommendData(Map<String, String> attributes, String backup) {
        super(attributes, backup);
    }

    public TvRecommendData(Parcel source) {
        super(source);
    }

    @Override
    protected View getInnerView(Context context) {
        if (mHandler == null) {
            mHandler = new TimeHandler(Looper.getMainLooper());
        }
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        TvRecommendDataView view = (TvRecommendDataView)inflater.inflate(
                R.layout.launcher_item_content_tv_recommend, null, false);
        mTimeBar = (ProgressBar)view.findViewById(R.id.tv_recommend_processbar);
        mTagView = (TextView)view.findViewById(R.id.tv_tag);
        return view;
    }

    @Override
    protected void setData() {
        try {
            if (mView != null) {
                if (!StringUtil.isEmpty(startTime) && !StringUtil.isEmpty(endTime)) {
                    long startTimeValue = TimeFormatter.parse(startTime).getTime();
                    long endTimeValue = TimeFormatter.parse(endTime).getTime();
                    // A time that parses to 0 counts as unusable; with a listener and a backup
                    // present, the tile is replaced instead of shown.
                    if ((startTimeValue == 0 || endTimeValue == 0)
                            && mNotifyChangeListener != null
                            && backupData != null) {
                        mStartTime = 0;
                        mEndTime = 0;
                        mNotifyChangeListener.onChangeData(backupData);
                        return;
                    }
                    // Only a changed window cancels pending ticks and recomputes; an unchanged one
                    // just keeps a tick pending.
                    if (mStartTime != startTimeValue || mEndTime != endTimeValue) {
                        mHandler.removeMessages(MSG_SEEK_TIME_BAR);
                        mStartTime = startTimeValue;
                        mEndTime = endTimeValue;
                        long currentTime = SystemUtil.getCurrentTime();
                        // The bar counts minutes: a start of 20:00 and an end of 21:30 give
                        // 5,400,000 ms / 60,000 = 90, so the max is 90. A duration under one
                        // minute leaves the max as it was.
                        int durationTime = (int)((mEndTime - mStartTime) / (1000 * 60));
                        if (durationTime > 0) {
                            mTimeBar.setMax(durationTime);
                        }
                        if (currentTime < mStartTime) {
                            mTagView.setText(R.string.ready_start_live_tv);
                            mTimeBar.setProgress(0);
                            // The delay equals the time left until the start, so the first tick
                            // lands when the show begins.
                            mHandler.sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR,
                                    (mStartTime - currentTime));
                        } else if (currentTime > mEndTime) {
                            if (mNotifyChangeListener != null
                                    && backupData != null) {
                                mStartTime = 0;
                                mEndTime = 0;
                                mNotifyChangeListener.onChangeData(backupData);
                                return;
                            } else {
                                mTimeBar.setProgress(mTimeBar.getMax());
                                mTagView.setText(R.string.end_live_tv);
                            }
                        } else if (durationTime > 0) {
                            // This branch also requires durationTime > 0, so a window shorter than
                            // a minute gets no tag and no tick here.
                            mTagView.setText(R.string.start_live_tv);
                            mHandler.sendEmptyMessage(MSG_SEEK_TIME_BAR);
                        }
                    } else {
                        // Re-arms the ticker if nothing is queued, for example when setData runs
                        // again with the same times.
                        if (!mHandler.hasMessages(MSG_SEEK_TIME_BAR)) {
                            mHandler.sendEmptyMessage(MSG_SEEK_TIME_BAR);
                        }
                    }
                }
                ((TvRecommendDataView)mView.getContentView()).setData(this);
            }
        } catch (Exception e) {
            // Parse or view failures are only printed, and the content view's setData is then
            // skipped.
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean res = false;
        if (object instanceof TvRecommendData) {
            TvRecommendData data = (TvRecommendData)object;
            // Equality covers the size and all the string attributes, including the time window
            // and backupId. It ignores the handler, the views and the cached times.
            res = width == data.width
                    && height == data.height
                    && StringUtil.isEqual(link, data.link)
                    && StringUtil.isEqual(background, data.background)
                    && StringUtil.isEqual(defBackground, data.defBackground)
                    && StringUtil.isEqual(label, data.label)
                    && StringUtil.isEqual(apiUrl, data.apiUrl)
                    && StringUtil.isEqual(showLabel, data.showLabel)
                    && StringUtil.isEqual(clickEvent, data.clickEvent)
                    && StringUtil.isEqual(startTime, data.startTime)
                    && StringUtil.isEqual(endTime, data.endTime)
                    && StringUtil.isEqual(backupId, data.backupId);
        }
        return res;
    }

    private void sendUpdateMetroBroadcast() {
        Intent intent = new Intent("intent.update.metro");
        Launcher.appContext.sendBroadcast(intent);
    }

    /**
     * Bound to the main looper, so its view updates run on the UI thread.
     */
    private class TimeHandler extends Handler {
        public TimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_SEEK_TIME_BAR) {
                if (mTagView != null && mTimeBar != null) {
                    long currentTime = SystemUtil.getCurrentTime();
                    // The comparisons are strict, so at exactly the start or end time no branch
                    // matches and no tick is rescheduled. When the show started 45 minutes ago,
                    // progress is 2,700,000 / 60,000 = 45, and the next tick is due in 30 seconds.
                    if (currentTime > mStartTime && currentTime < mEndTime) {
                        mTagView.setText(R.string.start_live_tv);
                        mTimeBar.setProgress((int)((currentTime - mStartTime) / (1000 * 60)));
                        sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR, 30 * 1000);
                    } else if (currentTime < mStartTime) {
                        mTagView.setText(R.string.ready_start_live_tv);
                        mTimeBar.setProgress(0);
                        sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR, (mStartTime - currentTime));
                    } else if (currentTime > mEndTime) {
                        // Once the show has ended no further tick is posted, on either path.
                        if (mNotifyChangeListener != null && backupData != null) {
                            mNotifyChangeListener.onChangeData(backupData);
                        } else {
                            mTimeBar.setProgress(mTimeBar.getMax());
                            mTagView.setText(R.string.end_live_tv);
                            sendUpdateMetroBroadcast();
                        }
                    }
                }
            }
        }
    }

    public static final Parcelable.Creator<TvRecommendData> CREATOR = new Parcelable.Creator<TvRecommendData>() {
        public final TvRecommendData createFromParcel(Parcel source) {
            return new TvRecommendData(source);
        }

        public final TvRecommendData[] newArray(int size) {
            return new TvRecommendData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the parent's fields are written; the cached window and views are rebuilt on the
     * receiving side through getInnerView and setData.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}

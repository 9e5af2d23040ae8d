/*
 * Buffering indicator that shows the live download speed under a progress spinner. show() queues a
 * sample on a lazily started background HandlerThread. Each sample reads the device-wide received
 * byte count and the current time, works out KB/s from the previous sample, and posts the value to
 * a main-thread handler that formats the label. It then schedules the next sample one second
 * later, so the loop runs until hide() clears the queues. exit() also quits the background looper.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class MusicBufferingView extends ScaleLayoutParamsLinearLayout {
    private static final String TAG = "MusicBufferingView";

    private ProgressBar mProgressBar;
    private TextView mTipView;
    /**
     * The scaled spinner sizes are cached on first use. A value of 0 means the size is not
     * resolved yet.
     */
    private int mFullSize;
    private int mNormalSize;
 
    private Handler mTaskHandler;
    private Handler mHandler;
    
    /**
     * Each id is handled by only one handler: MSG_GET_NETWORK_SPEED by the task handler and
     * MSG_SET_SPEED by the UI handler.
     */
    private static final int MSG_GET_NETWORK_SPEED = 0x6001;
    private static final int MSG_SET_SPEED = 1;

    public MusicBufferingView(Context context) {
        this(context, null);
    }
    
    public MusicBufferingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MusicBufferingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * If the resource lookup throws, this returns 0 and the lookup is tried again on the next
     * call.
     */
    private int getFullSize() {
        try {
            if (mFullSize <= 0)
                mFullSize = ScaleUtil.scale(getResources().
                        getDimensionPixelSize(R.dimen.dip_160));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFullSize;
    }
    
    /**
     * A zero sample, as sent by show(), only records a baseline and checks again a second later.
     * Later samples report (bytes now - bytes then) / seconds / 1024, which is KB/s. For example,
     * 1,000,000 then 1,512,000 bytes 2 s apart gives 512000/2/1024 = 250.
     */
    private void getNetworkSpeed(Long rx , long timestamp) {
        if (rx <= 0 || timestamp <= 0) {
            sendTaskMessage(MSG_GET_NETWORK_SPEED, new SpeedSample(TrafficStats.getTotalRxBytes(), 
                    SystemUtil.getCurrentTime()), 1000);
        } else {
            long rxNow = TrafficStats.getTotalRxBytes();
            long timeNow = SystemUtil.getCurrentTime();
            // The timestamps are treated as milliseconds. If no time has passed, no speed is
            // posted for this round.
            float secends = (float) (timeNow - timestamp) / 1000;
            float speed = 0;
            if (secends > 0) {
                speed = ((rxNow - rx) / secends) / BIT_UNIT;
                sendUiTaskMessage(MSG_SET_SPEED, speed, 1000);
            }
            // The next sample is always rescheduled, so sampling stops only when the pending
            // messages are removed.
            sendTaskMessage(MSG_GET_NETWORK_SPEED, new SpeedSample(rxNow, timeNow), 1000);
        }
    }
    
    private int getNormalSize() {
        try {
            if (mNormalSize <= 0) 
                mNormalSize = ScaleUtil.scale(getResources().
                    getDimensionPixelSize(R.dimen.dip_97));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mNormalSize;
    }
    
    /**
     * The thread is created on first use. After exit() sets the handler to null, a later show()
     * starts a new thread.
     */
    private Handler getTaskHandler() {
        if (mTaskHandler == null) {
            HandlerThread taskThread = new HandlerThread("network_speed_thread");
            taskThread.start();
            mTaskHandler = new Handler(taskThread.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_GET_NETWORK_SPEED:
                            SpeedSample sample = (SpeedSample)msg.obj;
                            getNetworkSpeed(sample.rxBytes, sample.timestamp);
                            break;
                    }
                }
            };
        }
        return mTaskHandler;
    }
    
    /**
     * The same 1024 divisor converts bytes to KB in getNetworkSpeed and KB to MB in updateSpeed.
     */
    private static int BIT_UNIT = 1024;
    
    /**
     * Bound to the main looper so the label is updated on the UI thread. Errors while updating are
     * caught and printed.
     */
    private Handler getUiHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case MSG_SET_SPEED:
                                float speed = (Float)msg.obj;
                                updateSpeed(speed);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return mHandler; 
    }
    
    /**
     * An immutable snapshot of the received byte count and its time, carried to the next sampling
     * round.
     */
    class SpeedSample {
        public SpeedSample(Long rx, long timestamp) {
            rxBytes = rx;
            this.timestamp = timestamp;
        }
        Long rxBytes;
        long timestamp;
    }
    
    /**
     * Clears pending work on both handlers but leaves the background thread running, so show() can
     * restart sampling at once.
     */
    private void removeTaskMessage() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            Logger.info(TAG, "remove task message ~~~~~");
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removing any queued message with the same id first keeps at most one pending. Calling show()
     * again therefore does not start a second, parallel sampling loop.
     */
    private void sendTaskMessage(int msgId, SpeedSample obj, long delay) {
        getTaskHandler().removeMessages(msgId);
        Message msg = getTaskHandler().obtainMessage(msgId, obj);
        getTaskHandler().sendMessageDelayed(msg, delay);
        Logger.info(TAG, "handle task :" + this);
    }
    
    private void sendUiTaskMessage(int msgId, Object obj, long delay) {
        getUiHandler().removeMessages(msgId);
        Message msg = getUiHandler().obtainMessage(msgId, obj);
        getUiHandler().sendMessageDelayed(msg, delay);
        Logger.info(TAG, "handle task :" + this);
    }
    
    /**
     * The speed arrives in KB/s. A value of 1024 or more is shown in MB with one decimal (1536
     * becomes "1.5"). Anything lower is truncated to a whole number of KB (250.7 becomes "250").
     */
    private void updateSpeed(float speed) {
        String drawSpeed = null;
        if (speed >= BIT_UNIT) {
            speed = speed / BIT_UNIT;
            drawSpeed = new DecimalFormat("0.0").format(speed);
            drawSpeed += getResources().getString(R.string.speed_unit_mb);
        } else {
            int temp = (int) speed;
            drawSpeed = String.valueOf(temp);
            drawSpeed += getResources().getString(R.string.speed_unit_kb);
        }
        mTipView.setText(drawSpeed);
    }
    
    /**
     * Makes the spinner a square of the full-mode size. If the size could not be resolved, the
     * existing params are set again unchanged.
     */
    public void changeLoadIcon2FullModel() {
        try {
            ViewGroup.LayoutParams layout = mProgressBar.getLayoutParams();
            if (layout != null) {
                int fullSize = getFullSize();
                if (fullSize > 0) {
                    layout.width = fullSize;
                    layout.height = fullSize;
                }
                mProgressBar.setLayoutParams(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void changeLoadIcon2NormalModel() {
        try {
            ViewGroup.LayoutParams layout = mProgressBar.getLayoutParams();
            if (layout != null) {
                int normalSize = getNormalSize();
                if (normalSize > 0) {
                    layout.width = normalSize;
                    layout.height = normalSize;
                }
                mProgressBar.setLayoutParams(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Quitting the looper ends the background thread. Both handlers are set to null so that later
     * calls build new ones.
     */
    public void exit() {
        Logger.info(TAG, "load speed view exit ~~~~~~~~~~~~");
        try {
            if (mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void hide() {
        setVisibility(View.GONE);
        removeTaskMessage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressBar = (ProgressBar) findViewById(R.id.music_loading);
        mTipView = (TextView) findViewById(R.id.load_tip);
    }

    /**
     * A zero sample with no delay sends getNetworkSpeed down its baseline path straight away.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        sendTaskMessage(MSG_GET_NETWORK_SPEED, new SpeedSample(0L, 0L), 0);
    }
    
}

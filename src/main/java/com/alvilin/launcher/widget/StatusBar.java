package com.alvilin.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The bar under the home screen's pages: the time, kept current while the screen shows.
 */
public class StatusBar extends LinearLayout {

    private final TextView mClock;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    public StatusBar(Context context) {
        this(context, null);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mClock = new TextView(context);
        mClock.setTextColor(0xFFFFFFFF);
        mClock.setTextSize(22);
        addView(mClock);
        updateClock();
    }

    public void onResume() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        updateClock();
    }

    public void onPause() {
        try {
            getContext().unregisterReceiver(mTimeReceiver);
        } catch (IllegalArgumentException e) {
            // not registered: the screen paused before it resumed
        }
    }

    private void updateClock() {
        mClock.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
    }
}

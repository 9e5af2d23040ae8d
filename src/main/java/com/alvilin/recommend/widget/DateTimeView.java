/*
 * Shows the current date and time in two text views and refreshes them on each ACTION_TIME_TICK
 * broadcast, which the system sends every minute. Formats are read from string resources in every
 * constructor. The text views are found and filled once after inflation. The receiver is
 * registered only while the view is attached to a window, so register and unregister calls stay
 * paired.
 */
package com.alvilin.recommend.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

import java.util.Calendar;

public class DateTimeView extends ScaleLayoutParamsLinearLayout {
    private TextView mDateView;
    private TextView mTimeView;

    private String mDateFormat;
    private String mTimeFormat;
    private Calendar mCalendar;

    public DateTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateTimeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mDateFormat = getContext().getString(R.string.format_date_recommend);
        mTimeFormat = getContext().getString(R.string.format_time);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(mDateTimeReceiver, filter);
    }

    private void setDateTimeInfo() {
        // The first call builds a Calendar already set to now; later calls reuse it and move it to
        // SystemUtil's current time.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        } else {
            mCalendar.setTimeInMillis(SystemUtil.getCurrentTime());
        }
        // Both text views must already be found, so this runs only from onFinishInflate and from
        // the receiver.
        mTimeView.setText(DateFormat.format(mTimeFormat, mCalendar));
        mDateView.setText(DateFormat.format(mDateFormat, mCalendar));
    }

    private void unRegisterReceiver() {
        getContext().unregisterReceiver(mDateTimeReceiver);
    }

    /**
     * Created along with the view, so the same instance is registered and later unregistered.
     */
    private BroadcastReceiver mDateTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setDateTimeInfo();
        }

    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the context from holding this view through the receiver.
        unRegisterReceiver();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDateView = (TextView) findViewById(R.id.date);
        mTimeView = (TextView) findViewById(R.id.time);
        setDateTimeInfo();
    }

}

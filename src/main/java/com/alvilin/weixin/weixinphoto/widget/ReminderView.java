/*
 * Shows a title and icon overlay for a fixed time and then hides it. The child views are looked up
 * by id once inflation finishes.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class ReminderView extends ScaleLayoutParamsRelativeLayout {

    /**
     * Time in milliseconds that show waits before hiding the view again.
     */
    private int duration = 1000;
    private TextView mTitleView;
    private ImageView mIconView;

    private ReminderView(Context context) {
        super(context);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.reminder_title);
        mIconView = (ImageView) findViewById(R.id.reminder_icon);
    }

    /**
     * The view must be attached to a window, because the hide is posted through getHandler. Each
     * call schedules its own hide and does not cancel earlier ones, so a view shown again within
     * 1000 ms can be hidden early by the earlier timer.
     */
    public void show(Context context, int title, int icon) {
        this.bringToFront();
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        if (mIconView != null) {
            mIconView.setImageResource(icon);
        }
        this.setVisibility(View.VISIBLE);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReminderView.this.setVisibility(View.INVISIBLE);
            }
        }, duration);
    }
}

/*
 * Progress bar that narrows its progress drawable to a fixed thickness read from dimensions and
 * scaled by ScaleUtil, centering it in the view. By default it is vertical and narrows width;
 * setOrientation(true) makes it narrow height instead.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class VolumeProgressBar extends ProgressBar {

    private int mBarWidth;
    private int mBarHeight;
    private boolean mHorizontal = false;

    public VolumeProgressBar(Context context) {
        this(context, null);
    }

    public VolumeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Width applies to the vertical bar, height to the horizontal one.
        mBarWidth = ScaleUtil.scaleWidth(getContext().getResources().getDimensionPixelSize(R.dimen.volume_vertical_progress_width));
        mBarHeight = ScaleUtil.scaleHeight(getContext().getResources().getDimensionPixelSize(R.dimen.vs_progressbar_height));
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Center the progress drawable across the bar's thickness
        try {
            Rect rect = getProgressDrawable().getBounds();
            // Only shrinks when the view is thicker than the bar; e.g. width 60 and bar width 20
            // give left 20 and right 40.
            if (!mHorizontal) {
                if (getWidth() > mBarWidth) {
                    rect.left = (getWidth() - mBarWidth) / 2;
                    getProgressDrawable().setBounds(rect.left, rect.top, rect.left + mBarWidth, rect.bottom);
                }
            } else {
                if (getHeight() > mBarHeight) {
                    rect.top = (getHeight() - mBarHeight) / 2;
                    getProgressDrawable().setBounds(rect.left, rect.top, rect.right, rect.top + mBarHeight);
                }
            }
        } catch (Exception e) {
            // A failure while adjusting bounds is printed and the bar still draws with its current
            // bounds.
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }
    
    public void setOrientation(boolean horizontal) {
        mHorizontal = horizontal;
    }
}

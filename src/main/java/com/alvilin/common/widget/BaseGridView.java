/*
 * Grid view that detects a fast horizontal swipe and reports it to an OnTouchFlingListener, while
 * still passing every touch event on to normal GridView handling. The down event stores the start
 * x, move events feed a VelocityTracker that latches a speed flag, and the up event compares the
 * distance travelled. On API 19 and newer it also tracks whether focus or a selection exists and,
 * while visible without one, reports touch mode as on.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.GridView;

public class BaseGridView extends GridView {
    private final int KITKAT = 19;
    private float firstX;
    private boolean hasSelection = false;
    /**
     * Reset on each down event and latched once any move passes the speed threshold, so a gesture
     * that slows before lifting still counts.
     */
    private boolean isVelocity = false;
    private VelocityTracker mTracker;
    private OnTouchFlingListener mOnTouchFlingListener;
    
    public BaseGridView(Context context) {
        super(context);
    }
    
    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public interface OnTouchFlingListener {
        public void onFlingLeft(View v);
        public void onFlingRight(View v);
    }
    
    private boolean isVersionKitkat() {
        return (Build.VERSION.SDK_INT >= KITKAT);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            firstX = ev.getX();
            isVelocity = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mTracker == null) {
                mTracker = VelocityTracker.obtain();
            }

            mTracker.addMovement(ev);

            // Units of 1000 give pixels per second, so a fling needs more than 1000 px/s sideways
            // in either direction.
            mTracker.computeCurrentVelocity(1000);
            float xVelocity = Math.abs(mTracker.getXVelocity());
            if (xVelocity  > 1000) {
                isVelocity = true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float currX = ev.getX();
            // Example: down at x=200 and up at x=350 gives +150, past the 100 px margin, so
            // onFlingLeft fires; up at x=80 gives -120 and onFlingRight fires.
            if (isVelocity) {
                if (currX - firstX > 100) {
                    if (mOnTouchFlingListener != null) {
                        mOnTouchFlingListener.onFlingLeft(this);
                    }
                } else if (currX - firstX < -100) {
                    if (mOnTouchFlingListener != null) {
                        mOnTouchFlingListener.onFlingRight(this);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public boolean hasSelected () {
        return hasSelection;
    }
    
    @Override
    public boolean isInTouchMode() {
        if (!isVersionKitkat() || getVisibility() != View.VISIBLE) {
            return super.isInTouchMode();
        }
        // Touch mode is reported as on until setSelection or gaining focus marks a selection.
        return hasSelection?super.isInTouchMode():true;
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (isVersionKitkat()) {
            if (!gainFocus) {
                hasSelection = false;
            } else {
                hasSelection = true;
            }
        }
    }

    public void setOnTouchFlingListener(OnTouchFlingListener onTouchFlingListener) {
        this.mOnTouchFlingListener = onTouchFlingListener;
    }
    
    @Override
    public void setSelection(int position) {
        // Position -1 does not count as a selection.
        if (isVersionKitkat() && position != -1) {
            hasSelection = true;
        }
        super.setSelection(position);
    }
    
}

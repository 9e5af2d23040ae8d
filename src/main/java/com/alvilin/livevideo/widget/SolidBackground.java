/*
 * Draws a two-layer parallax backdrop. Two SubjectView layers, background and foreground, load
 * images by URL and get horizontal target offsets from syncLocation. A handler loop requests a
 * redraw every 50 ms, and on each draw the background steps 1 px toward its target and the
 * foreground 2 px. The loop starts in onFinishInflate and stops only in onRecycle.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class SolidBackground extends ScaleLayoutParamsRelativeLayout {
    
    private SubjectView mBackground;
    private SubjectView mForeground;
    
    /**
     * Pixels per draw step for each layer; also multiplies the target offset, so the foreground
     * travels twice as far.
     */
    private static final int BG_MOVE_SPEED = 1;
    private static final int FG_MOVE_SPEED = 2;
    /**
     * Scales a location index into a pixel offset in syncLocation.
     */
    private static final int MOVE_FREQUENCY = 3;
    private static final int REFRESH_DELAYED = 50;
    
    private String mBgUrl = null;
    private String mFgUrl = null;

    private int mLocation = 0;
    
	public SolidBackground(Context context) {
		super(context);
	}

	public SolidBackground(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SolidBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * postInvalidate may be called from any thread; each redraw moves a SubjectView one step
	 * toward its target.
	 */
	protected void move() {
        mBackground.postInvalidate();
        mForeground.postInvalidate();
        this.postInvalidate();
	}

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mBackground = (SubjectView) findViewById(R.id.background_view);
        mForeground = (SubjectView) findViewById(R.id.foreground_view);
        mBackground.setMoveSpeed(BG_MOVE_SPEED);
        mForeground.setMoveSpeed(FG_MOVE_SPEED);
        mRefreshHandler.sendEmptyMessage(0);
    }

    /**
     * The loop reschedules itself. removeMessages first leaves at most one pending message, so
     * extra sends do not start parallel loops.
     */
    Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRefreshHandler.removeMessages(0);
            move();
            mRefreshHandler.sendEmptyMessageDelayed(0, REFRESH_DELAYED);
        }
    };

    /**
     * Recycles both layer bitmaps and drops the views. Clearing all handler messages ends the
     * refresh loop, which would otherwise keep calling move() on the nulled fields.
     */
    public void onRecycle() {
        if (mForeground != null) {
            mForeground.recycle();
            mForeground = null;
        }
        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }
        mRefreshHandler.removeCallbacksAndMessages(null);
        System.gc();
    }
    
	/**
	 * Requests an image only when the URL differs from the last one requested.
	 */
	public void setBackgroundUrl(String url) {
	    if (mBgUrl == null || !mBgUrl.equals(url)) {
	    	ImageFetcher.getSubjectBackgroundFetcher(getContext()).displayImageSimple(url, mBackground);
	    	mBgUrl = url;
	    }
	}

	public void setForegroundUrl(String url) {
		if (mFgUrl == null || !mFgUrl.equals(url)) {
	    	ImageFetcher.getSubjectBackgroundFetcher(getContext()).displayImageSimple(url, mForeground);
			mFgUrl = url;
		}
	}
	
	/**
	 * Location 2 gives offset -6, so the background targets -6 and the foreground -12. That
	 * unequal travel is what gives the parallax effect. Repeating the current location does
	 * nothing.
	 */
	public void syncLocation(int location) {
		if (mLocation != location) {
		    int offset = MOVE_FREQUENCY * -location;
		    mBackground.setTargetLocation(BG_MOVE_SPEED * offset);
		    mForeground.setTargetLocation(FG_MOVE_SPEED * offset);
		    mLocation = location;
		}
	}
}

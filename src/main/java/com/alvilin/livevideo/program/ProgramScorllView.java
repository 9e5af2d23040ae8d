/*
 * Pairs a top recommendation strip with a sliding program grid and hands D-pad focus between them
 * through two listeners attached after inflation. From the grid's top row the key reveals or
 * focuses a matching strip slot. From the strip, down selects a matching grid position. A down key
 * while the strip shows hides it and replays the key in the grid. Both children are sized with
 * ScaleUtil on inflation.
 */
package com.alvilin.livevideo.program;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;

public class ProgramScorllView extends RelativeLayout {
    
    private final String TAG = "ProgramScorllView";
    private SlideGridView mGridView = null;
    private ProgramTopRecommendView mTopRecommendView = null;
    /**
     * Set through setLableState; when true the grid consumes the key at its top row without
     * showing the strip.
     */
    private boolean mIsNotMainLable = false;
    
    public ProgramScorllView(Context context) {
        super(context);
    }

    public ProgramScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate~~~~~~~~~~");
        // The layout must hold children with these ids and types, or the casts and listener calls
        // fail.
        mGridView = (SlideGridView) findViewById(R.id.program_list);
        mGridView.setScrollStateListener(mGridViewScrollStateListener);
        mTopRecommendView = (ProgramTopRecommendView) findViewById(R.id.fetcher);
        mTopRecommendView.setRecommendStateListener(mFetcherStateListener);
        // The strip gets a scaled height of 315, with full width if it had no params; the grid is
        // resized only when it already has params.
        LayoutParams lp = (LayoutParams) mTopRecommendView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.FILL_PARENT, ScaleUtil.scaleHeight(315));
        } else {
            lp.height = ScaleUtil.scaleHeight(315);
        }
        mTopRecommendView.setLayoutParams(lp);
        LayoutParams params = (LayoutParams) mGridView.getLayoutParams();
        if (params != null) {
            params.width = ScaleUtil.scaleWidth(1019);
            params.height = ScaleUtil.scaleHeight(631);
            mGridView.setLayoutParams(params);
        }
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void setLableState(boolean state) {
        mIsNotMainLable = state;
    }
    
    /**
     * Bound to the looper of the thread that creates the view, where the posted key replay below
     * runs.
     */
    private Handler mHandler = new Handler();

    private ProgramTopRecommendView.RecommendStateListener mFetcherStateListener = new ProgramTopRecommendView.RecommendStateListener() {
        
        @Override
        public boolean onNavigateDown(int button) {
            boolean handle = false;
            if (mGridView.getChildCount() > 0) {
                int selection = button;
                if (button == 1) {
                    selection = 2;
                } else if (button == 2) {
                    selection = 4;
                }
                mGridView.setSelection(selection);
            }
            return handle;
        }
    };
    
    private SlideGridView.ScrollStateListener mGridViewScrollStateListener = new SlideGridView.ScrollStateListener() {

        @Override
        public boolean handleKeyAtPosition(int position) {
            // Returns false in touch mode and otherwise consumes the key. The strip is used only
            // on the main label when it has data: grid positions 0 and 1 map to slot 0, position 2
            // to slot 1 and anything above 2 to slot 2, so position 3 focuses slot 2.
            if (isInTouchMode()) {
                return false;
            }
            if (mIsNotMainLable) {
                return true;
            }
            if (mTopRecommendView != null && !mTopRecommendView.hasData()) {
                return true;
            }
            int index = 0; 
            if (position >= 2) {
                if (position > 2) {
                    index = 2;
                } else {
                    index = 1;
                }
            }
            if (mTopRecommendView.getVisibility() == View.GONE) {
                mTopRecommendView.setScrollVisible(true);
                mTopRecommendView.focus2Index(index);
            } else {
                mTopRecommendView.focus2Index(index);
            }
            return true;
        }

        @Override
        public boolean handleKeyEvent(final KeyEvent event) {
            // Only while the strip is visible: it and the grid's selection are hidden, and the
            // posted task shows the selection again and replays the down key in the grid once the
            // current dispatch has finished.
            boolean handle = false;
            if (mTopRecommendView.getVisibility() == View.VISIBLE) {
                handle = true;
                mTopRecommendView.setScrollVisible(false);
                mGridView.hideSelected(true);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mGridView.hideSelected(false);
                        mGridView.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, event);
                    }
                });
            }
            return handle;
        }
        
    };
}

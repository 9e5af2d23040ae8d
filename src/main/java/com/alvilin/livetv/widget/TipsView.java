package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The key hints shown over the picture when the screen opens (OK for the channel list, MENU for
 * the options); they go away after SHOW_TIME.
 */
public class TipsView extends LinearLayout {

    private static final long SHOW_TIME = 5000;

    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        removeCallbacks(mHideTask);
        if (visibility == View.VISIBLE) {
            postDelayed(mHideTask, SHOW_TIME);
        }
    }
}

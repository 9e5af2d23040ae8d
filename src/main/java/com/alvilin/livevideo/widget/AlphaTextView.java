package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An episode or range label. A shielded label's focus change is not reported as a choice (the
 * list sets it while it moves focus on to its current item); the shield lifts when the label
 * loses focus.
 */
public class AlphaTextView extends TextView {

    private boolean mIsShieldFocus;

    public AlphaTextView(Context context) {
        this(context, null);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShieldFocus() {
        return mIsShieldFocus;
    }

    public void setIsShieldFocus(boolean shield) {
        mIsShieldFocus = shield;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            mIsShieldFocus = false;
        }
    }
}

/*
 * Row of child views whose highlight moves with the left and right D-pad keys by toggling each
 * child's selected state rather than moving focus. One index tracks the highlighted child. At
 * either end the key goes to the normal dispatch so focus can leave the row.
 * dispatchSetSelected(true) starts the highlight at the first child.
 */
package com.alvilin.livevideo.program;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ProgramItemsLayout extends LinearLayout {
    
    /**
     * Highlighted child index, -1 when nothing is highlighted.
     */
    private int mCurrIndex = -1;

    public ProgramItemsLayout(Context context) {
        super(context);
    }

    public ProgramItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramItemsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = false;
        int count = getChildCount();
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Moving left from index 2, for example, clears child 2, selects child 1 and
                // consumes the key.
                if (mCurrIndex > 0) {
                    View view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(false);
                    }
                    mCurrIndex--;
                    view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(true);
                    }
                    handle = true;
                } else {
                    // At index 0 or -1 the highlight is cleared and the key falls through;
                    // getChildAt returns null for -1, which the null check covers.
                    View view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(false);
                    }
                    mCurrIndex = -1;
                    handle = super.dispatchKeyEvent(event);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // From -1 with three children, right selects child 0; getChildAt(-1) gives null,
                // so only the new child changes.
                if (mCurrIndex < count - 1) {
                    View view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(false);
                    }
                    mCurrIndex++;
                    view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(true);
                    }
                    handle = true;
                } else {
                    // At the last child the index is pinned there and the key goes on so focus can
                    // move out of the row.
                    mCurrIndex = count - 1;
                    handle = super.dispatchKeyEvent(event);
                }
            } else {
                handle = super.dispatchKeyEvent(event);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // A right key release that arrives while nothing is highlighted selects the first
                // child.
                if (count > 0 && mCurrIndex == -1) {
                    mCurrIndex++;
                    View view = getChildAt(mCurrIndex);
                    if (view != null) {
                        view.setSelected(true);
                    }
                    handle = true;
                } else {
                    handle = super.dispatchKeyEvent(event);
                }
            } else {
                handle = super.dispatchKeyEvent(event);
            }
        } else {
            handle = super.dispatchKeyEvent(event);
        }
        return handle;
    }
    
    @Override
    public void dispatchSetSelected(boolean selected) {
        // Selecting the row highlights only child 0 and resets the index, skipping the base call
        // that would select every child. Deselecting uses the base call, which clears all children
        // but leaves mCurrIndex as it was.
        if (selected) {
            mCurrIndex = 0;
            View view = getChildAt(mCurrIndex);
            if (view != null) {
                view.setSelected(true);
            }
        } else {
            super.dispatchSetSelected(selected);
        }
    }
    
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }
}

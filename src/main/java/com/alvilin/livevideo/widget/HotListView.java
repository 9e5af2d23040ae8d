package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alvilin.common.widget.HScrollView;
import com.alvilin.livevideo.R;

/**
 * A vertical list of rows moved by the remote's up and down keys, whose selected row takes left,
 * right and OK; a scroll-state listener hears when scrolling starts and stops (to hold image
 * loading while it moves).
 */
public class HotListView extends ListView {

    public HotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The distance by which the list moves for a scroll of x; subclasses may reverse it.
     */
    protected int getOffset(int x) {
        return x;
    }

    @Override
    public void smoothScrollBy(int distance, int duration) {
        super.smoothScrollBy(getOffset(distance), duration);
    }

    public void setOnScrollStateChangedListener(AbsListView.OnScrollListener listener) {
        setOnScrollListener(listener);
    }

    /** The selected row frames its first program until one is chosen. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        View row = getSelectedView();
        View programs = row == null ? null : row.findViewById(R.id.list_view);
        if (programs instanceof HScrollView && ((HScrollView) programs).getSelectedView() == null) {
            ((HScrollView) programs).setSelection(0);
        }
    }

    /** Left, right and OK go to the programs of the selected row (its list_view), starting at its first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View row = getSelectedView();
        View programs = row == null ? null : row.findViewById(R.id.list_view);
        if (programs instanceof HScrollView && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (((HScrollView) programs).getSelectedView() == null) {
                ((HScrollView) programs).setSelection(0);
            }
            return programs.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}

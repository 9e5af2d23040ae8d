package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A vertical list of rows moved by the remote's up and down keys; a scroll-state listener hears
 * when scrolling starts and stops (to hold image loading while it moves).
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
}

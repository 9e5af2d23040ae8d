package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.alvilin.launcher.model.Page;

/**
 * Scrolls one metro page, a PageView of tiles, sideways; its tiles take focus with the arrow
 * keys and the scroll follows the focused tile.
 */
public class PageScrollView extends HorizontalScrollView {

    private final PageView mPage;
    /** The page's position in the pager. */
    private int mIndex;

    public PageScrollView(Context context) {
        this(context, null);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mPage = new PageView(context);
        addView(mPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Lays the page's tiles out; tiles that stay the same are kept. */
    public void setData(Page page) {
        if (page != null) {
            mPage.setData(page);
        }
    }

    /** Brings the tiles in line with the page again, when coming back to it. */
    public void checkData(Page page) {
        setData(page);
    }

    public void setCurrentIndex(int index) {
        mIndex = index;
    }

    public void resetLastIndex(boolean justCheckMode) {
        mPage.resetLastIndex(justCheckMode);
    }

    public void removeAllChildView() {
        mPage.clear(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mPage.changeScrollState(getWidth(), oldl, l);
    }
}

/*
 * Container that pairs a page's scroll view with a status bar container and passes page data,
 * scrolling, clearing and focus calls to the scroll view. After inflation it gives the scroll view
 * that status container, so the page can place its own status bar there. The frame draws nothing
 * itself.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

public class PageFrame extends RelativeLayout {
    
    private PageScrollView mPageScroll;
    private FrameLayout mPageStatus;
    
    public PageFrame(Context context) {
        super(context);
        // Marks the frame as not drawing itself, so only its children are drawn.
        setWillNotDraw(true);
    }
    
    public PageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }
    
    public PageFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(true);
    }
    
    void changePageState(boolean hasFocus, boolean requestFocus) {
        mPageScroll.changePageState(hasFocus, requestFocus);
    }

    void clear() {
        mPageScroll.clear();
    }

    boolean hasCustomStatusBar() {
        return mPageScroll.hasCustomStatusBar();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be in the inflated layout; the forwarding methods assume mPageScroll is
        // set.
        mPageScroll = (PageScrollView) findViewById(R.id.page_scroll);
        mPageStatus = (FrameLayout) findViewById(R.id.page_status_container);

        //设置当前page的statusbar容器
        mPageScroll.setCustomStatusBarContainer(mPageStatus);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        // Focus handed to this frame's children always goes to the scroll view, whatever child
        // held it before.
        return mPageScroll.requestFocus(direction, previouslyFocusedRect);
    }

    public boolean requestInitFocus() {
        return mPageScroll.requestInitFocus();
    }

    boolean scroll(int key) {
        return mPageScroll.scroll(key);
    }

    void setData(Page page) {
        mPageScroll.setData(page);
    }
}

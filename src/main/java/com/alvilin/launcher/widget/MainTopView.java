/*
 * A layout that combines a tab strip, a paged content area and a status bar, all driven by a Pages
 * model kept in mPages. onFinishInflate must run first, since it finds the three children and
 * registers this view as the tab and page listener. Whole-model refreshes and single-page insert,
 * remove and replace calls update mPages, the pager and the tabs in that order. Tab and page
 * changes bring the other side into step before the shown page is activated. onResume and onPause
 * pass the lifecycle state to the current page and the status bar, and onDestroy takes everything
 * apart.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ToastUtil;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MainTopView extends RelativeLayout implements ViewPager.OnPageChangeListener,
                SlideTabLayout.TabChangeListener {
    
    private static final String TAG = "MainTopView";

    private SlideTabLayout mTabLayout;
    private SlideViewPager mPager;
    private StatusBar mStatus;

    /**
     * A local copy of the page model, kept in step with the pager and tabs; the index checks run
     * against it.
     */
    private final Pages mPages = new Pages();
    private PageFrame mCurrPage;
    
    /**
     * True between onResume and onPause; a newly selected page is activated with this state.
     */
    private boolean mIsResume = false;
    
    public MainTopView(Context context) {
        this(context, null);
    }
    
    public MainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * When the page being removed is on screen and isn't the first, selection moves to the page
     * before it: through the pager if the pager holds focus, otherwise through the tabs. For
     * example, with three pages and page 2 current, removing page 2 selects page 1.
     */
    private void autoMoveFocus(int removeIdx) {
        if (removeIdx > 0 && mPager.getCurrentItem() == removeIdx) {
            if (mPager.hasFocus()) {
                mPager.setCurrentItem(removeIdx - 1);
            } else {
                mTabLayout.setCurrentTab(removeIdx - 1);
            }
        }
    }
    
    /**
     * With delay true, which means a single page, the tabs become unfocusable and the page takes
     * its initial focus; otherwise the tabs take focus.
     */
    private void autoMoveFocusToTab0(boolean delay) {
        if (mPager == null || mTabLayout == null) {
            return;
        }
        mPager.setCurrentItem(0);
        if (delay) {
            mTabLayout.setFocusable(false);
            PageFrame page = mPager.getCurrentView();
            page.requestInitFocus();
        } else {
            // In touch mode, requestFocus alone fails for views that are not focusable in touch
            // mode, so on these devices touch mode is left first.
            if (AbsMediaPlayer.isWeboxDevice() && mTabLayout.isInTouchMode()) {
                mTabLayout.requestFocusFromTouch();
            }
            mTabLayout.requestFocus();
        }
    }
    
    /**
     * The index is not used, because the pager's current view decides. The old page is deactivated
     * first, the new one follows mIsResume, and the status bar hides when the page has its own.
     */
    private void notifyPageSelected(int index) {
        if (mCurrPage != null) {
            mCurrPage.changePageState(false, true);
        }
        final PageFrame page = mPager.getCurrentView();
        mCurrPage = page;
        if (page != null) {
            page.changePageState(mIsResume, true);
            mStatus.setVisibility(page.hasCustomStatusBar() ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Order matters here: the model, background and sizes come first, then the pager and tab
     * contents, and only then focus and page activation, which read the new pager state.
     */
    private void refreshAllPages(Pages pages) {
        mPages.copyFrom(pages);
        refreshBackground(pages.background);
        refreshLayout(pages);
        
        List<Page> list = pages.getPageList();
        mPager.setPageData(list);
        mTabLayout.setTabs(list);
        final boolean showFocus = list.size() == 1;
        autoMoveFocusToTab0(showFocus);
        notifyPageSelected(mPager.getCurrentItem());
    }
    
    private void refreshBackground(String url) {
        // An empty address keeps the current background.
        if (!StringUtil.isEmpty(url)) {
            mPages.setBackground(url);
            ItemLinkUtil.loadImage(getContext(), MainTopView.this, url);
        }
    }
    
    /**
     * The tab strip and status bar take their height and symmetric padding from the model.
     */
    private void refreshLayout(Pages pages) {
        mPages.copyLayout(pages);
        final SlideTabLayout tab = mTabLayout;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tab.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = pages.tabHeight;
        tab.setLayoutParams(lp);
        tab.setPadding(pages.tabPaddingX, pages.tabPaddingY, pages.tabPaddingX, pages.tabPaddingY);
        
        final StatusBar status = mStatus;
        lp = (RelativeLayout.LayoutParams) status.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = pages.statusHeight;
        status.setLayoutParams(lp);
        status.setPadding(pages.statusPaddingX, pages.statusPaddingY, pages.statusPaddingX, pages.statusPaddingY);
    }
    
    /**
     * Returns true when back was consumed: the first press moves focus to the tabs, and the next
     * goes back to tab 0. With no pages, or with tab 0 already focused, it returns false and the
     * caller handles it.
     */
    public boolean handleBack() {
        boolean result = false;
        if (mPages.getPageList().size() != 0) {
            final SlideTabLayout tab = mTabLayout;
            if (!tab.hasFocus()) {
                tab.requestFocus();
                result = true;
            } else if (tab.getCurrentTab() != 0) {
                tab.setCurrentTab(0);
                result = true;
            }
        }
        return result;
    }

    /**
     * 释放本模块中所有持有的资源
     */
    public void onDestroy() {
        // Listeners are detached before the pager and model are emptied, so later tab or page
        // events no longer reach this view.
        mTabLayout.setOnTabChangedListener(null);
        mPager.setOnPageChangeListener(null);
        mTabLayout.registerOrUnregister(false);
        mPager.setPageData(new ArrayList<Page>(0));
        mPages.clear();

        // Children are removed and the view leaves its parent, which must implement ViewManager;
        // after the fields are nulled, methods that use them can't run again.
        this.removeAllViewsInLayout();
        ((ViewManager) getParent()).removeView(this);

        mTabLayout = null;
        mPager = null;
        mStatus = null;
        mCurrPage = null;
    }
    
    public void onError() {
        Logger.verbose(TAG, "&&&&&& onError");
        ToastUtil.show(this, R.string.loading_failed);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTabLayout = (SlideTabLayout) this.findViewById(R.id.tab);
        mPager = (SlideViewPager) this.findViewById(R.id.content);
        mStatus = (StatusBar) this.findViewById(R.id.status);
        
        mTabLayout.setOnTabChangedListener(this);
        mPager.setOnPageChangeListener(this);
        refreshBackground();
    }
    
    public void onInsertPage(int index, Page page) {
        Logger.verbose(TAG, "&&&&&& onInsertPage: " + index + "  " + page);
        // index may equal the count, which appends; remove and replace need an existing index.
        if (index < 0 || index > mPages.getPageCount()) {
            return;
        }
        mPages.insertPage(index, page);
        mPager.insert(index, page);
        mTabLayout.insert(index, page);
    }
    
    public void onNetworkStateChanged(boolean connected) {
        Logger.info(TAG, "&&&&&& onNetworkStateChanged: " + connected);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageSelected(int index) {
        SlideTabLayout tab = mTabLayout;
        // The pager and tab listeners defer to each other: whichever side is out of step is moved,
        // and when both agree the pages are notified.
        if (tab.getCurrentTab() != index) {
            tab.setCurrentTab(index);
        } else {
            notifyPageSelected(index);
        }
    }

    public void onPause() {
        mIsResume = false;
        if (mCurrPage != null) {
            mCurrPage.changePageState(false, false);
        }
        mStatus.onPause();
    }
    
    public void onRefreshAllPages(Pages pages) {
        Logger.verboseIfLauncherDebug(TAG, "&&&&&& onRefreshAllPages: " + pages);
        // Hidden while the pager and tabs are rebuilt, then shown again.
        setVisibility(View.GONE);
        refreshAllPages(pages);
        setVisibility(View.VISIBLE);
    }
    
    public void onRefreshBackground(String url) {
        Logger.verboseIfLauncherDebug(TAG, "&&&&&& onRefreshBackground: " + url);
        refreshBackground(url);
    }
    
    public void onRefreshLayout(Pages pages) {
        Logger.verbose(TAG, "&&&&&& onRefreshLayout: " + pages);
        refreshLayout(pages);
    }
    
    public void onRemovePage(int index, Page page) {
        Logger.verbose(TAG, "&&&&&& onRemovePage: " + index + "  " + page);
        if (index < 0 || index >= mPages.getPageCount()) {
            return;
        }
        // Runs before the removal, while the current item still refers to the page being removed.
        autoMoveFocus(index);
        mPages.removePage(index);
        mPager.remove(index, page);
        mTabLayout.remove(index, page);
    }

    public void onReplacePage(int index, Page page) {
        Logger.verbose(TAG, "&&&&&& onReplacePage: " + index + "  " + page);
        if (index < 0 || index >= mPages.getPageCount()) {
            return;
        }
        mPages.replacePage(index, page);
        mPager.replace(index, page);
        mTabLayout.replace(index, page);
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus entering this view from outside goes to the pager, not to the tabs or the status
        // bar.
        return mPager.requestFocus(direction, previouslyFocusedRect);
    }
    
    public void onResume() {
        mIsResume = true;
        if (mCurrPage != null) {
            mCurrPage.changePageState(true, false);
        }
        mStatus.onResume();
        // A null or recycled background bitmap is replaced by the default image, not by the last
        // page background address.
        if (getBackground() != null
                && getBackground() instanceof BitmapDrawable
                && (((BitmapDrawable) getBackground()).getBitmap() == null || ((BitmapDrawable) getBackground())
                        .getBitmap().isRecycled())) {
            Log.d(TAG,"this.getBackground()  =======null                  refreshBackground");
            refreshBackground();
        }
    }
    
    @Override
    public void onTabChange(SlideTabLayout sl, View tab, int index) {
        // The index argument is replaced by the tab layout's current tab.
        index = this.mTabLayout.getCurrentTab();
        if (mPager.getCurrentItem() != index) {
            mPager.setCurrentItem(index);
        } else {
            notifyPageSelected(index);
        }
    }

    protected void refreshBackground() {
        ItemLinkUtil.loadDefaultImage(getContext(), this);
    }
}

/*
 * Horizontal or vertical strip of page tabs held in the child LinearLayout tab_linear, with one
 * inflated tab container per Page and a SlideTabView inside each. setTabs, insert, remove and
 * replace keep the page list mTabsPage and the strip's children in step, index for index. D-pad
 * keys on a tab move focus along the strip's orientation. Focus landing on a tab selects it
 * through onFocusChange, which calls notifyTabChanged to record the selection and report a changed
 * index to the TabChangeListener. requestChildFocus records whether focus came from outside the
 * strip, and onFocusChange uses that to keep an existing selection when focus enters.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.List;

public class SlideTabLayout extends SmoothFocusLayout
        implements OnClickListener, OnFocusChangeListener, OnKeyListener {
    private static final String TAG = "SlideTabLayout";

    public interface TabChangeListener {
        /**
         * @param tabHost
         *            the tab layout
         * @param tab
         *            the newly selected tab view
         * @param tabIndex
         *            the index of the selected tab
         */
        public void onTabChange(SlideTabLayout tabHost, View tab, int tabIndex);
    }

    /**
     * tab change listener
     */
    private TabChangeListener mListener;

    /**
     * Support tab until max-1 index
     */
    private int mMaxTabIndex = -1;
    /**
     * Index last reported to the listener. -1 means nothing has been reported since setTabs, or
     * since the selected tab was removed.
     */
    private int mCurrentTabIndex = -1;
    /**
     * Set in requestChildFocus: true when the focused view found there was not one of the strip's
     * own tabs.
     */
    private boolean mFocusFromOutside = false;

    /**
     * save tabs info
     */
    private List<Page> mTabsPage;

    private LinearLayout mLinear;
    private LayoutInflater mInflater;
    /**
     * Tab container currently marked selected. Nothing clears it when focus leaves the strip, so
     * it can differ from the focused view.
     */
    private View mSelectedView;

    public SlideTabLayout(Context context) {
        this(context, null);
    }

    public SlideTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates one tab container with mLinear as the layout-params parent but not attached; the
     * caller adds it at the right index. With bind false the tab gets no key or focus listeners
     * and cannot take focus. setTabs uses this when there is only one page.
     */
    private View createTab(Page page, boolean bind) {
        LinearLayout container = (LinearLayout) mInflater.inflate(R.layout.launcher_tab_item,
                mLinear, false);
        SlideTabView item = (SlideTabView) container.findViewById(R.id.tab_item);
        ImageView icon = (ImageView) container.findViewById(R.id.tab_icon);
        if (bind) {
            container.setOnKeyListener(this);
            container.setOnFocusChangeListener(this);
        } else {
            container.setFocusable(false);
            container.setFocusableInTouchMode(false);
        }
        item.updatePageData(page);
        // The icon is hidden only when both URLs are empty. Otherwise the fetcher is given both
        // URLs and the icon is shown.
        if (StringUtil.isEmpty(page.defaultIconUrl) && StringUtil.isEmpty(page.iconUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            final ImageFetcher fetcher = ImageFetcher.getProviderFetcher(getContext());
            fetcher.displayImageWithDefault(page.iconUrl, page.defaultIconUrl, icon, true);
            icon.setVisibility(View.VISIBLE);
            icon.postInvalidate();
        }

        ScaleUtil.scaleView(item);

        return container;
    }

    /**
     * Always returns true, so the key is consumed even while the superclass is animating or when
     * no target passes the isChildOf check; focus then stays where it is. The sound plays only
     * when requestFocus actually succeeds.
     */
    private boolean findFocus(View view, int direction) {
        if (!isAnimating()) {
            View next = focusSearch(view, direction);
            if (next != null && SmoothFocusHelper.isChildOf(this, next)) {
                if (next.requestFocus(direction)) {
                    playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
                }
            }
        }
        return true;
    }

    /**
     * Returns null for an index outside the strip's children instead of throwing.
     */
    private View getTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= mLinear.getChildCount()) {
            return null;
        }
        return mLinear.getChildAt(tabIndex);
    }

    /**
     * Callers clear the previous tab's selected state before calling this. The listener fires only
     * when the tab's index differs from mCurrentTabIndex. For example, with mCurrentTabIndex 2, a
     * tab at index 2 updates the selection but sends no callback.
     */
    private void notifyTabChanged(View tab) {
        mSelectedView = tab;
        tab.setSelected(true);
        setSelectedView(tab);
        int curIndex = mLinear.indexOfChild(tab);

        if (curIndex != mCurrentTabIndex) {
            mCurrentTabIndex = curIndex;
            if (mListener != null) {
                mListener.onTabChange(this, tab, mCurrentTabIndex);
            }
        }
    }

    public int getCurrentTab() {
        return mCurrentTabIndex;
    }

    /**
     * Accepts positions 0 through size, where size appends. setTabs must have run first, because
     * mTabsPage is read without a null check. Inserted tabs are always focusable, and
     * mCurrentTabIndex is left as it was.
     */
    public void insert(int position, Page page) {
        List<Page> pages = mTabsPage;
        if (position >= 0 && position <= pages.size()) {
            pages.add(position, page);
            mMaxTabIndex++;
            mLinear.addView(createTab(page, true), position);
        }
    }

    /**
     * Methods for {@link OnClickListener}
     */
    @Override
    public void onClick(View v) {
        // just grant touch mode TAB focus
        v.requestFocus();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinear = (LinearLayout) findViewById(R.id.tab_linear);
    }

    /**
     * Methods for {@link OnFocusChangeListener}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Three cases. Focus arriving from outside with a tab already selected keeps that
        // selection and reports nothing. A move onto the tab that is already selected does
        // nothing. Otherwise the old tab is deselected and the focused one is reported.
        if (hasFocus) {
            View selected = mSelectedView;
            if (mFocusFromOutside) {
                if (selected != null) {
                    // when focus from outside, keep the current selection
                    return;
                }
            } else {
                if (selected == v) {
                    return;
                }
                if (selected != null) {
                    selected.setSelected(false);
                }
            }
            notifyTabChanged(v);
        }
    }

    /**
     * Methods for {@link OnKeyListener}
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events move focus. Key-up returns false, so it passes on untouched.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        // Only the two arrows along the strip's orientation are handled here. Cross-axis arrows
        // and all other keys return false and go to default handling.
        if (mLinear.getOrientation() == LinearLayout.HORIZONTAL) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return findFocus(v, View.FOCUS_LEFT);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return findFocus(v, View.FOCUS_RIGHT);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return findFocus(v, View.FOCUS_UP);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return findFocus(v, View.FOCUS_DOWN);
            }
        }
        return false;
    }

    /**
     * Keeps mCurrentTabIndex pointing at the same tab: removing a tab before it shifts it down, so
     * current 3 with position 1 gives 2. Removing the selected tab clears the selection and sets
     * the index to -1 without calling the listener.
     */
    public void remove(int position, Page page) {
        List<Page> pages = mTabsPage;
        if (position >= 0 && position < pages.size()) {
            pages.remove(position);
            mMaxTabIndex--;
            // The view is read before removeViewAt so it can still be compared with mSelectedView.
            View removed = mLinear.getChildAt(position);
            mLinear.removeViewAt(position);
            if (removed != null && removed == mSelectedView) {
                mSelectedView = null;
                setSelectedView(null);
                mCurrentTabIndex = -1;
            } else if (position < mCurrentTabIndex) {
                mCurrentTabIndex--;
            }
        }
    }

    /**
     * Only the tab's SlideTabView page data is refreshed. getTab's result is used without a null
     * check, so the page list and the strip's children must be in step.
     */
    public void replace(int position, Page page) {
        List<Page> pages = mTabsPage;
        if (pages == null || position < 0 || position >= pages.size()) {
            return;
        }
        pages.set(position, page);
        LinearLayout tab = (LinearLayout) getTab(position);
        SlideTabView v = (SlideTabView) tab.findViewById(R.id.tab_item);
        if (v != null) {
            v.updatePageData(page);
        }
    }

    /**
     * Methods override {@link ViewGroup#requestChildFocus(View, View)}
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // A focused view that is not a direct child of mLinear, or no focused view at all, gives
        // index -1 and marks focus as coming from outside. onFocusChange reads this flag.
        mFocusFromOutside = mLinear.indexOfChild(getRootView().findFocus()) < 0;
        // Passes the recorded selection to the superclass again before the focus request
        // continues.
        setSelectedView(mSelectedView);
        super.requestChildFocus(child, focused);
    }

    /**
     * The bound is the tab count kept by setTabs, insert and remove, so valid indexes run from 0
     * to count-1. If nothing has focus, the tab is asked to take focus and onFocusChange decides
     * the selection. If another tab has focus, this tab is focused instead. If this same tab has
     * focus but is not current, it is reported directly.
     */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= mMaxTabIndex) {
            Log.w(TAG, "invalid tab index: " + index + ", max index: " + mMaxTabIndex);
            return;
        }

        LinearLayout linear = mLinear;
        View focusView = getRootView().findFocus();

        if (focusView == null) {
            linear.getChildAt(index).requestFocus();
            return;
        }

        int tabViewIndex = linear.indexOfChild(focusView);
        if (tabViewIndex >= 0) {
            if (tabViewIndex != index) {
                linear.getChildAt(index).requestFocus();
            } else {
                // maybe this tab is unselected
                if (mCurrentTabIndex != index) {
                    if (mSelectedView != null) {
                        mSelectedView.setSelected(false);
                    }
                    notifyTabChanged(linear.getChildAt(index));
                }
            }
        } else {
            // With focus outside the strip, the selection and the listener call move to the new
            // tab while focus stays where it is.
            if (mCurrentTabIndex != index) {
                View currentSelected = mSelectedView;
                if (currentSelected != null) {
                    currentSelected.setSelected(false);
                }
                notifyTabChanged(linear.getChildAt(index));
            }
        }
    }

    /** Each tab hears its page's notifications (true) or stops hearing them (false, on leaving). */
    public void registerOrUnregister(boolean register) {
        for (int i = 0; i < mLinear.getChildCount(); i++) {
            SlideTabView tab = (SlideTabView) mLinear.getChildAt(i).findViewById(R.id.tab_item);
            if (tab != null) {
                tab.registerOrUnregister(register);
            }
        }
    }

    public void setOnTabChangedListener(TabChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebuilds the strip from scratch: all tabs are removed, the selection and index are reset,
     * and one tab is created per page in order. The caller's list is kept, not copied, and insert,
     * remove and replace change it in place. Tabs are focusable only when there are at least two
     * pages.
     */
    public void setTabs(List<Page> pages) {
        LinearLayout linear = mLinear;
        int length = pages.size();
        mTabsPage = pages;
        linear.removeAllViewsInLayout();
        mSelectedView = null;
        setSelectedView(null);
        mCurrentTabIndex = -1;
        if (pages == null || length == 0) {
            mMaxTabIndex = 0;
            return;
        }
        mMaxTabIndex = length;
        boolean bind = length > 1;
        for (int i = 0; i < length; i++) {
            Page p = pages.get(i);
            View tab = createTab(p, bind);
            linear.addView(tab);
            // The first tab is marked selected directly, without notifyTabChanged.
            // mCurrentTabIndex therefore stays -1, and the listener hears nothing until
            // setCurrentTab or a move between tabs.
            if (i == 0) {
                mSelectedView = tab;
                mSelectedView.setSelected(true);
                setSelectedView(mSelectedView);
            }
        }
    }
}

/*
 * Builds a D-pad-driven tab strip in which focus decides the selected tab. setTabs fills the inner
 * LinearLayout (found in onFinishInflate) with one inflated TextView per title, and each tab sends
 * its key and focus events back here. When a tab gains focus, onFocusChange calls
 * notifyTabChanged, which records it, marks it selected, passes it to setSelectedView and tells
 * the listener only if the index changed. requestChildFocus runs before that focus callback and
 * records whether focus is arriving from outside the strip. insert, remove and setCurrentTab keep
 * mCurrentTabIndex, mMaxTabIndex and the shared title list in step with the child views.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.livevideo.R;

import java.util.List;

public class TabLayout extends SmoothFocusLayout 
    implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private static final String TAG = "SlideTabLayout";

    private OnTabChangedListener mListener;
    private LinearLayout mLinear;
    private int mTabLayout = R.layout.my_fav_tab;
    private LayoutInflater mInflater;
    private int mMaxTabWidth = 0;
    private View mSelectedView;
    
    /**
     * Set on every focus request that reaches this layout, and read by onFocusChange to decide
     * whether a focus gain should change the selection.
     */
    private boolean mFocusFromOutside = false;
    /**
     * Holds the tab count rather than the last index: setTabs sets it to the list size (0 for null
     * or empty), and setCurrentTab accepts only indices below it.
     */
    private int mMaxTabIndex = -1;
    /**
     * -1 means no tab is selected; it is reset to -1 by setTabs and by removing the selected tab.
     */
    private int mCurrentTabIndex = -1;
    /**
     * The caller's list itself is stored, so insert and remove change that list as well as the
     * views.
     */
    private List<String> mTabsPage;

    public interface OnTabChangedListener {
        void onTabChange(TabLayout tabLayout, View tab, int position);
    }
    
    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tab selected before the view was detached is handed to setSelectedView again once the
        // view is attached.
        if (mSelectedView != null) {
            setSelectedView(mSelectedView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinear = (LinearLayout) findViewById(R.id.tab_linear);
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        // Only focus gains matter; a tab losing focus keeps its selected state until another tab
        // takes over.
        if (gainFocus) {
            View selectedTab = mSelectedView;
            if (mFocusFromOutside) {
                if (selectedTab != null) {
                    // 需要判断是否有初始状态，避免再次触发焦点切换事件
                    return;
                }
            } else {
                // Refocusing the already selected tab changes nothing and does not notify the
                // listener.
                if (selectedTab == view) {
                    return;
                }
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
            }
            notifyTabChanged(view);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View root = getRootView();
        // The focused view is read before the superclass passes the request further up, so it is
        // the tab itself only when focus is moving between tabs.
        View current = root.findFocus();
        // 判断焦点是否来自外部
        mFocusFromOutside = mLinear.indexOfChild(current) < 0;
        super.requestChildFocus(child, focused);
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down events move focus; key-up returns false so other handlers can still see
        // it.
        if (event.getAction() == KeyEvent.ACTION_UP) return false;

        boolean handled = false;
        // Only the two arrows along the strip's orientation are handled here; every other key
        // returns false and goes through normal focus search.
        if (mLinear.getOrientation() == LinearLayout.HORIZONTAL) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                handled = findFocus(view, View.FOCUS_LEFT);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                handled = findFocus(view, View.FOCUS_RIGHT);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                handled = findFocus(view, View.FOCUS_UP);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                handled = findFocus(view, View.FOCUS_DOWN);
            }
        }
        return handled;
    }

    private boolean findFocus(View tab, int direction) {
        // While an animation runs the key is consumed without moving focus, so a fast key repeat
        // cannot skip ahead of the animation.
        if (isAnimating()) {
            return true;
        }
        View nextFocus = null;
        if (mLinear != null) {
            // Left and right move by the tracked index rather than by geometry. With three tabs
            // and index 2, RIGHT fails the size check and falls through to focusSearch.
            if (direction == View.FOCUS_LEFT && (mCurrentTabIndex > 0)) {
                nextFocus = mLinear.getChildAt(mCurrentTabIndex - 1);
            } else if (direction == View.FOCUS_RIGHT && (mCurrentTabIndex < mTabsPage.size() - 1)) {
                nextFocus = mLinear.getChildAt(mCurrentTabIndex + 1);
            }
        }
        if (nextFocus == null) {
            nextFocus = focusSearch(tab, direction);
        }
        // 限制焦点的范围
        if (nextFocus != null && SmoothFocusHelper.isChildOf(this, nextFocus)) {
            if (nextFocus.requestFocus()) {
                playSoundEffect(SoundEffectConstants
                        .getContantForFocusDirection(direction));
            }
        }
        return true;
    }

    private TextView createTab(String title) {
        TextView tab = (TextView) mInflater.inflate(mTabLayout, mLinear, false);
        tab.setOnKeyListener(this);
        tab.setOnFocusChangeListener(this);
        tab.setText(title);
        tab.setTag(title);
        ScaleUtil.scaleView(tab);
        
        // A width of 0 or less means no limit; the limit only affects tabs created after
        // setMaxTabWidth.
        if (mMaxTabWidth > 0) {
            tab.setMaxWidth(mMaxTabWidth);
        }
        
        return tab;
    }

    private void notifyTabChanged(View tab) {
        mSelectedView = tab;
        tab.setSelected(true);
        setSelectedView(tab);
        int index = mLinear.indexOfChild(tab);
        // The listener fires only on an index change, so reselecting the same position after a
        // refocus stays silent.
        if (index != mCurrentTabIndex) {
            mCurrentTabIndex = index;
            if (mListener != null) {
                mListener.onTabChange(this, tab, index);
            }
        }
    }

    public int getCurrentTab() {
        return mCurrentTabIndex;
    }

    public void insert(int index, String title) {
        List<String> tabs = mTabsPage;
        // Accepts index equal to the size, which appends. If index 2 is selected and a tab is
        // inserted at 1, the selected index becomes 3 so it still points at the same tab.
        if (index >= 0 && index <= tabs.size()) {
            tabs.add(index, title);
            mMaxTabIndex += 1;
            if (index <= mCurrentTabIndex) {
                mCurrentTabIndex += 1;
            }
            TextView tab = createTab(title);
            mLinear.addView(tab, index);
        }
    }

    public void remove(int index, String title) {
        List<String> tabs = mTabsPage;
        if (index >= 0 && index < tabs.size()) {
            tabs.remove(index);
            mMaxTabIndex -= 1;
            // Removing a tab before the selected one shifts the index down; removing the selected
            // tab clears the selection entirely, and no other tab is chosen.
            if (index < mCurrentTabIndex) {
                mCurrentTabIndex -= 1;
            } else if (index == mCurrentTabIndex) {
                mSelectedView = null;
                setSelectedView(null);
                mCurrentTabIndex = -1;
            }
            mLinear.removeViewAt(index);
        }
    }

    public void setCurrentTab(int index) {
        if (index >= 0 && index < mMaxTabIndex) {
            LinearLayout linear = mLinear;
            View rootView = getRootView();
            View focusView = rootView.findFocus();
            // With nothing focused in the window, the tab takes focus and the selection follows
            // through onFocusChange.
            if (focusView == null) {
                linear.getChildAt(index).requestFocus();
            } else {
                int focusIndex = linear.indexOfChild(focusView);
                // If focus is already inside the strip, moving focus is enough; if it is on that
                // same tab, nothing is done.
                if (focusIndex >= 0) {
                    if (focusIndex != index) {
                        linear.getChildAt(index).requestFocus();
                    }
                } else if (mCurrentTabIndex != index) {
                    if (mSelectedView != null) {
                        mSelectedView.setSelected(false);
                    }
                    View tab = linear.getChildAt(index);
                    notifyTabChanged(tab);
                }
            }
        } else {
            Log.w(TAG, "invalid tab index: " + index + ", max index: " + mMaxTabIndex);
        }
    }

    public void setMaxTabWidth(int maxWidth) {
        mMaxTabWidth = maxWidth;
        
    }
    
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }

    public void setTabs(List<String> tabs) {
        LinearLayout linear = mLinear;
        int tabCount = tabs != null ? tabs.size() : 0;
        mTabsPage = tabs;
        // Clears the selection state along with the views, so no listener call happens until a tab
        // next gains focus.
        linear.removeAllViewsInLayout();
        mSelectedView = null;
        setSelectedView(null);
        mCurrentTabIndex = -1;
        if (tabs == null || tabCount == 0) {
            mMaxTabIndex = 0;
        } else {
            mMaxTabIndex = tabCount;
            for (int i = 0; i < tabCount; i++) {
                String title = tabs.get(i);
                TextView tab = createTab(title);
                linear.addView(tab);
            }
        }
    }

    public void setTabs(List<String> tabs, int layoutResId) {
        // The layout resource is kept and also used by later insert calls.
        mTabLayout = layoutResId;
        setTabs(tabs);
    }
}

/*
 * Shows a list of episode or episode-range labels inside a CycleScrollView, tracks which child is
 * selected, and reports selection changes, clicks and left/right moves to an EpisodesItemListener.
 * Items come from setData, which inflates one TextView per string, or from initData, which builds
 * a cycling adapter over range strings or EpisodeInfo numbers. onFinishInflate must run before
 * either, because it finds mLinear and makes this class its focus and key listener. When a child
 * gains focus, requestChildFocus first records whether focus came from outside the list;
 * onFocusChange then uses that flag and calls notifyChanged, which moves the selected state and
 * fires onItemChange. mSelectedView, mCurrentIndex and mAllDataIndex are shared by the key, focus
 * and selection methods.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.CycleScrollAdapter;

import java.util.List;

/**
 * @ClassName: EpisodesLinearLayout.java
 * @Description: 显示剧集的列表通用控件
 * <p>
 * implemnet: onFocusChange 自定义的Button 父控件处理焦点状态 同时向外部报告可以选中的控件 onKey
 * 父控件响应左右移动，记录当期点的控件，并向外部报告点击事件
 */

public class EpisodesLinearLayout extends SmoothFocusLayout implements OnFocusChangeListener, OnKeyListener {
    /**
     * 接口提供获取选中item
     */
    public interface EpisodesItemListener {
        /**
         * Fired from notifyChanged only when the child position differs from mCurrentIndex; index
         * is the position in mLinear and dataIndex is mAllDataIndex.
         */
        void onItemChange(EpisodesLinearLayout layout, View view, int index, int dataIndex);

        /**
         * Fired on key release of DPAD_CENTER or ENTER; index is the selected view's Integer tag.
         */
        void onItemClick(EpisodesLinearLayout layout, View view, int index, int dataIndex);

        /**
         * Fired on key down before focus moves, with mCurrentIndex as it stood before the move,
         * even if no move follows.
         */
        void onItemLeftMove(EpisodesLinearLayout layout, int index, int dataIndex);

        void onItemRigthMove(EpisodesLinearLayout layout, int index, int dataIndex);
    }

    /**
     * Found by id in onFinishInflate; every method that touches it needs inflation to have
     * finished.
     */
    private CycleScrollView mLinear;
    private LayoutInflater mInflater;
    private OnFocusChangeListener mOnFocusChangeListener;
    /**
     * Position in mLinear of the selected child; setData sets it to -1, so the first selection
     * afterwards always counts as a change.
     */
    private int mCurrentIndex;
    /**
     * Item count from the last setData; setCurrentItem only accepts indices below it, and initData
     * leaves it unchanged.
     */
    private int mMaxIndex;
    private EpisodesItemListener mListener;
    /**
     * When positive, replaces the inflated width of each item built by createItem.
     */
    private int mItemWidth;
    private int mItemResId = R.layout.episode_item;
    private static final String TAG = "EpisodesLayout";
    /**
     * The selected child, also the source of the index reported in onItemClick; null means clicks
     * are not reported.
     */
    private View mSelectedView;
    /* 用来记录当前view状态的 */
    private int mAllDataIndex;
    // 标识本view焦点是否来自外部view
    private boolean mFocusFromOutside = false;
    /**
     * Self reference set in the constructor and passed as the layout argument of the key
     * callbacks.
     */
    EpisodesLinearLayout mEpisodesLinearLayout;
    /**
     * Shows each data item, which must be a String, as the text of an episode_range_item TextView.
     */
    class RangeAdapter extends CycleScrollAdapter {
        public RangeAdapter(List<String> data, CycleScrollView<String> widget,
                            Context context, int dataCurrentIndex, int childIndex, int maxItemCount) {
            super(data, widget, context, dataCurrentIndex, childIndex, maxItemCount);
        }

        @Override
        public final View createView(Object dataItem, ViewGroup parent) {
            String data = (String) dataItem;
            TextView newView = (TextView)
                    inflater.inflate(R.layout.episode_range_item, parent, false);
            newView.setText(data);
            return newView;
        }

        @Override
        public final void bindView(View view, Object dataItem) {
            String data = (String) dataItem;
            TextView textView = (TextView) view;
            textView.setText(data);
        }
    }

    /**
     * Shows the number field of each EpisodeInfo as the text of an episode_item TextView.
     */
    class EpisodeAdapter extends CycleScrollAdapter {
        public EpisodeAdapter(List<EpisodeInfo> data, CycleScrollView<EpisodeInfo> widget,
                              Context context, int dataCurrentIndex, int childIndex, int maxItemCount) {
            super(data, widget, context, dataCurrentIndex, childIndex, maxItemCount);
        }

        @Override
        public final View createView(Object dataItem, ViewGroup parent) {
            EpisodeInfo data = (EpisodeInfo) dataItem;
            TextView newView = (TextView)
                    inflater.inflate(R.layout.episode_item, parent, false);
            newView.setText(String.valueOf(data.number));
            return newView;
        }

        @Override
        public final void bindView(View view, Object dataItem) {
            EpisodeInfo data = (EpisodeInfo) dataItem;
            TextView textView = (TextView) view;
            textView.setText(String.valueOf(data.number));
        }
    }

    public EpisodesLinearLayout(Context context) {
        this(context, null);
    }

    public EpisodesLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodesLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEpisodesLinearLayout = this;
        // Used by createItem to inflate items for setData.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * 设置子item的样式
     */
    public void setItemLayoutResource(int resId) {
        // Only items built by later setData calls use the new layout.
        mItemResId = resId;
    }

    /*
     * 设置 分组数字的宽度
     */
    public void setItemWidth(int width) {
        mItemWidth = width;
    }

    /**
     * 新的设计对能否选中不做要求
     */

    public void initData(List<String> dataList, int maxCount, int dataCurrentIndex, int childIndex) {
        // The adapter gets mLinear as its widget; no reference to it is kept in this class.
        new RangeAdapter(dataList, mLinear, getContext(), dataCurrentIndex, childIndex, maxCount);
    }

    public void initData(EpisodeList<EpisodeInfo> dataList, int maxCount, int dataCurrentIndex, int childIndex) {
        new EpisodeAdapter(dataList, mLinear, getContext(), dataCurrentIndex, childIndex, maxCount);
    }
    /**
     * 设置分集列表，只需要一个列表即可
     */
    public void setData(List<String> range, int dataCurrentIndex, boolean focused) {
        LinearLayout linear = mLinear;
        int N = range.size();
        // The data index passed in is reported with every later callback until setData or init
        // changes it.
        mAllDataIndex = dataCurrentIndex;
        // Removes the children without asking for layout; the addView calls below request it.
        linear.removeAllViewsInLayout();
        mSelectedView = null;
        setSelectedView(mSelectedView);
        // Clearing the index here makes the next notifyChanged report onItemChange even for child
        // 0.
        mCurrentIndex = -1;
        View child;
        if (range == null || N == 0) {
            mMaxIndex = 0;
        } else {
            mLinear.setReLayout(true);
            mMaxIndex = N;
            for (int i = 0; i < N; i++) {
                // Position i becomes the item's tag and is later reported by onItemClick.
                child = createItem(range.get(i), focused, i);
                linear.addView(child);
            }
            // Scales after all items are added so that each new child is included.
            ScaleUtil.scaleView(mLinear);
        }
    }

    /**
     * 设置单个View より TextView  的显示
     */
    private View createItem(String range, boolean focused, int index) {
        TextView child = (TextView) mInflater
                .inflate(mItemResId, mLinear, false);
        // Focusable items report focus to onFocusChange; unfocusable ones are skipped by key
        // navigation, so no selection moves with focus.
        if (focused) {
            child.setOnFocusChangeListener(this);
        } else {
            child.setFocusable(false);
            child.setFocusableInTouchMode(false);
        }
        child.setText(range);
        child.setTag(index);
        if (mItemWidth > 0) {
            // Layout params exist here because the item was inflated against mLinear with
            // attachToRoot false.
            child.getLayoutParams().width = mItemWidth;
        }
        return child;
    }

    public void selectedChildView(int index) {
        // 根据当前view 设置选中的状态
        if (mLinear.getChildCount() > index) {
            View v = mLinear.getChildAt(index);
            v.setSelected(true);
            mSelectedView = v;
            mCurrentIndex = index;
            setSelectedView(mSelectedView);
        }
    }

    /**
     * 重置所有的子view 的选中状态
     */
    public void resetChildViewSelectedState() {
        // Clears only the selected flag; mSelectedView and mCurrentIndex keep their values.
        for (int i = 0, l = mLinear.getChildCount(); i < l; i++) {
            mLinear.getChildAt(i).setSelected(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold a CycleScrollView with id item_linear.
        mLinear = (CycleScrollView) findViewById(R.id.item_linear);
        mLinear.setOnFocusChangeListener(this);
        mLinear.setOnKeyListener(this);
    }

    public void setOnEpisodesItemChangeListener(EpisodesItemListener listener) {
        mListener = listener;
    }

    private boolean findFocus(View v, int direction) {
        // While the layout animates, the key is consumed and focus stays put.
        if (isAnimating()) {
            return true;
        }
        boolean b = false;
        // Only a direct child of this layout is handled; for any other view the key is not
        // consumed.
        if (isChildView(v)) {
            b = true;
            View nv = focusSearch(v, direction);
            // The key stays consumed even when the found view is outside this layout or refuses
            // focus; the sound plays only on a real move.
            if (nv != null && SmoothFocusHelper.isChildOf(this, nv)
                    && nv.requestFocus(direction)) {
                playSoundEffect(SoundEffectConstants
                        .getContantForFocusDirection(direction));
            }
        }
        return b;
    }

    // 获取当前View 右侧的指定的 childView
    private View getRightChildView() {
        View child = null;
        // Works from mCurrentIndex, not the focused view; with mCurrentIndex at -1 it returns
        // child 0, and at the last child it returns null.
        if (mCurrentIndex < (mLinear.getChildCount() - 1)) {
            child = mLinear.getChildAt(mCurrentIndex + 1);
        }
        return child;
    }

    /**
     * 判断当前view是否是当前控件的子View
     */
    private boolean isChildView(View v) {
        boolean b = false;
        // Compares against this layout's own direct children, not mLinear's items.
        for (int i = 0, N = getChildCount(); i < N; i++) {
            if (getChildAt(i) == v) {
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Clicks fire on key release; nothing is reported while no child is selected.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mListener != null && mSelectedView != null) {
                    mListener.onItemClick(mEpisodesLinearLayout, mSelectedView, (Integer)
                            mSelectedView.getTag(), mAllDataIndex);
                }
            }
        } else if (mLinear.getOrientation() == LinearLayout.HORIZONTAL) {
            boolean canMove = false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (mListener != null) {
                    mListener.onItemLeftMove(mEpisodesLinearLayout, mCurrentIndex, mAllDataIndex);
                }
                return findFocus(v, FOCUS_LEFT);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (mListener != null) {
                    mListener.onItemRigthMove(mEpisodesLinearLayout, mCurrentIndex, mAllDataIndex);
                }
                // For example with three items and mCurrentIndex 2, there is no right child and
                // the key is consumed below without moving focus.
                View rv = getRightChildView();
                if (rv != null) {
                    return findFocus(v, FOCUS_RIGHT);
                }
                // 右侧没有子view时消费按键
                canMove = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up leaves the list by searching from this layout; the key is consumed only when
                // a target was found.
                View top = focusSearch(LinearLayout.FOCUS_UP);
                if (top != null) {
                    top.requestFocus();
                    canMove = true;
                }
            }
            return canMove;
        } else {
            // Vertical lists move with up and down; left and right fall through unconsumed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                result = findFocus(v, FOCUS_UP);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                result = findFocus(v, FOCUS_DOWN);
            }
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.debug(TAG, "onFocusChange hasFocus = " + hasFocus
                + "; mFocusFromOutside = " + mFocusFromOutside);
        // Losing focus only forwards the event; the selection stays as it was.
        if (!hasFocus) {
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        } else {
            View current = mSelectedView;
            // Focus entered from outside: with no selection, child 0 is selected and reported even
            // if focus landed elsewhere, so entering on child 3 reports index 0.
            if (mFocusFromOutside) {
                if (current == null) {
                    if (mLinear.getChildCount() > 0) {
                        ((AlphaTextView)v).setIsShieldFocus(true);
                        v = mLinear.getChildAt(0);
                    }
                    notifyChanged(v);
                } else if (current != v) {
                    ((AlphaTextView)v).setIsShieldFocus(true);
                }
            } else if (current != v) {
                if (current != null) {
                    current.setSelected(false);
                }
                notifyChanged(v);
            }
            postInvalidate();
            // The forwarded view may be child 0 rather than the one that received focus.
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    }

    public void clearChildFocus() {
        // 去除当前 直接清空当前的View 即可
        mSelectedView = null;
        View view = mLinear.getFocusedChild();
        if (view != null) {
            mLinear.clearChildFocus(mSelectedView);
        }
    }

    public int getDataIndex() {
        return mAllDataIndex;
    }

    /**
     * Sets the data index reported to the listener, as setData does.
     */
    public void init(int dataIndex) {
        mAllDataIndex = dataIndex;
    }

    public View getSelectView() {
        return mSelectedView;
    }

    /**
     * Whether the view lies inside this layout, as its items do.
     */
    public boolean isChildViewForParent(View view) {
        return SmoothFocusHelper.isChildOf(this, view);
    }


    private void notifyChanged(View view) {
        notifyChanged(view, true);
    }

    public void notifyChanged(View v, boolean autoUpdate) {
        // 重置
        resetChildViewSelectedState();
        mSelectedView = v;
        // 需要设置为选中状态
        v.setSelected(true);
        setSelectedView(v);
        // A view that is not in mLinear gives -1.
        int index = mLinear.indexOfChild(v);
        // mSelectedView is set either way; the callback fires only on a new index with autoUpdate
        // true, so reselecting child 2 while mCurrentIndex is 2 reports nothing.
        if (index != mCurrentIndex) {
            mCurrentIndex = index;
            if (mListener != null && autoUpdate) {
                mListener.onItemChange(this, v, index, mAllDataIndex);
            }
        }
    }

    public View getLeftView() {
        return mLinear.getLeftView();
    }

    public void setReLayout(boolean relayout) {
        mLinear.setReLayout(relayout);
    }

    public void addAll(Object objects) {
        mLinear.getAdapter().addData(objects);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Overrides View's method: the listener is stored and called from onFocusChange for the
        // items, not attached to this layout.
        mOnFocusChangeListener = l;
    }

    public void setTouchMode(boolean isTouchMode) {
        mLinear.setTouchMode(isTouchMode);
    }

    public boolean isTouchMode() {
        return mLinear.isTouchMode();
    }

    public void setOnScrollViewListener(CycleScrollView.OnScrollViewListener listener) {
        mLinear.setOnScrollViewListener(listener);
    }

    public void movePostion(int newIndex, int autoMove) {
        // Drops the selection highlight before mLinear scrolls to the new position.
        setSelectedView(null);
        mLinear.movePostion(newIndex, autoMove);
    }

    // 记录焦点是否来自列表外部
    @Override
    public void requestChildFocus(View child, View focused) {
        // Runs before focus moves, so findFocus still returns the old view; if it is not a child
        // of mLinear, or nothing is focused, the focus counts as coming from outside.
        mFocusFromOutside = mLinear.indexOfChild(getRootView().findFocus()) < 0;
        super.requestChildFocus(child, focused);
    }


    public void setCurrentItem(int childIndex, boolean focusFirst, boolean autoReflash) {
        // Only indices within the last setData item count are accepted; others are logged and
        // ignored.
        if (childIndex >= 0 && childIndex < mMaxIndex) {
            LinearLayout linear = mLinear;
            if (focusFirst) {
                View focusedView = getRootView().findFocus();
                // Nothing focused: focus is requested on the child and the selection is left to
                // onFocusChange.
                if (focusedView == null) {
                    linear.getChildAt(childIndex).requestFocus();
                    return;
                } else {
                    int focusedIndex = linear.indexOfChild(focusedView);
                    // Focus already inside the list: it moves to the target child if needed, and
                    // onFocusChange handles selection.
                    if (focusedIndex >= 0) {
                        if (focusedIndex != childIndex) {
                            linear.getChildAt(childIndex).requestFocus();
                        }
                        return;
                    } else {
                        // Focus is elsewhere in the window: the child takes focus and the
                        // selection below still runs.
                        View childView = linear.getChildAt(childIndex);
                        if (childView != null) {
                            childView.requestFocus();
                        }
                    }
                }
            }
            // Selects without focus; autoReflash decides whether onItemChange fires.
            if (mCurrentIndex != childIndex) {
                if (mSelectedView != null) {
                    mSelectedView.setSelected(false);
                }
                View v = linear.getChildAt(childIndex);
                if (v != null) {
                    notifyChanged(v, autoReflash);
                }
            }
        } else {
            Log.w(TAG, "invalid tab childIndex: " + childIndex + ", max index: " + mMaxIndex +
                    "; mCurrentIndex = " + mCurrentIndex);
        }
    }

    public void onTouchModeChange(View view, boolean inTouchMode) {
        if (mSelectedView != null) {
            // The selected look is shown only outside touch mode.
            mSelectedView.setSelected(!inTouchMode);
            postInvalidate();
        }
        setTouchMode(inTouchMode);
    }
}

/*
 * Lays out a fixed ring of child views in a horizontal row and scrolls them by moving each child's
 * layout directly. A child that leaves one edge is rebound to a different adapter item and placed
 * at the other edge. Each child's tag holds its adapter list index, and three ring pointers name
 * the current child and its neighbours among mMaxItemCount slots. dispatchTouchEvent drives the
 * scrolling: moves shift and recycle children, a tap is hit-tested against them, and a release
 * past an end item or a fast fling starts the Scroller. computeScroll then moves a tenth of the
 * remaining distance each frame. The item size, slot count, adapter and scroll flag have to be set
 * and createIndex called before scrolling has a current view to work from.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.DividerLinearLayout;
import com.alvilin.livevideo.adapter.CycleScrollAdapter;

/**
 * Of the gesture listener methods, only onFling does any work; the others return false or do
 * nothing.
 */
public class CycleScrollView<T> extends DividerLinearLayout implements
        GestureDetector.OnGestureListener {
    private static final String TAG = "CycleScrollView";
    /**
     * Minimum absolute horizontal fling velocity, as reported by GestureDetector, below which
     * onFling starts no scroll.
     */
    public static final int MAX_VELOCITY_X = 1000;
    /**
     * Duration in milliseconds of every Scroller run, whether started by a fling or by a snap
     * back.
     */
    public static final int FLING_DURATION = 2000;
    /**
     * Half-width in pixels of the square around the down point inside which a pointer still counts
     * as a tap; both bounds are strict.
     */
    public static final int CLICK_RANGE = 10;

    private CycleScrollAdapter<T> mAdapter;
    private GestureDetector mDetector;
    private OnScrollViewListener mListener;
    private Scroller mScroller;

    /**
     * Gates manual scrolling, Scroller-driven scrolling in computeScroll, and snap back on
     * release; when false, a rightward fling reports onLeftMove instead.
     */
    private boolean mCanScroll = false;
    /**
     * 当前view是否在左边
     */
    private boolean mCurrentViewAtLeft = true;
    /**
     * 是否是touch
     */
    private boolean mIsTouchMode = false;

    /** view的个数 **/
    private int mMaxItemCount;
    /**
     * Top coordinate given to every child that moveToNext or moveToPre re-lays out.
     */
    private int mItemY;
    private int mItemX;
    /** 是否是move动作 */
    private boolean mIsMoveAction = false;

    /**
     * When false, onLayout skips the LinearLayout pass so positions set while scrolling are kept;
     * a single-finger move or a reported item click clears it, and only setReLayout sets it back.
     */
    private boolean mReLayout = true;

    private int mItemWidth;

    private int mItemHeight;
    /**
     * Child indexes in a ring of mMaxItemCount slots: mPreIndex is the slot before mCurrentIndex
     * and mNextIndex the slot after, both wrapping at the ends, and the three View fields hold the
     * matching children.
     */
    private int mCurrentIndex;
    private int mNextIndex;
    private int mPreIndex;
    private int mDefaultItemY;
    private int mInitItemX;
    /**
     * 是否需要循环
     */
    private boolean mIsCycle = false;
    /**
     * Null until createIndex runs with scrolling enabled; isMove, computeScroll and the release
     * snap check all test for that.
     */
    private View mCurrentView;
    private View mPreView;
    private View mNextView;

    /**
     * mLastMotionX is updated on each single-pointer move to get per-event deltas, while
     * mLastMotionY is written only on ACTION_DOWN and so holds the down y.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private float mDownMotionX;
    /**
     * Total distance of the current Scroller run; computeScroll subtracts the scroller's position
     * from it to get the distance still left.
     */
    private int mFlingX = 0;

    /**
     * Adapter index of the selected item, kept across rebinding so the selected state follows the
     * item rather than the recycled child; -1 means none.
     */
    private int mSelectedIndex;

    public CycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxItemCount = 10;
        mDefaultItemY = 0;
        mInitItemX = 0;
        mItemX = getInitItemX();
        mItemY = mDefaultItemY;
        mSelectedIndex = -1;
        onCreate(context);
    }
    /**
     * Returns the first child, in child order, whose global visible rectangle contains the given
     * coordinates, or null when none does.
     */
    private View getClickItem(int x, int y) {
        View view = null;

        for (int i = 0; i < this.getChildCount(); i++) {
            view = this.getChildAt(i);
            Rect frame = new Rect();
            view.getGlobalVisibleRect(frame);
            if (frame.contains(x, y)) {
                return view;
            }
        }
        return null;
    }
    /**
     * Example with start (100, 50): an end of (109, 55) is inside, while (110, 50) is not.
     */
    private boolean isClickRange(final float endx, final float endy,
            final float startx, final float starty) {
        return (endx > (startx - CLICK_RANGE) && endx < (startx + CLICK_RANGE))
                && (endy > (starty - CLICK_RANGE) && (endy < (starty + CLICK_RANGE)));
    }
    /**
     * 更新的时候是否可以滚动
     * 
     * @param next
     *            向前还是向后
     * @return true 可以滚动
     */
    private boolean isMove(boolean next) {
        boolean rtn = true;

        if (mIsCycle) {
            return rtn;
        }
        if (mCurrentView == null) {
            return false;
        }

        // Expects an Integer list index in the tag. Example with 25 items and 10 slots: a forward
        // move stops when the left-anchored view shows item 15 or the right-anchored one shows
        // item 24. A backward move stops at item 0 on the left or item 9 on the right.
        int listIndex = (Integer) mCurrentView.getTag();
        // 左边最后一个或者右边最后一个
        if (next) {
            if (!mCurrentViewAtLeft && listIndex == mAdapter.getCount() - 1) {
                rtn = false;
            } else if (mCurrentViewAtLeft && listIndex == mAdapter.getCount() - mMaxItemCount) {
                rtn = false;
            }
        } else {
            if (mCurrentViewAtLeft && listIndex == 0) {
                rtn = false;
            } else if (!mCurrentViewAtLeft && listIndex == mMaxItemCount - 1) {
                rtn = false;
            }

        }

        return rtn;
    }
    /**
     * Moves the child views themselves rather than scrolling content, which is why onLayout must
     * be held off afterwards.
     */
    private void moveChildView(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View view1 = getChildAt(i);
            view1.layout(view1.getLeft() + x, view1.getTop(), view1.getRight() + x,
                    view1.getBottom());
        }
    }

    /**
     * Recycles children that have scrolled fully past the left edge. Each one is re-laid just
     * after mPreView, the rightmost child in the ring, and rebound to the item mMaxItemCount
     * further on, and the ring advances one slot. The loop repeats because one large move can push
     * several children off screen.
     */
    private void moveToNext() {
        // 向右滑动
        while (mCurrentView.getRight() < 0 && mPreView != null) {
            // The logging casts the child to TextView, so children are expected to be TextViews.
            Logger.info(TAG, "mCurrentView : " + ((TextView) mCurrentView).getText()
                    + "; mCurrentIndex = " + mCurrentIndex);
            if (mCurrentView.getTag() != null) {
                int listIndex = (Integer) mCurrentView.getTag();
                // Example with 10 slots and 25 items: a child showing item 18 would become (18 +
                // 10) % 25 = 3. Only cycle mode goes on to rebind it; otherwise the check below
                // ends the loop with the child left in place.
                int index = (listIndex + mMaxItemCount) % mAdapter.getCount();

                if ((listIndex + mMaxItemCount) >= mAdapter.getCount() && !mIsCycle) {
                    return;
                }

                mCurrentView.layout(mPreView.getLeft() + mItemWidth, mItemY,
                        mPreView.getLeft() + mItemWidth + mItemWidth, mItemY + mItemHeight);
                // Records the selection before rebinding, then marks the rebound child selected
                // only if its new item is the recorded one.
                if (mCurrentView.isSelected()) {
                    mSelectedIndex = listIndex;
                }

                Logger.info(TAG, "moveToNext index = " + index + "; listIndex = " + listIndex
                        + "; mCurrentView text : " + ((TextView) mCurrentView).getText()
                        + "; mPreView text : " + ((TextView) mPreView).getText()
                        + "; mAdapter.getCount() = " + mAdapter.getCount());
                mAdapter.bindView(mCurrentView, mAdapter.getItem(index));
                mCurrentView.setTag(index);

                if (mSelectedIndex == index) {
                    mCurrentView.setSelected(true);
                } else {
                    mCurrentView.setSelected(false);
                }

            }
            // 改变当前view，mPreView，mNextView
            mPreIndex = mCurrentIndex;
            mCurrentIndex = mNextIndex;
            mNextIndex++;
            if (mNextIndex > (mMaxItemCount - 1)) {
                mNextIndex = 0;
            }
            mCurrentView = getChildAt(mCurrentIndex);
            mPreView = getChildAt(mPreIndex);
            mNextView = getChildAt(mNextIndex);
        }

    }
    /**
     * Mirror of moveToNext for rightward scrolling. While the current view starts beyond this
     * view's width, it is re-laid just before mNextView, the leftmost child in the ring, and
     * rebound to the item mMaxItemCount earlier. The ring then steps back one slot.
     */
    private void moveToPre() {
        // 向左滑动边界
        while (mCurrentView != null && mCurrentView.getLeft() > getWidth()) {
            Logger.info(TAG, "mCurrentView : " + ((TextView) mCurrentView).getText()
                    + "; mCurrentIndex = " + mCurrentIndex + "; mPreIndex = " + mPreIndex
                    + "; mNextView = " + mNextView);
            if (mCurrentView.getTag() != null) {
                int listIndex = (Integer) mCurrentView.getTag();

                // Adding the item count keeps the modulo non-negative: with 10 slots and 25 items,
                // item 4 maps to (4 - 10 + 25) % 25 = 19.
                int index = (listIndex - mMaxItemCount + mAdapter.getCount())
                        % mAdapter.getCount();

                if ((listIndex - mMaxItemCount) < 0 && !mIsCycle) {
                    return;
                }

                mCurrentView.layout(mNextView.getLeft() - mItemWidth, mItemY,
                        mNextView.getLeft(), mItemY + mItemHeight);
                if (mCurrentView.isSelected()) {
                    mSelectedIndex = listIndex;
                }
                Logger.info(TAG, "moveToPre index = " + index + "; listIndex = " + listIndex);
                mAdapter.bindView(mCurrentView, mAdapter.getItem(index));
                mCurrentView.setTag(index);

                if (mSelectedIndex == index) {
                    mCurrentView.setSelected(true);
                } else {
                    mCurrentView.setSelected(false);
                }
            }
            mNextIndex = mCurrentIndex;
            mCurrentIndex = mPreIndex;
            mPreIndex--;
            if (mPreIndex < 0) {
                mPreIndex = mMaxItemCount - 1;
            }
            mCurrentView = getChildAt(mCurrentIndex);
            mPreView = getChildAt(mPreIndex);
            mNextView = getChildAt(mNextIndex);

        }

    }

    /**
     * The detector reports gestures to this view's listener methods; the Scroller only tracks a
     * position over time and moves nothing by itself.
     */
    private void onCreate(Context context) {
        mDetector = new GestureDetector(this);
        mScroller = new Scroller(context);
    }
    /**
     * Negative x moves content left and recycles toward later items; positive x does the reverse.
     * Children always move, but recycling runs only when isMove allows it, so at an end the row
     * can overshoot until a snap back pulls it in.
     */
    private void scrollView(int x) {
        if (x == 0) {
            return;
        }
        boolean isRight = false;
        if (x < 0) {
            isRight = true;
        }
        // The edge test is made on the current view before this move is applied.
        boolean isMove = isMove(isRight);
        moveChildView(x);

        if (isMove) {
            if (isRight) {
                switchCurrentViewToLeft();
                // 判断是否需要移动
                moveToNext();
            } else {
                switchCurrentViewToRight();
                // 判断是否需要移动
                moveToPre();
            }
        }

        invalidate();
    }
    /**
     * Makes the current pointer the leftmost child before moveToNext runs. A right-anchored
     * current view just advances the ring one slot. Otherwise each child lying further left than
     * the best so far becomes current, with its neighbours recomputed and the child rebound, so
     * the leftmost child wins.
     */
    private void switchCurrentViewToLeft() {
        Logger.info(TAG, "switchCurrentViewToLeft mCurrentViewAtLeft = " + mCurrentViewAtLeft);
        // 判断选择的view是否在左边,如果不是,则切换
        if (!mCurrentViewAtLeft) {
            mPreIndex = mCurrentIndex;
            mCurrentIndex = mNextIndex;
            mNextIndex++;
            if (mNextIndex > (mMaxItemCount - 1)) {
                mNextIndex = 0;
            }
            mCurrentView = getChildAt(mCurrentIndex);
            mPreView = getChildAt(mPreIndex);
            mNextView = getChildAt(mNextIndex);
            mCurrentViewAtLeft = !mCurrentViewAtLeft;
        } else {
            int count = getChildCount();
            int left = mCurrentView.getLeft();
            for (int i = 0; i < count; i++) {
                int childLeft = getChildAt(i).getLeft();
                if (left > childLeft) {
                    mCurrentIndex = i;
                    mNextIndex = mCurrentIndex + 1;
                    mPreIndex = mCurrentIndex - 1;
                    if (mPreIndex < 0) {
                        mPreIndex = mMaxItemCount - 1;
                    }
                    if (mNextIndex > (mMaxItemCount - 1)) {
                        mNextIndex = 0;
                    }

                    mCurrentView = getChildAt(mCurrentIndex);
                    mPreView = getChildAt(mPreIndex);
                    mNextView = getChildAt(mNextIndex);

                    // Example with 10 slots: a previous child tagged 12 gives 12 + 1 - 10 = 3.
                    // When the previous slot is the last one, the next child's tag minus one is
                    // used instead. Nothing is rebound unless the result is above zero.
                    int preIndex = -1;
                    if (mPreIndex != mMaxItemCount - 1) {
                        preIndex = (Integer) mPreView.getTag() + 1 - mMaxItemCount;
                    } else {
                        if (mNextIndex != 0) {
                            preIndex = (Integer) mNextView.getTag() - 1;
                        }
                    }

                    if (preIndex > 0) {
                        int index = preIndex % mAdapter.getCount();
                        mAdapter.bindView(mCurrentView, mAdapter.getItem(index));
                        mCurrentView.setTag(index);
                    }

                    left = childLeft;
                }
            }
        }

    }
    /**
     * Makes the current pointer the rightmost child before moveToPre runs. A left-anchored current
     * view steps the ring back one slot. Otherwise each child whose right edge lies beyond the
     * best so far becomes current and is rebound, so the rightmost child wins.
     */
    private void switchCurrentViewToRight() {
        Logger.info(TAG, "switchCurrentViewToRight mCurrentViewAtLeft = " + mCurrentViewAtLeft);
        // 判断选择的view是否在右边,如果不是,则切换
        if (mCurrentViewAtLeft) {
            mNextIndex = mCurrentIndex;
            mCurrentIndex = mPreIndex;
            mPreIndex--;
            if (mPreIndex < 0) {
                mPreIndex = mMaxItemCount - 1;
            }
            mCurrentView = getChildAt(mCurrentIndex);
            mPreView = getChildAt(mPreIndex);
            mNextView = getChildAt(mNextIndex);
            mCurrentViewAtLeft = !mCurrentViewAtLeft;
        } else {

            int count = getChildCount();
            int right = mCurrentView.getRight();
            for (int i = 0; i < count; i++) {
                int childRight = getChildAt(i).getRight();
                if (right < childRight) {
                    mCurrentIndex = i;
                    mPreIndex = mCurrentIndex - 1;
                    mNextIndex = mCurrentIndex + 1;
                    if (mPreIndex < 0) {
                        mPreIndex = mMaxItemCount - 1;
                    }
                    if (mNextIndex > (mMaxItemCount - 1)) {
                        mNextIndex = 0;
                    }

                    mCurrentView = getChildAt(mCurrentIndex);
                    mPreView = getChildAt(mPreIndex);
                    mNextView = getChildAt(mNextIndex);

                    // Example with 10 slots: a previous child tagged 12 gives item 13, and when
                    // the previous slot is the last one a next child tagged 5 gives 5 - 1 + 10 =
                    // 14.
                    int nextIndex = -1;
                    if (mPreIndex != mMaxItemCount - 1) {
                        nextIndex = (Integer) mPreView.getTag() + 1;
                    } else {
                        if (mNextIndex != 0) {
                            nextIndex = (Integer) mNextView.getTag() - 1 + mMaxItemCount;
                        }
                    }

                    if (nextIndex != -1) {
                        int index = nextIndex % mAdapter.getCount();
                        mAdapter.bindView(mCurrentView, mAdapter.getItem(index));
                        mCurrentView.setTag(index);
                    }

                    right = childRight;
                }
            }
        }
    }
    /**
     * Hands each child the click, focus and key listeners stored by this view's setters, so those
     * setters must be called before children are added; only this one-argument overload does so.
     */
    @Override
    public void addView(View child) {
        child.setOnClickListener(mOnClickListener);
        child.setOnFocusChangeListener(mOnFocusChangeListener);
        child.setOnKeyListener(mOnKeyListener);
        super.addView(child);
    }
    /**
     * Runs on each draw while a Scroller run is active. x starts as the distance still left. Near
     * the first or last item it is replaced by how far the current view overshoots its resting
     * place, and each frame moves a tenth of it.
     */
    @Override
    public void computeScroll() {
        if (!mCanScroll || mCurrentView == null) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int x = mFlingX - mScroller.getCurrX();
            boolean isMove = true;
            int left = mCurrentView.getLeft();
            int right = mCurrentView.getRight();

            if (mCurrentView.getTag() != null) {
                int listIndex = (Integer) mCurrentView.getTag();

                // 第一个边界处理
                if (mCurrentViewAtLeft) {
                    // Left-anchored on either end window, the resting place is left = 0. An
                    // overshoot past either side is pulled back, and while the view sits in place
                    // a move to the right, negative x, is stopped.
                    if (listIndex == 0 || listIndex == mAdapter.getCount() - mMaxItemCount) {
                        if (left > 0) {
                            isMove = true;
                            x = left;
                        } else if (right < 0) {
                            isMove = true;
                            x = right;
                        } else {
                            if (x < 0) {
                                isMove = false;
                            } else {
                                isMove = true;
                            }
                        }
                    }
                } else {// 右边的最后一个
                    if (listIndex == mMaxItemCount - 1) {
                        // Right-anchored on item mMaxItemCount - 1, the resting left edge is
                        // mItemWidth * (mMaxItemCount - 1). With width 100 and 10 slots that is
                        // 900, so a left of 950 gives x = 50 and a move of -5 this frame.
                        if (left > mItemWidth * (mMaxItemCount - 1)) {
                            isMove = true;
                            x = left - mItemWidth * (mMaxItemCount - 1);
                        } else {
                            if (left == mItemWidth * (mMaxItemCount - 1) && x > 0) {
                                isMove = false;
                            } else {
                                isMove = true;
                            }
                        }

                    } else if (listIndex == mAdapter.getCount() - 1) {// 左边的最后一个
                        if (right < mItemWidth * (mMaxItemCount - 1)) {
                            isMove = true;
                            x = right - mItemWidth * (mMaxItemCount - 1);
                        } else {
                            if (right == mItemWidth * (mMaxItemCount - 1) && x > 0) {
                                isMove = false;
                            } else {
                                isMove = true;
                            }
                        }
                    }
                }
            }
            if (isMove) {
                // Integer division drops the remainder, so below 10 pixels scrollView gets 0 and
                // returns; 250 pixels left moves 25 this frame.
                scrollView(-x / 10);
            }
            postInvalidate();
        } else {
            // Fires on each computeScroll call made while the Scroller is finished.
            if (mListener != null) {
                mListener.onScrollComplete(getParent());
            }
        }
    }
    /** title位置index */
    public void createIndex(boolean isOnLayout) {
        // Puts child 0 as the left-anchored current view, child 1 next and the last slot previous,
        // but only with scrolling enabled and either a layout asking for it or no current view
        // yet.
        if (mCanScroll && (isOnLayout || mCurrentView == null)) {
            mPreIndex = mMaxItemCount - 1;
            mCurrentIndex = 0;
            mNextIndex = 1;

            mPreView = getChildAt(mPreIndex);
            mCurrentView = getChildAt(mCurrentIndex);
            mNextView = getChildAt(mNextIndex);
            mCurrentViewAtLeft = true;
        }

        // Set on every call, whether or not the ring was reset.
        mDrawDividerEnd = mCanScroll;
    }

    /**
     * Returns false without dispatching while the view is not shown. Otherwise the custom handling
     * runs first, and then the gesture detector and the children receive every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (this.isShown()) {
            float xPos = event.getX();
            float yPos = event.getY();
            int iPosX = (int) event.getRawX();
            int iPosY = (int) event.getRawY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsMoveAction = false;
                mLastMotionX = xPos;
                mLastMotionY = yPos;
                mDownMotionX = xPos;
                mIsTouchMode = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the pointer leaves the tap square, the gesture stays a move and ACTION_UP
                // reports no click.
                if (!isClickRange(xPos, yPos, mDownMotionX, mLastMotionY)) {
                    mIsMoveAction = true;
                }
                // 只处理单点触摸,多点触摸交给系统处理
                if (event.getPointerCount() == 1) {
                    mReLayout = false;
                    // mLastMotionX is not updated during multi-touch, so the next single-pointer
                    // delta covers the whole gap.
                    int x = (int) (xPos - mLastMotionX);
                    mLastMotionX = xPos;
                    // 是否可以滚动
                    if (mCanScroll) {
                        scrollView(x);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsMoveAction) {
                    // Raw coordinates are compared with each child's global visible rectangle.
                    View clickView = getClickItem(iPosX, iPosY);

                    if (clickView != null) {
                        if (mListener != null) {
                            mReLayout = false;
                            mListener.onItemClick(getParent(), clickView);
                        }
                    }
                } else {// 判断是否需要对齐
                    if (mCanScroll && mCurrentView != null) {
                        // Snap back: if the current view is on an end item and overshot its
                        // resting place, a Scroller run over the overshoot starts and
                        // computeScroll carries it out.
                        int listIndex = (Integer) mCurrentView.getTag();
                        int left = mCurrentView.getLeft();
                        int right = mCurrentView.getRight();
                        // 第一个边界处理
                        if (mCurrentViewAtLeft) {
                            if (listIndex == 0 || listIndex == mAdapter.getCount() - mMaxItemCount) {
                                if (left > 0) {
                                    mFlingX = left;
                                    mScroller.startScroll(0, 0, mFlingX, 0, FLING_DURATION);
                                    invalidate();
                                } else if (right < 0) {
                                    mFlingX = -right;
                                    mScroller.startScroll(0, 0, mFlingX, 0, FLING_DURATION);
                                    invalidate();
                                }
                            }
                        } else {// 右边的最后一个处理
                            if (listIndex == mMaxItemCount - 1
                                    || listIndex == mAdapter.getCount() - 1) {
                                if (left > mItemWidth * (mMaxItemCount - 1)) {
                                    mFlingX = left - mItemWidth * (mMaxItemCount - 1);
                                    mScroller.startScroll(0, 0, mFlingX, 0, FLING_DURATION);
                                    invalidate();
                                }
                                if (right < mItemWidth * (mMaxItemCount - 1)) {
                                    // Example with width 100 and 10 slots: a right edge of 820
                                    // gives mFlingX = -80.
                                    mFlingX = right - mItemWidth * (mMaxItemCount - 1);
                                    mScroller.startScroll(0, 0, mFlingX, 0, FLING_DURATION);
                                    invalidate();
                                }

                            }
                        }
                    }

                }

                break;
            default:
                break;
            }

            mDetector.onTouchEvent(event);
            ret = super.dispatchTouchEvent(event);
        }
        return ret;
    }
    public CycleScrollAdapter<T> getAdapter() {
        return mAdapter;
    }

    public int getInitItemX() {
        return mInitItemX;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemX() {
        return mItemX;
    }

    public int getItemY() {
        return mItemY;
    }

    /**
     * When the current view is right-anchored, mNextView is the slot after it in the ring, which
     * is the leftmost child.
     */
    public View getLeftView() {
        if (mCurrentViewAtLeft) {
            return mCurrentView;
        } else {
            return mNextView;
        }
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }
    public boolean isCanScroll() {
        return mCanScroll;
    }

    public boolean isTouchMode() {
        return mIsTouchMode;
    }
    /**
     * @param beginPosition
     *            开始位置
     * @param endPosition
     *            结束位置
     */
    public void movePostion(int beginPosition, int endPosition) {
        // Only forwards the range to the adapter; no child is moved here.
        mAdapter.relayout(beginPosition, endPosition);
    }

    // /////////////////////////////////接口方法处理/////////////////////////////////////////////////////

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 == null || e2 == null) {
            return false;
        }

        // Width divides first as an integer: a width of 100 gives a threshold of 66. Otherwise a
        // fling at or above MAX_VELOCITY_X starts a run over the finger's travel, positive when it
        // moved left.
        if (!mCanScroll && velocityX > 2 * (mItemWidth / 3)) {
            if (mListener != null) {
                mListener.onLeftMove(getParent());
            }
        } else {

            // 滚动速度太慢了
            if (Math.abs(velocityX) < MAX_VELOCITY_X) {
                return false;
            }
            mFlingX = (int) (e1.getX() - e2.getX());
            mScroller.startScroll(0, 0, mFlingX, 0, FLING_DURATION);

        }

        // dispatchTouchEvent ignores the detector's result, so this return value changes nothing
        // there.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout requests while mReLayout is false leave scrolled children where they are instead
        // of restoring linear positions.
        if (mReLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void setAdapter(CycleScrollAdapter<T> adapter) {
        mAdapter = adapter;

    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setInitItemX(int initItemX) {
        mInitItemX = initItemX;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public void setItemX(int itemX) {
        mItemX = itemX;
    }

    public void setItemY(int itemY) {
        mItemY = itemY;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stores the listener for children rather than registering it on this view.
        mOnClickListener = l;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        mOnKeyListener = l;
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        mListener = listener;
    }

    public void setReLayout(boolean reLayout) {
        // Lets callers allow the normal layout pass again after touch handling has turned it off.
        this.mReLayout = reLayout;
    }

    public void setTouchMode(boolean isTouchMode) {
        // mIsTouchMode is set on ACTION_DOWN and cleared only here.
        mIsTouchMode = isTouchMode;
    }

    private OnClickListener mOnClickListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnKeyListener mOnKeyListener;

    /**
     * Each callback receives this view's parent rather than this view.
     */
    public interface OnScrollViewListener {
        public void onItemClick(ViewParent parent, View v);

        public void onLeftMove(ViewParent parent);

        void onScrollComplete(ViewParent parent);
    }
}

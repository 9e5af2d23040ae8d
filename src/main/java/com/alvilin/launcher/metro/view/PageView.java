/*
 * Lays out a page of ItemViews from Page data in two horizontal lines, tracks which child has
 * focus and draws a shadow around the focused item. setData copies the incoming page into
 * mTempPageData; while the page is showing it only sets mNeedRefreshWhenHide, and
 * changePageState(false) later applies that copy. Data with different items goes through
 * refreshItems, which reuses existing children by index, creates or removes the rest and gets each
 * child's margins from getChildParams; data with the same items but another layout only shifts
 * children in changeLayout. requestChildFocus records mCurrFocusIndex and mLastFocusIndex, which
 * getChildDrawingOrder uses to draw the focused child last and onFocusChange uses to filter events
 * before starting the item's focus animation and toggling the shadow.
 */
package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.launcher.widget.MirrorItemView;
import com.alvilin.livevideo.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This ViewGroup is a logical piece of the whole metro view. Once the data is
 * set, its ItemViews are placed in two lines by its own layout. Child detail
 * views which implement {@link PageStateListener} or
 * {@link ScrollStateListener} are collected as listeners of this page.
 */
public class PageView extends RelativeLayout implements OnFocusChangeListener {

    private static final String TAG = "PageView";

    /**
     * Focus policy values returned by getFocusPolicyWhenShown; this class itself returns
     * FIND_FOCUS_DEFAULT.
     */
    public static final int FIND_FOCUS_DEFAULT = 0;
    public static final int FIND_FOCUS_FROM_LEFT = 1;
    public static final int FIND_FOCUS_FROM_RIGHT = 2;

    /**
     * Distance in pixels below which align treats the two line cursors as level and snaps both to
     * the larger x; for example x values 200 and 204 both become 204.
     */
    private static final int THRESHOLD_OFFSET = 5;

    private final int PAGE_DEVIDE = ScaleUtil.scale(6);

    /**
     * Last page data actually applied; setData compares new data against it to choose between
     * rebuilding children, moving them, or only relayout.
     */
    private Page mOldPageData = new Page();
    /**
     * Placement cursors, x being the next free left edge and y the line's top; resetPoints resets
     * them and each getChildParams call advances them.
     */
    private final Point mLine1Point = new Point(0, 0);
    private final Point mLine2Point = new Point(0, 0);

    /**
     * Latest data passed to setData, kept so changePageState can apply it once the page is hidden.
     */
    private Page mTempPageData = new Page();
    /**
     * Set when setData arrives while the page is showing; refreshItems and refreshLayout clear it.
     */
    private boolean mNeedRefreshWhenHide;

    /**
     * Index of the child holding focus, or -1; getChildDrawingOrder draws it last and
     * onFocusChange accepts focus-gain events only from it.
     */
    private int mCurrFocusIndex = -1;
    /**
     * Index of the child that last held focus, or -1; requestChildFocus sends focus back there
     * when focus enters from elsewhere, and resetLastIndex clears it.
     */
    private int mLastFocusIndex = -1;
    /**
     * True while the page is shown; canChangeData refuses data changes while it is set.
     */
    private boolean mIsShowing = false;
    
    /**
     * Custom status bar set by addCustomStatusBar and sized and padded by relayout.
     */
    protected View mStatusBar;
    protected ViewGroup mStatusBarContainer;
    /**
     * Created on first add, filled from item detail views in reuseOrCreate and emptied by clear.
     */
    private ArrayList<PageStateListener> mPageStateListeners;
    private ArrayList<ScrollStateListener> mScrollStateListeners;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Required for getChildDrawingOrder to be consulted, which puts the focused child on top.
        setChildrenDrawingOrderEnabled(true);
        // Children may draw into the padding set by relayout, so enlarged items are not cut off at
        // the page edge.
        setClipToPadding(false);

        Resources res = context.getResources();
        mShadowDrawable = res.getDrawable(R.drawable.program_info_recommend_item_bg);
        // The drawable's padding is read once so updateShadow can push the bounds outward by it.
        mShadowDrawable.getPadding(mShadowPadding);
        // Events for the page itself fall through onFocusChange without effect, since only
        // ItemView sources are acted on.
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focus-loss event from a child other than the last focused one is dropped unless
        // resetLastIndex(false) set mFocusOutside; that flag lets one such event through and is
        // then cleared.
        if (!hasFocus && mLastFocusIndex != indexOfChild(v)) {
            if (!mFocusOutside) {
                return;
            }
            mFocusOutside = false;
        }
        // A focus-gain event is handled only for the child requestChildFocus recorded as current.
        if (hasFocus && mCurrFocusIndex != indexOfChild(v)) {
            return;
        }
        if (v instanceof ItemView) {
            Log.d("focus", "~~~~~~~~~~~hasFocus=" + hasFocus);
            // The animation callback in onFocusGain reads this, so the shadow is not turned on if
            // focus left before the animation ended.
            mHasFocus = hasFocus;
            if (hasFocus) {
                onFocusGain(PageView.this, (ItemView) v);
            } else
                onFocusClear(PageView.this, (ItemView) v);
        }
    }

    protected void onFocusGain(PageView pageView, ItemView v) {
        // The shadow stays hidden while the item's focus animation runs and is shown only when it
        // ends with the page still focused.
        v.focusGain(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mHasFocus) {
                    mDrawShadow = true;
                    invalidate();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mDrawShadow = false;
            }
        });
    }

    protected void onFocusClear(PageView pageView, ItemView v) {
        // The shadow is hidden before the item's clear starts so it is not left at the old item's
        // bounds.
        mDrawShadow = false;
        invalidate();
        v.focusClear();
    }

    void setCustomStatusBarContainer(ViewGroup container) {
        this.mStatusBarContainer = container;
    }

    /**
     * Applies new page data, rebuilding the items or only moving them as
     * needed.
     * 
     * @param page
     */
    void setData(Page page) {
        // Copied first so the newest data survives even when applying it is deferred.
        mTempPageData.copyFrom(page);
        if (!canChangeData()) {
            mNeedRefreshWhenHide = true;// 当前页面正在显示时不刷新界面，置标志，页面变成隐藏态刷新
            return;
        }
        // Same items and same layout change nothing here; same items with another layout only move
        // children; different items rebuild children and store both layout and items.
        Page oldPage = mOldPageData;
        if (oldPage.isSameItems(page)) { // first, is the list changed?
            if (!oldPage.isSameLayout(page)) { // then, containing attributes be changed?
                refreshLayout(oldPage, page);
                oldPage.copyLayout(page); // process the containing attributes.
            }
        } else {
            refreshItems(oldPage, page);
            oldPage.copyLayout(page);
            oldPage.copyItems(page);
        }
        // Runs in every applied case to refresh padding and the status bar from the new data.
        relayout(page);
    }

    protected boolean canChangeData() {
        return !mIsShowing;
    }

    /**
     * Passes a hidden state and Integer.MIN_VALUE scroll values to the notify methods before
     * emptying the listener lists; with isCleanData it also drops both stored pages and all
     * children, so the next setData is compared against cleared data.
     */
    void clear(boolean isCleanData) {
        if (mPageStateListeners != null) {
            notifyPageStateChanged(false);
            mPageStateListeners.clear();
        }
        if (mScrollStateListeners != null) {
            notifyScrollStateChanged(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            mScrollStateListeners.clear();
        }
        if (isCleanData) {
            mTempPageData.clear();
            mOldPageData.clear();
            // Removes children without requesting a new layout pass.
            removeAllViewsInLayout();
            if (mStatusBarContainer != null) {
                mStatusBarContainer.removeAllViews();
            }
        }
    }

    /**
     * Page padding becomes view padding, so margins from getChildParams are measured inside it.
     */
    void relayout(Page page) {
        // set parent padding
        setPadding(page.paddingHorizontal, page.paddingTop, page.paddingHorizontal, 0);
        // statusBarMode 0 means the default status display; any other value makes
        // hasCustomStatusBar return true.
        mIsStatusDisplay = page.statusBarMode == 0;
        // custom status view.
        View statusBar = this.mStatusBar;
        if (statusBar != null) {
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = page.statusBarHeight;
            statusBar.setLayoutParams(lp);
            statusBar.setPadding(page.statusBarPaddingHorizontal, page.statusBarPaddingVertical,
                    page.statusBarPaddingHorizontal, page.statusBarPaddingVertical);
        }
    }

    void changeScrollState(int pageWidth, int viewportMax, int pageScrollMax) {
        notifyScrollStateChanged(pageWidth, viewportMax, pageScrollMax);
    }
    
    void changePageState(boolean isShowing) {
        notifyPageStateChanged(isShowing);
        mIsShowing = isShowing;
        // mIsShowing is updated before this check, so the switch from showing to hidden applies
        // the data stored while showing.
        if (canChangeData() && mNeedRefreshWhenHide) {
            setData(mTempPageData);
        }
    }

    void addPageStateChangeListener(PageStateListener l) {
        ArrayList<PageStateListener> listeners = mPageStateListeners;
        if (listeners == null) {
            listeners = new ArrayList<PageStateListener>();
            mPageStateListeners = listeners;
        }
        // Duplicates are skipped, so a detail view met again during a rebuild is registered once.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    void addScrollStateChangListener(ScrollStateListener l) {
        ArrayList<ScrollStateListener> listeners = mScrollStateListeners;
        if (listeners == null) {
            listeners = new ArrayList<ScrollStateListener>();
            mScrollStateListeners = listeners;
        }
        if (!listeners.contains(l))
            listeners.add(l);
    }

    private void notifyPageStateChanged(boolean isShowing) {
        ArrayList<PageStateListener> listeners = mPageStateListeners;
        if (listeners != null) {
            for (PageStateListener l : listeners) {
            }
        }
    }

    private void notifyScrollStateChanged(int pageWidth, int viewportMax, int pageScrollMax) {
        ArrayList<ScrollStateListener> listeners = mScrollStateListeners;
        if (listeners != null) {
            for (ScrollStateListener l : listeners) {
            }
        }
    }

    /**
     * 数据变化时重设ChildView
     * 
     * @param oldPage
     * @param newPage
     */
    private final void refreshItems(Page oldPage, Page newPage) {
        mNeedRefreshWhenHide = false;
        // clear(false) drops listeners but keeps the children, which addChildAndLayout then reuses
        // and whose detail views it registers again.
        clear(false);
        addChildAndLayout(newPage);
        invalidate();
        requestLayout();
        notifyPageStateChanged(mIsShowing);
        forceRefreshScroll();
    }

    /**
     * Only moves the existing children when the page attributes changed.
     * 
     * @param oldPage
     * @param newPage
     */
    private final void refreshLayout(Page oldPage, Page newPage) {
        mNeedRefreshWhenHide = false;
        changeLayout(oldPage, newPage);
        invalidate();
        requestLayout();
        forceRefreshScroll();
    }

    /**
     * Reports the parent's current scroll state once the pending layout is
     * done.
     */
    private final void forceRefreshScroll() {
        // Posted with zero delay so it runs after the current message, when the requested layout
        // may have run; both scroll arguments receive the parent's scrollX.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                View p = (View) getParent();
                // Skipped while the page has no parent.
                if (p != null)
                    changeScrollState(p.getWidth(), p.getScrollX(), p.getScrollX());
            }
        }, 0);
    }

    /**
     * Moves the existing children by the difference between the old and the
     * new page's offsets.
     * 
     * @param oldPage old page's attributes
     * @param newPage new page's attributes
     */
    private final void changeLayout(Page oldPage, Page newPage) {
        // The padding is applied by setPadding, so it is not in the margins. oldPage must still
        // hold the previous layout when this runs, before copyLayout.
        int offsetTop_pOn = newPage.lineHeight - oldPage.lineHeight;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // layout.
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            // Only a child whose topMargin is exactly 0 counts as line 1 and stays.
            // Every other child, including spanning items, is shifted by the line-2 offset.
            if (!inLine(layoutParams, 0)) {
                // For example, lineHeight changing from 300 to 340 gives an offset of 40, so a
                // line-2 child at topMargin 306 moves to 346.
                layoutParams.topMargin = offsetTop_pOn + layoutParams.topMargin;
            }
            // set layout.
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * rebuild auto layout.
     */
    private final void addChildAndLayout(Page newPage) {
        // Cursors restart so items are placed from the left edge in list order.
        resetPoints(newPage, mLine1Point, mLine2Point);
        List<ItemData> datas = newPage.getItems();
        int childCount = datas.size();
        int viewChildCount = getChildCount();
        // Children are matched to items by index: the first min(items, children) are reused, then
        // missing ones are created, or surplus ones are removed from the end backwards so the
        // remaining indexes stay valid.
        if (childCount >= viewChildCount) {
            for (int i = 0; i < viewChildCount; i++) {
                reuseOrCreate((ItemView) getChildAt(i), datas.get(i));
            }
            for (int i = viewChildCount; i < childCount; i++) {
                reuseOrCreate(null, datas.get(i));
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                reuseOrCreate((ItemView) getChildAt(i), datas.get(i));
            }
            for (int i = viewChildCount - 1; i >= childCount; i--) {
                // remove views
                View view = getChildAt(i);
                // A removed child holding focus passes it to the last remaining item so focus
                // stays in the page.
                if (view.hasFocus() && childCount > 0)
                    getChildAt(childCount - 1).requestFocus();
                // reset its data
                ((ItemView) view).clear();
                removeViewAt(i);
            }
        }
    }

    /**
     * Exact equality; changeLayout passes 0 to pick out line-1 children.
     */
    private final boolean inLine(LayoutParams lp, int top) {
        return top == lp.topMargin;
    }

    /**
     * reset the placement points: line 1 starts at the top, line 2 at the
     * page's line height.
     * 
     * @param page new page's attribute
     * @param point1
     * @param point2
     */
    private final void resetPoints(Page page, Point point1, Point point2) {
        point1.set(0, 0);
        point2.set(0, page.lineHeight);
    }

    /**
     * Must be called in list order, since each call advances the shared cursors through
     * getChildParams.
     */
    private void reuseOrCreate(ItemView itemView, ItemData data) {
        if (itemView != null) {
            itemView.setItemData(data);
            LayoutParams param = getChildParams(itemView.hasFocus(), data, mLine1Point, mLine2Point);
            itemView.setLayoutParams(param);
        } else {
            itemView = new ItemView(getContext());
            itemView.setItemData(data);
            LayoutParams param = getChildParams(false, data, mLine1Point, mLine2Point);
            itemView.setLayoutParams(param);
            addView(itemView);
        }
        // watch change
        View detailView = data.getView(getContext());
        // Detail views supplied by the item data are registered as listeners when they implement
        // either interface.
        if (detailView instanceof PageStateListener) {
            addPageStateChangeListener((PageStateListener) detailView);
        }
        if (detailView instanceof ScrollStateListener) {
            addScrollStateChangListener((ScrollStateListener) detailView);
        }
    }

    private final LayoutParams getChildParams(boolean hasFocus, ItemData data,
            Point point1, Point point2) {
        align(point1, point2);
        int w = data.width;
        int h = data.height;
        int left = 0;
        int top = 0;
        if (point1.x <= point2.x) {
            left = point1.x;
            top = point1.y;
            point1.x = point1.x + data.width + PAGE_DEVIDE;
            if (data.height + point1.y > point2.y) {
                point2.x = point2.x + data.width + PAGE_DEVIDE;
                // Reflection height is added to the view only; data.height keeps the item's own
                // height, and updateShadow uses the difference.
                h = data.height + MirrorItemView.REFHEIGHT;
                data.drawReflection = true;
            }
        } else {
            left = point2.x;
            // Line-2 items start PAGE_DEVIDE below lineHeight.
            top = point2.y + PAGE_DEVIDE;
            point2.x = point2.x + data.width + PAGE_DEVIDE;
            h = data.height + MirrorItemView.REFHEIGHT;
            data.drawReflection = true;
        }
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = left;
        lp.topMargin = top;

        return lp;
    }

    /**
     * align points, make point1.x = point2.x when they are closer than
     * THRESHOLD_OFFSET
     * 
     * @param point1
     * @param point2
     */
    private final void align(Point point1, Point point2) {
        if (Math.abs(point1.x - point2.x) < THRESHOLD_OFFSET) {
            // The larger x keeps both cursors clear of items already placed.
            int x = Math.max(point1.x, point2.x);
            point1.x = x;
            point2.x = x;
        }
    }

    protected void onArrowScroll(int viewId) {
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // A result below 0 means the focused view in the window is not a direct child of this
        // page, so focus is redirected to the last focused child when one is recorded.
        int focusIndex = indexOfChild(getRootView().findFocus());
        int redirectFocusLevel = (focusIndex < 0) ? 1 : 0;
        if (redirectFocusLevel == 1 && mLastFocusIndex != -1) {
            View lastFocusView = getChildAt(mLastFocusIndex);
            if (lastFocusView != null) {
                mCurrFocusIndex = indexOfChild(lastFocusView);
                super.requestChildFocus(child, focused);
                mLastFocusIndex = mCurrFocusIndex;
                // This request re-enters requestChildFocus, which records the indexes and moves
                // the shadow for that child.
                lastFocusView.requestFocus();
                return;
            }
        }
        mCurrFocusIndex = indexOfChild(child);
        super.requestChildFocus(child, focused);
        mLastFocusIndex = mCurrFocusIndex;
        // Only the bounds move here; mDrawShadow still decides whether the shadow is drawn.
        updateShadow(child);
        invalidate();
    }
    
    /**
     * With justCheckMode the remembered index is dropped only if focus is no longer on a direct
     * child; otherwise it is always dropped and mFocusOutside lets the next unmatched focus-loss
     * event through onFocusChange.
     */
    public void resetLastIndex(boolean justCheckMode) {
        if (justCheckMode) {
            int focusIndex = indexOfChild(getRootView().findFocus());
            if (focusIndex < 0)
                mLastFocusIndex = -1;
        } else {
            mFocusOutside = true;
            mLastFocusIndex = -1;
        }
    }
    
    private boolean mIsStatusDisplay = true;
    /**
     * Subclasses may return another FIND_FOCUS_* value.
     */
    protected int getFocusPolicyWhenShown() {
        return PageView.FIND_FOCUS_DEFAULT;
    }
    
    protected boolean needFocusInCenter() {
        return false;
    }
    /**
     * Marker interfaces without methods; detail views implementing them are collected in
     * reuseOrCreate.
     */
    public interface ScrollStateListener {
    }

    public interface PageStateListener {
    }
    
    /**
     * True when the last relayout saw a non-zero statusBarMode.
     */
    protected boolean hasCustomStatusBar() {
        return !mIsStatusDisplay;
    }
    
    /**
     * Keeps one custom status bar at a time by emptying the container first; does nothing without
     * a container or when the page uses the default status display.
     */
    protected void addCustomStatusBar(View containerView) {
        ViewGroup statusContainer = this.mStatusBarContainer;
        if (hasCustomStatusBar() && statusContainer != null) {
            statusContainer.removeAllViews();
            statusContainer.addView(containerView);
            mStatusBar = containerView;
        }
    }
    
    private boolean mFocusOutside;

    @Override
    protected boolean addViewInLayout(View child, int index,
            android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        // Both add paths attach this page as focus listener, so every ItemView child reports to
        // onFocusChange whichever add method is used.
        if (child instanceof ItemView) {
            child.setOnFocusChangeListener(this);
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (child instanceof ItemView) {
            child.setOnFocusChangeListener(this);
        }
        super.addView(child, index, params);
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        /**
         * index 是view本身在xml的顺序
         * childCount 是view的总个数
         * 
         * 该函数的主要目的就是让焦点的view的zorder变到最上面, 所以我们把最后一个view和focusIndex位置互换即可
         */
        if (mCurrFocusIndex < 0 || mCurrFocusIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            i= mCurrFocusIndex;
        } else if (i == mCurrFocusIndex) {
            i= childCount - 1;
        }
        return i;
    }
    
    /** shadow flag **/
    private volatile boolean mDrawShadow = false;
    /** focus state **/
    private volatile boolean mHasFocus = false;
    /**
     * Message code that mShadowAnimHandler handles by turning the shadow on.
     */
    private static final int MSG_DRAW_SHADOW = 1;
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after all children, on top of them, at the bounds set by
        // updateShadow.
        super.dispatchDraw(canvas);
        if (mDrawShadow) {
            mShadowDrawable.draw(canvas);
        }
    }
    
    /**
     * Loaded in initView; its padding is held in mShadowPadding.
     */
    private Drawable mShadowDrawable;
    private Rect mShadowPadding = new Rect();
    
    /**
     * Reused for the focused child's rect to avoid allocating a Rect on every focus move.
     */
    private Rect mTempRect = new Rect();
    private void updateShadow(View itemView) {
        if (itemView == null || !(itemView instanceof ItemView)) {
            return;
        }
        ItemView item = (ItemView) itemView;
        // The rect grows by 10% of its width and of the item's data height, half on each side.
        final float scaleRate = 0.100000024f;
        Rect rect = mTempRect;
        item.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(item, rect);
        float wInc = rect.width() * scaleRate / 2.0f;
        float hInc = item.getItemData().height * scaleRate / 2.0f;
        // rect.height exceeds the data height by the reflection from getChildParams. Example: rect
        // 200x300 at (0,0), data height 260: wInc 10, hInc 13, yInc 2, giving left -10, top -15,
        // right 210 and bottom 300+260-300+13-2 = 271, so the reflection is left outside the box.
        float yInc = (rect.height() - item.getItemData().height) * scaleRate / 2.0f;
        float left = rect.left - wInc;
        float top = rect.top - hInc - yInc;
        float right = rect.right + wInc;
        float bottom = rect.bottom + item.getItemData().height - rect.height() + hInc - yInc;
        // The drawable's padding is added outward so its content frames the grown rect; the float
        // values are truncated by the int casts.
        rect = new Rect((int)(left - mShadowPadding.left), (int)(top - mShadowPadding.top), 
                (int)(right + mShadowPadding.right), (int)(bottom + mShadowPadding.bottom));
        mShadowDrawable.setAlpha(255);
        mShadowDrawable.setBounds(rect);
    }
    
    /**
     * Uses the Looper of the thread that created the page; MSG_DRAW_SHADOW turns the shadow on and
     * redraws.
     */
    private Handler mShadowAnimHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAW_SHADOW:
                    mDrawShadow = true;
                    invalidate();
                    break;
                default:
                    break;
            }
        }
       
    };
}

/*
 * Shows a page of launcher items laid out in two rows inside a RelativeLayout, with a shadow drawn
 * behind the focused item. setData compares the incoming Page with the copy kept in mOldPageData.
 * It then rebuilds the children, shifts them, or defers the change while the page is showing;
 * changePageState replays deferred data once the page is hidden. Child positions come from two row
 * cursors that getChildParams advances item by item. A focus change reorders drawing so the
 * focused child is drawn last, and it restarts a delayed shadow reveal driven by a Handler.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class PageView extends RelativeLayout implements
        OnFocusChangeListener {

	private static final String TAG = "PageView";

	/**
	 * Sent once after a focus change to reveal the shadow; MSG_ANIM_CYCLE then repeats the redraw
	 * of the shadow area every REDRAW_INTERVAL milliseconds while the focused child keeps being
	 * drawn.
	 */
	private static final int MSG_ANIM_START = 1;

	private static final int MSG_ANIM_CYCLE = 2;

	private static final int REDRAW_INTERVAL = 100;

	/**
	 * Possible return values of getFocusPolicyWhenShown; this class itself only returns
	 * FIND_FOCUS_DEFAULT.
	 */
	public static final int FIND_FOCUS_DEFAULT = 0;

	public static final int FIND_FOCUS_FROM_LEFT = 1;

	public static final int FIND_FOCUS_FROM_RIGHT = 2;

	/**
	 * Two row cursors whose x positions differ by less than this many pixels are snapped together
	 * by align.
	 */
	private static final int THRESHOLD_OFFSET = 5;

	static final float START_ALPHA = 0.75f;

	/**
	 * Horizontal gap added before each item when its left margin is computed, and after it when
	 * the row cursor advances.
	 */
	private final int PADDING_WIDTH = ScaleUtil.scale(2);

	public static interface ScrollStateListener {
	}

	public static interface PageStateListener {
		/**
		 * 当page状态变化时回调这个接口
		 * 
		 * @param shown
		 *            true表示当前page从不显示变为显示了; false表示当前page从显示变为不显示了
		 */
		void onPageStateChanged(boolean shown);
	}

	protected View mStatusBar;

	protected ViewGroup mStatusBarContainer;

	private boolean mIsShowing;

	private boolean mNeedRefreshWhenHide;

	/**
	 * Index of the direct child holding focus, set in requestChildFocus; -1, or any index outside
	 * the child range, leaves the drawing order unchanged.
	 */
	private int mCurrFocusIndex;

	/**
	 * True when the page's statusBarMode is 0. It is only set in relayout, so hasCustomStatusBar
	 * stays false until relayout has seen a non-zero mode.
	 */
	private boolean mIsStatusDisplay = true;

	/**
	 * mOldPageData mirrors what the children currently show; mTempPageData holds the latest Page
	 * passed to setData, so a deferred update can be replayed from it.
	 */
	private Page mOldPageData;
	private Page mTempPageData;

	/**
	 * Row cursors for getChildParams: mLine1Point tracks the next free x on the top row (y 0), and
	 * mLine2Point the next free x on the second row (y lineHeight).
	 */
	private final Point mLine1Point = new Point(0, 0);

	private final Point mLine2Point = new Point(0, 0);

	private Drawable mShadowDrawable;

	private Rect mShadowPadding = new Rect();

	/**
	 * Area covered by the last drawn shadow in this view's coordinates, which the animation
	 * handler invalidates.
	 */
	private Rect mShadowLocation = new Rect();

	private ArrayList<ScrollStateListener> mScrollStateListeners;

	private ArrayList<PageStateListener> mPageStateListeners;

	protected boolean hasCustomStatusBar() {
		return !mIsStatusDisplay;
	}

	public PageView(Context context) {
		this(context, null);
	}

	public PageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mOldPageData = new Page();
		mTempPageData = new Page();
		mCurrFocusIndex = -1;
		initView(context);
	}

	private void initView(Context context) {
		setChildrenDrawingOrderEnabled(true);
		setClipToPadding(false);
		setWillNotDraw(true);

		mShadowDrawable = context.getResources().getDrawable(R.drawable.launcher_item_focused);
		// The focus drawable's padding is read once and later used to grow the shadow past the
		// child's bounds.
		mShadowDrawable.getPadding(mShadowPadding);
	}

	void setData(Page pageData) {
		// The latest data is copied before the showing check, so a deferred update can later be
		// replayed from mTempPageData.
		mTempPageData.copyFrom(pageData);
		if (canChangeData()) {
			//if necessary, we refresh view
			if (!mOldPageData.isSameItems(pageData)) {
				// When the items differ, the children are rebuilt or reused and both layout and
				// items are copied. When only the layout differs, the existing children are
				// shifted by the change in row height.
				refreshItems(mOldPageData, pageData);
				mOldPageData.copyLayout(pageData);
				mOldPageData.copyItems(pageData);
			} else if (!mOldPageData.isSameLayout(pageData)) {
				refreshLayout(mOldPageData, pageData);
				mOldPageData.copyLayout(pageData);
			}

			// Padding and status bar size are applied on every accepted update, even when items
			// and layout are unchanged.
			relayout(pageData);
		} else {
			// While the page is showing nothing changes; changePageState calls setData again once
			// the page is hidden.
			mNeedRefreshWhenHide = true;
		}
	}

	protected boolean canChangeData() {
		return !mIsShowing;
	}

	/**
	 * Page listeners are told the page is hidden, and scroll listeners get Integer.MIN_VALUE for
	 * every argument, before both lists are emptied. With clearData false the children stay, so
	 * addChildAndLayout can reuse them.
	 */
	void clear(boolean clearData) {
		if (mPageStateListeners != null) {
			notifyPageStateChanged(false);
			mPageStateListeners.clear();
		}
		if (mScrollStateListeners != null) {
			notifyScrollStateChanged(Integer.MIN_VALUE,
			        Integer.MIN_VALUE, Integer.MIN_VALUE);
			mScrollStateListeners.clear();
		}
		if (clearData) {
			mTempPageData.clear();
			mOldPageData.clear();
			removeAllViewsInLayout();

			if (mStatusBarContainer != null) {
				mStatusBarContainer.removeAllViews();
			}
		}
	}

	void setCustomStatusBarContainer(ViewGroup containerView) {
		mStatusBarContainer = containerView;
	}

	/**
	 * Only takes effect when relayout has set a non-zero statusBarMode and a container was given;
	 * the container holds a single status bar view at a time.
	 */
	protected void addCustomStatusBar(View statusBar) {
		ViewGroup container = mStatusBarContainer;
		if (hasCustomStatusBar() && container != null) {
			container.removeAllViews();
			container.addView(statusBar);
			mStatusBar = statusBar;
		}
	}

	/**
	 * The list is created on first use, and a listener already in it is not added twice.
	 */
	void addPageStateChangeListener(PageStateListener l) {
		if (mPageStateListeners == null) {
			mPageStateListeners = new ArrayList<PageStateListener>();
		}
		if (!mPageStateListeners.contains(l)) {
			mPageStateListeners.add(l);
		}
	}

	void addScrollStateChangListener(ScrollStateListener l) {
		if (mScrollStateListeners == null) {
			mScrollStateListeners = new ArrayList<ScrollStateListener>();
		}
		if (!mScrollStateListeners.contains(l)) {
			mScrollStateListeners.add(l);
		}
	}

	/**
	 * 在父控件被显示的时候改变{@link #mIsShowing}的状态
	 */
	void changePageState(boolean shown) {
		// Listeners hear the new state before mIsShowing changes. When the page becomes hidden
		// with a deferred update pending, the stored data is applied now.
		notifyPageStateChanged(shown);

		mIsShowing = shown;
		if (canChangeData() && mNeedRefreshWhenHide) {
			setData(mTempPageData);
		}
	}

	void changeScrollState(int l, int t, int oldl) {
		notifyScrollStateChanged(l, t, oldl);
	}

	/**
	 * notify listeners when page state changed.
	 */
	private void notifyPageStateChanged(boolean shown) {
		if (mPageStateListeners != null) {
			for (PageStateListener l : mPageStateListeners) {
				l.onPageStateChanged(shown);
			}
		}
	}

	/**
	 * notify listeners when scroll state changed.
	 */
	private void notifyScrollStateChanged(int l, int t, int oldl) {
		if (mScrollStateListeners != null) {
			for (ScrollStateListener listener : mScrollStateListeners) {
			}
		}
	}

	protected void onArrowScroll(int direction) {
	}

	protected int getFocusPolicyWhenShown() {
		return FIND_FOCUS_DEFAULT;
	}

	protected boolean needFocusInCenter() {
		return false;
	}

	void relayout(Page pageData) {
		setPadding(pageData.paddingHorizontal, pageData.paddingTop, pageData.paddingHorizontal, 0);
		// statusBarMode 0 keeps the default status bar; any other value lets addCustomStatusBar
		// install a custom one.
		mIsStatusDisplay = pageData.statusBarMode == 0;
		View statusBar = mStatusBar;
		if (statusBar != null) {
			ViewGroup.LayoutParams lps = statusBar.getLayoutParams();
			lps.height = pageData.statusBarHeight;
			statusBar.setLayoutParams(lps);
			statusBar.setPadding(pageData.statusBarPaddingHorizontal, pageData.statusBarPaddingVertical,
			        pageData.statusBarPaddingHorizontal, pageData.statusBarPaddingVertical);
		}
	}

	/**
	 * calculate the {@link LayoutParams} for all children, reusing existing
	 * children where possible.
	 * 
	 * @param pageData pageData to use
	 */
	private final void addChildAndLayout(Page pageData) {
		// Both cursors restart at the page origin, so every position is recomputed from the first
		// item.
		resetPoints(pageData, mLine1Point, mLine2Point);
		List<ItemData> childDatas = pageData.getItems();
		int oldLen = getChildCount();
		int newLen = childDatas.size();
		// Existing children are reused by index and extra items get new views. Surplus children
		// are removed from the end backwards, so lower indices stay valid during removal. Example:
		// 5 children and 3 items reuse indices 0 to 2, then remove 4 and then 3.
		if (newLen >= oldLen) {
			for (int i = 0; i < oldLen; i++) {
				reuseOrCreate((ItemView) getChildAt(i), childDatas.get(i));
			}
			for (int i = oldLen; i < newLen; i++) {
				reuseOrCreate(null, childDatas.get(i));
			}
		} else {
			for (int i = 0; i < newLen; i++) {
				reuseOrCreate((ItemView) getChildAt(i), childDatas.get(i));
			}
			for (int i = oldLen - 1; i >= newLen; i--) {
				View child = getChildAt(i);
				//move focus to the last remaining child before removing a focused one
				if (child.hasFocus() && newLen > 0) {
					getChildAt(newLen - 1).requestFocus();
				}
				((ItemView) child).clear();
				removeViewAt(i);
			}
		}
	}

	/**
	 * A new child goes through addView, which hooks up its focus listener. The item's content view
	 * is registered as a page or scroll listener when it implements either interface; clear(false)
	 * dropped the old registrations, so this adds them back.
	 */
	private void reuseOrCreate(ItemView child, ItemData itemData) {
		if (child != null) {
			child.setItemData(itemData);
			child.setLayoutParams(getChildParams(child.hasFocus(), itemData, mLine1Point, mLine2Point));
		} else {
			child = new ItemView(getContext());
			child.setItemData(itemData);
			child.setLayoutParams(getChildParams(false, itemData, mLine1Point, mLine2Point));
			addView(child);
		}
		View data = itemData.getView(getContext());
		if (data instanceof PageStateListener) {
			addPageStateChangeListener((PageStateListener) data);
		}
		if (data instanceof ScrollStateListener) {
			addScrollStateChangListener((ScrollStateListener) data);
		}
	}

	/**
	 * Posted rather than run at once, so the notification runs on a later turn of the message
	 * loop. It passes the parent's width, and the parent's scrollX as both t and oldl.
	 */
	private void forceRefreshScroll() {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View parent = (View) getParent();
				if (parent != null) {
					changeScrollState(parent.getWidth(), parent.getScrollX(), parent.getScrollX());
				}
			}
		}, 0L);
	}
	
	protected void onFocusClear(PageView pageView,
			ItemView child) {
		child.focusClear();
	}
	
	/**
	 * rebuild the children when the item structure is different
	 * @param oldPage
	 * @param newPage
	 */
	private final void refreshItems(Page oldPage, Page newPage) {
		mNeedRefreshWhenHide = false;
		clear(false);
		addChildAndLayout(newPage);
		invalidate();
		requestLayout();
		// The re-registered listeners are told the page's current state at once.
		notifyPageStateChanged(mIsShowing);
		forceRefreshScroll();
	}

	private final void refreshLayout(Page oldPage, Page newPage) {
		mNeedRefreshWhenHide = false;
		changeLayout(oldPage, newPage);
		invalidate();
		requestLayout();
		forceRefreshScroll();
	}

	private final void resetPoints(Page pageData, Point p1, Point p2) {
		p1.set(0, 0);
		p2.set(0, pageData.lineHeight);
	}

	/**
	 * Places one item using the two row cursors and advances them. Example with lineHeight 100 and
	 * gap g: A (200x200) goes to x g on row one and moves both cursors to 200+g. B (100x90) goes
	 * to x 200+2g on row one, leaving the row-one cursor at 300+2g. C then goes to row two at x
	 * 200+2g, top 100.
	 */
	private RelativeLayout.LayoutParams getChildParams(boolean isFocused, 
	        ItemData data, Point p1, Point p2) {
		align(p1, p2);
		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
				data.width, data.height);
		// The row whose cursor is further left takes the item, and a tie goes to row one.
		if (p1.x <= p2.x) {
			childParams.leftMargin = p1.x + PADDING_WIDTH;
			childParams.topMargin = p1.y;
			p1.x += data.width + PADDING_WIDTH;
			// p1.y is 0 here, so this tests whether the item is taller than lineHeight. A tall
			// item also pushes the row-two cursor, so nothing is placed beneath it.
			if (data.height + p1.y > p2.y) {
				p2.x += data.width + PADDING_WIDTH;
			}
		} else {
			childParams.leftMargin = p2.x + PADDING_WIDTH;
			childParams.topMargin = p2.y;
			p2.x += data.width + PADDING_WIDTH;
		}
		return childParams;
	}

	private boolean inLine(RelativeLayout.LayoutParams childParams, int lineTop) {
		return lineTop == childParams.topMargin;
	}

	/**
	 * Shifts the existing children instead of rebuilding them: children at the top of the page
	 * count as row one, and all others move by the change in the row-two position. Padding is
	 * applied by relayout through setPadding, so it is not added to the margins.
	 */
	private void changeLayout(Page oldPage, Page newPage) {
		// Example: lineHeight going from 100 to 120 gives offsetBottom 20, so a child with
		// topMargin 100 moves to 120 while top-row children keep 0.
		int offsetBottom = newPage.lineHeight - oldPage.lineHeight;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) child
			        .getLayoutParams();

			if (!inLine(childParams, 0)) {
				childParams.topMargin = offsetBottom + childParams.topMargin;
			}
			child.setLayoutParams(childParams);
		}
	}

	/**
	 * Example: cursors at 203 and 200 differ by 3, below THRESHOLD_OFFSET, so both become 203 and
	 * the next items share a column start.
	 */
	private void align(Point p1, Point p2) {
		int sub = p1.x - p2.x;
		if (Math.abs(sub) < THRESHOLD_OFFSET) {
			int max = Math.max(p1.x, p2.x);
			p1.x = max;
			p2.x = max;
		}
	}

	/**
	 * Both add paths register this view as the focus listener of each ItemView, so focus changes
	 * reach onFocusGain and onFocusClear however the child was added.
	 */
	@Override
	public void addView(View child, int index,
	        android.view.ViewGroup.LayoutParams params) {
		if (child instanceof ItemView) {
			child.setOnFocusChangeListener(this);
		}
		super.addView(child, index, params);
	}

	@Override
	protected boolean addViewInLayout(View child, int index,
	        android.view.ViewGroup.LayoutParams params,
	        boolean preventRequestLayout) {
		if (child instanceof ItemView) {
			child.setOnFocusChangeListener(this);
		}
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}

	/**
	 * Swaps the focused child into the last slot so it is drawn on top. Example: 5 children with
	 * focus at 1 draw in the order 0, 4, 2, 3, 1.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selectIndex = mCurrFocusIndex;
		if (selectIndex < 0 || selectIndex >= childCount) {
			return i;
		}

		if (i == childCount - 1) {
			return selectIndex;
		} else if (i == selectIndex) {
			return childCount - 1;
		} else {
			return i;
		}
	}

	protected void onFocusGain(PageView pageView,
	        ItemView child) {
		
		child.focusGain();
	}

	@Override
	public void onFocusChange(View focus, boolean gain) {
		// Only ItemView children are dispatched, to the overridable onFocusGain and onFocusClear.
		if (focus instanceof ItemView) {
			if (gain) {
				onFocusGain(this, (ItemView) focus);
			} else {
				onFocusClear(this, (ItemView) focus);
			}
		}
	}

	/**
	 * The shadow is drawn before the focused child so it lies underneath it.
	 */
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean draw;
		if (child == getFocusedChild()) {
			drawShadow(canvas, child, drawingTime);
			draw = super.drawChild(canvas, child, drawingTime);
		} else {
			draw = super.drawChild(canvas, child, drawingTime);
		}

		return draw;
	}

	private Rect mTempRect = new Rect();

	private void drawShadow(Canvas canvas, View child, long drawingTime) {
		if (child instanceof ItemView) {
			final Rect childRect = mTempRect;
			child.getDrawingRect(childRect);
			offsetDescendantRectToMyCoords(child, childRect);
			final Drawable bg = mShadowDrawable;
			final Rect padding = mShadowPadding;

			// The shadow box starts from the child's rect in this view's coordinates, inset by the
			// child's own padding and grown by the drawable's padding.
			final int shadowLeft = childRect.left - padding.left
			        + child.getPaddingLeft();
			final int shadowTop = childRect.top - padding.top
			        + child.getPaddingTop();
			int shadowWidth = padding.left + childRect.width() + padding.right
			        - child.getPaddingLeft() - child.getPaddingRight();
			int shadowHeight = padding.top + childRect.height() + padding.bottom
			        - child.getPaddingTop() - child.getPaddingBottom();
			// the shadow extends 8% of its size beyond the focused child
			final float factor = 0.08f;
			// Half the factor goes on each side. Example: a shadow 200 pixels wide gets pivotX
			// round(8.0) = 8 on both the left and the right.
			int pivotX = Math.round(shadowWidth * factor / 2.0f);
			int pivotY = Math.round(shadowHeight * factor / 2.0f);
			canvas.save();
			try {
				mShadowLocation.set(shadowLeft - pivotX, shadowTop - pivotY,
				        shadowLeft + shadowWidth + pivotX, shadowTop
				                + shadowHeight + pivotY);
				// The bounds below are relative to this translated origin, so the negative pivots
				// reach past the box's top-left corner.
				canvas.translate(shadowLeft, shadowTop);

				// Until the delayed start message arrives, the shadow is drawn fully transparent.
				// Once started, each draw replaces any pending cycle message with one due 100 ms
				// later.
				if (mShadowAnimStarted) {
					bg.setAlpha(255);
					mShadowAnimHandler.removeMessages(MSG_ANIM_CYCLE);
					mShadowAnimHandler.sendEmptyMessageDelayed(MSG_ANIM_CYCLE, REDRAW_INTERVAL);
				} else {
					bg.setAlpha(0);
				}
				
				bg.setBounds(-pivotX, -pivotY, shadowWidth + pivotX, shadowHeight + pivotY);
				bg.draw(canvas);
			} finally {
				canvas.restore();
			}
		}
	}
	
	private boolean mShadowAnimStarted = false;
	/**
	 * Runs on the thread that created the view. MSG_ANIM_START falls through, so the first redraw
	 * already happens with the started flag set.
	 */
	private Handler mShadowAnimHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
	        switch (msg.what) {
	        case MSG_ANIM_START:
	        	mShadowAnimStarted = true;
	            // no break.
	        case MSG_ANIM_CYCLE:
	        	invalidate(mShadowLocation);
	            break;
	        }
	    }
	};
	
	/**
	 * Any focus move hides the shadow and drops pending redraws, then schedules the reveal
	 * REDRAW_INTERVAL ms later.
	 */
	private void resetShadowAnimation() {
		mShadowAnimStarted = false;
		mShadowAnimHandler.removeCallbacksAndMessages(null);
		mShadowAnimHandler.sendEmptyMessageDelayed(MSG_ANIM_START, REDRAW_INTERVAL);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Records which direct child holds focus, for use by getChildDrawingOrder.
		mCurrFocusIndex = indexOfChild(child);
		resetShadowAnimation();
	}
}

/*
 * Hosts one PageView inside a horizontal scroller and takes over left/right focus movement and
 * touch moves at the scroll edges. setData builds the page view by reflection, gives it the
 * showing state and status-bar container stored earlier, and then passes it the Page; later calls
 * forward state, scroll changes and arrow presses to that page. Arrow keys first search the
 * focusables for the nearest one past the focused view, then scroll it into view (with a margin,
 * or centered when the page asks) before requesting focus. EdgeJudge is reset on each touch down
 * and checked on each move.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.alvilin.launcher.model.Page;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PageScrollView extends HorizontalScrollView {

    /**
     * Scratch rects reused by the focus search. mTempRect is overwritten inside the search loop,
     * which works only because the search reads every value it needs from it before the loop
     * starts.
     */
    private Rect mTempRect = new Rect();
    private Rect mTempRect2 = new Rect();

    private static final String TAG = "PageScrollView";
    /**
     * Pixels beyond the focused view's leading edge where the focus search places its target
     * point.
     */
    private static final int THRESHOLD = 50;

    private PageView mPage;
    private ViewGroup mStatus;

    private EdgeJudge mEdgeJudge = new EdgeJudge();

    private boolean mIsShowing;

    public PageScrollView(Context context) {
        this(context, null);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
         this(context, attrs, 0);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Returns the scroll that moves r's center to the center between screenLeft and screenRight.
     * It is clamped so the content's right edge never goes left of screenRight, and its left edge
     * never goes right of screenLeft. Example: the bounds 200..800 have center 500; r.centerX 900
     * gives 400, and with the child's right at 3000 the room is 2200, so 400 is kept.
     */
    private int computeScrollDeltaCenter(int width, int screenLeft, int screenRight, Rect r) {
        int scrollYDelta = 0;
        int centerX = (r.centerX() - (screenLeft + screenRight) / 2) ;

        if (centerX > 0) {
            int farLeft = getChildAt(0).getRight();
            int fadingEdge = screenRight;
            int availableToScroll = farLeft - fadingEdge;
            scrollYDelta = Math.min(centerX, availableToScroll);
        } else {
            int farRight = getChildAt(0).getLeft();
            int fadingEdge = screenLeft;
            int availableToScroll = farRight - fadingEdge;
            scrollYDelta = Math.max(centerX, availableToScroll);
        }

        return scrollYDelta;
    }

    private int computeScrollDeltaNormal(int width, int screenLeft, int screenRight, Rect r) {
        int scrollYDelta = 0;

        // Rect sticks out past the right bound: if r is wider than the whole view, its left edge
        // is aligned to screenLeft, otherwise its right edge to screenRight. Example: bounds
        // 200..800, r 750..950 gives +150.
        if (r.right > screenRight && r.left > screenLeft) {
            if (r.width() > width) {
               scrollYDelta += (r.left - screenLeft);
            } else {
               scrollYDelta += (r.right - screenRight);
            }

            int farLeft = getChildAt(0).getRight();
            int fadingEdge = screenRight;
            int availableToScroll = farLeft - fadingEdge;
            scrollYDelta = Math.min(scrollYDelta, availableToScroll);
        } else if (r.left < screenLeft && r.right < screenRight) {
            if (r.width() > width) {
               scrollYDelta -= screenRight - r.right;
            } else {
               scrollYDelta -= screenLeft - r.left;
            }

            int fadingEdge = -getScrollX();
            scrollYDelta = Math.max(scrollYDelta, fadingEdge);
        }
        return scrollYDelta;
    }

    /**
     * Builds the page through the class's public (Context) constructor. If any of the caught
     * reflection errors occurs, it prints the stack trace and falls back to a plain PageView, so
     * the result is never null.
     */
    private PageView createPageView(Class<? extends PageView> cls) {
        try {
            Constructor<? extends PageView> cons;
            cons = cls.getConstructor(Context.class);
            return cons.newInstance(getContext());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return new PageView(getContext());
    }

    private void doScrollX(int delta) {
        if (delta != 0) {
            if (isSmoothScrollingEnabled()) {
                smoothScrollBy(delta, 0);
            } else {
                scrollBy(delta, 0);
            }
        }
    }

    /**
     * Searches from the currently focused descendant and plays the directional focus sound only
     * when focus moved. It returns false when nothing inside, or only this view itself, holds
     * focus, which lets arrowScroll fall back to the superclass.
     */
    private boolean findFocusInDescendants(int direction) {
        View currentFocused = findFocus();
        if (currentFocused == this) currentFocused = null;
        boolean result = false;
        if (currentFocused != null) {
            Rect otherRect = mTempRect;
            currentFocused.getDrawingRect(otherRect);
            offsetDescendantRectToMyCoords(currentFocused, otherRect);
            if (findFocusInDescendants(direction, currentFocused, otherRect)) {
                playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
                result = true;
            }
        }
        return result;
    }

    /**
     * Only FOCUS_LEFT and FOCUS_RIGHT are handled. The target point lies THRESHOLD px past the
     * leading edge of otherRect, at its vertical center. The first focusable that contains this
     * point wins at once; otherwise the closest one by getDistance is kept.
     */
    private boolean findFocusInDescendants(int direction, View currentFocused, Rect otherRect) {

        if (!(direction == FOCUS_LEFT || direction == FOCUS_RIGHT)) {
            return false;
        }

        // Example: focused 100..300 moving right gives outerTarget 350.
        int outerTarget = (direction == FOCUS_LEFT) ?
                            otherRect.left - THRESHOLD : otherRect.right + THRESHOLD;
        int centerY = otherRect.centerY();
        int dest = Integer.MAX_VALUE;
        Rect destRect = mTempRect2;
        destRect.set(0, 0, 0, 0);

        View destView = null;

        for (View v : getFocusables(direction)) {
            if (v == currentFocused || v == this) {
                continue;
            }
            // otherRect is reused as scratch here, so outerTarget and centerY must already be
            // computed above.
            v.getDrawingRect(otherRect);
            offsetDescendantRectToMyCoords(v, otherRect);
            if (otherRect.contains(outerTarget, centerY)) {
                doScrollX(computeScrollDeltaToGetChildRectOnScreen(otherRect));
                return v.requestFocus(direction);
            }
            int distance = getDistance(direction == FOCUS_LEFT, outerTarget, centerY,
                                        otherRect);
            if (distance < dest) {
                dest = distance;
                destView = v;
                destRect.set(otherRect);
            }
        }

        // The nearest candidate is accepted only if it reaches past the target point in the moving
        // direction. Example: target 350 moving right, candidate 400..600 has right 600 > 350, so
        // it is scrolled into view and focused.
        if ((destView != null && destView != currentFocused)
                && ((direction == FOCUS_LEFT && destRect.left < outerTarget)
                || (direction == FOCUS_RIGHT && destRect.right > outerTarget))) {
            doScrollX(computeScrollDeltaToGetChildRectOnScreen(destRect));
            return destView.requestFocus(direction);
        }

        return false;
    }

    /**
     * Straight-line distance, truncated to int, from the target point to the candidate's near edge
     * (its right edge when moving left, its left edge when moving right), taken at the candidate's
     * vertical center. Example: near edge 400, target 350, same center gives 50.
     */
    private int getDistance(boolean left, int targetX, int targetY, Rect rect) {
        int dx = left ? rect.right : rect.left;
        dx -= targetX;
        int dy = rect.centerY() - targetY;
        return (int) Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
    }

    /**
     * Returns PageView.class for every page, so setData builds a new view only on its first call.
     */
    private Class<? extends PageView> getPageViewClass(Page page) {
        Class<? extends PageView> result = PageView.class;

        return result;
    }

    private void initView() {
        // The scroller skips drawing itself; its child still draws.
        setWillNotDraw(true);
        setSmoothScrollingEnabled(true);
    }

    /**
     * Used when focus enters from outside. It scrolls to the start or the end of the content
     * according to the page's focus policy. When no previous rect is given, it searches from a
     * point at that end, 50px below mid-height, toward the other end.
     */
    private boolean scrollAndFindFocus(int direction, Rect previouslyFocusedRect) {
        boolean result = false;
        if (mPage != null) {
            // focus policy 1 enters the page from its left edge, 2 from its right edge
            int focusPolicy = mPage.getFocusPolicyWhenShown();
            int offset = 50;
            int y = getHeight() / 2 + offset;
            if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
                int x = (focusPolicy == 2) ? getChildAt(0).getRight() : 0;
                scrollTo(x, 0);
                if (previouslyFocusedRect == null) {
                    previouslyFocusedRect = mTempRect;
                    previouslyFocusedRect.set(x, y, x, y);
                }
                if (focusPolicy == 2) {
                    result = findFocusInDescendants(FOCUS_LEFT, null, previouslyFocusedRect);
                } else {
                    result = findFocusInDescendants(FOCUS_RIGHT, null, previouslyFocusedRect);
                }
            } else {
                int x = (focusPolicy == 1) ? 0 : getChildAt(0).getRight();
                scrollTo(x, 0);
                if (previouslyFocusedRect == null) {
                    previouslyFocusedRect = mTempRect;
                    previouslyFocusedRect.set(x, y, x, y);
                }
                if (focusPolicy == 1) {
                    result = findFocusInDescendants(FOCUS_RIGHT, null, previouslyFocusedRect);
                } else {
                    result = findFocusInDescendants(FOCUS_LEFT, null, previouslyFocusedRect);
                }
            }
        }

        return result;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Custom search first; the superclass arrow scroll runs only if it found nothing. The page
        // is told about every arrow press either way.
        boolean result = findFocusInDescendants(direction) || super.arrowScroll(direction);
        if (mPage != null) {
            mPage.onArrowScroll(direction);
        }
        return result;
    }

    void changePageState(boolean pageShown, boolean clear) {
        // Kept so that a page created later in setData gets the same state.
        mIsShowing = pageShown;
        if (mPage != null) {
            mPage.changePageState(pageShown);
        }
        if (!pageShown && clear) {
            scrollTo(0, 0);
        }
    }

    void clear() {
        if (mPage != null) {
            mPage.clear(true);
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect r) {
        // Content is laid out against bounds inset 200px from each side of the visible area. The
        // fading-edge length is added only where r does not touch the content's start or end.
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        int scrollX = getScrollX();
        // keep a 200px margin on both sides of the visible area
        int screenLeft = scrollX + 200;
        int screenRight = scrollX + width - 200;

        int fadingEdge = 0;

        int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();

        if (r.left > 0) {
            screenLeft += horizontalFadingEdgeLength;
        }

        if (r.right < getChildAt(0).getWidth()) {
            screenRight -= horizontalFadingEdgeLength;
        }

        if (mPage != null && mPage.needFocusInCenter()) {
            fadingEdge = computeScrollDeltaCenter(width, screenLeft, screenRight, r);
        } else {
            fadingEdge = computeScrollDeltaNormal(width, screenLeft, screenRight, r);
        }

        return fadingEdge;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Edge state is reset before dispatch, so onTouchEvent judges moves against the position
        // at the start of this gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mEdgeJudge.resetEdgeState();
        }
        return super.dispatchTouchEvent(ev);
    }

    boolean hasCustomStatusBar() {
        boolean result = false;
        if (mPage != null) {
            result = mPage.hasCustomStatusBar();
        }
        return result;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        boolean result = false;
        switch (direction) {
        case View.FOCUS_FORWARD:
        case View.FOCUS_RIGHT:
        case View.FOCUS_LEFT:
        case View.FOCUS_BACKWARD:
            result = scrollAndFindFocus(direction, previouslyFocusedRect);
            break;
        default:
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPage != null) {
            mPage.changeScrollState(getWidth(), oldl, l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass always handles the event first, so the scroll still happens. On a move
        // the return value becomes false once EdgeJudge reports the edge held.
        boolean handled = super.onTouchEvent(ev);
        boolean touchProcessed = false;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touchProcessed = mEdgeJudge.isEdgeHeldTooLong();
            return !touchProcessed;
        }
        return handled;
    }

    /**
     * @return true when the first widget takes the focus
     */
    public boolean requestInitFocus() {
        boolean result = false;
        // mPage is used without a null check, so setData must have run first.
        if (mPage.getChildCount() > 0) {
            result = mPage.getChildAt(0).requestFocus();
        }
        return result;
    }

    /**
     * Starts a smooth scroll and returns true only when scrollX differs from the current offset.
     */
    boolean scroll(int scrollX) {
        boolean result = false;
        if (scrollX != getScrollX()) {
            smoothScrollTo(scrollX, 0);
            result = true;
        }
        return result;
    }

    void setCustomStatusBarContainer(ViewGroup statusContainer) {
        // Stored so that a page created later in setData receives it too.
        mStatus = statusContainer;
        if (mPage != null) {
            mPage.setCustomStatusBarContainer(statusContainer);
        }
    }

    void setData(Page data) {
        Class<? extends PageView> cls = getPageViewClass(data);
        if (mPage == null || mPage.getClass() != cls) {
            // The old page is cleared before being replaced. All children are removed before
            // adding, because a HorizontalScrollView holds only one direct child.
            if (mPage != null) {
                mPage.clear(true);
            }
            mPage = createPageView(cls);
            mPage.changePageState(mIsShowing);
            mPage.setCustomStatusBarContainer(mStatus);
            removeAllViews();
            addView(mPage);
        }

        mPage.setData(data);
    }

    public void setScrollX(int offset) {
        // Resets to the start first, so the offset is applied from 0. With smooth scrolling on, as
        // initView sets it, this animates from the start.
        scrollTo(0, 0);
        doScrollX(offset);
    }

    private class EdgeJudge{

        boolean atEdge;
        int edgeCount;

        /**
         * True at either end of the content: scrollX 0, or scrollX plus the view width reaching
         * the page width. It is false when there is no page or the widths are still 0.
         */
        private boolean isAtEdge() {
            boolean result = false;
            int contentWidth = mPage != null ? mPage.getWidth() : 0;
            int screenWidth = getWidth();
            if (contentWidth > 0 && screenWidth > 0) {
                int scrollX = getScrollX();
                if(scrollX==0 || scrollX+screenWidth>=contentWidth) {
                    result = true;
                }
            }
            return result;
        }


        /**
         * Counts only when the gesture started at an edge, re-checking the edge each time. With
         * the view still at the edge after the first move, the second move returns true (count 2).
         * If the view left the edge, every later move returns false until the next touch down.
         */
        public final boolean isEdgeHeldTooLong() {
            boolean result = false;
            if (atEdge) {
                atEdge = isAtEdge();
                edgeCount++;
                if (edgeCount >1) {
                    result = true;
                }
            }
            return result;
        }


        public final void resetEdgeState() {
            atEdge = isAtEdge();
            edgeCount = 0;
        }
    }

}

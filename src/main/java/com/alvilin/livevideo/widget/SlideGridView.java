/*
 * Extends a grid to draw a shadow drawable behind the selected child and to draw that child last,
 * so it sits above its neighbours. It also reworks D-pad handling. LEFT on the first column or
 * RIGHT on the last column moves focus to the neighbouring view via FocusFinder. DOWN on the last
 * row is swallowed. UP and DOWN on the first row, and DOWN on other rows, are first offered to a
 * ScrollStateListener. The column count comes from the platform getter, with a reflective read
 * when that method is missing.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.widget.BaseGridView;
import com.alvilin.livevideo.R;

import java.lang.reflect.Field;

public class SlideGridView extends BaseGridView {

    /**
     * Padding of the shadow drawable, filled once in init; drawShadow grows the child's bounds by
     * it so the shadow shows around the child.
     */
    private Rect mShadowPadding;

    private boolean mDrawShadow;

    private boolean mHideFocus;

    /**
     * Scratch rectangle reused on every shadow draw, so drawing allocates nothing.
     */
    private Rect mTempRect;

    private Drawable mShadowDrawable;

    /**
     * Reflective handle to the column field, looked up on first need and then reused.
     */
    private Field mNumColumnsField;

    private ScrollStateListener mOnScrollStateListener;

    /**
     * Selected position captured at the start of each onKeyDown; -1 before any key arrives.
     */
    private int mSelectPosition;

    /**
     * Callbacks for keys leaving the grid vertically; returning true consumes the key so the grid
     * does not move its selection.
     */
    public interface ScrollStateListener {

        public boolean handleKeyEvent(KeyEvent event);

        public boolean handleKeyAtPosition(int selectPosition);
    }

    public SlideGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShadowPadding = new Rect();
        mTempRect = new Rect();
        mDrawShadow = false;
        mSelectPosition = -1;
        mOnScrollStateListener = null;
        mHideFocus = false;
        // Runs after the rects are allocated, because init writes the drawable's padding into
        // mShadowPadding.
        init(context);
    }

    private void init(Context context) {
        // Without this flag the framework never calls getChildDrawingOrder. clipToPadding false
        // lets the shadow spill into the grid's padding, and willNotDraw skips the group's own
        // onDraw while children still draw.
        setChildrenDrawingOrderEnabled(true);
        setClipToPadding(false);
        setWillNotDraw(true);
        mShadowDrawable = context.getResources().getDrawable(R.drawable.launcher_item_focused);
        mShadowDrawable.getPadding(mShadowPadding);
    }

    /**
     * Example: child rect at (100,50) of 200x120, shadow padding 10 on each side, child padding 5
     * on each side gives left 95, top 45, width 210 and height 130. The shadow hugs the child's
     * content area, extended by the drawable's padding.
     */
    private void drawShadow(Canvas canvas, View child, long drawingTime) {
        Rect tempRect = mTempRect;
        child.getDrawingRect(tempRect);
        // Converts the child's rect into this grid's coordinates, including scroll, so the shadow
        // lines up with the child.
        offsetDescendantRectToMyCoords(child, tempRect);
        Drawable d = mShadowDrawable;
        Rect shadowRect = mShadowPadding;
        int left = tempRect.left - shadowRect.left + child.getPaddingLeft();
        int top = tempRect.top - shadowRect.top + child.getPaddingTop();
        int width = tempRect.width() + shadowRect.left + shadowRect.right;
        width -= child.getPaddingLeft() + child.getPaddingRight();
        int height = tempRect.height() + shadowRect.top + shadowRect.bottom;
        height -= child.getPaddingTop() + child.getPaddingBottom();
        // save/restore keeps the translation from leaking into later child draws.
        canvas.save();
        canvas.translate(left, top);
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The shadow is drawn only when enabled, for the selected child, and while the grid itself
        // has focus. It is drawn before super.drawChild, so it lies under the child.
        if (mDrawShadow && child == getSelectedView() && isFocused()) {
            drawShadow(canvas, child, drawingTime);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    // Swaps the selected child with the last one so it is drawn on top.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example: with 5 children and the selected one at index 1, the order is 0,4,2,3,1. With
        // no selection the index is -1 and order is unchanged.
        int pos = indexOfChild(getSelectedView());

        if (pos < 0 || pos >= childCount) {
            return i;
        }

        if (i == pos) {
            return childCount - 1;
        }

        if (i == childCount - 1) {
            return pos;
        }

        return i;
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        mOnScrollStateListener = scrollStateListener;
    }

    /**
     * Looks for the next focusable view left or right, starting from the root. When none exists it
     * returns true, so the key is consumed and focus stays here. When requestFocus fails, it
     * returns false and the key goes on to the grid.
     */
    private boolean searchFocus(boolean isNext) {
        boolean isSuccess = false;
        View rootView = getRootView();

        if (rootView != null && (rootView instanceof ViewGroup)) {
            FocusFinder finder = FocusFinder.getInstance();
            ViewGroup viewGroup = (ViewGroup) rootView;
            View next = finder.findNextFocus(viewGroup, this, isNext ? FOCUS_RIGHT : FOCUS_LEFT);

            if (next == null) {
                isSuccess = true;
            } else {
                isSuccess = next.requestFocus();
            }
        }
        return isSuccess;
    }

    /**
     * Works from the column index position % numColumns. LEFT on column 0 and RIGHT on the last
     * column leave the grid. RIGHT on the final item in a partial row jumps to count - numColumns;
     * with 10 items and 4 columns, RIGHT on item 9 selects 6.
     */
    private boolean selectItem(boolean isNext) {
        boolean handled = false;
        int position = getSelectedItemPosition();
        int count = getCount();

        // No valid selection, so the key is left for default handling.
        if (position < 0 || position >= count) {
            return handled;
        }

        int numColumns = getNumColumns();
        int rowPosition = position % numColumns;

        if (!isNext) {

            if (rowPosition == 0) {
                handled = searchFocus(isNext);
            }
        } else {
            if (rowPosition == numColumns - 1) {
                handled = searchFocus(isNext);
            } else if (position == count - 1) {
                // With a single row there is nowhere to jump, so the key falls through.
                if (count > numColumns) {
                    setSelection(count - numColumns);
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mSelectPosition = getSelectedItemPosition();
        final int numColumns = getNumColumns();
        boolean handled = false;

        // First row, including -1 when nothing is selected: DOWN and UP may be taken by the
        // listener.
        if (mSelectPosition < numColumns) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (mOnScrollStateListener != null && mOnScrollStateListener.handleKeyEvent(event)) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (mOnScrollStateListener != null) {
                    int selectPos = getSelectedItemPosition();
                    if (mOnScrollStateListener.handleKeyAtPosition(selectPos)) {
                        return true;
                    }
                }
            }
        } else {

            // Below the first row, DOWN on the last row is consumed so selection cannot leave the
            // grid. Any other DOWN goes to the listener first.
            if (!isFocusBottom(keyCode)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (mOnScrollStateListener != null
                            && mOnScrollStateListener.handleKeyEvent(event)) {
                        return true;
                    }
                }
            } else {
                // Consume DOWN on the last row
                return true;
            }
        }

        // LEFT and RIGHT that selectItem does not handle, and all other keys, fall to the default
        // grid handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (selectItem(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true;
            }
        }
        handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    /**
     * Row count is rounded up. Example: 10 items in 4 columns give 3 rows, so position 9 (row 3)
     * is the bottom and position 5 (row 2) is not. Requires a non-null adapter.
     */
    private boolean isFocusBottom(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int count = getAdapter().getCount();
            int numColumns = getNumColumns();
            int selectPosition = getSelectedItemPosition();
            int total = count / numColumns;
            if ((count % numColumns) != 0) {
                ++total;
            }
            int currentPosition = (selectPosition / numColumns) + 1;

            if (currentPosition == total) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNumColumns() {
        int columns = 0;

        try {
            columns = super.getNumColumns();
        } catch (NoSuchMethodError e) {
            Log.w("ChoiceGridView", "NoSuchMethodError: getNumColumns() I");
            columns = getReflectNumComlumns();
        }

        return columns;
    }

    // Reads GridView.mNumColumns by reflection when getNumColumns() is unavailable.
    private int getReflectNumComlumns() {
        // Stays -1 if the reflective lookup or read fails.
        int numColumns = -1;
        try {
            Field declaredField = mNumColumnsField;

            if (declaredField == null) {
                declaredField = GridView.class.getDeclaredField("mNumColumns");
                mNumColumnsField = declaredField;
                // Needed to read the field, which is not public.
                declaredField.setAccessible(true);
            }
            numColumns = (Integer) declaredField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numColumns;
    }

    /**
     * While set, isInTouchMode reports true, and AbsListView does not show its selector in touch
     * mode.
     */
    public void hideSelected(boolean b) {
        mHideFocus = b;
    }

    @Override
    public boolean isInTouchMode() {
        if (mHideFocus) {
            return true;
        } else {
            return super.isInTouchMode();
        }
    }

    /**
     * Takes effect on the next redraw; no invalidate is issued here.
     */
    public void setDrawShadow(boolean drawShadow) {
        mDrawShadow = drawShadow;
    }
}

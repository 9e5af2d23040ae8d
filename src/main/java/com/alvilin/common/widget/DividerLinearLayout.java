/*
 * Linear layout that paints a divider drawable along the outer margin edge of each visible child,
 * using horizontal bars in vertical orientation and vertical bars otherwise. The drawable, sizes
 * and start and end flags are read once from the dividerLinearLayoutAttrs styleable in the
 * constructor. onDraw runs before the children are drawn, so a child that overlaps its margin
 * covers the divider.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.livevideo.R;

public class DividerLinearLayout extends ScaleLayoutParamsLinearLayout{
    
    private Drawable mDivider;
    private int mDividerHeight;
    private int mDividerWidth;
    /**
     * Fallback thickness used when the height or width attribute is absent.
     */
    private static final int DIVIDER_DEFAULT_SIZE = 1;
    protected boolean mDrawDividerStart;
    protected boolean mDrawDividerEnd;
    
    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    private void initView(Context context, AttributeSet attrs) {
        // Attributes are read by position 0 to 4 of the styleable and sizes with getInt, so
        // thicknesses are plain pixel counts rather than dimension values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.dividerLinearLayoutAttrs);
        mDivider = typedArray.getDrawable(0);
        mDividerHeight = typedArray.getInt(1, DIVIDER_DEFAULT_SIZE);
        mDividerWidth = typedArray.getInt(2, DIVIDER_DEFAULT_SIZE);
        mDrawDividerStart = typedArray.getBoolean(3, true);
        mDrawDividerEnd = typedArray.getBoolean(4, true);
        // Layouts skip onDraw by default; without this the dividers would never appear.
        setWillNotDraw(false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDivider != null) {
            if (getOrientation() == VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }
    }
    
    private void drawDividersVertical(Canvas canvas) {
        final int N = getChildCount();
        LinearLayout.LayoutParams layoutParams = null;
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Example: top 40 and top margin 8 put a 1 px divider from y 32 to 33, inside the
                // margin above the child.
                final int top = child.getTop() - layoutParams.topMargin;
                // The check is on index 0, so if the first child is hidden the next visible child
                // still gets its leading divider.
                if (i == 0 && !mDrawDividerStart) {
                    continue;
                }
                drawHorizontalDivider(canvas, top);
            }
            // The end divider is drawn only when the last child is visible; it sits inside the
            // child's bottom margin.
            if ((N-1) == i && mDrawDividerEnd && child != null && child.getVisibility() == View.VISIBLE) {
                // Example: bottom 100, bottom margin 8 and height 1 give a top of 107, the last
                // pixel row of the margin.
                drawHorizontalDivider(canvas, 
                        child.getBottom()+layoutParams.bottomMargin-mDividerHeight);
            }
        }
    }
    
    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the inner width between the left and right padding.
        mDivider.setBounds(getPaddingLeft(), top, getWidth()-getPaddingRight(), 
                top+mDividerHeight);
        mDivider.draw(canvas);
    }
    
    private void drawDividersHorizontal(Canvas canvas) {
        final int N = getChildCount();
        LinearLayout.LayoutParams layoutParams = null;
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case on the x axis, using left and right margins and the
                // divider width.
                final int left = child.getLeft() - layoutParams.leftMargin;
                if (i == 0 && !mDrawDividerStart) {
                    continue;
                }
                drawVerticalDivider(canvas, left);
            }
            if ((N-1) == i && mDrawDividerEnd && child != null && child.getVisibility() == View.VISIBLE) {
                drawVerticalDivider(canvas, 
                        child.getRight()+layoutParams.rightMargin-mDividerWidth);
            }
        }
    }
    
    private void drawVerticalDivider(Canvas canvas, int left) {
        // Spans the inner height between the top and bottom padding.
        mDivider.setBounds(left, getPaddingTop(), left+mDividerWidth, 
                getHeight()-getPaddingBottom());
        mDivider.draw(canvas);
    }
    
}

package com.alvilin.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A layout that frames its selected child while it has the focus, the frame gliding from the old child to
 * the new one.
 */
public class SmoothFocusLayout extends ScaleLayoutParamsRelativeLayout {

    private static final long MOVE_DURATION = 150;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final Rect target = new Rect();
    private View selectedView;
    private Drawable selectDrawable;
    private ValueAnimator animator;
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusWatcher =
            new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    invalidate();
                }
            };

    public SmoothFocusLayout(Context context) {
        this(context, null);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ScaleUtil.scale(3));
        framePaint.setColor(0xFFFFB300);
        setWillNotDraw(false);
    }

    /** Moves the frame to the view (a descendant); null hides it. */
    public void setSelectedView(View view) {
        if (animator != null) {
            animator.cancel();
        }
        View previous = selectedView;
        selectedView = view;
        if (view == null) {
            invalidate();
            return;
        }
        view.getDrawingRect(target);
        offsetDescendantRectToMyCoords(view, target);
        if (previous == null || frame.isEmpty()) {
            frame.set(target);
            invalidate();
            return;
        }
        final RectF from = new RectF(frame);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                frame.set(from.left + (target.left - from.left) * t, from.top + (target.top - from.top) * t,
                        from.right + (target.right - from.right) * t,
                        from.bottom + (target.bottom - from.bottom) * t);
                invalidate();
            }
        });
        animator.start();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Draws the drawable under the selected child in place of the frame; null brings the frame back. */
    public void setSelectDrawable(Drawable drawable) {
        selectDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean shown = selectedView != null && !frame.isEmpty();
        if (shown && selectDrawable != null) {
            selectDrawable.setBounds(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right),
                    Math.round(frame.bottom));
            selectDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
        if (shown && selectDrawable == null && hasFocus()) {
            canvas.drawRect(frame, framePaint);
        }
    }
}

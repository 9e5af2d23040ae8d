package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.common.widget.HScrollView;
import com.alvilin.common.widget.ScaleUtil;

/**
 * A horizontal list that frames its selected item while it has focus, or while it stands in the
 * chosen row of a focused list that hands it the keys (HotListView), and scrolls so that the
 * selected item stands at getLeftMargin(); subclasses say where the frame goes.
 */
public class HListView extends HScrollView {

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(ScaleUtil.scale(3));
        mFramePaint.setColor(0xFFFFB300);
        setWillNotDraw(false);
    }

    protected int getLeftMargin() {
        return 0;
    }

    protected Rect getSelectViewRect() {
        View view = getSelectedView();
        return view == null ? null : new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        View view = getSelectedView();
        if (view != null && position == getSelectedItemPosition()) {
            scrollToNoDuration(view.getLeft() - getLeftMargin());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect rect = hasFocus() || isSelected() ? getSelectViewRect() : null;
        if (rect != null) {
            canvas.drawRect(rect, mFramePaint);
        }
    }
}

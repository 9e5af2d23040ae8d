/*
 * Grid of subject cells whose spacing and column width come from scaled dimension resources, with
 * the selected cell drawn above its neighbours. Center and Enter keys set and clear the pressed
 * state on the selected cell before the normal dispatch. isNeedLoadData tells a caller whether the
 * adapter holds less than a page.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.alvilin.common.widget.BaseGridView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ScrollContentView extends BaseGridView {

    public ScrollContentView(Context context) {
        super(context);

        initialization();
    }

    public ScrollContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialization();
    }

    public ScrollContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialization();
    }

    private void initView(Context context) {
        setChildrenDrawingOrderEnabled(true);
    }

    private void initialization() {
        // Vertical spacing is scaled as a height and horizontal spacing as a width, both from the
        // same dimension.
        setVerticalSpacing(ScaleUtil.scaleHeight(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_spacing)));
        setHorizontalSpacing(ScaleUtil.scaleWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_spacing)));
        setColumnWidth(ScaleUtil.scaleWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_column_width)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            final View itemView = getSelectedView();
            // With no selected cell, the key goes straight to the normal dispatch.
            if(itemView == null)
                return super.dispatchKeyEvent(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                itemView.setPressed(true);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
               itemView.setPressed(false);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    // 选中项最后绘制，使其显示在其它子项之上
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the selected child with the last slot. Example: with 5 children and child 2
        // selected, the order is 0, 1, 4, 3, 2.
        int k = indexOfChild(getSelectedView());
        if (k >= 0 && k < childCount) {
            if (i == (childCount - 1))
                i = k;
            else if (i == k)
                i = childCount - 1;
        }
        return i;
    }

    public boolean isNeedLoadData(int pageSize) {
        boolean result = false;
        ListAdapter adapter = getAdapter();
        // A null adapter gives false; with pageSize 20, 12 items give true and 20 give false.
        if (adapter != null && adapter.getCount() < pageSize) {
            result = true;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        // Custom drawing order is switched on only here, so getChildDrawingOrder applies to grids
        // inflated from layout XML.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

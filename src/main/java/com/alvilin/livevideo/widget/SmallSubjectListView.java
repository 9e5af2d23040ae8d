/*
 * Hot list that negates the offsets it is given, and draws a vertical line down its full height at
 * a scaled x whenever its adapter has items.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class SmallSubjectListView extends HotListView {
    int mLineX;

    int mPaddingTop;

    Paint mPaint;

    public SmallSubjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOffset(int x) {
        // Mirrors the offset: 30 becomes -30.
        return -x;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The paint and line position are set here, after inflation, so they exist only once the
        // view is inflated from XML.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.small_subject_line_color));
        mLineX = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(
                R.dimen.small_subject_item_listview_margin_left));
        mPaddingTop = ScaleUtil.scaleHeight(getResources().getDimensionPixelSize(
                R.dimen.small_subject_item_padding_top));
    }

    @Override
    public void onDraw(Canvas c) {
        // The line is drawn before super.onDraw, so the list content appears over it.
        drawLine(c);
        super.onDraw(c);
    }

    /**
     * Nothing is drawn for a missing or empty adapter.
     */
    private void drawLine(Canvas c) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            c.drawLine(mLineX, 0, mLineX, getHeight(), mPaint);
        }
    }

}

package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout laid out for a 1280x720 design: its padding and the fixed sizes and margins its
 * children are given from XML are scaled to the screen (ScaleUtil).
 */
public class ScaleLayoutParamsLinearLayout extends LinearLayout {

    public ScaleLayoutParamsLinearLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ScaleUtil.scalePadding(this);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams params = super.generateLayoutParams(attrs);
        ScaleUtil.scaleLayoutParams(params);
        return params;
    }
}

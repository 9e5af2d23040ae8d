package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout laid out for a 1280x720 design: its padding and the fixed sizes and margins its
 * children are given from XML are scaled to the screen (ScaleUtil).
 */
public class ScaleLayoutParamsRelativeLayout extends RelativeLayout {

    public ScaleLayoutParamsRelativeLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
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

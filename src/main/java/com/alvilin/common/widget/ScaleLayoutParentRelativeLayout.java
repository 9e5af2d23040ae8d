package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A ScaleLayoutParamsRelativeLayout that also scales the layout size its own parent gives it,
 * for items a plain parent (a list or grid) holds.
 */
public class ScaleLayoutParentRelativeLayout extends ScaleLayoutParamsRelativeLayout {

    private boolean scaled;

    public ScaleLayoutParentRelativeLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayoutParentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (!scaled && params != null) {
            scaled = true;
            ScaleUtil.scaleLayoutParams(params);
        }
        super.setLayoutParams(params);
    }
}

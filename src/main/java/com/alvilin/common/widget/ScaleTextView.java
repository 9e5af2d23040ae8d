package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size and padding, given for a 1280x720 design, are scaled to the screen.
 */
public class ScaleTextView extends TextView {

    public ScaleTextView(Context context) {
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(Math.round(getTextSize())));
        ScaleUtil.scalePadding(this);
    }
}

package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile of a scheduled live show: a picture tile whose tag and progress bar TvRecommendData
 * keeps current.
 */
public class TvRecommendDataView extends ImageDataView {

    public TvRecommendDataView(Context context) {
        super(context);
    }

    public TvRecommendDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Relative layout with scaled layout params that adds no behaviour of its own and serves only as a
 * container.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;

public class MusicVideoViewContainer extends ScaleLayoutParamsRelativeLayout {
    
    /**
     * Both shorter constructors chain to the three-argument one with null attrs and a defStyle of
     * 0.
     */
    public MusicVideoViewContainer(Context context) {
        this(context, null);
    }
    
    public MusicVideoViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MusicVideoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
}

/*
 * Subclasses MainTopView only to make refreshBackground a no-op; both constructors pass straight
 * through to the parent.
 */
package com.alvilin.section;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.widget.MainTopView;

/**
 * 专区界面顶部组件，不刷新背景
 */
public class SectionMainView extends MainTopView {

    public SectionMainView(Context context) {
        super(context);
    }

    public SectionMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void refreshBackground() {
        
    }
}

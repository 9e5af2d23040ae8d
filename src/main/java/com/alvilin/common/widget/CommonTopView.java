/*
 * Scaled text view that acts as a back button by listening to its own clicks and finishing the
 * hosting activity.
 */
package com.alvilin.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Finishes the hosting activity when clicked.
 */
public class CommonTopView extends ScaleTextView implements View.OnClickListener{

    public CommonTopView(Context context) {
        super(context);
    }
    
    public CommonTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void onClick(View arg0) {
        // A context that is not an Activity, such as a wrapper around one, makes the click do
        // nothing.
        if (getContext() instanceof Activity) {
            Activity act = (Activity)getContext();
            act.finish();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is registered only here, so an instance built in code without inflation
        // never reacts to clicks.
        setOnClickListener(this);
    }

    
}

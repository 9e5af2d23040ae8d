/*
 * Linear layout that remembers which direct child last held focus and sends focus back to that
 * child when focus enters from outside.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class RecordFocusLinearLayout extends ScaleLayoutParamsLinearLayout {
    private int mFocusIndex = 0;

    public RecordFocusLinearLayout(Context context) {
        super(context);
    }

    public RecordFocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordFocusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        try {
            // If the view found focused from the root is not a direct child, the remembered child
            // requests focus instead, for example child 2 even when child 0 asked. Otherwise the
            // new index is stored.
            boolean needUpdateFocus = indexOfChild(getRootView().findFocus()) < 0;
            if (needUpdateFocus) {
                View view = getChildAt(mFocusIndex);
                if (view != null) {
                    super.requestChildFocus(child, focused);
                    view.requestFocus();
                    return;
                }
            }

            super.requestChildFocus(child, focused);
            mFocusIndex = indexOfChild(getRootView().findFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

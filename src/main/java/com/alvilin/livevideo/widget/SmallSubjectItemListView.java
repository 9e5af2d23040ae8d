/*
 * Horizontal list whose left margin comes from its RelativeLayout params, and whose selection
 * rectangle is built around the program image inside the selected item.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;

public class SmallSubjectItemListView extends HListView{

    public SmallSubjectItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected int getLeftMargin() {
        // The cast needs a RelativeLayout parent; any other params type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        return params.leftMargin;
    }

    @Override
    protected Rect getSelectViewRect() {
        // Left is the item's left plus the image's left, giving list coordinates. Top is the
        // image's top alone, and bottom adds the item's top padding. Returns null when nothing is
        // selected or the item has no program image.
        View view = getSelectedView();
        Rect rect = null;
        if (view != null) {
            View accessView = view.findViewById(R.id.program_image);
            if (accessView != null) {
                int left = view.getLeft() + accessView.getLeft();
                int top = accessView.getTop();
                int right = left + accessView.getWidth();
                int bottom = top + accessView.getHeight() + view.getPaddingTop();
                rect = new Rect(left, top, right, bottom);
            }
        }
        return rect;
    }
}

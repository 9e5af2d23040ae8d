package com.alvilin.common.widget;

import android.view.View;
import android.view.ViewParent;

public final class SmoothFocusHelper {

    /** Whether the view lies anywhere inside the parent. */
    public static boolean isChildOf(View parent, View view) {
        ViewParent p = view == null ? null : view.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}

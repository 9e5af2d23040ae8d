package com.alvilin.common.widget;

import android.view.View;
import android.widget.Toast;

/**
 * One short message at a time over a screen; a new one replaces the one showing.
 */
public final class ToastUtil {

    private static Toast current;

    public static void show(View anchor, int resId) {
        show(anchor, anchor.getContext().getString(resId));
    }

    public static void show(View anchor, String message) {
        cancel();
        current = Toast.makeText(anchor.getContext(), message, Toast.LENGTH_SHORT);
        current.show();
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}

package com.alvilin.common.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-line prompt near the bottom of a screen (such as "press BACK again to exit"), shown
 * until dismissed; one at a time.
 */
public final class PromptWindow {

    private static PopupWindow current;

    public static PopupWindow showPrompt(View anchor, int resId) {
        dismissPrompt();
        TextView text = new TextView(anchor.getContext());
        text.setText(resId);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(26));
        text.setPadding(ScaleUtil.scale(24), ScaleUtil.scale(12), ScaleUtil.scale(24), ScaleUtil.scale(12));
        current = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        current.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                ScaleUtil.scaleHeight(80));
        return current;
    }

    public static void dismissPrompt() {
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}

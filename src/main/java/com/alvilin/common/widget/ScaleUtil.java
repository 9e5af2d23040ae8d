package com.alvilin.common.widget;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.Launcher;

/**
 * Sizes are designed for a 1280x720 screen; these scale them to the screen Launcher measured
 * (1:1 until it has measured one).
 */
public final class ScaleUtil {

    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;

    private static float factorX() {
        return Launcher.screenWidth > 0 ? Launcher.screenWidth / DESIGN_WIDTH : 1f;
    }

    private static float factorY() {
        return Launcher.screenHeight > 0 ? Launcher.screenHeight / DESIGN_HEIGHT : 1f;
    }

    /** A horizontal size. */
    public static int scaleWidth(int size) {
        return Math.round(size * factorX());
    }

    /** A vertical size. */
    public static int scaleHeight(int size) {
        return Math.round(size * factorY());
    }

    /** A size that keeps its shape: the smaller of the two factors. */
    public static int scale(int size) {
        return Math.round(size * Math.min(factorX(), factorY()));
    }

    /** Sets the drawable's bounds to its scaled intrinsic size. */
    public static void scaleDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, scale(drawable.getIntrinsicWidth()),
                    scale(drawable.getIntrinsicHeight()));
        }
    }

    /** Scales a view made in code: its layout size and margins, padding and text size. */
    public static void scaleView(View view) {
        if (view == null) {
            return;
        }
        scaleLayoutParams(view.getLayoutParams());
        scalePadding(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(Math.round(text.getTextSize())));
        }
    }

    static void scalePadding(View view) {
        view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
    }

    /** Scales fixed sizes and margins; MATCH_PARENT and WRAP_CONTENT stay. */
    static void scaleLayoutParams(ViewGroup.LayoutParams params) {
        if (params == null) {
            return;
        }
        if (params.width > 0) {
            params.width = scaleWidth(params.width);
        }
        if (params.height > 0) {
            params.height = scaleHeight(params.height);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(scaleWidth(margins.leftMargin), scaleHeight(margins.topMargin),
                    scaleWidth(margins.rightMargin), scaleHeight(margins.bottomMargin));
        }
    }
}

/*
 * Static helpers that set or reset a view's transform properties: alpha, pivot, rotation, scale
 * and translation. Each call goes through AnimatorProxy.wrap when AnimatorProxy.NEEDS_PROXY is
 * true, and otherwise to the View's own setter. Reset methods restore identity values, 1 for alpha
 * and scale and 0 for rotations and translations.
 */
package com.nineoldandroids.view;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ViewTransformHelper {
    public static void resetAlpha(View v) {
        // The proxy branch applies to platforms where View itself lacks these property setters;
        // the wrapped proxy then holds and applies the value instead.
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setAlpha(1.0F);
        } else {
            v.setAlpha(1.0F);
        }
    }

    /**
     * Pivot is in pixels relative to the view's left edge and is the center used for rotation and
     * scaling.
     */
    public static void setPivotX(View v, float pivotX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setPivotX(pivotX);
        } else {
            v.setPivotX(pivotX);
        }
    }

    public static void resetRotation(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setRotation(0.0F);
        } else {
            v.setRotation(0.0F);
        }
    }

    /**
     * Same as the X pivot, measured from the view's top edge.
     */
    public static void setPivotY(View v, float pivotY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setPivotY(pivotY);
        } else {
            v.setPivotY(pivotY);
        }
    }

    /**
     * Resets rotation about the horizontal axis; the Y variant below covers the vertical axis.
     */
    public static void resetRotationX(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setRotationX(0.0F);
        } else {
            v.setRotationX(0.0F);
        }
    }

    public static void resetRotationY(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setRotationY(0.0F);
        } else {
            v.setRotationY(0.0F);
        }
    }

    public static void resetScaleX(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setScaleX(1.0F);
        } else {
            v.setScaleX(1.0F);
        }
    }

    public static void resetScaleY(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setScaleY(1.0F);
        } else {
            v.setScaleY(1.0F);
        }
    }

    public static void resetTranslationX(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setTranslationX(0.0F);
        } else {
            v.setTranslationX(0.0F);
        }
    }

    public static void resetTranslationY(View v) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(v).setTranslationY(0.0F);
        } else {
            v.setTranslationY(0.0F);
        }
    }
}

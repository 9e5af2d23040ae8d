package com.alvilin.common.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * One effect of the animation library (AnimatorHelper plays it on a view).
 */
public abstract class BaseAnimation {

    /** The animators of one play on the target, played together. */
    protected abstract Animator[] createAnimators(View target);
}

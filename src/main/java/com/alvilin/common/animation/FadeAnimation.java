package com.alvilin.common.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Moves the target's alpha from one value to another.
 */
public class FadeAnimation extends BaseAnimation {

    private final float from;
    private final float to;

    protected FadeAnimation(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected Animator[] createAnimators(View target) {
        return new Animator[] { ObjectAnimator.ofFloat(target, "alpha", from, to) };
    }
}

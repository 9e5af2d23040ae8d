package com.alvilin.common.animation.effects;

import android.view.View;

import com.alvilin.common.animation.BaseAnimation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/** Slides the target out to the left. */
public class SlideOutAnimation extends BaseAnimation {

    @Override
    protected Animator[] createAnimators(View target) {
        float width = target.getWidth();
        return new Animator[] { ObjectAnimator.ofFloat(target, "translationX",
                0f, -width) };
    }
}

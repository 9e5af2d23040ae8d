package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.FadeAnimation;

/** Leaves the photo as it is until it is swapped. */
public class DefaultOutAnimation extends FadeAnimation {

    public DefaultOutAnimation() {
        super(1f, 1f);
    }
}

package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.FadeAnimation;

/** Shows the photo as it is, with no change. */
public class DefaultInAnimation extends FadeAnimation {

    public DefaultInAnimation() {
        super(1f, 1f);
    }
}

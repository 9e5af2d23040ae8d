package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.FadeAnimation;

public class FadeInAnimation extends FadeAnimation {

    public FadeInAnimation() {
        super(0f, 1f);
    }
}

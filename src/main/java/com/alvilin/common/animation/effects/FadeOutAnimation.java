package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.FadeAnimation;

public class FadeOutAnimation extends FadeAnimation {

    public FadeOutAnimation() {
        super(1f, 0f);
    }
}

package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.ZoomAnimation;

public class ZoomOutAnimation extends ZoomAnimation {

    public ZoomOutAnimation() {
        super(false);
    }
}

package com.alvilin.common.animation.effects;

import com.alvilin.common.animation.ZoomAnimation;

public class ZoomInAnimation extends ZoomAnimation {

    public ZoomInAnimation() {
        super(true);
    }
}

package com.alvilin.common.animation.action;

import com.alvilin.common.animation.ZoomAnimation;

/** The search bar's icon growing on focus, shrinking back after. */
public class IconIn extends ZoomAnimation {

    public IconIn() {
        super(true);
        initialize();
    }
}

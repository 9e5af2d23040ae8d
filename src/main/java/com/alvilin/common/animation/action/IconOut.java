package com.alvilin.common.animation.action;

import com.alvilin.common.animation.ZoomAnimation;

/** The search bar's icon growing on focus, shrinking back after. */
public class IconOut extends ZoomAnimation {

    public IconOut() {
        super(false);
        initialize();
    }
}

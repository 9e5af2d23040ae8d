package com.alvilin.common.animation.action;

import com.alvilin.common.animation.FadeAnimation;

/** The search bar's focus change, one layer of it. */
public class GreenBgOut extends FadeAnimation {

    public GreenBgOut() {
        super(1f, 0f);
    }
}

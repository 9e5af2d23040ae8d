package com.alvilin.common.animation.action;

import com.alvilin.common.animation.FadeAnimation;

/** The search bar's focus change, one layer of it. */
public class WhiteBgIn extends FadeAnimation {

    public WhiteBgIn() {
        super(1f, 0f);
    }
}

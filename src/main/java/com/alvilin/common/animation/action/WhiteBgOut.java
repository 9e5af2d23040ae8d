package com.alvilin.common.animation.action;

import com.alvilin.common.animation.FadeAnimation;

/** The search bar's focus change, one layer of it. */
public class WhiteBgOut extends FadeAnimation {

    public WhiteBgOut() {
        super(0f, 1f);
    }
}

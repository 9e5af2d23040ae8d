package com.alvilin.common.animation.action;

import com.alvilin.common.animation.FadeAnimation;

/** The search bar's focus change, one layer of it. */
public class TextIn extends FadeAnimation {

    public TextIn() {
        super(0f, 1f);
    }
}

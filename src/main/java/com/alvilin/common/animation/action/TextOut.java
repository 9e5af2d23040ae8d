package com.alvilin.common.animation.action;

import com.alvilin.common.animation.FadeAnimation;

/** The search bar's focus change, one layer of it. */
public class TextOut extends FadeAnimation {

    public TextOut() {
        super(1f, 0f);
    }
}

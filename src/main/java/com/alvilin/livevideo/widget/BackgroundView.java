package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.launcher.util.ItemLinkUtil;

/**
 * The screen's background picture, the one the home screen's layout names; loaded again when
 * the screen comes back, as its bitmap may have been recycled meanwhile.
 */
public class BackgroundView extends ImageView {

    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
        ItemLinkUtil.loadDefaultImage(getContext(), this);
    }
}

/*
 * Plays the launcher_zoom_in animation resource on a view, loading it again from the given context
 * on each call.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.alvilin.livevideo.R;

public final class ViewAnimator {
    /**
     * 在view上播放launcher_zoom_in动画。
     */
    public static final void playZoomIn(Context ctx, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.launcher_zoom_in));
    }
}

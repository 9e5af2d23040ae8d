package com.alvilin.common.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Scales the target about its centre between its size and SCALE (the selected look of a tile) and,
 * once prepared, shifts it down by the distance that keeps its picture, at its top, centred in place.
 */
public class ZoomAnimation extends BaseAnimation {

    public static final float SCALE = 1.106f;

    private final boolean zoomIn;
    private boolean scale;
    private boolean translate;
    private float distance;

    protected ZoomAnimation(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    /** Includes the scaling. */
    public void initialize() {
        scale = true;
    }

    /** Includes the shift by the distance. */
    public void prepare() {
        translate = true;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    protected Animator[] createAnimators(View target) {
        float from = zoomIn ? 1f : SCALE;
        float to = zoomIn ? SCALE : 1f;
        List<Animator> animators = new ArrayList<Animator>();
        if (scale) {
            animators.add(ObjectAnimator.ofFloat(target, "scaleX", from, to));
            animators.add(ObjectAnimator.ofFloat(target, "scaleY", from, to));
        }
        if (translate) {
            animators.add(ObjectAnimator.ofFloat(target, "translationY",
                    zoomIn ? 0f : distance, zoomIn ? distance : 0f));
        }
        return animators.toArray(new Animator[animators.size()]);
    }
}

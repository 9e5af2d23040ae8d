package com.alvilin.common.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays an effect on a view: with(effect).setDuration(..).setInterpolator(..).playOn(view). An
 * effect given by class is made whole (scaled and shifted, where it zooms).
 */
public final class AnimatorHelper {

    private static final Map<View, AnimatorSet> RUNNING = new WeakHashMap<View, AnimatorSet>();

    public static Builder with(BaseAnimation animation) {
        return new Builder(animation);
    }

    public static Builder with(Class<? extends BaseAnimation> animationClass) {
        try {
            BaseAnimation animation = animationClass.newInstance();
            if (animation instanceof ZoomAnimation) {
                ((ZoomAnimation) animation).initialize();
                ((ZoomAnimation) animation).prepare();
            }
            return new Builder(animation);
        } catch (Exception e) {
            throw new IllegalArgumentException("no effect " + animationClass, e);
        }
    }

    public static final class Builder {
        private final BaseAnimation animation;
        private long duration = 300;
        private Interpolator interpolator;
        private Animator.AnimatorListener listener;

        Builder(BaseAnimation animation) {
            this.animation = animation;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder withListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public AnimatorSet playOn(final View target) {
            // the effect running on the view ends first, so the last one asked for is the one that ends last
            AnimatorSet running = RUNNING.get(target);
            if (running != null) {
                running.end();
            }
            final AnimatorSet set = new AnimatorSet();
            RUNNING.put(target, set);
            // an effect holds its view, so it is let go once over and the view can go with its screen
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (RUNNING.get(target) == set) {
                        RUNNING.remove(target);
                    }
                }
            });
            set.playTogether(animation.createAnimators(target));
            set.setDuration(duration);
            if (interpolator != null) {
                set.setInterpolator(interpolator);
            }
            if (listener != null) {
                set.addListener(listener);
            }
            set.start();
            return set;
        }
    }
}

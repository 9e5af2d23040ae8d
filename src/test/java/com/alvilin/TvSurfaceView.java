package com.alvilin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * A SurfaceView as the window manager serves it: once it is attached and shown, after its
 * layout, its holder's callbacks hear surfaceCreated and surfaceChanged with its size, and
 * surfaceDestroyed when it is hidden or detached. Robolectric's SurfaceView never gets a surface.
 * It extends Robolectric's VideoView shadow so that a VideoView, a SurfaceView too, keeps that
 * shadow's methods (TvVideoView) and gets its surface the same way.
 */
@Implements(SurfaceView.class)
public class TvSurfaceView extends ShadowVideoView {

    @Implements(VideoView.class)
    public static class TvVideoView extends TvSurfaceView {
    }

    @RealObject
    private SurfaceView view;
    private boolean created;
    private final ViewTreeObserver.OnPreDrawListener frame = () -> {
        update(view.isShown());
        return true;
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return super.getHolder();
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // As SurfaceView itself does, it looks at its state before each frame is drawn.
        view.getViewTreeObserver().addOnPreDrawListener(frame);
        view.post(() -> update(view.isShown()));
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnPreDrawListener(frame);
        update(false);
        reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    private void update(boolean shown) {
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks())) {
            if (shown && !created) {
                callback.surfaceCreated(getFakeSurfaceHolder());
                callback.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            } else if (!shown && created) {
                callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
        created = shown;
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}

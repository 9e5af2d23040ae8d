/*
 * Image view that repaints itself after each new drawable unless a change callback has been
 * registered.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Calls {@link #invalidate} after the image changes unless a callback
 * has been set.
 */
public class InvalidateParentImageView extends RecycleSafeImageView {
    private ImageChangedCallback mCallback;

    /**
     * Has no methods, so it acts only as a flag: any non-null instance turns off the extra
     * invalidate, and passing null restores it.
     */
    public interface ImageChangedCallback {
    }

    public InvalidateParentImageView(Context context) {
        super(context);
    }

    public InvalidateParentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvalidateParentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mCallback == null) {
            invalidate();
        }
    }

    public void setOnImageChangedCallback(ImageChangedCallback callback) {
        this.mCallback = callback;
    }

}

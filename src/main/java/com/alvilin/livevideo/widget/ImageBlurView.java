package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A blurred background picture: an image set on it is shown from a copy scaled down by
 * BLUR_SCALE, stretched back with filtering.
 */
public class ImageBlurView extends ImageView {

    private static final int BLUR_SCALE = 16;

    private Bitmap mBlurred;

    public ImageBlurView(Context context) {
        this(context, null);
    }

    public ImageBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (source == null || source.isRecycled()) {
            super.setImageDrawable(drawable);
            return;
        }
        Bitmap old = mBlurred;
        mBlurred = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / BLUR_SCALE),
                Math.max(1, source.getHeight() / BLUR_SCALE), true);
        super.setImageDrawable(new BitmapDrawable(getResources(), mBlurred));
        if (old != null) {
            old.recycle();
        }
    }

    /**
     * Drops the picture and frees the blurred copy.
     */
    public void release() {
        super.setImageDrawable(null);
        if (mBlurred != null) {
            mBlurred.recycle();
            mBlurred = null;
        }
    }
}

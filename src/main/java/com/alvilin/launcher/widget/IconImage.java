/*
 * Draws an ImageView's drawable stretched to the view's full size, and adds a blurred, offset
 * shadow beneath it while the nearest ItemView ancestor holds focus. onDraw checks the drawable
 * first: if it is a wrapper whose bitmap has been recycled, it is sent back to a shared
 * ImageFetcher to be reloaded and is not drawn. Otherwise needDrawShadow decides whether to draw
 * the shadow. drawShadow renders the drawable into a temporary bitmap, extracts its blurred alpha
 * with the shared paint and draws that, and drawOrigion then draws the drawable itself on top.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.BitmapDrawableWrapper;

public class IconImage extends ImageView {
    
    private static final String TAG = "IconImage";
    
    /**
     * Created lazily on the first reload of a recycled bitmap, then shared by every IconImage.
     */
    private static ImageFetcher sImageFetcher = null;

    public IconImage(Context context) {
        this(context, null);
    }
    
    public IconImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by every instance and built by the first constructor call; both shadow helpers read
     * it, so they rely on some instance having been constructed.
     */
    private static Paint SHADOW_PAINT = null;
    
    /**
     * Stretches the drawable over the whole view from the top-left corner, ignoring padding and
     * scale type, and restores the save count even if drawing throws.
     */
    private static final void drawOrigion(Canvas canvas, Drawable d, int width, int height) {
        final int saveCount = canvas.getSaveCount();
        canvas.save();
        try {
            canvas.translate(0, 0);
            d.setBounds(0, 0, width, height);
            d.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }
    
    private static final void drawShadow(Canvas canvas, Drawable d, int width, int height) {
        final int saveCount = canvas.getSaveCount();
        canvas.save();
        Bitmap shadowBitmap = null;
        try {
            shadowBitmap = drawableToShadow(d, width, height);
            if (shadowBitmap == null) {
                return;
            }
            // The shadow sits two pixels right and down so it shows past the icon's lower-right
            // edges; the icon is drawn over it afterwards.
            canvas.drawBitmap(shadowBitmap,
                    2, 2, SHADOW_PAINT);
        } finally {
            canvas.restoreToCount(saveCount);
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
            }
        }
    }
    
    private static Bitmap drawableToShadow(Drawable d, int width, int height) {
        Bitmap bm = null;
        Bitmap shadowBm = null;
        try {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bm == null) {
                return null;
            }
            Canvas cv = new Canvas(bm);
            d.setBounds(0, 0, width, height);
            d.draw(cv);
            // extractAlpha copies only the alpha channel, blurred by the paint's mask filter, into
            // a new bitmap, which is why the full-colour copy can be recycled in finally.
            shadowBm = bm.extractAlpha(SHADOW_PAINT, null);
            return shadowBm;
        } finally {
            if (bm != null) {
                bm.recycle();
            }
        }
    }
    
    private void initView(Context context) {
        if (SHADOW_PAINT == null) {
            SHADOW_PAINT = new Paint();
            SHADOW_PAINT.setAntiAlias(true);
            SHADOW_PAINT.setDither(true);
            SHADOW_PAINT.setColor(0x33000000);
            BlurMaskFilter blurFilter = new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL);
            SHADOW_PAINT.setMaskFilter(blurFilter);
        }
    }
    
    /**
     * Walks up the ancestors until it reaches an ItemView or a parent that isn't a View; only an
     * icon inside a focused ItemView gets a shadow.
     */
    private static final boolean needDrawShadow(View v) {
        ViewParent parent = v.getParent();
        while(parent != null && (parent instanceof View)) {
            if (parent instanceof ItemView) {
                /* 发现ItemView */
                break;
            }
            parent = parent.getParent();
        }
        if (parent instanceof ItemView) {
            View itemView = (View)parent;
            return itemView.isFocused();
        }
        return false;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception or error, including running out of memory while building the shadow
        // bitmaps, is printed, and that frame is left without an icon.
        try {
            Drawable d = getDrawable();
            // A drawable with no intrinsic size reports -1, so nothing is drawn for it.
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                // reload the image when its bitmap has already been recycled
                if (d instanceof BitmapDrawableWrapper) {
                    if (((BitmapDrawableWrapper) d).getBitmap().isRecycled()) {
                        // The image address and default image name come from view tags; the
                        // fetcher is asked to display the image into this view again, and this
                        // frame draws nothing.
                        String url = (String) this.getTag(Integer.MIN_VALUE);
                        String defImageName = (String) this.getTag(-1879048192);
                        if(sImageFetcher == null) {
                            sImageFetcher = ImageFetcher.getMetroFetcher(getContext());
                        }
                        Log.v(TAG, "bitmap: " + ((BitmapDrawableWrapper) d).getBitmap() + " is recycled");
                        sImageFetcher.displayImageWithDefault(url, defImageName,  this, false);
                        return;
                    }
                }
                
                int w = this.getWidth();
                int h = this.getHeight();
                if (needDrawShadow(this)) {
                    drawShadow(canvas, d, w, h); 
                }
                drawOrigion(canvas, d, w, h);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * Only invalidates, so a focus change on the parent ItemView makes onDraw check needDrawShadow
     * again.
     */
    public void refreshDrawableState() {
        this.invalidate();
    }
}

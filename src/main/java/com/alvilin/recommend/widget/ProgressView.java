/*
 * Draws a horizontal progress bar: a nine-patch image stretched from the left edge to a width
 * proportional to mProgress on a 0–1000 scale, over a background set after inflation. The bar
 * images come from four drawable resources whose bitmaps are decoded once and shared by every
 * instance. setProgressDrawable picks one, and nothing is drawn until it has been called.
 * setProgress clamps the value and redraws.
 */
package com.alvilin.recommend.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livevideo.R;

public class ProgressView extends View {

    public static final int MAX_PROGRESS = 1000;

    private static final int[] PROGRESS_ID = {
            R.drawable.progress_color1, R.drawable.progress_color2, R.drawable.progress_color3,
            R.drawable.progress_color4
    };

    /**
     * Static cache indexed like PROGRESS_ID; an entry is decoded again when it is null or
     * recycled.
     */
    private static final Bitmap[] PROGRESS_BITMAP = new Bitmap[PROGRESS_ID.length];

    private Bitmap mProgressBitmap;
    private Paint mPaint;
    private Rect mRect;
    private NinePatch mProgressPatch;

    private int mProgress;

    /**
     * Runs from every constructor, so mPaint and mRect are set whether or not the view is
     * inflated.
     */
    private void initialize() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect = new Rect();
        // Left and top stay 0; drawProgress sets right and bottom on each draw.
        mRect.left = 0;
        mRect.top = 0;
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ProgressView(Context context) {
        super(context);
        initialize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundResource(R.drawable.progress_background);
    }

    public void setProgressDrawable(int index) {
        // Wraps the index onto the four images, e.g. 5 selects entry 1.
        index %= PROGRESS_ID.length;
        Bitmap bmp = PROGRESS_BITMAP[index];
        if ((bmp == null) || (bmp.isRecycled())) {
            bmp = BitmapFactory.decodeResource(getResources(), PROGRESS_ID[index]);
            PROGRESS_BITMAP[index] = bmp;
        }
        refreshProgressBitmap(bmp);
    }

    public void setProgress(int progress) {
        // Clamped to 0..MAX_PROGRESS, e.g. 1200 becomes 1000.
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        if (mProgressPatch != null) {
            // The bar width scales with progress: 250 of 1000 on a 400 px view fills 100 px.
            mRect.right = mProgress * getWidth() / MAX_PROGRESS;
            mRect.bottom = getHeight();
            mProgressPatch.draw(canvas, mRect, mPaint);
        }
    }

    private void refreshProgressBitmap(Bitmap bmp) {
        // Passing the bitmap already in use does nothing, so repeated calls neither rebuild the
        // NinePatch nor redraw.
        if (bmp != null && (!bmp.isRecycled()) && !bmp.equals(mProgressBitmap)) {
            mProgressPatch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
            mProgressBitmap = bmp;
            invalidate();
        }
    }
}

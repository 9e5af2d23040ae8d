/*
 * Displays an image and turns it in quarter steps, using a 300 ms animation that rotates about the
 * view centre while it scales. checkWidth works out the size the bitmap takes when fitted into the
 * view. getMultiple turns that size into the factor that makes the turned image fit, which is
 * applied when the image goes sideways and undone when it comes back upright. mAngle carries the
 * cumulative angle between calls, and reset clears both the angle and the held animation.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.alvilin.common.Launcher;

public class RotateView extends ImageView {

    /**
     * Degrees turned so far, always a multiple of 90 and negative after left turns; it is set back
     * to 0 whenever it reaches a full turn.
     */
    private float mAngle = 0;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Size of the bitmap after it is fitted into the view, not its raw size.
     */
    private int mBmpWidth;
    private int mBmpHeight;
    private ScaleAnimation mScaleAnimation;
    private RotateAnimation mRotateAnimation;
    private AnimationSet mAnimationSet;

    public RotateView(Context context) {
        super(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void checkWidth() {
        Drawable drawable = this.getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }
        // The view size is captured only once; if this runs before layout, both values stay 0 and
        // are read again on the next call.
        if (mViewWidth == 0) {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        // A missing or recycled bitmap is treated as screen-sized so that the fit still has an
        // aspect ratio.
        if (bitmap == null || bitmap.isRecycled()) {
            mBmpWidth = (int) Launcher.screenWidth;
            mBmpHeight = (int) Launcher.screenHeight;
        } else {
            mBmpWidth = bitmap.getWidth();
            mBmpHeight = bitmap.getHeight();
        }
        float scaleX = (float) mBmpWidth / mBmpHeight;
        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap fits the view
        // width, otherwise it fits the height. For example, a 4000x3000 bitmap in a 1920x1080 view
        // gives 4,320,000 against 5,760,000, so it takes the height 1080 and a width of 1080 ×
        // 1.333 = 1440.
        if (mBmpWidth * mViewHeight > mBmpHeight * mViewWidth) {
            mBmpWidth = mViewWidth;
            mBmpHeight = (int) (mBmpWidth / scaleX);
        } else {
            mBmpHeight = mViewHeight;
            mBmpWidth = (int) (mBmpHeight * scaleX);
        }
    }

    private float getMidX() {
        return getWidth() / 2;
    }

    private float getMidY() {
        return getHeight() / 2;
    }

    /**
     * After a quarter turn, the fitted width lies along the view height and the fitted height
     * along the view width; taking the smaller ratio keeps both inside. With a 1440x1080 fit in a
     * 1920x1080 view, 1080/1440 = 0.75 beats 1920/1080 ≈ 1.78, so the method returns 0.75.
     */
    private float getMultiple() {
        float a = (float) mViewHeight / mBmpWidth;
        float b = (float) mViewWidth / mBmpHeight;
        return a > b ? b : a;
    }

    public float getAngle() {
        return mAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // skip drawing a missing or recycled bitmap; a failed check still draws
        try {
            Drawable drawable = this.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b == null || b.isRecycled()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            super.onDraw(canvas);
            // Catches the first draw after layout, so the fit is also computed for an image that
            // was set while the view had no size.
            if (mViewWidth == 0) {
                mViewWidth = getWidth();
                mViewHeight = getHeight();
                if (mBmpWidth == 0) {
                    checkWidth();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        this.mAngle = 0;
        this.clearAnimation();
    }

    public void rotateLeft() {
        mAnimationSet = new AnimationSet(true);
        // Java's % keeps the sign, so all four values mean the image currently lies sideways. From
        // upright the scale goes from 1 to getMultiple; from sideways it goes back to 1.
        if (mAngle % 360 != -90 && mAngle % 360 != -270 && mAngle % 360 != 90 && mAngle % 360 != 270) {
            mScaleAnimation = new ScaleAnimation(1, getMultiple(), 1, getMultiple(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mScaleAnimation = new ScaleAnimation(getMultiple(), 1.0f, getMultiple(), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        mRotateAnimation = new RotateAnimation(mAngle, mAngle - 90.0f, getMidX(), getMidY());
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.setDuration(300);
        // A view animation only changes drawing, so fillAfter holds the end pose, and the next
        // turn starts from mAngle to carry on from it.
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setStartOffset(0);
        this.startAnimation(mAnimationSet);
        mAngle -= 90.0f;
        if (mAngle % 360 == 0) {
            mAngle = 0;
        }
    }

    public void rotateRight() {
        mAnimationSet = new AnimationSet(true);
        if (mAngle % 360 != -90 && mAngle % 360 != -270 && mAngle % 360 != 90 && mAngle % 360 != 270) {
            mScaleAnimation = new ScaleAnimation(1, getMultiple(), 1, getMultiple(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mScaleAnimation = new ScaleAnimation(getMultiple(), 1.0f, getMultiple(), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        mRotateAnimation = new RotateAnimation(mAngle, 90.0f + mAngle, getMidX(), getMidY());
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.setDuration(300);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setStartOffset(0);
        this.startAnimation(mAnimationSet);
        mAngle += 90.0f;
        if (mAngle % 360 == 0) {
            mAngle = 0;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        checkWidth();
    }
}

/*
 * Draws a single image shifted horizontally and moves the shift toward a target by a fixed step on
 * each draw. SolidBackground sets the speed and target and requests redraws, so every onDraw
 * advances one step. Images arrive through setBackgroundDrawable, which sizes them and recycles
 * the bitmap being replaced.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.ScaleUtil;

public class SubjectView extends View {

	private Paint mPaint;
    Drawable mBackground;

    int mMoveSpeed;
    int mTargetLocation;
    int mMoveLocation;
    
	public SubjectView(Context context) {
		super(context);
	}
	
	public SubjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SubjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    
    /**
     * Each draw moves mMoveLocation one mMoveSpeed step toward mTargetLocation before translating.
     * With speed 2, start 0 and target -12, the image reaches -12 after six draws.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBackground != null) {
            if (mMoveLocation != mTargetLocation) {
                if (mTargetLocation > mMoveLocation) {
                	mMoveLocation += mMoveSpeed;
                } else {
                	mMoveLocation -= mMoveSpeed;
                }
            }
            canvas.translate(mMoveLocation, 0);
            mBackground.draw(canvas);
        }
        
    }
    
    @Override
    public void onFinishInflate() {
    	super.onFinishInflate();
    	mPaint = new Paint();
    	mPaint.setAntiAlias(true);
    }
    
    /**
     * Casts to BitmapDrawable, so only bitmap drawables may be set here. The reference is cleared
     * so onDraw draws nothing afterwards.
     */
    public void recycle() {
        if (mBackground != null) {
            ((BitmapDrawable)mBackground).getBitmap().recycle();
            mBackground = null;
            System.gc();
        }
    }

    /**
     * super is not called. The drawable is kept in mBackground and drawn in onDraw, not as the
     * view's background. Its bounds are the intrinsic size scaled by Launcher.scaleFactor and
     * ScaleUtil. The old bitmap is recycled only when a different drawable replaces it.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mBackground != null && mBackground != background) {
            ((BitmapDrawable)mBackground).getBitmap().recycle();
        }
        if (background != null) {
            int width = Math.round(Launcher.scaleFactor * ScaleUtil.scale(background.getIntrinsicWidth()));
            int height = Math.round(Launcher.scaleFactor * ScaleUtil.scaleHeight(background.getIntrinsicHeight()));
            background.setBounds(0, 0, width, height);
        }
        mBackground = background;
        invalidate();
    }
    
    public void setMoveSpeed(int speed) {
    	mMoveSpeed = speed;
    }

    /**
     * The view reaches this target gradually over later draws, not at once.
     */
    public void setTargetLocation(int location) {
    	mTargetLocation = location;
    }
}

/*
 * An ImageView that circles a small icon over the logo while a check runs. startAnimation posts a
 * draw message; each step places the icon on a circle around a center derived from the view width,
 * turns 9 degrees clockwise on screen and reschedules itself after 50 ms. stopAnimation, after 50
 * ms, moves the icon to a fixed rest point and clears all pending messages. The icon is drawn only
 * once the radius has been computed, i.e. after the first step on a view with non-zero width.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.livevideo.R;

public class FaultCheckLogoView extends ImageView {
	
	private Paint mPaint;
	private Bitmap mAnimationIcon;
	private Point mLoc;
	private Point mCenter;
	private int mCurrAngle = 315;
	/**
	 * Stays at or below 0 until a step runs with a non-zero width; onDraw treats a positive value
	 * as "icon visible".
	 */
	private double mRadius = -1.0;
	
	private Handler mHandler;
	private static final int START_ANGLE = 315;
	private static final int ANGLE_INCREMENT = 9;
	private static final int MAX_ANGLE = 360;
	private static final int MSG_DRAW_ANIMATION = 1;
	private static final int MSG_STOP_ANIMATION = 2;

	public FaultCheckLogoView(Context context) {
		this(context, null);
	}
	
	public FaultCheckLogoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FaultCheckLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public void startAnimation() {
		// handleMessage removes any pending draw first, so repeated starts do not stack parallel
		// loops.
		handleMessage(MSG_DRAW_ANIMATION, 0);
	}
	
	public void stopAnimation() {
		// The stop handler clears every message, which ends the pending draw step as well.
		handleMessage(MSG_STOP_ANIMATION, 50);
	}

	private void initialize() {
		mAnimationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.fault_check_ani_icon);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		mLoc = new Point(0, 0);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DRAW_ANIMATION:
					calculateAnimationLocation();
					break;
				case MSG_STOP_ANIMATION:
					calculateStopLocation();
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRadius > 0) {
			// mLoc is the bitmap's top-left corner, not its center.
			canvas.drawBitmap(mAnimationIcon, mLoc.x, mLoc.y, mPaint);
		}
	}
	
	public void destory() {
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void calculateStopLocation() {
		final int w = getWidth();
		final int h = getHeight();
		// Fixed rest point at 12/23 of the size; for a 240-pixel view, 2880/23 gives 125.
		mLoc.x = w*12/23;
		mLoc.y = h*12/23;
		invalidate();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void calculateAnimationLocation() {
		// Computed only once. With width 240 the radius is about 28.3 and the center is (100,100);
		// a width of 0 leaves the radius at 0, so the next step tries again.
		if (mRadius <= 0) {
			final int w = getWidth();
			// sqrt(a^2+b^2)
			mRadius = Math.sqrt(2)*w/12;
			final int centerValue = w*5/12;
			mCenter = new Point(centerValue, centerValue);
		}
		
		// Math.cos 和 Math.sin 中的参数是弧度，弧度 = 角度转弧度: 弧度 = 角度/180 * PI; 180度 = PI 弧度;
		// 2PI 弧度 = 360度
		final double radian = (2 * (double)mCurrAngle / MAX_ANGLE) * Math.PI;
		mLoc.x = (int)(mCenter.x + mRadius*Math.cos(radian));
		
		// circle:x = r*cos[c], y = r*sin[c]
		// x = r* + cos[c] (Y轴正方向朝下)
		// y = r* - sin[c] (Y轴正方向朝下)
		// 故 y 要减去 mRadius,  x 要加上 mRadius
		mLoc.y = (int)(mCenter.y - mRadius*Math.sin(radian));
		calculateAngle();
		invalidate();
		// The loop keeps rescheduling until stopAnimation or destory clears the handler.
		handleMessage(MSG_DRAW_ANIMATION, 50);
	}

	private void calculateAngle() {
		mCurrAngle -= ANGLE_INCREMENT;
		// Starting at 315, steps of 9 reach 0 exactly; the next step gives -9, which wraps to 351.
		if (mCurrAngle < 0) {
			mCurrAngle = MAX_ANGLE + mCurrAngle;
		}
	}
	
	private void handleMessage(int what, long delayed) {
		// Removing first keeps at most one pending message of each kind.
		mHandler.removeMessages(what);
		mHandler.sendEmptyMessageDelayed(what, delayed);
	}
}

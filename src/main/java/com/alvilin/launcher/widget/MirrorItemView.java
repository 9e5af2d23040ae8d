/*
 * Wraps one content view and, unless the device model appears in a configured list, draws a
 * vertically flipped copy of that content directly below it, faded out by a gradient.
 * setContentView must supply the content view before the first draw, because dispatchDraw reads
 * its size and draws it a second time. One gradient Paint is built by the first constructor and
 * shared by every instance, and the skip decision is made once per instance at construction. Label
 * visibility calls are passed on to the content view.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.model.ItemData;

public class MirrorItemView extends FrameLayout implements ItemData.LabelVisibility {
	/**
	 * Height in pixels of the faded reflection band, scaled once when the class loads.
	 */
	public static final int REFHEIGHT = ScaleUtil.scaleHeight(76);
	/**
	 * Shared by all instances and built lazily by the first constructor; its gradient runs from
	 * the first color at y=0 to fully transparent at 90% of REFHEIGHT, clamped beyond that.
	 */
	public static Paint RefPaint = null;
	
	protected boolean mHasReflection = true;
	
	private boolean mIsErrorDrawingMirror;
	private View mContentView;
	private final int DIVIDER = ScaleUtil.scale(2);
	private PaintFlagsDrawFilter mDrawFilter = null;
	
	public MirrorItemView(Context context) {
		super(context);
		
		// Read once here, so a change to the device list in AppSettings after construction does
		// not affect this view.
		mIsErrorDrawingMirror = isErrorDrawMirror();
		if (RefPaint == null) {
			RefPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			RefPaint.setShader(new LinearGradient(0, 0, 0, REFHEIGHT, new int[] {
					1090519039, 0 }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP));
			RefPaint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		}
		
		setClickable(true);
	}

	/**
	 * 判断当前设备型号是否在不绘制倒影的型号列表中
	 */
	public static Boolean isErrorDrawMirror() {
		// Splits the comma-separated list and matches by substring: with a list "AB,CD" a model
		// "XCD1" matches. An empty or missing list gives false.
		boolean result = false;
		if (!StringUtil.isEmpty(AppSettings.noMirrorDeviceNames)){
			String[] appNamesWithPkg = AppSettings.noMirrorDeviceNames.split(",");
			if (appNamesWithPkg != null && appNamesWithPkg.length > 0) {
				int len = appNamesWithPkg.length;
				for (int index = 0; index < len; ++index) {
					if (Build.MODEL.contains(appNamesWithPkg[index])){
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mIsErrorDrawingMirror){
			if (mDrawFilter == null) {
				mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG |
						Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			}
			canvas.setDrawFilter(mDrawFilter);
			canvas.drawColor(Color.TRANSPARENT);
			
			// The reflection and its fade are drawn into an offscreen layer the size of this view,
			// so the MULTIPLY fade blends with what is drawn into that layer.
			canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	
			canvas.save();
			// Flips vertically about the view's centre; combined with the next translate, content
			// row y lands at 2C + DIVIDER - y, where C is the content height.
			canvas.scale(1, -1, getWidth() / 2, getHeight() / 2);
			
			// With view height 276, content height 200 and DIVIDER 2, the shift is -126, so the
			// content's bottom edge (y=200) lands at 202, two pixels below the real content. The
			// reflection then grows downward and is cut off at the view's bottom.
			canvas.translate(0, -(mContentView.getHeight() - (getHeight() - mContentView.getHeight()) + DIVIDER));
	
			mContentView.draw(canvas);
			canvas.restore();

			canvas.save();
			canvas.translate(0, mContentView.getHeight());
			// Covers the band just under the content with the gradient. Multiplying by it keeps
			// the top of the reflection visible and fades the lower part to transparent.
			canvas.drawRect(0, 0, mContentView.getWidth(), REFHEIGHT, RefPaint);
			canvas.restore();	
		}
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	/**
	 * Stores the view as the mirror source and also adds it as a child. A second call adds another
	 * child, but only the newest one is mirrored.
	 */
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentView = view;
		addView(view, params);
	}
	
	public void setReflection(boolean hasReflection) {
	    mHasReflection = hasReflection;
	}

	@Override
	public void showLabel(boolean visible) {
		// Does nothing when the content view does not implement LabelVisibility.
		if (mContentView != null && mContentView instanceof ItemData.LabelVisibility) {
			((ItemData.LabelVisibility) mContentView).showLabel(visible);
		}
	}
}

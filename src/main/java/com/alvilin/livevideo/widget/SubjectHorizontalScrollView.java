/*
 * Scrolls horizontally and tells one listener after each scroll change, without passing offsets,
 * so the listener must read the position itself.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SubjectHorizontalScrollView extends HorizontalScrollView {
	
	private ScrollChangedListener mListener;
	
	public SubjectHorizontalScrollView(Context context) {
		super(context);
	}

	public SubjectHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubjectHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Notifies after super, so the view's scroll position is already updated; with no listener set
	 * nothing happens.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged();
		}
	}
	
	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		mListener = listener;
	}
	
	public interface ScrollChangedListener{
		public void onScrollChanged();
	}
}

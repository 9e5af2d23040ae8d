/*
 * Draws its own marquee: when the view is selected and its text is wider than the space between
 * the compound paddings, the text scrolls left as two copies separated by a gap. A change of
 * selection, text or size schedules init() on the UI handler after a short delay, which measures
 * the text and view and calls checkScroll to start scrolling. A background ScrollThread then
 * advances the shared offset mStep by one pixel every 20 ms, but only once onDraw has drawn a
 * scrolling frame, while onDraw redraws continuously from that offset. A range of the text can be
 * drawn in a highlight color, and scrolling state is saved and restored across detach, attach and
 * window focus changes.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;

/**
 * 跑马灯效果的TextView，文字滚动效果
 */
public class MarqueeTextView extends ScaleTextView {
	public static final String TAG = MarqueeTextView.class.getSimpleName();

	/**
	 * One pixel every 20 ms is 50 pixels per second; RESTART_DELAY is the pause at the end of each
	 * pass and CHANGE_DELAY the wait before re-measuring.
	 */
	private static final float SPEED = 1f;
	private static final int SPEED_TIME = 20;
	private static final int RESTART_DELAY = 500;
	private static final int CHANGE_DELAY = 300;
	
	private static final int MSG_RESTART = 1;
	private static final int MSG_CHANGE = 2;

	private float mViewWidth = 0;
	private float mViewHeight = 0;
	private float mTextLength = 0.0f;
	private float mLeftPadding = 0;
	private float mRightPadding = 0;
	private float mSpacing = 0.0f; // 两段文字间的间隔

	private float mStep = 0; // 文字的横坐标
	private float mLocationY = 0; // 文字的纵坐标
	/**
	 * View width plus one and two text lengths; they turn mStep into a drawing position and mark
	 * the end of a pass.
	 */
	private float mTempPlusTextLength = 0;
	private float mTempPlusTwoTextLength = 0;
	
	private float mHighStartOffset = 0;
	private float mHighEndOffset = 0;

	/**
	 * Gravity saved while scrolling; -1 means nothing is saved.
	 */
	private int mGravity = -1;

	private int mHighColor;
	
	private int mHighStart = -1;
	private int mHighEnd = -1;
	private boolean mIsStarting = false;
	/**
	 * Set by onDraw after a scrolling frame; ScrollThread moves the text only once it is set, and
	 * startScroll clears it.
	 */
	private boolean mIsDraw = false;
	private boolean mIsWait = false;
	private boolean mIsInit = false; // 初始化view，计算文本宽度
	private boolean mIsRefreshRootView = false;
	private boolean mSaveStateIsScroll = false;
	/**
	 * Set while a ScrollThread is looping, so starting or restoring does not launch a second one.
	 */
	private boolean mIsThreadRun = false;
	/**
	 * Largest mStep of a pass, and the right edge of the clip area.
	 */
	private float mMaxLength;
	private float mDrawWidth;
	
	private Paint mPaint = null;
	private Paint mHighPaint = null;
	private CharSequence mText = "";

	/**
	 * Bound to the thread that constructs the view; ScrollThread posts MSG_RESTART from its own
	 * thread, so the reset runs on this handler's thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		    switch (msg.what) {
			case MSG_RESTART:
				// 重头开始滚动（播完一遍重头开始）
				mStep = mTempPlusTextLength - mLeftPadding;
			    mIsWait = false;
			    setHorizontalFadingEdgeEnabled(true);
				break;
			case MSG_CHANGE:
				init();
				checkScroll();
				break;
			}
		}
	};
	
	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	/**
	 * Scrolling starts only when the measured text is wider than the view minus both compound
	 * paddings.
	 */
	private void checkScroll() {
		if (mTextLength > mViewWidth - mLeftPadding - mRightPadding) {
			startScroll();
		}
	}
	
	private SpannableString getHighLightString(String name, int start, int end) {
		SpannableString highlighted = new SpannableString(name);
		ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.search_highlight_text_color));
		highlighted.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return highlighted;
	}

	/**
	 * Must run after layout, since it reads the view's width, height and baseline. The gap is
	 * twice the average character width: a 500 px text of 50 characters gets 20 px.
	 */
	private void init() {
		mIsWait = false;
		mPaint = getPaint();
		mText = getText();
		mTextLength = mPaint.measureText(mText.toString());
		mSpacing = 2 * (mTextLength / mText.length());
		
		mViewWidth = getWidth();
		mViewHeight = getHeight();
		mLeftPadding = getCompoundPaddingLeft();
		mRightPadding = getCompoundPaddingRight();
		
		mTempPlusTextLength = mViewWidth + mTextLength;
		mTempPlusTwoTextLength = mViewWidth + 2 * mTextLength;
		// This start value makes onDraw's offsetX equal the left padding, so each pass begins with
		// the text at the content's left edge; with width 300, padding 10 and text 500 it is 790.
		mStep = mTempPlusTextLength - mLeftPadding;
		mLocationY = getBaseline();
		// A pass ends once the first copy has moved one text length plus the gap, which puts the
		// second copy exactly where the first began; in the example the end is 1310, a 520 px pass
		// of about 10.4 s.
		mMaxLength = mTempPlusTwoTextLength + mSpacing - mLeftPadding;
		mDrawWidth = mViewWidth - mRightPadding;
		
		initHighText();
	}
	
	/**
	 * The prefix is measured with the normal paint and the range with a copy in the highlight
	 * color, so onDrawText can place the three pieces side by side.
	 */
	private void initHighText() {
		if (mHighStart != -1 && mHighEnd != -1) {
			mHighPaint = new Paint(mPaint);
			mHighPaint.setColor(mHighColor);
			
			mHighStartOffset = mPaint.measureText(mText, 0, mHighStart);
			float highLength = mHighPaint.measureText(mText, mHighStart, mHighEnd);
			mHighEndOffset = mHighStartOffset + highLength;
		}
	}
	
	/**
	 * ScrollThread keeps looping only while this holds.
	 */
	private boolean isScroll() {
		return mIsStarting && (isFocused() || isSelected());
	}

	private void onDrawText(Canvas canvas, float textX, float textY) {
		if (mHighStart != -1 && mHighEnd != -1 && mHighPaint != null) {
			// before high
			canvas.drawText(mText, 0, mHighStart, textX, textY, mPaint);
			// high
			canvas.drawText(mText, mHighStart, mHighEnd, textX + mHighStartOffset, textY, mHighPaint);
			// end high
			canvas.drawText(mText, mHighEnd, mText.length(), textX + mHighEndOffset, textY, mPaint);
		} else {
			canvas.drawText(mText, 0, mText.length(), textX, textY, mPaint);
		}
	}
	
	/**
	 * Runs on ScrollThread. Passing mMaxLength steps back to it, pauses and posts the restart;
	 * within the last two pixels the fading edge is turned off, and MSG_RESTART turns it back on.
	 */
	private void onMove() {
		if (!mIsWait) {
			mStep = mStep + SPEED;
			if (mStep > mMaxLength) {
				mIsWait = true;
				mStep -= SPEED;
				mHandler.removeMessages(MSG_RESTART);
				mHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY);
			} else if (mStep > mMaxLength - 2 && isHorizontalFadingEdgeEnabled()) {
				setHorizontalFadingEdgeEnabled(false);
			}
		}
	}
	
	private void onRestoreState() {
		mIsStarting = mSaveStateIsScroll;
		if (mSaveStateIsScroll) {
			mSaveStateIsScroll = false;
			if (!mIsThreadRun) {
				new ScrollThread().start();
			}
		}
	}
	
	/**
	 * Stops scrolling without restoring gravity, cancels a pending re-measure and remembers
	 * whether scrolling was on; ScrollThread then leaves its loop.
	 */
	private void onSaveState() {
		mHandler.removeMessages(MSG_CHANGE);
		mSaveStateIsScroll = mIsStarting;
		mIsStarting = false;
	}
	
	private void onTextContentChange() {
		// mHandler can still be null while the TextView constructor calls the overridden setText,
		// before field initializers run. Clearing mIsInit makes onDraw draw normally once before
		// scrolling, and changes within CHANGE_DELAY collapse into one re-measure.
		if (mHandler != null) {
			mIsInit = false;
			mHandler.removeMessages(MSG_CHANGE);
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE, CHANGE_DELAY);
		}
	}
	
	/** 开始滚动 */
	private void startScroll() {
		// Each start resets the pass and clears mIsDraw so the thread waits for a fresh frame. The
		// original gravity is saved only once and replaced with LEFT to match onDraw's offsets;
		// stopScroll restores it.
		mIsStarting = true;
		mStep = mTempPlusTextLength - mLeftPadding;
		mIsDraw = false;
		if (mGravity == -1) {
			mGravity = getGravity();
			setGravity(Gravity.LEFT);
		}
		if (!mIsThreadRun) {
			new ScrollThread().start();
		}
		
		// 开始滚动时加个渐变至透明的水平框
		setHorizontalFadingEdgeEnabled(true);
		invalidate();
	}
		
	/** 停止滚动 */
	private void stopScroll() {
		mIsStarting = false;
		if (mGravity != -1) {
			setGravity(mGravity);
			mGravity = -1;
		}
		invalidate();
	}
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
		onRestoreState();
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
		onSaveState();
	}
	
	/**
	 * While scrolling, draws the text and a second copy one text length plus the gap to its right,
	 * clipped to the area inside the compound paddings, then invalidates itself so frames follow
	 * continuously; otherwise TextView draws normally and mIsInit is set.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 满足滚动条件，绘制滚动文字
		if (isScroll() && mIsInit) {
			float offsetX = mTempPlusTextLength - mStep;
			canvas.clipRect(mLeftPadding, 0, mDrawWidth, mViewHeight);
			onDrawText(canvas, offsetX, mLocationY);
			onDrawText(canvas, offsetX + mTextLength + mSpacing, mLocationY);
			mIsDraw = true;
			if (mIsRefreshRootView) {
				View v = getRootView();
				if (v != null) {
					v.invalidate();
				}
			}
			invalidate();
		} else {
			super.onDraw(canvas);
			mIsInit = true;
		}
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		mHighColor = getContext().getResources().getColor(R.color.search_highlight_text_color);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    super.onWindowFocusChanged(hasWindowFocus);
	    
	    if (hasWindowFocus) {
			onRestoreState();
	    } else {
			onSaveState();
	    }
	}
	
	public void setIsRefreshRootView(boolean b) {
		mIsRefreshRootView = b;
	}
	
	/**
	 * Selecting schedules a re-measure that may start scrolling; deselecting cancels it and stops
	 * scrolling at once.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			onTextContentChange();
		} else {
			mHandler.removeMessages(MSG_CHANGE);
			stopScroll();
		}
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		// Any plain setText drops the highlight range and its paint.
		mHighStart = -1;
		mHighEnd = -1;
		
		mHighPaint = null;
		if (isSelected()) {
			onTextContentChange();
		}
	}
	
	/**
	 * 设置文本并高亮指定区间
	 */
	public void setTextHighLight(String content, int start, int end) {
		// super.setText reaches the overridden setText, which clears the range, so the range must
		// be stored afterwards; the custom drawing uses it only after the next init.
		super.setText(getHighLightString(content, start, end));
		mHighStart = start;
		mHighEnd = end;
	}

	@Override
	public void setTextSize(float size) {
		// 字号变化时重新初始化
		float oldSize = this.getTextSize();
		super.setTextSize(size);
		if (oldSize != size) {
			onTextContentChange();
		}
	}
	
	/**
	 * Polls every SPEED_TIME ms, moves the text only after a scrolling frame has been drawn, and
	 * clears mIsThreadRun once isScroll() turns false.
	 */
	private class ScrollThread extends Thread {
		public void run() {
			super.run();
			mIsThreadRun = true;
			while (isScroll()) {
				try {
					sleep(SPEED_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mIsDraw) {
					onMove();
				}
			}
			mIsThreadRun = false;
		}
	}
}

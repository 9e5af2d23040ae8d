/*
 * Text view that scrolls its text sideways while selected or focused and wider than its padded
 * width. It draws two copies of the text, spaced apart, inside a clip. A background MarqueeThread
 * advances mStep by SPEED every SPEED_TIME ms, but only after onDraw has drawn a frame, and onDraw
 * invalidates itself to keep frames coming. At the end of a loop, movement pauses for
 * RESTART_DELAY before restarting. Text, size and selection changes are debounced through the
 * Handler before remeasuring. Scrolling is saved on detach or focus loss and resumed when the view
 * returns.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView.BufferType;

import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class SmallSubjectMarqueeTextView extends ScaleTextView {

    public static final String TAG = SmallSubjectMarqueeTextView.class.getSimpleName();
    /**
     * One step of 1 px every 20 ms is about 50 px per second.
     */
    private static final int SPEED_TIME = 20;
    private static final float SPEED = 1.0F;
    private static final int RESTART_DELAY = 500;
    private static final int CHANGE_DELAY = 300;
    private static final int MSG_RESTART = 1;
    private static final int MSG_CHANGE = 2;
    private float mTextLength = 0;
    private float mViewWidth = 0;
    private float mViewHeight = 0;
    private float mSpacing = 0;
    private float mLeftPadding = 0;
    private float mRightPadding = 0;
    private float mStep = 0;
    private float mLocationY = 0;
    /**
     * Text width plus view width; onDraw places the first copy at this minus mStep.
     */
    private float mTempPlusTextLength = 0;
    private float mTempPlusTwoTextLength = 0;
    /**
     * Step value at which one loop ends and the pause begins.
     */
    private float mMaxLength;
    private float mDrawWidth;
    private float mHighStartOffset = 0;
    private float mHighEndOffset = 0;
    /**
     * Gravity saved before scrolling forces LEFT; -1 means nothing is saved.
     */
    private int mGravity = -1;
    /**
     * Highlight character range; -1 means no highlight.
     */
    private int mHighStart = -1;
    private int mHighEnd = -1;
    private int mHighColor;
    private boolean mIsStarting = false;
    /**
     * Set by onDraw after a scrolling frame; the thread moves the text only once it is true.
     */
    private boolean mIsDraw = false;
    private boolean mIsWait = false;
    /**
     * Cleared on content change and set after a normal draw; scrolled drawing waits for it.
     */
    private boolean mIsInit = false;
    private boolean mIsRefreshRootView = false;
    /**
     * Whether scrolling was active when state was saved, so it can be resumed.
     */
    private boolean mSaveStateIsScroll = false;
    /**
     * Set while a MarqueeThread runs, so starting does not launch a second one.
     */
    private boolean mIsThreadRun = false;
    private Handler mHandler;
    private Paint mPaint = null;
    private Paint mHighPaint = null;
    private CharSequence mText = "";

    public SmallSubjectMarqueeTextView(Context context) {
        super(context);
        initHandler();
    }
    
    public SmallSubjectMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public SmallSubjectMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the constructing thread's Looper, so messages run on
        // the UI thread.
        mHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESTART:
                        // Returns the text to its starting position and lets onMove advance again.
                        mStep = mTempPlusTextLength - mLeftPadding;
                        mIsWait = false;
                        setHorizontalFadingEdgeEnabled(true);
                        break;
                    case MSG_CHANGE:
                        // Remeasures the current text, then starts scrolling if it overflows.
                        init();
                        checkScroll();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The start and end indices must lie within the text, or setSpan throws.
     */
    private SpannableString getHighLightString(String orignalText, int info_start, int info_end) {
        SpannableString spannable = new SpannableString(orignalText);
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(
                R.color.search_highlight_text_color));
        spannable.setSpan(span, info_start, info_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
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

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            onRestoreState();
        } else {
            onSaveState();
        }
    }

    private void onRestoreState() {
        // Scrolling resumes only when it was active at save time, and a thread is started only if
        // none is running.
        mIsStarting = mSaveStateIsScroll;
        if (mSaveStateIsScroll) {
            mSaveStateIsScroll = false;
            if (!mIsThreadRun) {
                // 启动文本移动线程
                (new MarqueeThread()).start();
            }
        }
    }

    private void onSaveState() {
        // Clearing mIsStarting makes isScroll false, which ends the thread's loop.
        mHandler.removeMessages(MSG_CHANGE);
        mSaveStateIsScroll = mIsStarting;
        mIsStarting = false;
    }

    private void init() {
        mIsWait = false;
        mPaint = getPaint();

        mText = getText();
        mTextLength = mPaint.measureText(mText.toString());
        // The gap between copies is twice the average glyph width: 10 characters measuring 200 px
        // give 40.
        mSpacing = 2 * (mTextLength / mText.length());

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        mLeftPadding = getCompoundPaddingLeft();
        mRightPadding = getCompoundPaddingRight();

        mTempPlusTextLength = mTextLength + mViewWidth;
        mTempPlusTwoTextLength = mTextLength * 2 + mViewWidth;

        // Example: text 200, view 300, left padding 10 give step 490, so the first copy starts at
        // x = 500 - 490 = 10, the left padding. mMaxLength is 400 + 300 + 40 - 10 = 730, where x =
        // -230 and the second copy sits at -230 + 240 = 10, so the loop repeats without a jump.
        mStep = mTempPlusTextLength - mLeftPadding;
        mLocationY = getBaseline();

        mMaxLength = mTempPlusTwoTextLength + mSpacing - mLeftPadding;

        mDrawWidth = mViewWidth - mRightPadding;

        initHighText();
    }

    private void initHighText() {
        if (mHighStart != -1 && mHighEnd != -1) {
            mHighPaint = new Paint(mPaint);
            mHighPaint.setColor(mHighColor);
            // Offsets of the highlighted part and of the tail, so the three segments are drawn
            // side by side.
            mHighStartOffset = mPaint.measureText(mText, 0, mHighStart);
            mHighEndOffset = mHighStartOffset
                    + mHighPaint.measureText(mText, mHighStart, mHighEnd);
        }
    }

    private void onTextContentChange() {
        // TextView's constructor calls setText, which calls this method before initHandler has
        // run, so mHandler can still be null.
        if (mHandler != null) {
            mIsInit = false;
            mHandler.removeMessages(MSG_CHANGE);
            // Repeated changes within CHANGE_DELAY collapse into one remeasure.
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE, CHANGE_DELAY);
        }
    }

    private void checkScroll() {
        // Only starts scrolling; text that fits leaves the current state unchanged.
        if (mTextLength > mViewWidth - mLeftPadding - mRightPadding) {
            startScroll();
        }
    }

    private void startScroll() {
        mIsStarting = true;
        mStep = mTempPlusTextLength - mLeftPadding;
        mIsDraw = false;
        // The original gravity is kept once, so stopScroll can restore it.
        if (mGravity == -1) {
            mGravity = getGravity();

            setGravity(Gravity.LEFT);
        }
        if (!mIsThreadRun) {

            // 启动线程
            (new MarqueeThread()).start();
        }
        setHorizontalFadingEdgeEnabled(true);
        invalidate();
    }

    private void stopScroll() {
        mIsStarting = false;
        if (mGravity != -1) {
            setGravity(mGravity);

            mGravity = -1;
        }
        invalidate();
    }

    private void onDrawText(Canvas canvas, float x, float y) {
        // Draws unhighlighted head, highlighted middle and tail, each at its measured offset.
        if (mHighStart != -1 && mHighEnd != -1 && mHighPaint != null) {
            canvas.drawText(mText, 0, mHighStart, x, y, mPaint);
            canvas.drawText(mText, mHighStart, mHighEnd, x + mHighStartOffset, y, mHighPaint);
            canvas.drawText(mText, mHighEnd, mText.length(), x + mHighEndOffset, y, mPaint);
        } else {
            canvas.drawText(mText, 0, mText.length(), x, y, mPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Scrolled drawing needs scrolling on, focus or selection, and a normal frame drawn since
        // the last content change.
        if (isScroll() && mIsInit) {
            float x = mTempPlusTextLength - mStep;
            // Clips to the area between the compound paddings, so the moving text stays inside
            // them.
            canvas.clipRect(mLeftPadding, 0, mDrawWidth, mViewHeight);
            onDrawText(canvas, x, mLocationY);
            onDrawText(canvas, x + mTextLength + mSpacing, mLocationY);

            mIsDraw = true;
            if (mIsRefreshRootView) {
                View rootView = getRootView();
                if (rootView != null) {
                    rootView.invalidate();
                }
            }
            // Each frame requests the next, which keeps the animation running while the thread
            // moves mStep.
            invalidate();
        } else {
            super.onDraw(canvas);
            // A normal TextView draw, after which the next frame may use scrolled drawing.
            mIsInit = true;
        }
    }

    private boolean isScroll() {
        return mIsStarting && (isFocused() || isSelected());
    }

    private void onMove() {
        // While waiting for the restart message, the step stays fixed.
        if (!mIsWait) {
            mStep += SPEED;
            if (mStep > mMaxLength) {
                mIsWait = true;
                // Undoes the overshooting step so the text rests at the loop's end during the
                // pause.
                mStep -= SPEED;

                mHandler.removeMessages(MSG_RESTART);
                mHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY);
            } else if (mStep > mMaxLength - 2 && isHorizontalFadingEdgeEnabled()) {
                setHorizontalFadingEdgeEnabled(false);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mHighColor = getContext().getResources().getColor(R.color.search_highlight_text_color);
        setEllipsize(TruncateAt.MARQUEE);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Selecting schedules a remeasure that may start scrolling; deselecting cancels it and
        // stops at once.
        if (isSelected) {
            onTextContentChange();
        } else {
            mHandler.removeMessages(MSG_CHANGE);
            stopScroll();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Clears any highlight; setTextHighLight sets its range again after calling super.setText,
        // because TextView routes that call back to this override.
        mHighStart = -1;
        mHighEnd = -1;
        mHighPaint = null;
        if (isSelected()) {
            onTextContentChange();
        }
    }

    @Override
    public void setTextSize(float size) {
        float textSize = getTextSize();
        super.setTextSize(size);
        // Only a changed size triggers a remeasure.
        if (textSize != size) {
            onTextContentChange();
        }
    }

    public void setTextHighLight(String text, int highStart, int highEnd) {
        // super.setText ends in this class's setText override, which resets the range, so the
        // range is assigned afterwards.
        super.setText(getHighLightString(text, highStart, highEnd));
        mHighStart = highStart;
        mHighEnd = highEnd;
    }

    /**
     * When set, each scrolling frame also invalidates the root view.
     */
    public void setIsRefreshRootView(boolean isRefreshRootView) {
        mIsRefreshRootView = isRefreshRootView;
    }

    /**
     * Polls every SPEED_TIME ms and advances only after a frame has been drawn; it ends once
     * isScroll turns false and then clears mIsThreadRun.
     */
    private class MarqueeThread extends Thread {

        @Override
        public final void run() {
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

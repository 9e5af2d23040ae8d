/*
 * Five-second countdown badge that slides in, counts down one second at a time, then slides out.
 * countDown resets the count, creates a fresh handler and starts the in animation; that
 * animation's start sends the first tick. Each tick shows the value and schedules the next one a
 * second later until the value reaches 0, when cancelCountDown starts the out animation, whose
 * start hides the view. The animations are loaded in onFinishInflate, which must run before
 * countDown.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class CountdownView extends ScaleLayoutParamsLinearLayout 
    implements AnimationListener {

    private TextView mCountDown;

    private static final int WAIT_TIME = 5;

    /**
     * Seconds left; every countDown() starts again from WAIT_TIME.
     */
    private int mWaitTime = WAIT_TIME;

    private Animation mRightIn;

    private Animation mRightOut;
    
    /**
     * True from the first tick until cancelCountDown.
     */
    private boolean mIsCounting;
    private Handler mHandler;

    private static final int MSG_COUNTDOWN = 0x123;
    private static final int ONE_SECOND = 1000;
    
    public CountdownView(Context context) {
        super(context);
        mHandler = new CountdownHandler();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new CountdownHandler();
    }

    public void cancelCountDown() {        
        mIsCounting = false;
        if (mHandler != null) {

            mHandler.removeMessages(MSG_COUNTDOWN);
            startAnimation(mRightOut);
            // Dropping the handler makes a second cancel do nothing, so the out animation starts
            // once; countDown creates a new handler.
            mHandler = null;
        }
    }

    public void countDown() {
        mHandler = new CountdownHandler();
        mWaitTime = WAIT_TIME;
        setVisibility(View.VISIBLE);
        startAnimation(mRightIn);
    }

    
    public boolean isCounting() {
        return mIsCounting;
    }
    
    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // The same listener serves both animations, so the started one is told apart by comparing
        // against each field.
        if (mRightIn != null && mRightIn.equals(animation)) {
            mHandler.sendEmptyMessage(MSG_COUNTDOWN);
            mIsCounting = true;
            setVisibility(View.VISIBLE);
        } else if (mRightOut != null && mRightOut.equals(animation)) {
            setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCountDown = (TextView) findViewById(R.id.countdown);
        mRightIn = AnimationUtils.loadAnimation(getContext(), R.anim.right_inwindow);
        mRightOut = AnimationUtils.loadAnimation(getContext(), R.anim.right_outwindow);
        mRightIn.setAnimationListener(this);
        mRightOut.setAnimationListener(this);    
    }
    
    private class CountdownHandler extends Handler {
        
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:                    
                    // A pending tick is removed first so only one chain of ticks runs even if the
                    // tick was sent twice.
                    removeMessages(MSG_COUNTDOWN);
                    if (mCountDown != null) {
                        mCountDown.setText(String.valueOf(mWaitTime));
                    }
                    // With WAIT_TIME 5 the label reads 5, 4, 3, 2, 1, 0: six ticks over five
                    // seconds, with 0 still shown as the out animation starts.
                    if (mWaitTime <= 0) {
                        cancelCountDown();
                    } else {
                        mWaitTime--;
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

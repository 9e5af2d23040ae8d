/*
 * Bottom control bar of the player: a seek bar with elapsed-time and duration labels, slid in and
 * out by animations. The seek bar counts whole seconds, its max being the duration in milliseconds
 * divided by 1000, while positions given to it are milliseconds; initVideoProgressSeekBar sets
 * this scale, and progress and buffering percentages are converted against that max. Child views
 * and animations are looked up in onFinishInflate, so the other methods need the layout inflated
 * first. mIsInit marks that the bar was set up for the current video; reset clears it together
 * with the buffered range.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class BottomView extends ScaleLayoutParamsRelativeLayout{

    private static final int SEEKBAR_MAX = 1000;
    private ProgressSeekBar mProgressSeekBar;
    private TextView mVideoPosition;
    private TextView mVideoDuration;
    private Animation mAnimIn;
    private Animation mAnimOut;
    private boolean mIsInit = false;
    /**
     * Duration in milliseconds as last given to initVideoProgressSeekBar; used for the load
     * estimate and to decide whether a zero position is shown as a time.
     */
    private long mDuration;
    
    private static final int ONE_SECOND = 1000;
    
    public BottomView(Context context) {
        super(context);
    }
    
    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_inwindow);
        mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_outwindow); 
    }
    
    private void initVideoDuration(long duration) {
        mDuration = duration;
        // Milliseconds to whole seconds for the label, e.g. 125500 becomes 125.
        int second = (int)duration / ONE_SECOND;
        String durationtime = TimeFormatter.format(second);
        mVideoDuration.setText(durationtime);
    }
    
    private void setDefaultIncrement(long duration) {
        mProgressSeekBar.setDefaultIncrement(duration);    
    }

    private void setSeekbarMax(int max) {
        mProgressSeekBar.setMax(max);
    }
    
    private void startInAnimation() {
        startAnimation(mAnimIn);
    }

    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }
    
    public int getCurrentProgress() {
        // Progress as a percentage of the max, e.g. 300 of 1200 gives 25. A max of 0, set when
        // duration is not positive, gives 0.
        return getSeekbarMax() == 0 ? 0 : mProgressSeekBar.getProgress() * 100 / getSeekbarMax();
    }
    
    /**
     * Estimates how much is buffered ahead of the playhead in milliseconds: each seek-bar unit is
     * mDuration / max ms, times the units between secondary and primary progress. E.g. duration
     * 120000, max 120, progress 30, secondary 50 gives 1000 * 20 = 20000.
     */
    public long getLoadDuration() {
        int load = mProgressSeekBar.getSecondaryProgress() - mProgressSeekBar.getProgress();
        return mProgressSeekBar.getMax() == 0 ? 0 : (mDuration / mProgressSeekBar.getMax()) * load;
    }

    public int getProgress() {
        return mProgressSeekBar.getProgress();
    }

    public int getSeekbarMax() {
        return mProgressSeekBar.getMax();
    }

    public void initVideoProgressSeekBar(int currentPosition, long duration) {
        // A negative position or one past the end restarts at 0 rather than being clamped to the
        // end.
        if (currentPosition > duration || currentPosition < 0) {
            currentPosition = 0;
        }
        initVideoDuration(duration); 
        // A non-positive duration gives a max of 0, which makes getCurrentProgress,
        // setBufferingPercentage and getLoadDuration all report 0.
        if (duration > 0) {
            setSeekbarMax((int)duration / ONE_SECOND);
            // currentPosition is milliseconds; setVideoSeekbarCurrent divides it down to seconds
            // for the seek bar.
            setVideoSeekbarCurrent((int)currentPosition);
            setDefaultIncrement(duration);
        } else {           
            setSeekbarMax(0);
            setVideoSeekbarCurrent(0);
        }
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        mProgressSeekBar = (ProgressSeekBar)findViewById(R.id.mediacontroller_progress);
        mVideoPosition = (TextView)findViewById(R.id.video_position);
        mVideoDuration = (TextView)findViewById(R.id.video_duration);
    }

    /**
     * Key events are handed to the seek bar so key presses move progress by its key increment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mProgressSeekBar.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mProgressSeekBar.onKeyUp(keyCode, event);
    }

    public void reset() {
        mIsInit = false;
        setBufferingPercentage(0);
    }

    public void setBufferingPercentage(int buffering) {
        // Percent to seek-bar units, e.g. max 120 and 50 percent give 60; multiplying before
        // dividing keeps small percentages from rounding to zero.
        int bufferingWidth = getSeekbarMax() * buffering / 100;
        mProgressSeekBar.setSecondaryProgress(bufferingWidth);
    }

    public void setKeyProgressIncrement(int increment) {
        mProgressSeekBar.setKeyProgressIncrement(increment);
    }
    
    public void setListener(OnClickListener backListener, OnSeekBarChangeListener listener) {
        mProgressSeekBar.setOnSeekBarChangeListener(listener);
    }
    
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mProgressSeekBar.setOnSeekBarChangeListener(listener);
    }
    
    public void setVideoSeekbarCurrent(int currentLength) {
        mProgressSeekBar.setProgress((int)(currentLength / ONE_SECOND));
        String currentTime = "";
        // A zero position shows the formatted zero time only when a duration is known; otherwise
        // the label is left blank.
        if (currentLength > 0) {
            currentTime = TimeFormatter.format(currentLength / ONE_SECOND);
        } else if (mDuration > 0){
            currentTime = TimeFormatter.format(0);
        } 
        mVideoPosition.setText(currentTime);
    }
    
    @Override
    public void setVisibility(int visibility) {
        // The out animation runs only if the bar was showing; the in animation runs after becoming
        // visible, so each call with VISIBLE replays it.
        if (isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            startOutAnimation();
        }
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startInAnimation();
        }
    }
    
}

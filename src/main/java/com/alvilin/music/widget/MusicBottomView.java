/*
 * Bottom playback bar: a seek bar with position and duration labels, which slides in and out as
 * its visibility changes. Key presses sent to this view go straight to the seek bar, and callers
 * read progress or attach a change listener through it. onFinishInflate must have run before any
 * other public method, because the animations and child views are looked up there.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.videoplayer.widget.ProgressSeekBar;

public class MusicBottomView extends ScaleLayoutParamsRelativeLayout {
    
    private Animation mAnimIn;
    private Animation mAnimOut;
    
    private ProgressSeekBar mSeekBar;
    private TextView mPositionView;
    private TextView mDurationView;

    public MusicBottomView(Context context) {
        super(context);
    }

    public MusicBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_inwindow);
        mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_outwindow);
    }
    
    private void setDefaultIncrement(long duration) {
        mSeekBar.setDefaultIncrement(duration);
    }
    
    private void startInAnimation() {
        startAnimation(mAnimIn);
    }
    
    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }
    
    public int getProgress() {
        return mSeekBar.getProgress();
    }
    
    public int getSeekbarMax() {
        return mSeekBar.getMax();
    }
    
    /**
     * The animations are loaded and the child views are found here, so any call made before
     * inflation finishes would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        mSeekBar = (ProgressSeekBar)findViewById(R.id.music_seekbar);
        mPositionView = (TextView)findViewById(R.id.music_position);
        mDurationView = (TextView)findViewById(R.id.music_duration);
    }

    /**
     * The seek bar handles every key and its return value decides whether the event is consumed;
     * onKeyUp below does the same.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mSeekBar.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mSeekBar.onKeyUp(keyCode, event);
    }
    
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }
    
    /**
     * Times are in milliseconds and are divided by 1000 before formatting. A position of zero or
     * less, or one past the duration, resets both labels to format(0) and leaves the seek bar
     * where it was. This check also rules out a zero or negative duration before the division
     * below.
     */
    public void setSeekbarPosition(int position, int duration) {
        if (position <= 0 || position > duration) {
            String timeText = TimeFormatter.format(0);
            mPositionView.setText(timeText);
            mDurationView.setText(timeText);
            return;
        }
        
        // Scales the position onto the seek bar's range. For example, position 30000 of duration
        // 120000 with max 1000 gives 30000*1000/120000 = 250.
        int progress = position * mSeekBar.getMax() / duration;
        mSeekBar.setProgress(progress);
        setDefaultIncrement(duration);
        mPositionView.setText(TimeFormatter.format(position / 1000));
        mDurationView.setText(TimeFormatter.format(duration / 1000));
    }

    /**
     * The out animation starts before hiding, and only while the bar is on screen. The in
     * animation starts after any request for VISIBLE, even if the bar was already visible.
     */
    @Override
    public void setVisibility(int visibility) {
        if (isShown() && (visibility == GONE || visibility == INVISIBLE)) {
            startOutAnimation();
        }
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startInAnimation();
        }
    }
    
}

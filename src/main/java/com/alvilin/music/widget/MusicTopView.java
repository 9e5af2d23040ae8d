/*
 * Top bar that shows the current song's title, artist and source, sliding in and out as its
 * visibility changes. onFinishInflate loads the animations and finds the labels, so it must run
 * before setSongInfo.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.music.model.Song;

public class MusicTopView extends ScaleLayoutParamsRelativeLayout {
    
    private Animation mAnimIn;
    private Animation mAnimOut;
    
    private TextView mMusicName;
    private TextView mMusicSource;

    public MusicTopView(Context context) {
        super(context);
    }
    
    public MusicTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MusicTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.top_inwindow);
        mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.top_outwindow);
    }
    
    private void startInAnimation() {
        startAnimation(mAnimIn);
    }
    
    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        mMusicName = (TextView)findViewById(R.id.music_name);
        mMusicSource = (TextView)findViewById(R.id.music_source);
    }
    
    /**
     * A null song changes nothing. Title and artist are joined with two spaces. An empty source
     * leaves whatever source text was shown before.
     */
    public void setSongInfo(Song song) {
        if (song != null) {
            mMusicName.setText(song.songTitle + "  " + song.artist);
            if (!TextUtils.isEmpty(song.source)) {
                mMusicSource.setText(getResources().getString(R.string.source_url, song.source));
            }
        }
    }

    /**
     * The out animation starts before hiding, and only while the bar is on screen. The in
     * animation starts after any request for VISIBLE.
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

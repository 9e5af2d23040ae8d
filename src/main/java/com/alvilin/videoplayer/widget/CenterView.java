/*
 * Centre overlay of the player: a middle button whose background shows the play state (paused,
 * playing, seeking forward or back), a network speed text and a load-progress text. The state is
 * held in mIcon, starts as PLAYING, and is reapplied to the button whenever it changes and once
 * the layout is inflated. While a seek icon is shown the load text belongs to setSeekPosition, so
 * load percentages do not overwrite a seek position. Two flags, both cleared by reset, blank the
 * load text once a download has finished or load text is disabled.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class CenterView extends ScaleLayoutParamsRelativeLayout {

    private ImageButton mMiddlePlay;
    private NetWorkSpeedText mSpeedText;
    private TextView mLoadText;
    private PlayIcon mIcon;
    private boolean mIsClearLoadText = false;
    private boolean mIsDisableLoadText = false;

    /**
     * Each constant carries the drawable for the middle button; the enum constructor sets
     * clickable to false for all of them, so applying any icon makes this view non-clickable.
     */
    public enum PlayIcon {
        PAUSING(R.drawable.video_play_start),
        PLAYING(R.drawable.icon_video_player_pause),
        SEEK_FORWARD(R.drawable.icon_video_player_seek_forward),
        SEEK_BACK(R.drawable.icon_video_player_seek_back);

        private PlayIcon(int iconResId) {
            this.iconResId = iconResId;
            this.clickable = false;
        }

        private String label;
        private int iconResId;
        private boolean clickable;

        public final String getLabel() {
            return label;
        }
        
    }
    
    public CenterView(Context context) {
        super(context);
        mIcon = PlayIcon.PLAYING;
    }

    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = PlayIcon.PLAYING;
    }

    public CenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIcon = PlayIcon.PLAYING;
    }
    
    private void initPlayStateIcon() {
        // Before inflation the button is null and only mIcon is stored; onFinishInflate applies it
        // later.
        if (mMiddlePlay != null) {
            mMiddlePlay.setBackgroundResource(mIcon.iconResId);
            setClickable(mIcon.clickable);
            mMiddlePlay.setFocusable(false);
        }
    }
    
    public void disableLoadText() {
        mIsDisableLoadText = true;
        mSpeedText.disableLoadText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMiddlePlay = (ImageButton) findViewById(R.id.middle_play);
        mSpeedText = (NetWorkSpeedText) findViewById(R.id.speed_text);
        mLoadText = (TextView) findViewById(R.id.load_text);
        // The button is the only child checked; the speed and load texts are used by other methods
        // without a check.
        if (mMiddlePlay == null) {
            throw new InflateException("do you miss a child ?");
        }
        mMiddlePlay.setFocusable(false);
        initPlayStateIcon();
    }

    public void reset() {
        mIsClearLoadText = false;
        mIsDisableLoadText = false;
    }

    public void setCalculateMode(boolean calculateMode) {
        mSpeedText.setCalculateMode(calculateMode);
    }

    public void setCurrentPlayState(PlayIcon icon) {
        if (icon != null) {
            mIcon = icon;
            initPlayStateIcon();
        }
    }

    public void setDownloadFinish(boolean is) {
        mIsClearLoadText = is;
        mSpeedText.setDownloadFinish(is);
    }

    public void setListener(OnClickListener listener) {
        mMiddlePlay.setOnClickListener(listener);
    }

    public void setLoadProgress(int progress) {
        // In seek states progress updates are dropped until a play or pause icon returns.
        if(mIcon != PlayIcon.SEEK_BACK && mIcon != PlayIcon.SEEK_FORWARD){
            // Cleared when the download has finished, load text is disabled, or progress is 0;
            // otherwise the progress number is put into the load-progress string.
            if (mIsClearLoadText || mIsDisableLoadText
                || progress == 0) {
                mLoadText.setText("");
            } else {
                Resources resources = getResources();
                mLoadText.setText(
                        resources.getString(R.string.video_load_progress,
                                String.valueOf(progress)));
            }
        }
    }

    public void setSeekPosition(String position){
        if(position != null){
            mLoadText.setText(position);
        }
    }
    
    public void setSpeed(float speed) {
        mSpeedText.updateSpeed(speed);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each visibility change clears the speed text's download-finished state unless this view
        // marked the download finished itself via setDownloadFinish(true).
        if (!mIsClearLoadText && mSpeedText.isDownloadFinish()) {
            mSpeedText.setDownloadFinish(false);
        }
        mSpeedText.setVisibility(visibility);
    }

    public void showCurrentPlayState(PlayIcon icon) {
        setCurrentPlayState(icon);
        // Visibility is set only when not already visible, so the speed-text side effects of
        // setVisibility do not rerun.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

}

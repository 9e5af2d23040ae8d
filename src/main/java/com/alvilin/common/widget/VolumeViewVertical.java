package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeController;
import com.alvilin.livevideo.widget.VolumeProgressBar;
import com.alvilin.livevideo.widget.VolumeViewHorizontal;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

/**
 * The player's upright volume panel: shown by a volume key, it hides itself a few seconds after
 * the last one. Devices with their own volume panel keep the system's.
 */
public class VolumeViewVertical extends VolumeViewHorizontal {

    private static final long HIDE_DELAY = 3000;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VolumeViewVertical(Context context) {
        super(context);
    }

    public VolumeViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((VolumeProgressBar) findViewById(R.id.volume_progress)).setOrientation(false);
    }

    public boolean isUseSystemVolume() {
        return AbsMediaPlayer.isUseSystemVolume();
    }

    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (handled && VolumeController.isVolumeKey(event)) {
            setVisibility(VISIBLE);
            updateProgressBar();
            removeCallbacks(hideTask);
            postDelayed(hideTask, HIDE_DELAY);
        }
        return handled;
    }
}

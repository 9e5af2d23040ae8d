/*
 * Horizontal volume panel that ties a VolumeController to a VolumeProgressBar and a mute or voice
 * icon. Touches move the bar and commit the level on release, left and right keys act as volume
 * down and up, and volume keys go straight to the controller. After each change the controller
 * calls onUpdateUI, which rereads the system level and redraws bar and icon. Children are looked
 * up in onFinishInflate, so the panel must be built from a layout holding volume_icon and
 * volume_progress.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class VolumeViewHorizontal extends ScaleLayoutParamsRelativeLayout implements
        VolumeController.VolumeChangeListener {

    /**
     * Created in init; null until inflation finishes.
     */
    private VolumeController mVolumeHelper;

    private VolumeProgressBar mVolumeBar;

    private ImageView mVolumeIcon;

    private TouchCallback mCallback;

    public VolumeViewHorizontal(Context context) {
        this(context, null, 0);
    }

    public VolumeViewHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Maps x to a level in [0, max], rounding up inside the bar. Example: max 15, bar left 100,
     * width 300, x 250 gives 15 * 150 / 300 = 7.5, so 8.
     */
    private int computeVolumeLevel(float x) {
        int level = 0;
        if (x <= mVolumeBar.getLeft()) {
            level = 0;
        } else if (x >= mVolumeBar.getRight()) {
            level = mVolumeBar.getMax();
        } else {
            float preLevel = mVolumeBar.getMax() * (x - mVolumeBar.getLeft());
            level = (int) Math.ceil(preLevel / mVolumeBar.getWidth());
        }
        return level;
    }

    private void init() {
        mVolumeHelper = new VolumeController(getContext());
        mVolumeHelper.setListener(this);
        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        mVolumeBar = (VolumeProgressBar) findViewById(R.id.volume_progress);
        mVolumeBar.setOrientation(true);
        // Bar range matches the controller's level range, so progress equals a level.
        mVolumeBar.setMax(mVolumeHelper.getMaxLevel());
        updateProgressBar();
    }

    /**
     * Down and move only move the bar; up also sets the volume. Other actions are left unhandled.
     */
    private boolean trackVolumeTouch(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mVolumeBar.setProgress(computeVolumeLevel(event.getX()));
                break;
            case MotionEvent.ACTION_UP:
                int newLevel = computeVolumeLevel(event.getX());
                mVolumeBar.setProgress(newLevel);
                mVolumeHelper.setVolume(newLevel);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Mute takes precedence over increase.
     */
    public void changeVolume(boolean increase, boolean mute) {
        if (mute) {
            mVolumeHelper.mute();
        } else if (increase) {
            mVolumeHelper.increaseVolume();
        } else {
            mVolumeHelper.decreaseVolume();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_VOLUME_DOWN);
                // Re-enters onKeyDown with a volume-down event, so it takes the controller path
                // below.
                handled = onKeyDown(downEvent.getKeyCode(), downEvent);
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
                handled = onKeyDown(upEvent.getKeyCode(), upEvent);
                break;
            }

            default:
                // Returns false for keys the controller does not handle.
                handled = mVolumeHelper.handleKeyDown(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
                handled = onKeyUp(downEvent.getKeyCode(), downEvent);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
                handled = onKeyUp(upEvent.getKeyCode(), upEvent);
                break;
            default:
                // Consumes key-ups for the volume keys the controller acts on, pairing with
                // onKeyDown.
                handled = VolumeController.isVolumeKey(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (trackVolumeTouch(event)) {
            result = true;
            if (mCallback != null) {
                // Told on every handled touch, including down and move.
                mCallback.onTouched();
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onUpdateUI() {
        updateProgressBar();
    }

    public void setOnTouchCallback(TouchCallback callback) {
        mCallback = callback;
    }

    public void updateProgressBar() {
        // Rereading first picks up volume changes made outside this panel.
        mVolumeHelper.refreshLevel();
        // The bar is null until init runs.
        if (mVolumeBar != null) {
            mVolumeBar.setProgress(mVolumeHelper.getLevel());
        }
        // The icon follows mute state: level 0 shows the mute image.
        if (mVolumeHelper.isMuted()) {
            mVolumeIcon.setImageResource(R.drawable.volume_mute_icon);
        } else {
            mVolumeIcon.setImageResource(R.drawable.volume_voice_icon);
        }
    }

    public interface TouchCallback {
        void onTouched();
    }

}

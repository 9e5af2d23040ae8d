/*
 * A SeekBar for remote-key seeking: all instances share one scaled thumb bitmap, each draw trims
 * the progress track to sit centered under the thumb, and holding a seek key makes each step
 * larger. setDefaultIncrement derives a base key step from the media duration. Each seek key-down
 * moves the bar and calls addSeekSpeed, which raises the step on every third key-down. Key-up puts
 * the base step and counters back. Until setDefaultIncrement accepts a duration, mDefaultIncrement
 * stays 0 and addSeekSpeed never changes the step.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ProgressSeekBar extends SeekBar {

    private Drawable mThumb;
    
    /**
     * 添加的默认移动的间距
     */
    private int mDefaultIncrement = 0;
    
    /**
     * 默认的移动间距
     */
    private static final int DEFAULT_STEP_SIZE = 2;
    
    /**
     * 默认跳10秒
     */
    public static final long DEFAULT_SEEK_TIME = 10 * 1000;
    
    /**
     * 时长超过2分钟才设置默认的移动间距
     */
    private static final long SET_DEFAULT_INCREMENT_DURATION = 120 * 1000;

    private static final int DIVIDE_PARTS = 25;

    /**
     * Decoded and scaled only once, by the first instance whose init finds it null; every later
     * instance wraps this same bitmap in its own BitmapDrawable.
     */
    private static Bitmap sThumbBitmap;
    
    /**
     * 最小时间增幅
     */
    private static final int MIN_INCREMENT_MULTIPLE = 2;
    
    /**
     * 中等时间增幅
     */
    private static final int MIDDLE_INCREMENT_MULTIPLE = MIN_INCREMENT_MULTIPLE + 1;
    
    /**
     * 最大的时间增幅
     */
    private static final int MAX_INCREMENT_MULTIPLE = 7;

    /**
     * 每3次按键回调切换一次时间间距
     */
    private static final int ADD_SEEK_SPEED_INDEX = 3;
    
    /**
     * 当前的加速倍数
     */
    private int mCount = MIN_INCREMENT_MULTIPLE;
    /**
     * Counts down the key-downs left before the next speed-up; it starts at 3 and goes back to 3
     * after each speed-up and on key-up.
     */
    private int mStep = ADD_SEEK_SPEED_INDEX;
    
    public ProgressSeekBar(Context context) {
        this(context, null);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (sThumbBitmap == null) {
            Bitmap cache = BitmapFactory.decodeResource(getResources(),
                    R.drawable.playing_point);
            int thumbHeight = cache.getHeight();
            int thumbWidth = cache.getWidth();
            // The resource height is scaled by ScaleUtil and then multiplied by the rounded global
            // scale factor, so a factor of 1.4 counts as 1 and 1.6 as 2.
            thumbHeight = ScaleUtil.scaleHeight(thumbHeight) * Math.round(Launcher.scaleFactor);
            
            // The width is scaled by the same ratio as the height, multiplying before dividing to
            // keep integer precision; for example, 20x30 with a new height of 45 gives 20*45/30 =
            // 30.
            thumbWidth *= thumbHeight;
            thumbWidth /= cache.getHeight();
            cache = Bitmap.createScaledBitmap(cache, thumbWidth, thumbHeight,false);
            sThumbBitmap = cache;
        }
        mThumb = new BitmapDrawable(sThumbBitmap);
        setThumb(mThumb);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            // 解决进度条未对齐问题
            int thumbHeight = mThumb.getIntrinsicHeight() / 10;
            Rect rect = getProgressDrawable().getBounds();
            int progressHeight = rect.bottom - rect.top;
            // The track is trimmed only while it is taller than a tenth of the thumb height, by
            // equal amounts at top and bottom. For example, thumb 60 gives 6, so a track 20 high
            // loses 7 on each side and becomes 6 high. Later draws then see 6, which is not less,
            // and leave it alone.
            if (thumbHeight < progressHeight) {
                int moreValue = (progressHeight - thumbHeight) / 2;
                getProgressDrawable().setBounds(rect.left, rect.top + moreValue, rect.right, rect.bottom - moreValue);
            }
            super.onDraw(canvas);
            
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            // Rewind is forwarded as DPAD_LEFT so the base SeekBar moves by its current key
            // increment; these keys report true whatever super returns.
            super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
            // The speed-up runs after the move, so a larger increment only takes effect on the
            // next key-down.
            addSeekSpeed();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
            addSeekSpeed();
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            result = true;
            // Releasing any seek key ends the acceleration: counters go back to their start and
            // the increment to the base value, which is 0 if setDefaultIncrement never accepted a
            // duration.
            mStep = ADD_SEEK_SPEED_INDEX;
            mCount = MIN_INCREMENT_MULTIPLE;
            setKeyProgressIncrement(mDefaultIncrement);
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    public void setDefaultIncrement(long duration) {
        // Durations of 120000 or less change nothing and keep the previous increment. Longer ones
        // give duration/250000; for example, 600000 gives 2, while 200000 gives 0 and falls back
        // to DEFAULT_STEP_SIZE.
        if (duration > SET_DEFAULT_INCREMENT_DURATION) {
            int seekFastSize = (int) (duration / 250000L);
            if (seekFastSize > 0) {
                mDefaultIncrement = seekFastSize;
            } else {
                mDefaultIncrement = DEFAULT_STEP_SIZE;
            }
            setKeyProgressIncrement(mDefaultIncrement);
            mStep = ADD_SEEK_SPEED_INDEX;
            mCount = MIN_INCREMENT_MULTIPLE;
        }
    }
    
    /**
     * With mCount starting at 2, key-downs 3, 6, 9, 12 and 15 set the increment to 2x, 4x, 5x, 6x
     * and 7x the base. mCount doubles while it is 3 or less and then adds one, and once it passes
     * 7 the increment stays at 7x until key-up.
     */
    private void addSeekSpeed() {
        mStep--;
        if (mStep <= 0) {
            if (mCount <= MAX_INCREMENT_MULTIPLE && mDefaultIncrement != 0) {
                setKeyProgressIncrement(mCount * mDefaultIncrement);
                // 倍数不超过中等增幅时翻倍，否则加一
                mCount = (mCount <= MIDDLE_INCREMENT_MULTIPLE ? (mCount * 2) : (mCount + 1));
            }
            // 重新开始计数
            mStep = ADD_SEEK_SPEED_INDEX;
        }
    }

}

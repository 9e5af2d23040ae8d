package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.livevideo.R;

/**
 * The channel panel: the category title between a left and a right arrow over the channel list.
 * Left and right keys light the arrow of their side; a touched arrow asks the listener for the
 * category on that side.
 */
public class ChannelList extends LinearLayout {

    public interface ArrowListener {
        void onLeftArrowClick();

        void onRightArrowClick();
    }

    private View mLeftArrow;
    private View mRightArrow;
    private ArrowListener mArrowListener;

    public ChannelList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftArrow = findViewById(R.id.arrow_left);
        mRightArrow = findViewById(R.id.arrow_right);
        mLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArrowListener != null) {
                    mArrowListener.onLeftArrowClick();
                }
            }
        });
        mRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArrowListener != null) {
                    mArrowListener.onRightArrowClick();
                }
            }
        });
    }

    public void setArrowListener(ArrowListener listener) {
        mArrowListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return pressArrow(keyCode, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return pressArrow(keyCode, false) || super.onKeyUp(keyCode, event);
    }

    private boolean pressArrow(int keyCode, boolean pressed) {
        View arrow = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? mLeftArrow
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? mRightArrow : null;
        if (arrow == null) {
            return false;
        }
        arrow.setPressed(pressed);
        return true;
    }
}

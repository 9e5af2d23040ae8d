package com.alvilin.livetv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;

import java.util.List;

/**
 * The playing channel's number and name. Digit keys type a channel number, shown with the name of
 * the channel it matches; NUMBER_DELAY after the last digit the screen switches to it.
 */
public class ChannelTitle extends LinearLayout {

    private static final long NUMBER_DELAY = 2000;
    private static final int MAX_DIGITS = 4;

    private final Handler mHandler = new Handler();
    private TextView mNum;
    private TextView mName;
    private List<Channel> mChannels;
    private String mTyped = "";

    private final Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            int number = Integer.parseInt(mTyped);
            mTyped = "";
            TvUiActivity activity = (TvUiActivity) getContext();
            activity.swicthChannelByNum(number);
            // a number with no channel leaves the playing channel: the title shows it again
            setChannel(activity.getCurrentChannel());
        }
    };

    public ChannelTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNum = (TextView) findViewById(R.id.title_num);
        mName = (TextView) findViewById(R.id.title_name);
    }

    public void setChannelList(List<Channel> channels) {
        mChannels = channels;
    }

    public void setChannel(Channel channel) {
        if (channel != null) {
            mNum.setText(String.valueOf(channel.channelType));
            mName.setText(channel.channelName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
            return super.onKeyDown(keyCode, event);
        }
        if (mTyped.length() >= MAX_DIGITS) {
            mTyped = "";
        }
        mTyped += (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        int number = Integer.parseInt(mTyped);
        mNum.setText(mTyped);
        mName.setText("");
        for (int i = 0; mChannels != null && i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            if (channel != null && channel.channelType == number) {
                mName.setText(channel.channelName);
                break;
            }
        }
        mHandler.removeCallbacks(mSwitchTask);
        mHandler.postDelayed(mSwitchTask, NUMBER_DELAY);
        return true;
    }
}

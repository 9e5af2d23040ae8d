/*
 * A notice bar that shows a text and hides itself after a delay, 1500 ms by default. Each show
 * cancels any pending hide, so the newest notice always gets its full time, and a negative time
 * leaves it shown. Inflation fails if the text_notice child is absent.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class NoticeView extends ScaleLayoutParamsLinearLayout {
    private static final int HIDE_NOTICE = 512;
    private TextView mNotice;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case HIDE_NOTICE:
                setVisibility(View.GONE);
                break;
            }
        }
    };

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNotice = (TextView) findViewById(R.id.text_notice);
        if (mNotice == null) {
            // Failing at inflation surfaces a missing child early, instead of as a null pointer on
            // the first notice.
            throw new InflateException("do you miss a child ?");
        }
    }
    
    public void setNoticeText(String text) {
        // Changes only the text, without affecting visibility or the hide timer.
        mNotice.setText(text);
    }
    
    public void showNoticeText(int textID) {
        showNoticeText(textID, 1500);
    }
    
    public void showNoticeText(int textID, long time) {
        showNoticeText(getContext().getString(textID), time);
    }
    
    public void showNoticeText(String text) {
        showNoticeText(text, 1500);
    }

    public void showNoticeText(String text, long time) {
        mNotice.setText(text);
        setVisibility(View.VISIBLE);
        // Drops an earlier notice's pending hide, so it cannot cut this one short.
        mHandler.removeMessages(HIDE_NOTICE);
        // 仅在文本可见且时长非负时定时隐藏
        if (mNotice.getVisibility() == View.VISIBLE && time >= 0) {
            mHandler.sendEmptyMessageDelayed(HIDE_NOTICE, time);
        }
    }
}

package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

/**
 * The programme strip: channel number, name and kind, the programme on now with how far it has
 * run, and the next one. mNum and mName hold what is shown, so the screen can skip a reload.
 */
public class ProgramPanel extends LinearLayout {

    public int mNum;
    public String mName;

    private TextView mNumView;
    private TextView mNameView;
    private TextView mModeView;
    private TextView mCurrentView;
    private TextView mNextView;
    private ProgressBar mProgress;

    public ProgramPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNumView = (TextView) findViewById(R.id.program_num);
        mNameView = (TextView) findViewById(R.id.program_name);
        mModeView = (TextView) findViewById(R.id.program_mode);
        mCurrentView = (TextView) findViewById(R.id.program_current);
        mNextView = (TextView) findViewById(R.id.program_next);
        mProgress = (ProgressBar) findViewById(R.id.program_progress);
    }

    public void setProgramNum(int num) {
        mNum = num;
        mNumView.setText(String.valueOf(num));
    }

    public void setProgramName(String name) {
        mName = name;
        mNameView.setText(name);
    }

    public void setMode(String alias) {
        mModeView.setText(alias);
    }

    public void setCurrentProgram(String text) {
        mCurrentView.setText(text);
    }

    public void setNextProgram(String text) {
        mNextView.setText(text);
    }

    /** How far the programme on now has run, 0 to 100. */
    public void setProgressBar(int progress) {
        mProgress.setProgress(progress);
    }
}

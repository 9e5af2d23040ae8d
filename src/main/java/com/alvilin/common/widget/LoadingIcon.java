/*
 * Loading overlay that shows an optional message and a progress bar, both found by id when
 * inflated. show fills the message and reveals the layout; hide clears the message and hides the
 * layout and the bar with GONE, so they take no space.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class LoadingIcon extends ScaleLayoutParamsRelativeLayout {
    private TextView mText;
    private ProgressBar mProgressBar;

    public LoadingIcon(Context context) {
        super(context);
    }
    
    public LoadingIcon(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public LoadingIcon(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView)findViewById(R.id.loadding_text);
        mProgressBar = (ProgressBar)findViewById(R.id.loading_progressbar);
    }
    
    public void show(String info) {
        setInfo(mText, info);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }
    
    public void hide() {
        setInfo(mText, null);
        setVisibility(View.GONE);
        // The layout must contain the progress bar, since it is used here directly.
        mProgressBar.setVisibility(View.GONE);
    }
    
    private void setInfo (TextView targeTextView, String info) {
        // The trimmed check hides a whitespace-only message instead of showing blanks.
        if (info != null && info.trim().length() > 0) {
            targeTextView.setText(info);
            targeTextView.setVisibility(View.VISIBLE);    
        } else {
            targeTextView.setText("");
            targeTextView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
    
}

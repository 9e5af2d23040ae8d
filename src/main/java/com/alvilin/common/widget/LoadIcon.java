/*
 * Loading overlay that fills child views found by id at inflation: an info text, a speed text and
 * a progress bar. show and hide switch the whole layout and its info text together, while
 * updateSpeed formats a rate into the speed text. hideLoading and hideSpeed turn off single parts
 * with INVISIBLE, keeping their space.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class LoadIcon extends ScaleLayoutParamsRelativeLayout {
    private TextView mInfoText;
    private TextView mSpeedText;
    private ProgressBar mProgressBar; 
    /**
     * Step between the smaller and the larger speed unit.
     */
    private static int BIT_UNIT = 1024; 
     
    public LoadIcon(Context context) {
        super(context);
    }
    
    public LoadIcon(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public LoadIcon(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSpeedText = (TextView)findViewById(R.id.speed_text);
        mInfoText = (TextView)findViewById(R.id.info_text);
        mProgressBar = (ProgressBar)findViewById(R.id.loading);
    }
    
    public void show(String info) {
        // The inflated layout must contain the info text, since setInfo writes to it directly;
        // null or empty info hides it with GONE.
        setInfo(mInfoText, info);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }
    
    public void hideLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    public void hide() {
        setInfo(mInfoText, null);
        hideSpeed();
        setVisibility(View.GONE);
    }
    
    private void setInfo (TextView targeTextView, String info) {
        if (info != null && info.length() > 0) {
            targeTextView.setText(info);
            targeTextView.setVisibility(View.VISIBLE);    
        } else {
            targeTextView.setText("");
            targeTextView.setVisibility(View.GONE);
        }
    }
    
    public void updateSpeed(float speed) {
        if (mSpeedText != null) {
            String strSpeed;
            // Example: 1536 becomes 1.5 and shows "1.5" plus the larger unit; 512.7 is truncated
            // to "512" plus the smaller unit.
            if (speed >= BIT_UNIT) {
                speed = speed/BIT_UNIT;
                // DecimalFormat follows the default locale, so the decimal separator can be a
                // comma.
                DecimalFormat df = new DecimalFormat("0.0");
                String speedTemp = df.format(speed);
                strSpeed = speedTemp+getResources().getString(R.string.speed_unit_mb);
            } else {
                strSpeed = String.valueOf((int)speed);
                strSpeed += getResources().getString(R.string.speed_unit_kb);
            }
            
            mSpeedText.setText(strSpeed);
            if (mSpeedText.getVisibility() != View.VISIBLE) {
                mSpeedText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void hideSpeed() {
        // INVISIBLE keeps the text's space, so the layout does not shift when the speed comes
        // back.
        mSpeedText.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
    
}

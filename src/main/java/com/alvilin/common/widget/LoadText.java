/*
 * Text view that, while shown, appends one dot at a time up to three and then strips them,
 * stepping every 400 ms through a Handler. setText(String, boolean) sets the base label and starts
 * or stops the cycle, show resumes it when it was last enabled, and hide stops it. The Handler is
 * created in onFinishInflate, so these methods need the view to be inflated from XML.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Text view that animates up to three trailing "." characters while shown.
 */
public class LoadText extends ScaleTextView {
    private final int MAX_LENGTH = 3;
    private final String CHAR = ".";
    private final int DELAYED = 400;
    private Handler mHandler; 
    private int mCurrentLength; 
    private boolean isAnimation = true;
    
    public LoadText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LoadText(Context context) {
        super(context);
    }

    private void init() {
        mHandler = new Handler() { 
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dropping other pending steps makes repeated show calls collapse into one chain;
                // the chain ends once the view is no longer shown.
                removeMessages(0);
                if (isShown()) {
                    update();
                    sendEmptyMessageDelayed(0, DELAYED);
                }
            }
        };
    }
    
    private void update() {
        CharSequence label = getText();
        int len = label.length();
        CharSequence tag = null;
        // Example: "Loading" becomes "Loading.", then "Loading..", then "Loading...", then back to
        // "Loading" by cutting the last three characters.
        if (mCurrentLength< MAX_LENGTH) { 
            tag = label + CHAR; 
            mCurrentLength++;
        } else {
            tag = label.subSequence(0, len - MAX_LENGTH);
            mCurrentLength = 0;
        }
        
        super.setText(tag);
        
        ViewGroup parent = (ViewGroup) this.getParent();
        // The parent must be a ViewGroup; a relayout lets the changing text width be remeasured.
        parent.requestLayout();
    }
    
    public void hide() {
        mHandler.removeMessages(0);
        setVisibility(View.GONE);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    
    
    public void setText(String text, boolean isBringOn) {
        super.setText(text);
        // Reset so the next strip removes only dots added after this label.
        mCurrentLength = 0;
        mHandler.removeMessages(0);
        if (isBringOn) {
            mHandler.sendEmptyMessageDelayed(0, DELAYED);
        }
        isAnimation = isBringOn;
    }
    
    public void show() {
        setVisibility(View.VISIBLE);
        if (isAnimation) {
            mHandler.sendEmptyMessageDelayed(0, DELAYED);
        }
    }
    
}

package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;

/**
 * The notice shown before the first start: "yes" goes on, "no" leaves; "yes" can be chosen only
 * while the agreement is checked.
 */
public class SplashTipView extends RelativeLayout {

    private View mYes;
    private View mNo;
    private CheckedTextView mCheckbox;

    public SplashTipView(Context context) {
        super(context);
    }

    public SplashTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mYes = findViewById(R.id.read_tip_yes);
        mNo = findViewById(R.id.read_tip_no);
        mCheckbox = (CheckedTextView) findViewById(R.id.checkbox);
    }

    public void setOnClickListenerForChilds(View.OnClickListener listener) {
        mYes.setOnClickListener(listener);
        mNo.setOnClickListener(listener);
        mCheckbox.setOnClickListener(listener);
    }

    public void onCheckTextViewClick() {
        mCheckbox.toggle();
        mYes.setEnabled(mCheckbox.isChecked());
        mYes.setFocusable(mCheckbox.isChecked());
    }

    public void recycle() {
        setOnClickListenerForChilds(null);
    }
}

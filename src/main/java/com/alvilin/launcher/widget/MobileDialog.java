/*
 * Non-cancelable dialog with a title, an info text and one button, inflated from a layout at
 * construction at a scaled width. The setters only change text; the caller's button listener has
 * to close the dialog, because the back key cannot cancel it.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class MobileDialog extends Dialog {
	
	private Button mOkeyButton;
	private TextView mTitle;
	private TextView mInfo;
	
	public MobileDialog(Context context) {
		super(context, R.style.TranslucentNoTitle);
		init();
	}

	private void init() {
		// Reads the dimension in pixels, then passes it through the width scaling, so the dialog
		// width follows the screen scale.
		int width = ScaleUtil.scaleWidth((int) getContext().getResources().getDimension(
				R.dimen.mobile_dialog_width));
		setContentView(View.inflate(getContext(), R.layout.mobile_dialog_layout, null),
						new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitle = (TextView) findViewById(R.id.title);
		mInfo = (TextView) findViewById(R.id.info);
		mOkeyButton = (Button) findViewById(R.id.okey_button);
		// Makes the button focusable in both key and touch modes and gives it focus, so a remote's
		// select key acts on it right away.
		mOkeyButton.setFocusable(true);
        mOkeyButton.setFocusableInTouchMode(true);
        mOkeyButton.requestFocus();
        mOkeyButton.requestFocusFromTouch();
        
		setCancelable(false);
	}
	
	public void setDialogTitle(int rid) {
		mTitle.setText(rid);
	}
	
	public void setDialogTitle(String title) {
		mTitle.setText(title);
	}

	public void setInfo(int rid) {
		mInfo.setText(rid);
	}
	
	public void setInfo(String info) {
		mInfo.setText(info);
	}
	
	public void setOkeyButtonTitle(int rid) {
	    mOkeyButton.setText(rid);
	}
	
	public void setOkeyButtonTitle(String okey) {
	    mOkeyButton.setText(okey);
	}

	public void setOkeyListener(View.OnClickListener l) {
		// A null listener is ignored, so any earlier listener stays attached.
		if (l != null) {
			mOkeyButton.setOnClickListener(l);
		}
	}
}

/*
 * Shows a translucent, untitled dialog with a title, a message and OK and cancel buttons. The
 * constructor sizes the content from scaled dimensions and routes both button clicks to onClick.
 * OK runs the optional confirm listener and then closes the dialog, while cancel only closes it.
 */
package com.alvilin.livevideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ProgramInvalidDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "ProgramInvalidDialog";
	private TextView mTitle;
	private TextView mContent;
	private Button mOkButton;
	private Button mCancelButton;
	private ConfirmListener mOkListener;
	private CancelListener mCancelListener;
	
	public ProgramInvalidDialog(Context context) {
		super(context, R.style.TranslucentNoTitle);
		// Both dimensions are read in pixels and passed through ScaleUtil.scale, and the result
		// sets the fixed size of the inflated content.
		int width =  ScaleUtil.scale((int) context.getResources().getDimension(R.dimen.invalid_dialog_with));
		int height =  ScaleUtil.scale((int) context.getResources().getDimension(R.dimen.invalid_dialog_height));
		View view =  View.inflate(context, R.layout.dialog_layout, null);
		setContentView(view, new ViewGroup.LayoutParams(width,height));
		
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.content);
		mOkButton = (Button) findViewById(R.id.ok_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}
	
	
	/**
	 * With no confirm listener set, OK only dismisses the dialog. Any exception from the listener
	 * or from dismiss is printed rather than thrown.
	 */
	@Override
	public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.ok_button) {
					if (mOkListener != null) {
						mOkListener.onConfirm();
					}
					dismiss();
				} else if (id == R.id.cancel_button) {
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * These setters write straight into views bound in the constructor, so they can be called
	 * before show.
	 */
	public void setTitle(int id) {
		this.mTitle.setText(id);
	}

	public void setTitle(String title) {
		this.mTitle.setText(title);
	}

	public void setContent(int id) {
		this.mContent.setText(id);
	}

	public void setContent(String text) {
		this.mContent.setText(text);
	}

	public void setOkListener(ConfirmListener callback) {
		this.mOkListener = callback;
	}

	public void setCancelListener(CancelListener callback) {
		this.mCancelListener = callback;
	}
	
	public interface ConfirmListener {
		void onConfirm();
	}

	public interface CancelListener {
	}
	

}

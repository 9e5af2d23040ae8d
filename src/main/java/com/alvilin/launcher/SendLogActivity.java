/*
 * Lets the user save the device's logcat and then upload it through the backend service, using one
 * button whose action depends on a numeric state. The backend reports progress through an
 * ICatchLogcatCallback stub. State numbers go to refreshView, which records the state and
 * reconfigures the button and prompt, while text messages go straight to the prompt view. The
 * callback is registered when the backend service binds and unregistered when it unbinds, so
 * updates arrive only while the service is bound.
 */
package com.alvilin.launcher;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alvilin.backend.ICatchLogcatCallback;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadText;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class SendLogActivity extends AlvilinActivity implements OnClickListener {
	private static final String TAG = "SendLogActivity";
	/**
	 * Starts at 1 so that a click before any callback arrives asks the backend to save.
	 */
	private int mCurrentState = 1;
	private View mButton;
	private TextView mButtonContent, mPromptView, mUploadTips;
	private LoadText mButtonTail;
	private ScaleTextView modelTextView;
	
	/**
	 * Binder calls into this stub run off the main thread, so every method posts its view work
	 * with runOnUiThread.
	 */
	private ICatchLogcatCallback mCallback = new ICatchLogcatCallback.Stub() {
		@Override
		public void onLogLevel(final int level) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					refreshView(level);
				}
			});
		}
		
		@Override
		public void onLogLine(final String msg) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					mPromptView.setText(msg);
				}
			});
		}
		
		@Override
		public void onLogTag(final String uid) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					// The uid is formatted into the recording message shown in the prompt.
					mPromptView.setText(getResources().getString(R.string.logcat_recording, uid));
				}
			});
		}

		@Override
		public void onLogLineWithFlag(final String msg, final boolean flag) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					// true means the upload finished, and msg is formatted into the success text
					// and the upload tips are shown. false shows the failure text and ignores msg.
					if(flag){
						mPromptView.setText(getResources().getString(R.string.logcat_file_upload_finish, msg));
						mUploadTips.setVisibility(View.VISIBLE);
					}else{
						mPromptView.setText(R.string.logcat_file_upload_fail);
					}
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logcat_upload_layout);
		mPromptView = (TextView)findViewById(R.id.log_content);
		mButton = findViewById(R.id.button);
		mButtonContent = (TextView)findViewById(R.id.button_content);
		mButtonTail = (LoadText)findViewById(R.id.button_tail);
		mUploadTips = (TextView)findViewById(R.id.upload_tips);
		modelTextView = (ScaleTextView) findViewById(R.id.model_textview);
		mButton.setOnClickListener(this);
		StringBuilder builder = new StringBuilder();
		// Builds a label such as "(设备型号：" + model + "_" + Android release + ")" from the running
		// device's Build fields.
		builder.append("(设备型号：").append(Build.MODEL)
		.append("_").append(Build.VERSION.RELEASE).append(")");
		modelTextView.setText(builder.toString());
	}

	@Override
	protected void onBindBackendService() {
		registerCallback();
	}
	
	@Override
	protected void onUnbindBackendService() {
		unregisterCallback();
	}

	@Override
	public void onClick(View view) {
		try {
			// States 3 and 4 match no case, so clicks do nothing while saving or uploading, and
			// refreshView also makes the button unclickable in those states.
			switch(mCurrentState){
			// 可保存、保存完成、空间不足：保存日志
			case 1:
			case 5:
			case 6:
				// The service is null until it binds, so an early click is ignored. Any exception
				// from the remote call is caught and printed.
				if(mBackendService != null){
					mBackendService.saveLogcat();
				}
				break;
			// 可上传：上传日志
			case 2:
				if(mBackendService != null){
					mBackendService.uploadLogcat();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshView(int state){
		mCurrentState = state;
		// Any other state value is still stored in mCurrentState but leaves the views unchanged,
		// and a later click then does nothing.
		switch(state){
		// 可保存
		case 1:
			disableButton(false);
			mButtonContent.setText(R.string.logcat_save);
			// The tail text is cleared with false in every state except uploading (4), which
			// passes true.
			mButtonTail.setText("", false);
			mPromptView.setText("");
			break;
		// 保存中
		case 3:
			disableButton(true);
			mPromptView.setText("");
			break;
		// 保存完成
		case 5:
			disableButton(false);
			mButtonContent.setText(R.string.logcat_save);
			mButtonTail.setText("", false);
			break;
		// 可上传
		case 2:
			disableButton(false);
			mButtonContent.setText(R.string.logcat_upload);
			mButtonTail.setText("", false);
			mUploadTips.setVisibility(View.GONE);
			break;
		// 上传中
		case 4:
			mButtonContent.setText(R.string.logcat_uploading);
			mButtonTail.setText("", true);
			disableButton(true);
			break;
		// 空间不足
		case 6:
			disableButton(false);
			mButtonContent.setText(R.string.logcat_save);
			mButtonTail.setText("", false);
			mPromptView.setText(R.string.logcat_disk_shortage);
			break;
		}
	}
	
	private void disableButton(boolean disable){
		if(disable){
			mButton.setFocusable(false);
			mButton.setClickable(false);
		}else{
			mButton.setFocusable(true);
			mButton.setClickable(true);
			// Re-enabling the button also moves focus back to it, so it is ready to be pressed
			// again without navigating to it.
			mButton.requestFocus();
		}
	}
	
	private void registerCallback(){
		try {
			if(mBackendService != null){
				// Registering on bind and unregistering on unbind pairs the same mCallback
				// instance with the same service.
				mBackendService.registerCallback(mCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unregisterCallback(){
		try {
			if(mBackendService != null){
				mBackendService.unregisterCallback(mCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

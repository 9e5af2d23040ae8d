/*
 * Shows a disconnected-network prompt and closes itself three seconds after the network monitor
 * reports a connection. When it is destroyed, it releases the monitor and asks the application's
 * current activity, if that is an AlvilinActivity, to check the network type again. Pressing back
 * broadcasts an application-wide exit instead of closing only this screen.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alvilin.common.NetworkStateMonitor;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadText;
import com.alvilin.livevideo.R;

public class NetworkActivity extends AlvilinActivity implements
		NetworkStateMonitor.NetworkStateListener {
	private NetworkStateMonitor mRegister;
	private Handler mHandler = new Handler();
	private TextView mNetworkPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_layout_network);
		mRegister = new NetworkStateMonitor(this, this);
		initNetworkPromptInfo();
	}

	private void initNetworkPromptInfo() {
		mNetworkPrompt = (TextView) findViewById(R.id.network_status);
		// The extra picks the prompt: true shows the first disconnect text on its own, while false
		// or a missing extra shows the second text and starts the loading animation.
		boolean firstPrompt = getIntent().getBooleanExtra("intent.extra.first_network_prompt", false);
		if(firstPrompt){
			mNetworkPrompt.setText(R.string.network_disconnect_1);
		}else{
		    mNetworkPrompt.setText(R.string.network_disconnect_2);
			LoadText loadView = (LoadText)findViewById(R.id.load_text_view);
			loadView.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Cancels a delayed finish that may be pending; super is not called, so this activity
		// itself is not finished here and waits for the exit broadcast.
		mHandler.removeCallbacksAndMessages(null);
		sendBroadcast(new Intent("com.alvilin.ExitApplication"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the monitor stops further onNetworkStateChanged calls after destruction.
		mRegister.release();
		AlvilinApplication application = (AlvilinApplication) getApplication();
		Activity mainActivity = application.getCurrentActivity();
		if (mainActivity != null && mainActivity instanceof AlvilinActivity) {
			AlvilinActivity mainAlvilinActivity = (AlvilinActivity) mainActivity;
			mainAlvilinActivity.checkNetworkType(mainActivity);
		}
	}

	@Override
	public void onNetworkStateChanged(boolean connectedUI) {
		if (connectedUI) {
			// The 3000 ms finish is not cancelled by a later disconnect, so a connection that
			// drops again within three seconds still closes the screen.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 3000);
		}
	}
}

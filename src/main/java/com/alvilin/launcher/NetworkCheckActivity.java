/*
 * Runs a step-by-step network diagnosis. NetworkChecker performs the checks and reports each
 * result through NetworkCheckListener callbacks, and each callback is passed to
 * NetworkCheckMainView inside runOnUiThread, so the view is updated on the main thread whichever
 * thread the checker calls from. A NetworkStateMonitor restarts the whole diagnosis whenever the
 * connection comes back. Both helpers are created before the first check starts and are released
 * together in onDestroy.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.alvilin.common.NetworkStateMonitor;
import com.alvilin.common.util.Logger;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.NetworkChecker;
import com.alvilin.launcher.widget.NetworkCheckMainView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class NetworkCheckActivity extends Activity implements NetworkStateMonitor.NetworkStateListener, OnStateChangeCallback, NetworkChecker.NetworkCheckListener{
	private static final String TAG = "NetworkCheck";
	private NetworkChecker mCheckManager;
	private NetworkCheckMainView mMainView;
	private NetworkStateMonitor mRegister;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// create must run first because startNetworkCheck uses mMainView and mCheckManager, which
		// are still null until create has run.
		create();
		startNetworkCheck();
	}
	
	private void create(){
		setContentView(R.layout.network_check_layout);
		mMainView = (NetworkCheckMainView)findViewById(R.id.network_check_main_view);
		mCheckManager = new NetworkChecker(this);
		mRegister = new NetworkStateMonitor(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing both helpers stops checker results and monitor events from reaching a
		// destroyed view.
		mCheckManager.release();
		mRegister.release();
	}

	private void startNetworkCheck(){
		mMainView.startNetworkCheck();
		mCheckManager.startCheck(this);
	}
	
	private void stopNetworkCheck() {
		mMainView.stopNetworkCheck();
		mCheckManager.cancel();
	}
	
	@Override
	public void onStateChange(Map<String, Object> stateInfo) {
		
	}

	@Override
	public void onNetworkStateChanged(boolean connectedUI) {
		Logger.info(TAG, "@@@@@@@@@ network state change --" +" "+connectedUI);
		if(connectedUI){
			// On reconnect, the running check is cancelled and the view is reset before a fresh
			// check starts, so results from the old run do not mix with the new one. A false value
			// does nothing here, because the checker reports disconnects itself through
			// onNetworkDisconnect.
			stopNetworkCheck();
			startNetworkCheck();
		}
	}

	@Override
	public void onNetworkDisconnect() {
		Logger.info(TAG, "@@@@@@@@@ network disconnect.");
		// The checker may call this off the main thread, so the view change is posted with
		// runOnUiThread. Each result callback below follows the same pattern.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMainView.networkDisconnect();
			}
		});
	}

	@Override
	public void onTestNetworkSpeedFinish(final double speed) {
		Logger.info(TAG, "@@@@@@@@@ get network speed --" +" "+speed);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMainView.networkSpeedCheckFinished(speed);
			}
		});
	}

	@Override
	public void onAlvilinServicesCheckFinish(final int responseCode) {
		Logger.info(TAG, "@@@@@@@@@ alvilin services check finished." +" responseCode --" +" "+responseCode);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMainView.alvilinServicesCheckFinished(responseCode);
			}
		});
	}

	@Override
	public void onRouterCheckFinish(final int responseCode) {
		Logger.info(TAG, "@@@@@@@@@ router check finished." +" responseCode --" +" "+responseCode);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMainView.routerCheckFinished(responseCode);
			}
		});
	}

	@Override
	public void onInternetCheckFinish(final int responseCode) {
		Logger.info(TAG, "@@@@@@@@@ internet check finished." +" responseCode --" +" "+responseCode);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mMainView.internetCheckFinished(responseCode);
			}
		});
	}

}

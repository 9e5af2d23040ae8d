/*
 * Shows a network check run as a chain of steps: router, then internet, then service, then speed.
 * The steps are driven from outside through the finished methods. Result 1 marks the current item
 * normal and puts the next into its checking state. Result -1 marks the item failed and ends the
 * run with a failure message. A speed result ends the run with success. The child views are found
 * only in onFinishInflate, so this view must be inflated from a layout that contains those ids
 * before any public method is called.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class NetworkCheckMainView extends RelativeLayout{
	
	private FaultCheckItemView mRouterView;
	private FaultCheckItemView mInternetView;
	private FaultCheckItemView mServiceView;
	private FaultCheckItemView mNetworkSpeedView;
	private TextView mCheckStateInfo; 
	
	private FaultCheckLogoView mCheckLogo;

	
	public NetworkCheckMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NetworkCheckMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NetworkCheckMainView(Context context) {
		super(context);
	}
	
	/**
	 * Each item gets checking, normal and fail string resources. The speed item gets 0 as its fail
	 * text, since no method here sets the speed item to fail.
	 */
	private void initView() {
		mCheckLogo = (FaultCheckLogoView) findViewById(R.id.check_animation_view);
		mRouterView = (FaultCheckItemView) findViewById(R.id.router_check);
		mInternetView = (FaultCheckItemView) findViewById(R.id.network_check);
		mServiceView = (FaultCheckItemView) findViewById(R.id.service_check);
		mNetworkSpeedView = (FaultCheckItemView) findViewById(R.id.network_speed_check);
		mCheckStateInfo = (TextView) findViewById(R.id.check_state_info);
		//设置每一项checkItem的资源
		mRouterView.setStateInfos(R.string.check_item_router_checking, 
										R.string.check_item_router_normal, 
										R.string.check_item_router_fail);
		mInternetView.setStateInfos(R.string.check_item_net_checking, 
										R.string.check_item_net_nomal, 
										R.string.check_item_net_fail);
		mServiceView.setStateInfos(R.string.check_item_service_checking, 
										R.string.check_item_service_nomal, 
										R.string.check_item_service_fail);
		mNetworkSpeedView.setStateInfos(R.string.check_item_network_speed_checking, 
										R.string.check_item_network_speed_nomal, 
										0);
	}
	
	/**
	 * Hides the last three items and leaves the router item as it is.
	 */
	private void hideUnActiveChilds() {
		mServiceView.setVisibility(View.INVISIBLE);
		mInternetView.setVisibility(View.INVISIBLE);
		mNetworkSpeedView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The threshold is 1000 but the divisor is 1024: 1500 gives "1.46mb/s", while 1000 gives
	 * "1000kb/s". String.format uses the default locale, so the decimal separator can be a comma.
	 */
	private String parserSpeed(double speed){
		if (speed > 1000){
			return (String.format("%.2f", speed/1024) + "mb/s");
		}else{
			return ((int)speed + "kb/s");
		}
	}
	
	/**
	 * Shows the final message and stops the logo animation; every path that ends a run goes
	 * through here.
	 */
	private void checkFinished(boolean hasErr){
		if (hasErr){
			mCheckStateInfo.setText(R.string.network_check_complete_fail);
		}else{
			mCheckStateInfo.setText(R.string.network_check_complete_normal);
		}
		mCheckLogo.stopAnimation();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	public void startNetworkCheck(){
		mCheckLogo.startAnimation();
		mCheckStateInfo.setText(R.string.network_checking);
		mRouterView.refreshCheckState(FaultCheckItemView.CheckState.checking);
		hideUnActiveChilds();
	}
	
	public void stopNetworkCheck(){
		// Only tears down the logo view; the item states are left as they are.
		mCheckLogo.destory();
	}
	
	public void networkDisconnect(){
		// Marks the router step failed directly and ends the run, without waiting for the other
		// steps.
		hideUnActiveChilds();
		mRouterView.refreshCheckState(FaultCheckItemView.CheckState.fail);
		checkFinished(true);
	}
	
	public void networkSpeedCheckFinished(double speed){
		
		// The formatted speed fills the placeholder in the normal-state string.
		mNetworkSpeedView.refreshCheckState(FaultCheckItemView.CheckState.normal,
				getResources().getString(R.string.check_item_network_speed_nomal, parserSpeed(speed)));
		checkFinished(false);
	}
	
	/**
	 * status[-1,1]
	 * 1表示成功
	 * -1 表示失败
	 * @param state 
	 */
	public void alvilinServicesCheckFinished(int state){
		// Any value other than -1 or 1 changes nothing.
		if (state == -1){
			mServiceView.refreshCheckState(FaultCheckItemView.CheckState.fail);
			checkFinished(true);
		}else if( state == 1){
			mServiceView.refreshCheckState(FaultCheckItemView.CheckState.normal);
			mNetworkSpeedView.refreshCheckState(FaultCheckItemView.CheckState.checking);
		}
	}
	
	/**
	 * status[-1,1]
	 * 1表示成功
	 * -1 表示失败
	 * @param state 
	 */
	public void internetCheckFinished(int state){
		if (state == -1){
			mInternetView.refreshCheckState(FaultCheckItemView.CheckState.fail);
			checkFinished(true);
		}else if( state == 1){
			mInternetView.refreshCheckState(FaultCheckItemView.CheckState.normal);	
			mServiceView.refreshCheckState(FaultCheckItemView.CheckState.checking);
		}
	}
	
	/**
	 * status[-1,1]
	 * 1表示成功
	 * -1 表示失败
	 * @param state 
	 */
	public void routerCheckFinished(int state){
		if (state == -1){
			mRouterView.refreshCheckState(FaultCheckItemView.CheckState.fail);
			checkFinished(true);
		}else if( state == 1){
			mRouterView.refreshCheckState(FaultCheckItemView.CheckState.normal);
			mInternetView.refreshCheckState(FaultCheckItemView.CheckState.checking);
		}
	}
}

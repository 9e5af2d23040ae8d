/*
 * Shows a pairing pin code with a countdown and polls for account binding until it succeeds. The
 * first code and its lifetime come from the host BindAccountActivity. A HandlerThread runs the
 * blocking AccountApi calls, while mHandler updates the views on the main thread. When the
 * countdown reaches zero, bind polling stops and a new code is fetched; once the account is bound,
 * a broadcast is sent and polling ends.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.BindAccountActivity;
import com.alvilin.livevideo.R;

public class ParingFragment extends Fragment {

    private static final String TAG = "ParingFragment";
    
    private static final int MSG_GET_PINCODE = 1; 
    
    private static final int MSG_UPDATE_PINCODE = 2; 

    private static final int MSG_UPDATE_TIMER = 3;
    
    private static final int MSG_CHECK_BIND_STATUS = 4;
    
    private static final int MSG_UPDATE_BIND_STATUS = 5;
    
    private TextView mPincodeView;
    
    private TextView mTimerView;
    
    private TextView mNetworkUrlText; 
    
    private String mPincode;
    
    /**
     * Seconds left for the current code. The work thread writes it when a new code arrives, and
     * mHandler counts it down.
     */
    private int mTimerCounter;
    
    /**
     * Format string that takes one integer, the remaining seconds.
     */
    private String mInvalidTimer;
    
    private Context mContext;

    private HandlerThread mWorkThread;
    
    private WorkHandler mWorkHandler;
    
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_UPDATE_PINCODE:
                    Log.v(TAG, "handle MSG_UPDATE_PINCODE message, pincode: "+mPincode);
                    mPincodeView.setText(mPincode);
                    // A new code restarts the once-per-second countdown.
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                case MSG_UPDATE_TIMER:
                    // Example: a counter of 2 shows 1 and reposts itself. The next tick reaches 0,
                    // cancels pending bind checks and asks the work thread for a new code.
                    mTimerCounter -= 1;
                    if(mTimerCounter <= 0) {
                        mWorkHandler.removeMessages(MSG_CHECK_BIND_STATUS);
                        mWorkHandler.sendEmptyMessage(MSG_GET_PINCODE);
                    } else {
                        mTimerView.setText(String.format(mInvalidTimer, mTimerCounter));
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, DateUtils.SECOND_IN_MILLIS);
                    }
                    break;
                case MSG_UPDATE_BIND_STATUS:
                    Log.v(TAG, "handle MSG_UPDATE_BIND_STATUS message");
                    Intent intent = new Intent("intent.action.CHANGE_BIND_STATUS_FRAME");
                    // No further bind check is scheduled after this broadcast.
                    mContext.sendBroadcast(intent);
                    break;
                default:
                    Log.w(TAG, "unknown message: "+msg.what);
                    break;
            }
        }
    };
    
    private void initView(View view) {
    	mContext = getActivity();
        mPincodeView = (TextView)view.findViewById(R.id.pincode);
        mNetworkUrlText = (TextView)view.findViewById(R.id.network_url);
        
        if (!StringUtil.isEmpty(AppSettings.accountNetworkUrl)) {
			mNetworkUrlText.setText(AppSettings.accountNetworkUrl);
		}
        
        // The host activity must be a BindAccountActivity, which supplies the first code and its
        // lifetime.
        mPincodeView.setText(((BindAccountActivity)mContext).getPincode());
        mTimerCounter = ((BindAccountActivity)mContext).getValidTime();
        mInvalidTimer = this.getResources().getString(R.string.invalidate_timer);
        mTimerView = (TextView)view.findViewById(R.id.timer);
        mTimerView.setText(String.format(mInvalidTimer, mTimerCounter));
        // The first tick runs at once, so the shown value drops by one right away.
        mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);

        // Bind polling starts 10 seconds after the view is created.
        mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_BIND_STATUS, 10*DateUtils.SECOND_IN_MILLIS);
    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.layout_frag_paring, null, false);
        
        // The work thread and its handler must exist before initView, which posts to mWorkHandler.
        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        
        initView(view);
        return view;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks and polls are dropped and the looper quits, so no queued message runs
		// after destruction.
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if(mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
		}
		if(mWorkThread != null) {
			mWorkThread.quit();
		}
	}

	private class WorkHandler extends Handler {
	
	    public WorkHandler(Looper looper) {
	        super(looper);
	    }
	
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case MSG_GET_PINCODE:
	                // Expects text of the form code,seconds. An empty reply, or one without two
	                // non-empty fields, is retried after 3 seconds.
	                String pin = AccountApi.getPinCode(mContext);
	                if(StringUtil.isEmpty(pin)) {
	                    //persistent to re-get pin-code when network exception.
	                    mWorkHandler.sendEmptyMessageDelayed(MSG_GET_PINCODE, 3000);
	                } else {
	                    String[] infoList = pin.split(",");
	                    if(infoList == null || infoList.length < 2 
	                            || StringUtil.isEmpty(infoList[0]) || StringUtil.isEmpty(infoList[1])) {
	                      //persistent to re-get pin-code when network exception.
	                        mWorkHandler.sendEmptyMessageDelayed(MSG_GET_PINCODE, 3000);
	                    } else {
	                        mPincode = infoList[0];
	                        mTimerCounter = Integer.parseInt(infoList[1]);
	                        // A negative lifetime falls back to 5 * 60000 / 1000 = 300 seconds.
	                        if(mTimerCounter < 0){
	                        	mTimerCounter = (int) (5 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
	                        }
	                        mHandler.sendEmptyMessage(MSG_UPDATE_PINCODE);
	                        
	                        // Bind polling resumes 10 seconds after each new code.
	                        mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_BIND_STATUS, 
	                                10*DateUtils.SECOND_IN_MILLIS);
	                    }
	                }
	                break;
	            case MSG_CHECK_BIND_STATUS:
	                AccountApi.checkBindStatus(mContext);
	                // If not bound yet, the status is checked again in 5 seconds.
	                if(AccountApi.isBoundWithServer(mContext)) {
	                    mHandler.sendEmptyMessage(MSG_UPDATE_BIND_STATUS);
	                } else {
	                    mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_BIND_STATUS, 
	                            5*DateUtils.SECOND_IN_MILLIS);
	                }
	                break;
	            default:
	                Log.w(TAG, "unknown message: "+msg.what);
	                break;
	        }
	    }
	}
}

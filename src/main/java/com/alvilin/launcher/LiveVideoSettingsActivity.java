/*
 * Builds a live-video settings screen in which each row is an included layout holding a title
 * TextView and a MultiValueText picker, and saves each choice the user makes. onCreate inflates
 * the layout, starts a worker HandlerThread and then runs initView. initView's init methods fill
 * each picker with paired name and value arrays, preselect the stored value and register this
 * activity as the listener. Rows the device cannot use are either hidden or shown with a fixed
 * value and no listener. onValueChange routes a changed value, by widget identity, to the matching
 * store. The decoder choice alone goes through CodecUpdateHandler, which applies it to the backend
 * service and saves it off the main thread.
 */
package com.alvilin.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.MultiValueText;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

public class LiveVideoSettingsActivity extends
		AlvilinActivity implements MultiValueText.OnValueChangeListener{
	private static final String TAG = "LiveVideoSettings";
	/**
	 * One picker per settings row. mCaching, mPreCaching and mAllowPushMsg stay null when their
	 * init methods hide the row before assigning them, and onValueChange compares the sender
	 * against all of these by reference.
	 */
	private MultiValueText mAutoStart;
	private MultiValueText mDecoder;
	private MultiValueText mDefinition;
	private MultiValueText mSmartChangeSource;
	private MultiValueText mSmartDecoder;
	private MultiValueText mRatio;
	private MultiValueText mSkip;
	private MultiValueText mCaching;
	private MultiValueText mPreCaching;
	private MultiValueText mUpDownKey;
	private MultiValueText mAllowPushMsg;
	
	/**
	 * Bound to mWorkThread's looper in onCreate, so decoder messages are handled on the worker
	 * thread rather than the UI thread.
	 */
	private Handler mHandler;
    private HandlerThread mWorkThread;
    /**
     * Message code for a decoder change; the chosen decoder value travels in arg1.
     */
    private static final int MSG_UPDATE_CODEC = 123;
    
    /**
     * Asks the backend service to drop all cached video. It does nothing while the service
     * reference is null, and a remote failure is only printed.
     */
    private void clearAllVideoCaching(){
        try{
			if(mBackendService != null)
				mBackendService.clearAllVideoCaching();
		}catch(RemoteException e){
			e.printStackTrace();
		}
    }
	
	/**
	 * With soft decoding supported, shows the priority list and preselects the stored SIM-based
	 * decoder value. Otherwise it shows the reduced list fixed at "0" and registers no listener,
	 * so this activity is not told of changes there.
	 */
	private void initDecoder() {
		View decoder = findViewById(R.id.decoder);
		decoder.setVisibility(View.VISIBLE);
		TextView title = (TextView) decoder.findViewById(R.id.title);
		title.setText(R.string.decoder);
		mDecoder = (MultiValueText) decoder.findViewById(R.id.setting_multival);
		if(AbsMediaPlayer.isSupportSoftDecode()){
		mDecoder.setNamesAndValues(this.getResources().getStringArray(R.array.SettingDecoderPriorityNames),
				this.getResources().getStringArray(R.array.SettingDecoderValues));
		mDecoder.setCurrentValue(String.valueOf(LauncherSettings.getSimBasedVideoDecoder(this)));
		mDecoder.setOnValueChangeListener(this);
		}else{
			mDecoder.setNamesAndValues(this.getResources().getStringArray(R.array.SettingDecoderNoNeonNames), 
					this.getResources().getStringArray(R.array.SettingDecoderNoNeonValues));
			mDecoder.setCurrentValue("0");
		}
	}
	
	/**
	 * The pickers work with string values, so each stored int is passed through String.valueOf
	 * here and parsed back to an int in onValueChange.
	 */
	private void initAutoStart() {
		View auto_start = findViewById(R.id.auto_start);
		auto_start.setVisibility(View.VISIBLE);
		TextView title = (TextView) auto_start.findViewById(R.id.title);
		title.setText(R.string.autoboot);
		mAutoStart = (MultiValueText) auto_start.findViewById(R.id.setting_multival);
		mAutoStart.setNamesAndValues(this.getResources().getStringArray(R.array.SettingAutoStartNames),
				this.getResources().getStringArray(R.array.SettingVideoAutoStartValues));
		mAutoStart.setCurrentValue(String.valueOf(LauncherSettings.getAutoBoot(this)));
		mAutoStart.setOnValueChangeListener(this);
	}
	
	private void initDefinition(){
		View definition = findViewById(R.id.definition);
		definition.setVisibility(View.VISIBLE);
		TextView title = (TextView) definition.findViewById(R.id.title);
		title.setText(R.string.definition);
		mDefinition = (MultiValueText)  definition.findViewById(R.id.setting_multival);
		mDefinition.setNamesAndValues(this.getResources().getStringArray(R.array.SettingDefinitionNames), 
				this.getResources().getStringArray(R.array.SettingDefinitionValues));
		mDefinition.setCurrentValue(String.valueOf(LauncherSettings.getVideoSmartDefinition(this)));
		mDefinition.setOnValueChangeListener(this);
	}
	
	private void initRatio() {
        View ratio = findViewById(R.id.ratio);
        ratio.setVisibility(View.VISIBLE);
        TextView title = (TextView) ratio.findViewById(R.id.title);
        title.setText(R.string.ratio);
        mRatio = (MultiValueText) ratio.findViewById(R.id.setting_multival);
        mRatio.setNamesAndValues(this.getResources().getStringArray(R.array.SettingRatioNames), 
                this.getResources().getStringArray(R.array.SettingRatioValues));
        mRatio.setCurrentValue(String.valueOf(LauncherSettings.getLivevideoRatio(this)));
        mRatio.setOnValueChangeListener(this);
    }
	
	private void initSkip() {
		View skip = findViewById(R.id.skip);
		skip.setVisibility(View.VISIBLE);
		TextView title = (TextView) skip.findViewById(R.id.title);
		title.setText(R.string.ask_do_skip);
		mSkip = (MultiValueText) skip.findViewById(R.id.setting_multival);
		mSkip.setNamesAndValues(this.getResources().getStringArray(R.array.SettingSkipNames),
				this.getResources().getStringArray(R.array.SettingSkipValues));
		mSkip.setCurrentValue(String.valueOf(LauncherSettings.getSkipConfig(this)));
		mSkip.setOnValueChangeListener(this);
	}
	
	private void initSmartDecoder() {
        View smart_decoder = findViewById(R.id.smart_decoder);
        smart_decoder.setVisibility(View.VISIBLE);
        TextView title = (TextView) smart_decoder.findViewById(R.id.title);
        title.setText(R.string.smart_decoder);
        mSmartDecoder = (MultiValueText) smart_decoder.findViewById(R.id.setting_multival);
        mSmartDecoder.setNamesAndValues(this.getResources().getStringArray(R.array.SettingSmartDecoderNames),
                this.getResources().getStringArray(R.array.SettingSmartDecoderValues));
        mSmartDecoder.setCurrentValue(String.valueOf(LauncherSettings.getVideoSmartDecoder(this)));
        mSmartDecoder.setOnValueChangeListener(this);
    }

    /**
     * Reuses the smart-decoder name and value arrays, as the caching and pre-caching rows also do,
     * so these four rows offer the same option list.
     */
    private void initSmartChangeSource() {
        View smart_change_source = findViewById(R.id.smart_change_source);
        smart_change_source.setVisibility(View.VISIBLE);
        TextView title = (TextView) smart_change_source.findViewById(R.id.title);
        title.setText(R.string.smart_change_source);
        mSmartChangeSource = (MultiValueText) smart_change_source.findViewById(R.id.setting_multival);
        mSmartChangeSource.setNamesAndValues(this.getResources().getStringArray(R.array.SettingSmartDecoderNames),
                this.getResources().getStringArray(R.array.SettingSmartDecoderValues));
        mSmartChangeSource.setCurrentValue(String.valueOf(LauncherSettings.getVideoSmartChangeSource(this)));
        mSmartChangeSource.setOnValueChangeListener(this);
    }
    
	/**
	 * The row appears only when AbsMediaPlayer reports caching support for this context; otherwise
	 * it is set to GONE and mCaching stays null.
	 */
	private void initCaching() {
	    View caching = findViewById(R.id.caching_layout);
        if(AbsMediaPlayer.isSupportVideoCaching(this)){
	        caching.setVisibility(View.VISIBLE);
	        TextView title = (TextView) caching.findViewById(R.id.title);
	        title.setText(R.string.caching_setting);
	        mCaching = (MultiValueText) caching.findViewById(R.id.setting_multival);
	        mCaching.setNamesAndValues(this.getResources().getStringArray(R.array.SettingSmartDecoderNames),
	                this.getResources().getStringArray(R.array.SettingSmartDecoderValues));
	        mCaching.setCurrentValue(String.valueOf(LauncherSettings.getSupportVideoCaching(this)));
	        mCaching.setOnValueChangeListener(this);
        }else{
            caching.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Shown only when isWeboxDevice is true; otherwise the row is GONE and mPreCaching stays null.
	 */
	private void initPreCaching() {
        View precaching = findViewById(R.id.precaching_layout);
        if(AbsMediaPlayer.isWeboxDevice()){
            precaching.setVisibility(View.VISIBLE);
            TextView title = (TextView) precaching.findViewById(R.id.title);
            title.setText(R.string.precaching_setting);
            mPreCaching = (MultiValueText) precaching.findViewById(R.id.setting_multival);
            mPreCaching.setNamesAndValues(this.getResources().getStringArray(R.array.SettingSmartDecoderNames),
                    this.getResources().getStringArray(R.array.SettingSmartDecoderValues));
            mPreCaching.setCurrentValue(String.valueOf(LauncherSettings.getOpenPreparatoryCaching(this)));
            mPreCaching.setOnValueChangeListener(this);
        }else{
            precaching.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Unlike the other rows, visibility is left as the layout sets it. When the system volume is
	 * in use, the single-option arrays are shown fixed at 0 with no listener. Otherwise the stored
	 * key setting is preselected and changes are reported.
	 */
	private void initUpDownKeyConfig(){
		final View bt = findViewById(R.id.up_down_layout);
        TextView title = (TextView) bt.findViewById(R.id.title);
        title.setText(R.string.up_down_key_setting);
		mUpDownKey = (MultiValueText) bt.findViewById(R.id.setting_multival);
		if(AbsMediaPlayer.isUseSystemVolume()){
		    mUpDownKey.setNamesAndValues(this.getResources().getStringArray(R.array.SettingUpDownKeySingleNames),
	                this.getResources().getStringArray(R.array.SettingUpDownKeySingleValues));
	        mUpDownKey.setCurrentValue(String.valueOf(0));
		}else{
		    mUpDownKey.setNamesAndValues(this.getResources().getStringArray(R.array.SettingUpDownKeyNames),
	                this.getResources().getStringArray(R.array.SettingUpDownKeyValues));
	        mUpDownKey.setCurrentValue(String.valueOf(LauncherSettings.getUpDownKeySetting(this)));
	        mUpDownKey.setOnValueChangeListener(this);
		}
	}
	
	/**
	 * This row reads and writes its value through PushMessageHandler rather than LauncherSettings.
	 */
	private void initAllowPushMsg(){
	    View view = findViewById(R.id.allow_push_msg_layout);
	    // only shown in touch mode
	    if(!view.isInTouchMode()){
	        view.setVisibility(View.GONE);
	        return;
	    }else{
	        view.setVisibility(View.VISIBLE);
	    }
	    TextView title = (TextView) view.findViewById(R.id.title);
	    title.setText(R.string.allow_push_msg_setting);
	    mAllowPushMsg = (MultiValueText) view.findViewById(R.id.setting_multival);
	    mAllowPushMsg.setNamesAndValues(this.getResources().getStringArray(R.array.AllowPushMsgName),
	            this.getResources().getStringArray(R.array.AllowPushMsgValues));
	    mAllowPushMsg.setCurrentValue(String.valueOf(PushMessageHandler.getAllowPushMsgSetting()));
	    mAllowPushMsg.setOnValueChangeListener(this);
	}
	
	/**
	 * An EXTRA_TITLE string in the launching intent replaces the header text; without it the
	 * layout's own text stays. Each init method touches only its own row and field, so their order
	 * does not matter to one another.
	 */
	private void initView() {
		Intent intent = getIntent();
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		if (title != null) {
			TextView top = (TextView) findViewById(R.id.top);
			top.setText(title);
		}
		initDecoder();
		initAutoStart();
		initDefinition();
        initRatio();
		initSkip();
		initSmartDecoder();
		initSmartChangeSource();
		initCaching();
		initPreCaching();
		initUpDownKeyConfig();
		initAllowPushMsg();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every init method finds its row with
		// findViewById.
		setContentView(R.layout.layout_settings_livevideo);
		// The worker thread and handler are created before initView registers listeners, so
		// mHandler exists before the first decoder change can arrive.
		mWorkThread = new HandlerThread("live_video_settings");
        mWorkThread.start();
        mHandler = new CodecUpdateHandler(mWorkThread.getLooper());
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(null);
        // quit stops the worker looper and discards any decoder update still queued.
        mWorkThread.quit();
	}
	
	@Override
	public void onValueChange(View parent, View v, String name, String value) {
		int i;
		if (v == null) {
			return;
		}
		try {
			i = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Senders are matched by reference to the picker fields, so a sender that matches none of
		// them changes nothing.
		if (v == mDefinition) {
			LauncherSettings.setVideoSmartDefinition(this, i);
		} else if (v == mDecoder) {
			// Removing any queued decoder message first means only the latest choice is applied
			// when the user changes it quickly. For example, picking 1 and then 2 before the
			// worker takes the first message leaves only 2 in the queue.
			mHandler.removeMessages(MSG_UPDATE_CODEC);
            Message msg = mHandler.obtainMessage(MSG_UPDATE_CODEC);
            msg.arg1 = i;
            msg.sendToTarget();
		} else if (v == mAutoStart) {
			LauncherSettings.setAutoBoot(this, i);
		} else if (v == mSkip) {
			// This key and the other Settings.System keys below are written directly under fixed
			// names, while their rows read the values back through LauncherSettings getters.
			Settings.System.putInt(getContentResolver(),
					"skip_config", i);
		} else if (v == mSmartDecoder) {
			LauncherSettings.setVideoSmartDecoder(this, i);
		} else if (v == mSmartChangeSource) {
			Settings.System.putInt(getContentResolver(),
			        "video_smart_change_source", i);
		} else if (v == mCaching) {
			LauncherSettings.setSupportVideoCaching(this, i);
		} else if (v == mPreCaching) {
		    // Here the value is stored before the cache is cleared, and clearing happens only when
		    // the new value is 1.
		    Settings.System.putInt(getContentResolver(),
		            "open_preparatory_caching", i);
		    //打开浮层缓存需要清空原有数据
		    if (i == 1)
		        clearAllVideoCaching();
		} else if (v == mUpDownKey) {
			LauncherSettings.setUpDownKeySetting(this, i);
		} else if (v == mRatio) {
            Settings.System.putInt(getContentResolver(), 
                    "livevideo_ratio", i);
		} else if (v == mAllowPushMsg) {
            // Push permission is saved through PushMessageHandler, matching how initAllowPushMsg
            // reads it.
            PushMessageHandler.setAllowPushMsgSetting(i);
            Logger.debug(TAG, "allow push set by settings OK!");
		}
	}
	
	//updates the codec on the worker thread
	class CodecUpdateHandler extends Handler{
	    
	    /**
	     * Runs on the looper it is given, here the worker thread's, so the backend call and the
	     * setting write stay off the UI thread.
	     */
	    public CodecUpdateHandler(Looper looper) {
	        super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UPDATE_CODEC:
                int value = msg.arg1;
                // The update is skipped when the stored SIM-based decoder already equals the
                // chosen value. Example: stored 1 and chosen 2, so the backend is told 2 and then
                // 2 is saved with setVideoDecoder. An exception from the backend call is caught
                // and ignored, so the value is saved and logged either way.
                if(value != LauncherSettings.getSimBasedVideoDecoder(LiveVideoSettingsActivity.this)){
                    try {
                        mBackendService.updateVideoDecoder(value);
                    } catch (Exception e) {
                    }
                    LauncherSettings.setVideoDecoder(LiveVideoSettingsActivity.this,
                            value);
                    Log.d(TAG, "update codec to "+value+" success");
                }
                break;
            default:
                break;
            }
        }
	}
}

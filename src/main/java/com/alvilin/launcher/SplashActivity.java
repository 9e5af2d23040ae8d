/*
 * The first screen after launch, which optionally shows a splash image before opening
 * MainActivity. An online config decides whether the splash appears at all and for how long. On
 * the first run of the app, a tip view must be accepted before the splash is shown. Two events
 * must both happen before moving on: the splash image has been displayed (mShowImage) and
 * MetroController has loaded its pages (mPagesReady). Each event sends MESSAGE_TO_MAIN_ACTIVITY,
 * and toMainActivity proceeds only once both are true. All steps run through mHandler on the main
 * thread, and this screen finishes itself five seconds after starting MainActivity.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvilin.params.OnlineParamsManager;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.launcher.controller.MetroController;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.util.SplashImageLoader;
import com.alvilin.launcher.widget.SplashTipView;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动后的第一个界面
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends AlvilinActivity implements OnClickListener,
		MetroController.PagesListener, SplashImageLoader.ImageLoadListener {
	private static final String TAG = "SplashActivity";

	private static final int MESSAGE_SHOW_SPLASH_IMAGE = 1;
	private static final int MESSAGE_TO_MAIN_ACTIVITY = 2;
	private static final int MESSAGE_FINISH_ACTIVITY = 3;
	private static final int MESSAGE_SEND_SPLASH_STATISTIC = 4;

	/** *启动主界面后关闭本界面的延时 ***/
	private static final int DURATION_FINISH_DELAY = 5 * 1000;

	/** *图片地址未就绪时重发统计的间隔 ***/
	private static final int DURATION_STATISTIC_DELAY = 500;

	/**
	 * Static, so it persists across instances for the life of the process. Under
	 * MODEL_FIRST_TIME_SHOW, only the first onCreate in a process shows the splash.
	 */
	private static boolean sFirstTimeInSplash = true;

	/**
	 * Splash display time in milliseconds. readOnlineParam replaces it when the config parses.
	 */
	private int mShowTime = 3000;
	private RecycleSafeImageView mImageView;
	private boolean mPagesReady;
	private boolean mShowImage;
	private boolean mFirstTimeInApp;
	private Bitmap mSplashBitmap;
	private SplashTipView mSplashTipView;
	private String mUrl;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_SPLASH_IMAGE:
				showSpalshBitmap();
				break;
			case MESSAGE_TO_MAIN_ACTIVITY:
				toMainActivity();
				break;
			case MESSAGE_FINISH_ACTIVITY:
				finish();
				break;
			case MESSAGE_SEND_SPLASH_STATISTIC:
				sendSpalshStatistic();
				break;
			}
		}
	};
	private static final int MODEL_NEVER_SHOW = 0;
	private static final int MODEL_FIRST_TIME_SHOW = 1;
	private static final int MODEL_ALWAYS_SHOW = 2;
	/**
	 * Static and overwritten by readOnlineParam on every onCreate. Unknown values behave like
	 * MODEL_ALWAYS_SHOW, because only 0 and 1 are tested below.
	 */
	private static int sShowModel = MODEL_FIRST_TIME_SHOW;

	public SplashActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readOnlineParam();
		// For example, with model 1 on the second entry in a process, the activity starts
		// MainActivity and finishes without drawing anything.
		if ((MODEL_NEVER_SHOW == sShowModel)
				|| (MODEL_FIRST_TIME_SHOW == sShowModel && !sFirstTimeInSplash)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		// Cleared only after the skip check, so a skipped launch does not change it.
		sFirstTimeInSplash = false;
		SharedPreferences preferences = getSharedPreferences("first_sign_app_pref",
				Context.MODE_PRIVATE);
		boolean firstTimeInApp = false;
		if (null != preferences) {
			// A missing key defaults to true, so a fresh install shows the tip.
			// LauncherSettings.clearFirstSignIn runs when the tip is accepted.
			firstTimeInApp = preferences.getBoolean("key_first_sign_in", true);
		}
		mFirstTimeInApp = firstTimeInApp;
		// Loading starts before any layout exists, so the image may arrive while the tip is shown.
		// showSpalshBitmap then does nothing until showSplash creates mImageView and calls it
		// again.
		SplashImageLoader
				.preloadSplash(this, this, mFirstTimeInApp);
		if (mFirstTimeInApp) {
			setContentView(R.layout.splash_tip_layout);
			mSplashTipView = (SplashTipView) findViewById(R.id.splash_tip);
			mSplashTipView.setOnClickListenerForChilds(this);
			PushMessageHandler.saveFirstResumeDate();
		} else {
			showSplash();
		}
		// Registered on both paths, so pages can finish loading while the tip is still on screen.
		registerMetroCallback();
	}

	private void readOnlineParam() {
		try {
			String config = AppSettings.splashConfig;
			// AppSettings.splashConfig takes priority over the online parameter. Text that does
			// not parse throws a JSONException, which is caught and leaves the defaults in place.
			if (StringUtil.isEmpty(config)) {
				config = OnlineParamsManager.getStringParam(this, "splash_config", "");
			}
			JSONObject json = new JSONObject(config);
			// Keys that are missing fall back per device type: webox devices use model 1 and 2000
			// ms, and all other devices use model 2 and 3000 ms.
			if (AbsMediaPlayer.isWeboxDevice()) {
				sShowModel = json.optInt("webox_splash_show_model",
						MODEL_FIRST_TIME_SHOW);
				mShowTime = json.optInt("webox_splash_show_time", 2000);
			} else {
				sShowModel = json.optInt("no_webox_splash_show_model",
						MODEL_ALWAYS_SHOW);
				mShowTime = json
						.optInt("no_webox_splash_show_time", 3000);
			}
			Logger.verboseIfLauncherDebug(TAG, "mShowTime = " + mShowTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void registerMetroCallback() {
		try {
			MetroController.getInstance().init(this);
			MetroController.getInstance().setListener(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBindBackendService() {
		// The statistic is sent only once the backend is bound, because sendSpalshStatistic calls
		// mBackendService.
		mHandler.sendEmptyMessage(MESSAGE_SEND_SPLASH_STATISTIC);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (mSplashTipView != null) {
				mSplashTipView.recycle();
			}
			if (mSplashBitmap != null) {
				mSplashBitmap.recycle();
			}
			// Removing pending messages stops statistic retries, navigation and the delayed finish
			// from running after destruction.
			mHandler.removeCallbacksAndMessages(null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// "No" closes the app without opening MainActivity, "yes" shows the splash and clears the
		// first-run flag, and the checkbox only toggles the tip view.
		if (id == R.id.read_tip_no) {
			finish();
		} else if (id == R.id.read_tip_yes) {
			showSplash();
			LauncherSettings.clearFirstSignIn(this);
		} else if (id == R.id.checkbox) {
			mSplashTipView.onCheckTextViewClick();
		}
	}

	private void showSplash() {
		setContentView(R.layout.launcher_layout_splash);
		mImageView = (RecycleSafeImageView) findViewById(R.id.splash_image);
		showSpalshBitmap();
	}

	@Override
	public void onLoadAllPages(Pages setting) {
		mPagesReady = true;
		SplashImageLoader.preloadPageResources(setting);
		// Skips sending when a navigation message is already queued, for example the delayed one
		// from showSpalshBitmap, so the image keeps its full display time. If the pages load after
		// that delay has already fired, this send opens MainActivity at once.
		if (mHandler != null && !mHandler.hasMessages(MESSAGE_TO_MAIN_ACTIVITY)) {
			mHandler.sendEmptyMessage(MESSAGE_TO_MAIN_ACTIVITY);
		}
	}

	private void sendSpalshStatistic() {
		try {
			// Retries every 500 ms until onImageLoadFinish supplies the image URL. Any failure,
			// including a null service, is caught and printed.
			if (mUrl != null) {
				Map<String, String> event = new HashMap<String, String>();
				event.put("session_id", "splash"
						+ SystemUtil.getCurrentTime());
				event.put("session_type", "welcome");
				event.put("device_id", AccountApi.getUuid(this));
				event.put("pic_url", mUrl);
				event.put("date_time",
						TimeFormatter.format(SystemUtil.getCurrentTime()));
				mBackendService.sendStatistic(event);
				Logger.debug(TAG, "event = " + event);
			} else {
				mHandler.sendEmptyMessageDelayed(
						MESSAGE_SEND_SPLASH_STATISTIC,
						DURATION_STATISTIC_DELAY);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onImageLoadFinish(Bitmap bitmap, String url) {
		mSplashBitmap = bitmap;
		mUrl = url;
		// Displaying goes through the handler, so the image is set on the main thread whichever
		// thread the loader calls from.
		mHandler.sendEmptyMessage(MESSAGE_SHOW_SPLASH_IMAGE);
	}

	private void showSpalshBitmap() {
		// mShowImage makes the image set and the navigation timer scheduled only once, even though
		// this runs from both showSplash and the load message.
		if (!mShowImage && mSplashBitmap != null && mImageView != null) {
			mShowImage = true;
			BitmapDrawableWrapper wrapper = new BitmapDrawableWrapper(
					getResources(), mSplashBitmap);
			mImageView.setImageDrawable(wrapper);
			mHandler.sendEmptyMessageDelayed(MESSAGE_TO_MAIN_ACTIVITY,
					mShowTime);
		}
	}

	private void toMainActivity() {
		// If either condition is still missing, the message is dropped, and the other event sends
		// it again later.
		if (mPagesReady && mShowImage) {
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(R.anim.launcher_fade_in,
					R.anim.launcher_fade_out);
			// The delayed finish keeps this screen alive behind the fade transition. onDestroy
			// removes the message if the screen is destroyed sooner.
			mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVITY,
					DURATION_FINISH_DELAY);
		}
	}
}

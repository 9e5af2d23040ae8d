/*
 * Shows a loading indicator with a live download rate and an optional two-line prompt. show()
 * starts a one-second sampling loop on a background HandlerThread that reads the device's total
 * received bytes, turns the change into KB per second and posts it to a UI-thread Handler, which
 * passes it to the load icon. hide() and removeTaskMessage() stop that loop, and exit() tears down
 * both handlers and the thread. Callers can also push a rate with setSpeed, which falls back to
 * zero three seconds after the last push, and can schedule a prompt after a delay. The UI Handler
 * is built in onFinishInflate, so speed pushes and delayed prompts made before inflation or after
 * exit() do nothing.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.R;

public class LoadingSpeed extends ScaleLayoutParamsLinearLayout {
	private static final String TAG = "LoadingSpeed";
	
	/**
	 * Message codes for the UI-thread mHandler; MSG_GET_NETWORK_SPEED below is the only code the
	 * sampling handler acts on.
	 */
	private static final int MSG_SET_SPEED = 1;
	private static final int MSG_RESET_SPEED = 2;
	private static final int MSG_SHOW_PROMPT = 3;
	private static final int MSG_REFRESH_SPEED = 4;
	
	private static final int MSG_GET_NETWORK_SPEED = 1024 * 24 + 1;
	
	/**
	 * When false, show() skips starting the sampling loop; setting it does not stop a loop already
	 * running.
	 */
	private boolean mIsCalculateDownloadSpeed = true;
	
	/** 避免播放器加载影响菜单的交互标志位  */
	private boolean mIsShowMenu = false;
	
	private LoadIcon mLoadView;
	private LinearLayout mPromptLayout;
	private TextView mPrompt1;

	private TextView mPrompt2;
	
	/**
	 * UI-thread handler created in onFinishInflate and nulled by exit().
	 */
	private Handler mHandler;
	
	/**
	 * Sampling handler and its thread, created lazily by createTaskHandler and both nulled by
	 * exit().
	 */
	private Handler mTaskHandler;
	private HandlerThread mTaskThread;
	
	public LoadingSpeed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LoadingSpeed(Context context) {
		super(context);
	}
	
	/**
	 * Starts the sampling thread on first use, or again after exit() cleared the handler; its
	 * handler unpacks each SpeedSample and runs getNetworkSpeed on that thread.
	 */
	private void createTaskHandler() {
		if (mTaskHandler == null) {
			mTaskThread = new HandlerThread("network_speed_thread");
			mTaskThread.start();
			
			mTaskHandler = new Handler(mTaskThread.getLooper()) {
				public final void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_GET_NETWORK_SPEED:
						SpeedSample sample = (SpeedSample) msg.obj;
						getNetworkSpeed(sample.rxBytes, sample.timeMillis);
						break;
					}
				}
			};
		}
	}
	
	/**
	 * Computes the rate since the previous sample and schedules the next sample one second later,
	 * so each call extends a self-rescheduling chain. A zero or negative previous byte count or
	 * time counts as no baseline and only records a fresh sample. Example: 1,000,000 bytes before
	 * and 1,512,000 bytes 1000 ms later give 512,000 / 1.0 / 1024 = 500 KB/s.
	 */
	private void getNetworkSpeed(Long lastRxBytes, long lastTimeMillis) {
		if (lastRxBytes > 0 && lastTimeMillis > 0) {
			long nowTotalBytes = TrafficStats.getTotalRxBytes();
			long nowTimeMillis = SystemUtil.getCurrentTime();
			
			float time = (nowTimeMillis - lastTimeMillis) / 1000f;
			// No rate is reported when no time has passed, which avoids dividing by zero, but the
			// next sample is still scheduled.
			if (time > 0) {
				long bytesDiff = nowTotalBytes - lastRxBytes;
				float speed = (float) (bytesDiff / time / 1024);
				refreshSpeed(speed);
			}
			
			// 每秒更新一次
			handlerTask(MSG_GET_NETWORK_SPEED, new SpeedSample(nowTotalBytes, nowTimeMillis), 1000);
		} else {
			// 保存第一次流量
			handlerTask(MSG_GET_NETWORK_SPEED, new SpeedSample(TrafficStats.getTotalRxBytes(), SystemUtil.getCurrentTime()), 1000);
		}
	}
	
	/**
	 * Always returns true, so whether show() schedules a prompt depends only on its flag and on
	 * mHandler.
	 */
	private boolean isAvailable() {
		return true;
	}
	
	/**
	 * Removing pending messages of the same code first keeps a single pending sample, so repeated
	 * show() calls restart the chain with a new baseline instead of running several chains side by
	 * side.
	 */
	private void handlerTask(int what, SpeedSample sample, long delay) {
		createTaskHandler();
		
		mTaskHandler.removeMessages(what);
		Message msg = mTaskHandler.obtainMessage(what, sample);
		mTaskHandler.sendMessageDelayed(msg, delay);
		
		Logger.info(TAG, "handle task :" + this);
	}
	
	/**
	 * Replaces any undelivered refresh with the newest rate, so the icon only shows the latest
	 * value; does nothing once mHandler is null.
	 */
	private void refreshSpeed(float speed) {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_REFRESH_SPEED);
			Message msg = Message.obtain(mHandler, MSG_REFRESH_SPEED, speed);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 显示提示信息，这是针对播放器的错误提示界面外的加载界面显示内容
	 * 
	 * @param idPrompt1
	 *            第一条提示信息的资源ID
	 * @param idPrompt2
	 *            第二条提示信息的资源ID
	 * @param isType
	 *            附加标志，当前未使用
	 */
	private void showPrompt(int idPrompt1, int idPrompt2, boolean isType) {
		// While the menu is shown the prompt is dropped, not deferred.
		if (mIsShowMenu) {
			return;
		}
		
		Context ctx = getContext();
		String s1 = "";
		String s2 = "";
		// A resource ID of -1 leaves that prompt line empty.
		if (idPrompt1 != -1) {
			s1 = ctx.getString(idPrompt1);
		}
		if (idPrompt2 != -1) {
			s2 = ctx.getString(idPrompt2);
		}
		mPrompt1.setText(s1);
		mPrompt2.setText(s2);
		mPromptLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears all pending work and stops the background thread; any exception is only printed.
	 */
	public void exit() {
		Logger.info(TAG, "load speed view exit ~~~~~~~~~~~~");
		try {
			if (mTaskHandler != null) {
				mTaskHandler.removeCallbacksAndMessages(null);
				mTaskHandler = null;
			}
			if (mTaskThread != null) {
				mTaskThread.quit();
				mTaskThread = null;
			}
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		// INVISIBLE keeps the view's layout space, unlike the GONE used by hide(boolean, boolean).
		setVisibility(View.INVISIBLE);
		mLoadView.hide();
		removeTaskMessage();
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SHOW_PROMPT);
		}
	}

	/**
	 * 隐藏窗体中的部分控件
	 * 
	 * @param isHideLoad
	 *            是否隐藏加载的动画
	 * @param isHidePrompt
	 *            是否隐藏提示内容
	 */
	public void hide(boolean isHideLoad, boolean isHidePrompt) {
		// The whole view becomes GONE only when neither the icon nor the prompt is still shown;
		// isShown also needs every ancestor to be visible.
		if (isHideLoad) {
			mLoadView.hide();
			removeTaskMessage();
		}
		if (isHidePrompt) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_SHOW_PROMPT);
			}
			mPromptLayout.setVisibility(View.INVISIBLE);
		}
		if (!mLoadView.isShown() && !mPromptLayout.isShown()) {
			setVisibility(View.GONE);
		}
	}

	/** 将Xml的视图文件解析为View实例 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLoadView = (LoadIcon) findViewById(R.id.loadIcon);
		mPromptLayout = (LinearLayout) findViewById(R.id.play_interrupt_prompt);
		mPrompt1 = (TextView) findViewById(R.id.prompt1_text);
		mPrompt2 = (TextView) findViewById(R.id.prompt2_text);
		// Only the load icon is required here; showPrompt and hide use the prompt views without
		// checking them.
		if (mLoadView == null) {
			throw new InflateException("do you miss some widgets in a ChannelLoading?");
		}
		// Created without a Looper argument, so it runs on the thread that inflates the view; an
		// exception from any message is caught and printed.
		mHandler = new Handler() {
			    @Override
				public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_SET_SPEED:
						float downloadSpeed = (Float) msg.obj;
						Logger.info(TAG, "update download speed: " + downloadSpeed + " loadview:" + mLoadView);
						mLoadView.updateSpeed(downloadSpeed);
						// Schedules the reset that the next setSpeed call cancels.
						mHandler.sendEmptyMessageDelayed(MSG_RESET_SPEED, 3000);
						break;
					case MSG_REFRESH_SPEED:
						mLoadView.updateSpeed((Float) msg.obj);
						break;
					case MSG_RESET_SPEED:
						Logger.info(TAG, "reset download speed :" + mLoadView);
						mLoadView.updateSpeed(0);
						break;
					case MSG_SHOW_PROMPT:
						// arg1 and arg2 carry the two string resource IDs and obj the boxed flag,
						// as packed by show(boolean, int, int, boolean, int).
						boolean isType = (Boolean) msg.obj;
						LoadingSpeed.this.showPrompt(msg.arg1, msg.arg2, isType);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Stops the sampling chain but leaves the thread running for the next show().
	 */
	public void removeTaskMessage() {
		if (mTaskHandler != null) {
			mTaskHandler.removeCallbacksAndMessages(null);
			Logger.info(TAG, "remove task message ~~~~~");
		}
	}

	/**
	 * 是否计算网速，默认为true
	 */
	public void setCalculateMode(boolean mode) {
		mIsCalculateDownloadSpeed = mode;
	}
	
	/**
	 * 设置菜单是否正在显示，显示菜单时不显示提示信息
	 * 
	 * @param isShow
	 *            true为显示，false为隐藏
	 */
	public void setIsShowMenu(boolean isShow) {
		mIsShowMenu = isShow;
	}
	
	/**
	 * 设置播放的实时网络下载速度。
	 * 
	 * @param downloadSpeed
	 *            下载速度值，单位是KB
	 */
	public void setSpeed(final float downloadSpeed) {
		if (mHandler != null) {
			// Removing the pending reset first means a fresh value is not zeroed by the timer of
			// an older push.
			mHandler.removeMessages(MSG_RESET_SPEED);
			Message msg = Message.obtain(mHandler, MSG_SET_SPEED, downloadSpeed);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 显示加载框
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		mLoadView.show(null);
		
		// The sample is captured now and handled one second later, so the first rate covers the
		// first second after show().
		if (mIsCalculateDownloadSpeed) {
			// 第一次记录流量
			handlerTask(MSG_GET_NETWORK_SPEED,
					new SpeedSample(TrafficStats.getTotalRxBytes(), SystemUtil.getCurrentTime()), 1000);
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param showPrompt
	 *            是否显示提示信息
	 * @param idPrompt1
	 *            第一条提示信息的资源ID
	 * @param idPrompt2
	 *            第二条提示信息的资源ID
	 * @param isType
	 *            附加标志，当前未使用
	 * @param delayShow
	 *            延时多久开始显示提示框
	 */
	public void show(boolean showPrompt, int idPrompt1, int idPrompt2, boolean isType, int delayShow) {
		// A new prompt request replaces any still-waiting one; the loading view is shown either
		// way.
		if (showPrompt && isAvailable() && mHandler != null) {
			mHandler.removeMessages(MSG_SHOW_PROMPT);
			Message msg = mHandler.obtainMessage(MSG_SHOW_PROMPT, idPrompt1, idPrompt2, isType);
			mHandler.sendMessageDelayed(msg, delayShow);
		}
		show();
	}
	
	/**
	 * Byte count and timestamp pair carried in sampling messages; as an inner class, each instance
	 * also refers to its LoadingSpeed.
	 */
	class SpeedSample {
		Long rxBytes;
		long timeMillis;
		
		public SpeedSample(Long rxBytes, long timeMillis) {
			this.rxBytes = rxBytes;
			this.timeMillis = timeMillis;
		}
	}
}

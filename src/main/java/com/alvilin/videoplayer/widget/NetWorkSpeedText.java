/*
 * A text view that shows download speed. When it becomes visible in calculate mode, a SpeedTask
 * samples the device's total received bytes once a second and publishes KB/s. Otherwise the owner
 * pushes speeds through updateSpeed. Every update goes through the handler, which shows the value
 * and drops it to 0 after three seconds without a new one. setDownloadFinish replaces the speed
 * with a finish text and blocks further updates, and hiding the view cancels the sampling task.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

/**
 * 显示网速的文本视图
 * 
 */
public class NetWorkSpeedText extends ScaleTextView {
	private static final String TAG = "NetWorkSpeedText";
	/**
	 * Used both to turn bytes into KB and KB into MB.
	 */
	private static int BIT_UNIT = 1024;
	
	private SpeedTask mNetWorkSpeedTask;
	private Context mContext;
	/**
	 * Kept so show can redisplay the last value when not measuring itself.
	 */
	private float mSpeed = 0; // 下载速度，单位kb/s

	private static final int MSG_SET_SPEED = 1;
	private static final int MSG_RESET_SPEED = 2;
	private static final int MSG_DOWNLOAD_FINISH = 3;

	private boolean mIsDownloadFinish = false;
	private boolean mIsDisableLoadText = false;
	private boolean mIsCalculateDownloadSpeed = true;
	
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_SPEED:
			    float v = (Float) msg.obj;
				setSpeed(v);
				// Each shown speed schedules a reset; updateSpeed removes pending resets, so 0
				// appears only after three seconds with no new value.
				mHandler.sendEmptyMessageDelayed(MSG_RESET_SPEED, 3000);
			    break;
			case MSG_RESET_SPEED:
			    if (!mIsDownloadFinish) {
			        Log.v(TAG, "reset download speed");
	                // 3秒内没测到网速有回归0
				    setSpeed(0);
	            }
			    break;
			case MSG_DOWNLOAD_FINISH:
			    if (mIsDisableLoadText) {
			        setText("");
			    } else {
			        setText(mContext.getString(R.string.video_load_finish));
			    }
			    break;
			}
		}
	};

	public void updateSpeed(float speed) {
		// Once finished, new speeds are dropped so the finish text stays.
		if (mIsDownloadFinish) {
			return;
		}
		mSpeed = speed;
		mHandler.removeMessages(MSG_RESET_SPEED);
		Message message = Message.obtain(mHandler, MSG_SET_SPEED, speed);
		mHandler.sendMessage(message);
	}

	/**
	 * 下载任务已经完成，显示加载完毕
	 */
	public void setDownloadFinish(boolean finish) {
		// Passing false only clears the flag; the text changes at the next speed update.
		mIsDownloadFinish = finish;
		if (mIsDownloadFinish) {
		    mHandler.removeMessages(MSG_RESET_SPEED);
		    mHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
		}
	}

	public boolean isDownloadFinish() {
		return mIsDownloadFinish;
	}

	/**
	 * 不显示加载完成文本
	 */
	public void disableLoadText() {
		mIsDisableLoadText = true;
	}

	public NetWorkSpeedText(Context context) {
		super(context);
		mContext = context;
	}

	public NetWorkSpeedText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public NetWorkSpeedText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			show();
		} else {
			hide();
		}
	}

	private void show() {
	    // In push mode the last known state is shown again. In calculate mode a task is started.
	    if (!mIsCalculateDownloadSpeed) {
	        if (mIsDownloadFinish) {
	            setDownloadFinish(true);
	        } else {
	            updateSpeed(mSpeed);
            }
	    } else {
	        // An AsyncTask can run only once, so a finished task is replaced, while a running one
	        // is left alone to avoid two samplers.
	        if (mNetWorkSpeedTask == null
                || mNetWorkSpeedTask.getStatus() == AsyncTask.Status.FINISHED) {
	            mNetWorkSpeedTask = new SpeedTask();
	            mNetWorkSpeedTask.execute(new Void[0]);
	        }
        }
	}

	private void hide() {
		onDestroy();
	}
	
	/**
	 * 显示网速，达到1024 kb/s时以MB/s显示
	 * @param speed 网速，单位kb/s
	 */
	private void setSpeed(float speed) {
	    String unit; 
	    String str;
	    // E.g. 1536 gives "1.5" with the MB unit, and 512.7 gives "512" with the KB unit.
	    if (speed >= BIT_UNIT) {
	        speed = speed / BIT_UNIT;
	        str = new DecimalFormat("0.0").format(speed); //保留一位小数点
	        unit = getResources().getString(R.string.speed_unit_mb);
	    } else {
	        str = String.valueOf((int)speed); // 去掉小数点
	        unit = getResources().getString(R.string.speed_unit_kb);
	    }
	    setText(str + unit);
	}
	
	class SpeedTask extends AsyncTask<Void, Float, Void> {
	    
	    private Void measureSpeed() {
	        Long temp = 0L;
            // Sampling stops when the task is cancelled or the view is no longer shown.
            while (!isCancelled() && isShown()) {
                long firstTime = SystemUtil.getCurrentTime();
                
                Long currentSpeed = TrafficStats.getTotalRxBytes();
                
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                long secondTime = SystemUtil.getCurrentTime();
                
                // E.g. 2,048,000 bytes over 1.0 s gives 2000 KB/s, which setSpeed shows as "2.0"
                // MB. A zero elapsed time skips the sample instead of dividing by zero.
                float usedTime = (float) (secondTime - firstTime) / 1000;
                if (usedTime > 0) {
                    float speed = (float) (TrafficStats.getTotalRxBytes() - currentSpeed)
                                / usedTime / BIT_UNIT; 
                    publishProgress(speed);
                }
            }
            return null;
	    }

        @Override
        protected final Void doInBackground(Void... params) {
            return measureSpeed();
        }
        
        @Override
        protected final void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so updating the handler and text here is allowed.
            float speed = values[0];
            updateSpeed(speed);
        }
	}

	public void onDestroy() {
		// cancel(true) interrupts the sleeping loop; clearing the field lets show start a new
		// task.
		if (mNetWorkSpeedTask != null) {
			mNetWorkSpeedTask.cancel(true);
			mNetWorkSpeedTask = null;
		}
	}

    public void setCalculateMode(boolean is) {
        // False makes show rely on speeds pushed through updateSpeed instead of measuring.
        mIsCalculateDownloadSpeed = is;
    }
}

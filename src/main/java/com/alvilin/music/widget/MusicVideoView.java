/*
 * Plays a video URI on this surface through an AbsMediaPlayer and keeps it playing through stalls
 * and early endings. Public calls post action codes to mHandler, which runs every player operation
 * in order on the shared background video thread. Player callbacks are posted as MSG codes to
 * mEventHandler, which runs on the constructing thread and drives the listeners and layout
 * changes. Once playback starts, a poll each second compares the new position with the last one.
 * It uses this to report stuck and continue events, show or hide loading, and rebuild the player
 * from mHistoryOffset after too many stalled polls. mCurrState is 0 when idle, 1 while preparing,
 * 2, 3, 4 and 5 after prepare, start, pause and completion, and -1 after an error.
 */
package com.alvilin.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.DecoderManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements the player listener interfaces so the player calls back into this view, which turns
 * most callbacks into messages for mEventHandler.
 */
public class MusicVideoView extends SurfaceView implements DecoderManager.FrameRateListener,
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnSeekCompleteListener, AbsMediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Message codes for mHandler on the video thread; reconnectVideo checks for a pending stop by
	 * its value 5.
	 */
	private static final int ACTION_GET_POSITION = 4;
	private static final int ACTION_PAUSE = 2;
	private static final int ACTION_RATIO = 6;
	private static final int ACTION_SEEK = 3;
	private static final int ACTION_SET_URI = 0;
	private static final int ACTION_START = 1;
	private static final int ACTION_STOP = 5;
	/**
	 * Passed as the action of onBufferingStateChanged: 1 once polls find the position stalled, 2
	 * when it moves again or playback pauses.
	 */
	public static final int BUFFERING_STATE_HIDE_LOADING = 2;
	public static final int BUFFERING_STATE_SHOW_LOADING = 1;

	/**
	 * Static, so every instance posts its player work to this one thread, started once when the
	 * class loads.
	 */
	private static HandlerThread sVideoThread;
	private static final String TAG = "MusicVideoView";
	static {
		sVideoThread = new HandlerThread("VideoThread");
		sVideoThread.start();
	}

	/**
	 * Counts consecutive polls where the position moved after a stall or seek; mPlayTime holds the
	 * time of the first such poll and becomes the timestamp of the "continue" event.
	 */
	private int mPlayCount = 0;
	private long mPlayTime = 0;
	private static final int VALID_PLAY_COUNT = 5;
	private boolean mIsBuffering = false;
	/**
	 * Codes for mEventHandler, a separate handler, so they need not differ from the ACTION codes.
	 */
	private static final int MSG_BUFFERING_STATE_CHANGE = 16388;
	private static final int MSG_CHANGE_RATIO = 16392;
	private static final int MSG_COMPLETION = 16386;
	private static final int MSG_ERROR = 16387;
	private static final int MSG_PREPARED = 16389;

	private static final int MSG_PROSITION_CHANGE = 16385;

	private static final int MSG_TIME_OUT = 16390;

	private static final int MSG_VIDEO_SIZE_CHANGED = 16391;
	private static final long ONE_SECOND = 1000;
	/**
	 * Reconnecting and the loading indicator need more than this many ms of the duration still
	 * left after the last polled position.
	 */
	private static final long RECONNECT_THRESHOLD = 90000;
	private static final long SEEK_INTERVAL = 3000;
	private boolean mIsSeeking = false;
	/**
	 * Wait after a size change before the ratio is computed again on the video thread.
	 */
	private static final long UPDATE_VIDEO_SIZE_DELAYED = 100;
	private String mUri = null;
	private int mCurrState = 0;
	/**
	 * Saved by handleError so setVisibility can leave the error state.
	 */
	private int mBeforeErrorState = 0;
	private int mDuration = 0 ;
	private int mPosition = 0;
	// use to continue play when blocking
	private int mHistoryOffset = 0;
	/**
	 * Consecutive polls with an unchanged position; reset when the position moves, and on prepare,
	 * pause and seek.
	 */
	private int mBlockCount = 0;
	private int mDecoderType = 0;
	/**
	 * In ms, overwritten in initEnv; the prepare timeout fires this long after prepareAsync.
	 */
	private int mPrepareTimeout = 15000;
	private int mMaxBlockCount = 12;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnErrorListener mOnErrorListener = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private DecoderManager mDecoderManager;
	private AbsMediaPlayer mPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	@SuppressLint("HandlerLeak")
	private Handler mEventHandler = new PlayerEventHandler();
	private PositionChangeCallback mPositionChangeCallback;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
	/**
	 * Screen mode 0 to 4 read by setRatio_; other values make setRatio_ do nothing.
	 */
	private int mCurrentMode = 0;
	private int mDisplayWidth = 0;

	private int mDisplayHeight = 0;

	private boolean mIs1080PResolution = false;

	/**
	 * When true, touch and trackball events are reported as not handled.
	 */
	private boolean mIsFullScreen = false;
	private OnStateChangeCallback mStateCallback;
	private SurfaceCreatedCallback mSurfaceCallback;

	/**
	 * Number of stalled polls that must be exceeded before loading is shown.
	 */
	private int mShowBufferingThreshold = 3;

	public MusicVideoView(Context context) {
		this(context, null);
	}

	public MusicVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initView runs before initEnv, and mDecoderType is still 0 at this point.
	 */
	public MusicVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initEnv();
	}

	/**
	 * With the same position as the last poll, it enters buffering once and reports "stuck_start"
	 * past position 0, or "pause" at 0 or while seeking. With a moving position during buffering
	 * it counts polls, and on the sixth in a row reports "continue". Example: a stall at 5000 and
	 * then positions 6000 to 11000 give counts 1 to 6, and "continue" is sent with the time of the
	 * 6000 poll. A seek alone is also cleared after six moving polls.
	 */
	private void checkIsStuck(int position) {
		if (mPosition == position) {
			mPlayCount = 0;
			if (!mIsBuffering) {
				mIsBuffering = true;
				if (mIsSeeking) {
					onStateChanged("pause", SystemUtil.getCurrentTime());
				} else {
					if (position > 0)
						onStateChanged("stuck_start",
								SystemUtil.getCurrentTime());
					else
						onStateChanged("pause", SystemUtil.getCurrentTime());
				}
			}
		} else {
			if (mIsBuffering) {
				if (mPlayCount == 0)
					mPlayTime = SystemUtil.getCurrentTime();
				mPlayCount = (1 + mPlayCount);
				if (mPlayCount > 5) {
					if (mIsSeeking)
						mIsSeeking = false;
					onStateChanged("continue", mPlayTime);
					mIsBuffering = false;
				}
			} else if (mIsSeeking) {
				mPlayCount = (1 + mPlayCount);
				if (mPlayCount > 5)
					mIsSeeking = false;
			}
			// Only http sources feed frame rates to the DecoderManager, which can then call
			// onVideoFrameRateTooLow.
			if ((mUri != null) && (mUri.startsWith("http"))
					&& (mPlayer != null))
				mDecoderManager.setCurrentFrameRate(position,
						mPlayer.getFrameRate());
		}
	}

	private int getCurrState() {
		return mCurrState;
	}

	/**
	 * Runs on the video thread and reschedules itself each second unless it reconnects. mPosition
	 * still holds the previous poll's value until the end, and both checkIsStuck and isNeedConnect
	 * compare against it.
	 */
	private void getCurrentPosition_() {
		try {
			if (isInPlaybackState()) {
				int curPos = mPlayer.getCurrentPosition();
				Log.v(TAG, "in getCurrentPosition_(), curPos: " + curPos);
				// if video duration is 0, check it again
				if (mDuration <= 0) {
					mDuration = mPlayer.getDuration();
				}
				// only update mHistoryOffset when current postion is greater
				// than it, to make seek play to a correct position if block
				if (curPos > mHistoryOffset) {
					mHistoryOffset = curPos;
				}

				checkIsStuck(curPos);

				// if blocking less than max count, not connect, if more than
				// max count and the remaining duration is greater than 90000, connect now
				if (isNeedConnect(curPos) && !StringUtil.isEmpty(mUri)) {
					Logger.verboseIfLauncherDebug(TAG,
							"buffering timeout, reconnect to: " + mUri);
					// Cleared so checkIsStuck reports the next stall on the rebuilt player again.
					mIsBuffering = false;
					this.reconnectVideo();
				} else {
					// Removing first keeps at most one pending poll.
					mHandler.removeMessages(ACTION_GET_POSITION);
					mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION,
							ONE_SECOND);
				}
				mPosition = curPos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleBufferingEvent(int action, int percent) {
		if (mPositionChangeCallback != null)
			mPositionChangeCallback.onBufferingStateChanged(action, percent);
	}

	/**
	 * Callbacks from a player that has since been replaced are ignored. Completion is accepted
	 * when the last polled position is at most 300000, within 300000 of the duration, or the URI
	 * was cleared. Otherwise playback is rebuilt. Example: duration 3600000 and last position
	 * 1200000 meet neither test, so it reconnects.
	 */
	private void handleCompletion(AbsMediaPlayer mp) {
		Log.v(TAG, "player completion");
		if (null != mp) {
			try {
				if (!mp.equals(mPlayer))
					return;
				if ((mPosition <= 300000) || (mDuration - mPosition <= 300000)
						|| (StringUtil.isEmpty(mUri))) {
					Log.v(TAG, "end position: " + mPosition + ", duration: "
							+ mDuration);
					setCurrState(5);
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(null);
					}
				} else {
					Log.v(TAG, "current position: " + mPosition
							+ ", duration: " + mDuration
							+ ", playback not finish reconnect again instead of exit");
					Logger.verboseIfLauncherDebug(TAG,
							"playback not completed, reconnect to: " + mUri);
					reconnectVideo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleError(AbsMediaPlayer mp, int what, int extra) {
		Log.v(TAG, "player error: " + what + " " + extra);
		if (null == mp)
			return;
		try {
			if (!mp.equals(mPlayer))
				return;
			// Kept so setVisibility can restore it after the error.
			mBeforeErrorState = mCurrState;
			setCurrState(-1);
			// report unknown errors as -2001
			if ((-2001 != what) && (-2002 != what) && (-2003 != what)
					&& (-2004 != what))
				what = -2001;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, what, extra);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePositionChangeEvent(int position, int duration) {
		if (mPositionChangeCallback != null)
			mPositionChangeCallback.onPositionChanged(position, duration);
	}

	/**
	 * Runs after onPrepared has already started the player. It resets the stall and seek counters
	 * and schedules the first poll after 1 s. The poll is scheduled outside the try, so it is
	 * still scheduled if the seek throws. With decoder type 1 and a history offset, it seeks there
	 * and delays the poll to 3 s, and the seeking flag makes a stall there count as "pause".
	 */
	private void handlePrepared(AbsMediaPlayer mp) {
		Log.v(TAG, "player prepared");

		long delayMillis = 1000;
		try {
			if (!mp.equals(mPlayer))
				return;
			mCurrState = 2;
			mPosition = 0;
			mBlockCount = 0;
			mIsSeeking = false;
			mPlayCount = 0;
			mDuration = mp.getDuration();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(null);
			}
			Logger.info(TAG, "prepared >>>>>> decorder : " + mDecoderType
					+ "  historyposition : " + mHistoryOffset);
			if ((mDecoderType == 1) && (mHistoryOffset > 0)) {
				Log.v(TAG, "seek to history offset: " + mHistoryOffset);
				mp.seekTo(mHistoryOffset);
				delayMillis = 3000;
				mIsSeeking = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, delayMillis);
	}

	/**
	 * Fires mPrepareTimeout ms after prepareAsync unless onPrepared or onError removed it. Only a
	 * player still not in playback state is failed with -2003.
	 */
	private boolean handleTimeout() {
		boolean ret = false;
		removeTimeout();
		if (isInPlaybackState()) {
			Log.v(TAG, "video already playing, receive timeout message, ignore!!!");
		} else {
			handleError(mPlayer, -2003, 0);
			ret = true;
		}
		return ret;
	}

	/**
	 * Runs on mEventHandler's thread; -1 for both sizes equals
	 * ViewGroup.LayoutParams.MATCH_PARENT, which mode 0 sends.
	 */
	private void handleUpdateRatio(int width, int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
		invalidate();
	}

	/**
	 * The passed size is replaced by the player's own video size, and zero sizes are ignored. The
	 * surface buffer is resized, then the layout ratio is recomputed 100 ms later.
	 */
	private void handleVideoSizeChanged(AbsMediaPlayer mp, int width, int height) {
		try {
			if ((null != mp) && (mp.equals(mPlayer))) {
				width = mp.getVideoWidth();
				height = mp.getVideoHeight();
				Log.v(TAG, "video size change: " + width + " x " + height);
				if ((width > 0) && (height > 0)) {
					getHolder().setFixedSize(width, height);
					mHandler.sendEmptyMessageDelayed(ACTION_RATIO,
							UPDATE_VIDEO_SIZE_DELAYED);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tunable's fallback matches the field's initial value. The DecoderManager is built with
	 * the current decoder type and reports low frame rates back to this view.
	 */
	private void initEnv() {
		this.mPrepareTimeout = ((int) AbsMediaPlayer
				.getPlayerTimeoutFromUmeng("livevideo_prepare_timeout", 15000));
		this.mMaxBlockCount = ((int) AbsMediaPlayer
				.getPlayerTimeoutFromUmeng("livevideo_block_count", 12));
		this.mShowBufferingThreshold = ((int) AbsMediaPlayer
				.getPlayerTimeoutFromUmeng("show_buffering_threshold", 3));
		Log.v(TAG, "prepare timeout: " + this.mPrepareTimeout
				+ ", max block count: " + this.mMaxBlockCount);
		this.mDecoderManager = new DecoderManager(this.mDecoderType, true);
		this.mDecoderManager.setFrameRateListener(this);
	}

	private void initView(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		this.mDisplayWidth = dm.widthPixels;
		this.mDisplayHeight = dm.heightPixels;
		// Heights from 672 to 719 count as 720, for example a 1280x680 display becomes 1280x720.
		if ((this.mDisplayHeight >= 672) && (dm.heightPixels < 720))
			this.mDisplayHeight = 720;
		if (((this.mDisplayWidth >= 1920) && (this.mDisplayHeight >= 1080))
				&& (Build.VERSION.SDK_INT >= 14)) {
			this.mIs1080PResolution = true;
		}

		// At construction the decoder type is 0, so the format comes from soft-decode support, the
		// 1080p flag and NEON.
		if ((this.mDecoderType == 1) || (this.mDecoderType == 2)) {
			getHolder().setFormat(4);
		} else {
			if (AbsMediaPlayer.isSupportSoftDecode()) {
				if (this.mIs1080PResolution) {
					if (AbsMediaPlayer.hasNEON())
						getHolder().setFormat(2);
					else
						getHolder().setFormat(4);
				} else if (AbsMediaPlayer.hasNEON())
					getHolder().setFormat(1);
				else
					getHolder().setFormat(4);
			} else {
				getHolder().setFormat(4);
			}
		}
		getHolder().setType(3);
		// This callback keeps mSurfaceHolder in step with the surface's life.
		getHolder().addCallback(this.mSHCallback);
	}

	/**
	 * Example with mMaxBlockCount 12 and threshold 3: loading is requested from the 4th
	 * consecutive stalled poll, and the 13th returns true. Both need more than RECONNECT_THRESHOLD
	 * left. A moving position resets the count, hides loading and posts the new position.
	 */
	private boolean isNeedConnect(int position) {
		if (mPosition == position) {
			// compares the count before it is increased
			if ((mBlockCount++ >= mMaxBlockCount)
					&& (mDuration - mPosition > RECONNECT_THRESHOLD))
				return true;
			if ((mBlockCount > mShowBufferingThreshold)
					&& (mDuration - mPosition > RECONNECT_THRESHOLD)) {
				sendPositionStateMessage(MSG_BUFFERING_STATE_CHANGE, 1, 0);
				Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
			}
		} else {
			mBlockCount = 0;
			sendPositionStateMessage(MSG_BUFFERING_STATE_CHANGE, 2, 0);
			sendPositionStateMessage(MSG_PROSITION_CHANGE, position, mDuration);
		}
		return false;
	}

	/**
	 * Does nothing without a state callback.
	 */
	private void onStateChanged(String eventType, long timeStamp) {
		if (mStateCallback != null) {
			HashMap<String, Object> extras = new HashMap<String, Object>();
			extras.put("session_type", "video_play");
			extras.put("event_type", eventType);
			extras.put("time_stamp", timeStamp);
			extras.put("decoder", mDecoderType);
			mStateCallback.onStateChange(extras);
		}
	}

	/**
	 * Acts only on a player in playback state that is playing. It stops polling and hides loading,
	 * and state 4 is set even if pause throws.
	 */
	private void pause_() {
		if (isInPlaybackState() && (mPlayer.isPlaying())) {
			try {
				Log.v(TAG, "exec pause_");
				onStateChanged("pause", SystemUtil.getCurrentTime());
				mBlockCount = 0;
				mIsSeeking = false;
				mPlayCount = 0;
				mPlayer.pause();
				mHandler.removeMessages(ACTION_GET_POSITION);
				sendPositionStateMessage(MSG_BUFFERING_STATE_CHANGE, 2, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCurrState = 4;
		}
	}

	/**
	 * Listeners are attached before the data source, and the source starts at mHistoryOffset.
	 * Display choice matches surfaceCreated. Without a surface, surfaceCreated attaches it later.
	 * A failure goes through onError as -2001.
	 */
	private void prepareVideo(String uri) {
		try {
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.setDataSource(uri, this.mHistoryOffset);
			if (this.mSurfaceHolder != null)
				if (this.mDecoderType == 0) {
					if (AbsMediaPlayer.hasNEON()) {
						if (this.mIs1080PResolution)
							this.mPlayer
									.setDisplay(this.mSurfaceHolder, 2);
						else
							this.mPlayer.setDisplay(this.mSurfaceHolder);
					} else
						this.mPlayer.setDisplay(this.mSurfaceHolder, 4);
				} else {
					this.mPlayer.setDisplay(this.mSurfaceHolder);
				}
			else {
				Log.v(TAG,
						"surface holder is null, don't set display");
			}
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.prepareAsync();
			resetTimeout();
		} catch (Exception e) {
			e.printStackTrace();
			onError(mPlayer, -2001, 0);
		}
	}

	/**
	 * Skipped when idle or when a stop is queued. The history offset is raised to the last
	 * position so the new player resumes there. State 0 makes isInPlaybackState false until the
	 * rebuilt player is prepared.
	 */
	private void reconnectVideo() {
		if ((getCurrState() == 0) || (this.mHandler.hasMessages(5)))
			return;
		Log.v(TAG, "reconnect video previous position: " + this.mPosition
				+ ", history offset: " + this.mHistoryOffset);
		if (this.mPosition > this.mHistoryOffset) {
			this.mHistoryOffset = this.mPosition;
		}
		setCurrState(0);
		sendPositionStateMessage(MSG_BUFFERING_STATE_CHANGE, 1, 0);
		this.mHandler.sendEmptyMessage(ACTION_SET_URI);
		this.mHandler.removeMessages(ACTION_GET_POSITION);
	}

	private void removeTimeout() {
		this.mEventHandler.removeMessages(16390);
	}

	/**
	 * Replaces any pending timeout, so only the latest prepare is timed.
	 */
	private void resetTimeout() {
		removeTimeout();
		this.mEventHandler.sendEmptyMessageDelayed(16390,
				this.mPrepareTimeout);
	}

	/**
	 * Every player operation is serialized here on the shared video thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(sVideoThread.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SET_URI:
				Log.v(TAG, "handle ACTION_SET_URI");
				// Without a surface the request is dropped, not deferred.
				if (mSurfaceHolder != null) {
					setVideoUri_(mUri);
				}
				break;
			case ACTION_START:
				start_();
				break;
			case ACTION_PAUSE:
				pause_();
				break;
			case ACTION_SEEK:
				seek_(msg.arg1);
				break;
			case ACTION_GET_POSITION:
				getCurrentPosition_();
				break;
			case ACTION_STOP:
				stopPlayback_();
				break;
			case ACTION_RATIO:
				setRatio_();
				break;
			default:
				Log.w(TAG, "unknown action: " + msg.what);
				break;
			}
		};
	};

	/**
	 * render callback
	 */
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		// The buffer takes the video size when it is known and the decoder is not type 1,
		// otherwise the surface size. The surface callback fires here as well as on creation.
		public final void surfaceChanged(SurfaceHolder holder,
				int format, int width, int height) {
			Log.i(TAG, "surface change, holder: "
					+ holder + " W:" + width + " H:" + height
					+ " format:" + format);
			if ((mPlayer != null) && (mDecoderType != 1)
					&& (mPlayer.getVideoWidth() > 0)
					&& (mPlayer.getVideoHeight() > 0))
				holder.setFixedSize(mPlayer.getVideoWidth(),
						mPlayer.getVideoHeight());
			else {
				holder.setFixedSize(width, height);
			}
			if (mSurfaceCallback != null) {
				mSurfaceCallback.onSurfaceCreated();
			}

		}

		// The holder is stored before attaching, so a later prepareVideo also finds it.
		public final void surfaceCreated(SurfaceHolder holder) {
			Log.v(TAG,
					"surface create, holder: " + holder);
			mSurfaceHolder = holder;
			try {
				if (mPlayer != null) {
					Log.v(TAG,
							"set display when surface created");
					if (mDecoderType == 0) {
						if (AbsMediaPlayer.hasNEON()) {
							if (mIs1080PResolution)
								mPlayer.setDisplay(mSurfaceHolder, 2);
							else
								mPlayer.setDisplay(mSurfaceHolder);
						} else
							mPlayer.setDisplay(mSurfaceHolder, 4);
					} else {
						mPlayer.setDisplay(mSurfaceHolder);
					}
				}
				if (mSurfaceCallback != null) {
					mSurfaceCallback.onSurfaceCreated();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Cleared so a later prepareVideo skips setting the display.
		public final void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG,
					"surface destroy, holder: " + holder);
			mSurfaceHolder = null;
		}
	};

	/**
	 * A target of 0 becomes 10. The history offset takes the target even if no seek happens, so
	 * the next prepare starts there. Example: seek(0) seeks to 10 and sets the offset to 10.
	 */
	private void seek_(int msec) {
		if (msec == 0) {
			msec = 10;
		}

		if ((isInPlaybackState()) || ((AbsMediaPlayer.isWeboxDevice()) && (mPlayer != null))) {
			try {
				mPlayer.seekTo(msec);
				Log.v(TAG, "mPlayer.seekTo : " + msec);
				mIsSeeking = true;
				mPlayCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBlockCount = 0;
		}
		mHistoryOffset = msec;
		Log.v(TAG, "in seek_(), set history offset to: "
				+ mHistoryOffset);
	}

	/**
	 * Dropping a pending message with the same code first means only the latest value is
	 * delivered.
	 */
	private void sendPositionStateMessage(int what, int arg1, int arg2) {
		mEventHandler.removeMessages(what);
		Message message = mEventHandler.obtainMessage(what, arg1, arg2);
		mEventHandler.sendMessageDelayed(message, 0L);
	}

	private void setCurrState(int state) {
		mCurrState = state;
	}

	/**
	 * Mode 0 fills the parent, 1 fits the video's own aspect, 2 uses the native video size, 3 fits
	 * 4:3 and 4 fits 16:9. Fitting shrinks the width when the display is wider than the ratio, and
	 * the height otherwise, with integer division. Example: mode 4 on 1920x1200 gives 1.6 < 1.78,
	 * so height = 1920*9/16 = 1080. Mode 3 on 1920x1080 gives width = 1080*4/3 = 1440.
	 */
	private void setRatio_() {
		if (!isInPlaybackState()) {
			return;
		}
		try {
			int width;
			int height;
			int horRatio;
			int verRatio;

			int videoWidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			Log.d(TAG, "setRatio_() video width " + videoWidth + "  video height " + videoHeight);
			if ((videoWidth <= 0) || (videoHeight <= 0)) {
				return;
			}
			switch (mCurrentMode) {
			case 0:
				width = mDisplayWidth;
				height = mDisplayHeight;
				verRatio = 0;
				horRatio = -1;
				break;
			case 1:
				// keep the video's own aspect ratio within the display
				width = mDisplayWidth;
				height = mDisplayHeight;
				verRatio = videoHeight;
				horRatio = videoWidth;
				break;
			case 2:
				// original video size
				width = videoWidth;
				height = videoHeight;
				verRatio = 0;
				horRatio = -1;
				break;
			case 3:
				width = mDisplayWidth;
				height = mDisplayHeight;
				verRatio = 3;
				horRatio = 4;
				break;
			case 4:
				width = mDisplayWidth;
				height = mDisplayHeight;
				verRatio = 9;
				horRatio = 16;
				break;
			default:
				return;
			}
			if ((horRatio > 0) && (verRatio > 0)) {
				if ((double) width / height > (double) horRatio / verRatio) {
					width = height * horRatio / verRatio;
				} else {
					height = width * verRatio / horRatio;
				}
			}
			Log.d(TAG, "setRatio_() :  " + width + " x " + height);
			// Mode 0 sends -1,-1 for MATCH_PARENT instead of the computed display size.
			if (mCurrentMode == 0)
				mEventHandler.sendMessage(mEventHandler.obtainMessage(
						MSG_CHANGE_RATIO, -1, -1));
			else
				mEventHandler.sendMessage(mEventHandler.obtainMessage(
						MSG_CHANGE_RATIO, width, height));
			// Decoder type 1 gets the display attached again after the resize.
			if (mDecoderType == 1) {
				mPlayer.setDisplay(mSurfaceHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old player is always released before a new one is built; a failure is reported as -2001.
	 */
	private void setVideoUri_(String uri) {
		try {
			Log.v(TAG, "exec setVideoUri_()");
			stopPlayback_();
			startPlayer_(uri);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(mPlayer, -2001, 0);
		}
	}

	/**
	 * State 1 is set before the player exists and stays there if getMediaPlayer returns null.
	 * Decoder type 2 is switched to 0, in the DecoderManager too, before the player is created.
	 */
	private void startPlayer_(String uri)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		this.mCurrState = 1;
		try {
			if (mDecoderType == 2) {
				setDecoderType(0);
			}
			mPlayer = AbsMediaPlayer.getMediaPlayer(this.mDecoderType);
			if (mPlayer != null) {
				prepareVideo(this.mUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * State 3 is set even if start throws, but only in playback state.
	 */
	private void start_() {
		if (isInPlaybackState()) {
			try {
				Log.v(TAG, "exec start_");
				mPlayer.start();
				onStateChanged("continue", SystemUtil.getCurrentTime());
				// read the position again after one second
				mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION,
						ONE_SECOND);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCurrState = 3;
		}
	}

	/**
	 * The display is detached before release. mHistoryOffset survives, so a later prepare resumes
	 * from it.
	 */
	private void stopPlayback_() {
		Log.v(TAG, "enter stopPlayback_()");
		try {
			if (mPlayer != null) {
				Log.v(TAG, "stop video play");
				mPlayer.setDisplay(null);
				mPlayer.release();
				mPlayer = null;
				Log.v(TAG, "finish release media player");
			} else {
				Log.v(TAG, "mPlayer is null, already stopped");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDuration = 0;
		mPosition = 0;
		removeTimeout();
		mCurrState = 0;
	}

	/**
	 * interface define
	 */
	public int getCurrentPosition() {
		return mPosition;
	}

	public int getDecoderType() {
		return mDecoderType;
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * True for a present player in any state other than -1, 0 and 1; the code sets these as 2, 3,
	 * 4 or 5.
	 */
	public boolean isInPlaybackState() {
		boolean flag = false;

		if ((mPlayer != null) && (mCurrState != -1) && (mCurrState != 0)
				&& (mCurrState != 1))
			flag = true;

		return flag;
	}

	public boolean isPaused() {
		return getCurrState() == 4;
	}

	public boolean isPlaying() {
		return getCurrState() == 3;
	}

	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Log.i(TAG, "onBufferingUpdate >>>> percent >>>>>> " + percent);
	}

	/**
	 * Hands the player to the event thread so handleCompletion can reject callbacks from a
	 * replaced player.
	 */
	public void onCompletion(AbsMediaPlayer mp) {
		Message message = Message.obtain();
		message.obj = mp;
		message.what = MSG_COMPLETION;
		mEventHandler.sendMessage(message);
	}

	/**
	 * A queued stop is kept and posted alone while all other work is dropped. If none is queued,
	 * pending work is only discarded.
	 */
	public void onDestroy() {
		Log.v(TAG, "onDestroy ---");
		if (mHandler.hasMessages(ACTION_STOP)) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(ACTION_STOP);
		} else {
			mHandler.removeCallbacksAndMessages(null);
		}
		mEventHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Cancels the prepare timeout so it cannot report a second error.
	 */
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Log.v(TAG, "onError send MSG_ERROR, what: " + what
				+ ", extra: " + extra);
		Message message = Message.obtain();
		message.obj = mp;
		message.what = MSG_ERROR;
		message.arg1 = what;
		message.arg2 = extra;
		mEventHandler.sendMessage(message);
		removeTimeout();
		return true;
	}

	/**
	 * Playback starts right in the callback, before handlePrepared runs on the event thread.
	 */
	public void onPrepared(AbsMediaPlayer mp) {
		mp.start();
		Message message = Message.obtain();
		message.obj = mp;
		message.what = MSG_PREPARED;
		mEventHandler.sendMessage(message);
		removeTimeout();
	}

	public void onSeekComplete(AbsMediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(null);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean flag;
		if (this.mIsFullScreen)
			flag = false;
		else
			flag = super.onTouchEvent(event);
		return flag;
	}

	public boolean onTrackballEvent(MotionEvent event)

	{
		boolean flag;
		if (this.mIsFullScreen)
			flag = false;
		else
			flag = super.onTrackballEvent(event);
		return flag;
	}

	/**
	 * The URI is saved before stop() clears it. setDataSource then drops the ACTION_STOP that
	 * stop() queued, but setVideoUri_ releases the old player itself.
	 */
	public void onVideoFrameRateTooLow() {
		Log.i(TAG, "onVideoFrameRateTooLow switch to hard decoder #############");
		String str = this.mUri;
		setDecoderType(1);
		stop();
		setDataSource(str);
	}

	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		Message message = Message.obtain();
		message.obj = mp;
		message.what = MSG_VIDEO_SIZE_CHANGED;
		message.arg1 = width;
		message.arg2 = height;
		mEventHandler.sendMessage(message);
	}

	/**
	 * Pending polls are removed so none runs after the pause.
	 */
	public void pause() {
		mHandler.removeMessages(ACTION_GET_POSITION);
		mHandler.sendEmptyMessage(ACTION_PAUSE);
	}

	/**
	 * Only the latest seek stays queued.
	 */
	public void seek(int msec) {
		mHandler.removeMessages(ACTION_SEEK);
		mHandler.obtainMessage(ACTION_SEEK, msec, 0).sendToTarget();
	}

	/**
	 * Empty URIs are ignored. All queued work on both handlers is dropped, including a pending
	 * prepare timeout. mUri is read when the delayed message runs 500 ms later, so a later call in
	 * that window wins.
	 */
	public void setDataSource(String uri) {
		if (!StringUtil.isEmpty(uri)) {
			mUri = uri;
			mHandler.removeCallbacksAndMessages(null);
			mEventHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 500);
		}
	}

	/**
	 * Keeps the DecoderManager in step; the new type is used when the next player is created.
	 */
	public void setDecoderType(int decoderType) {
		mDecoderType = decoderType;
		Log.v(TAG, "***************** setDecoderType: " + decoderType);
		mDecoderManager.setDecoderType(decoderType);
	}

	/**
	 * Used by the next prepare; polling raises it as playback moves past it.
	 */
	public void setHistoryPlayPostion(int historyOffset) {
		mHistoryOffset = historyOffset;
		Log.v(TAG, "in setHistoryOffset(), set history offset to: "
				+ mHistoryOffset);
	}

	public void setIsFullScreen(boolean isFullScreen) {
		this.mIsFullScreen = isFullScreen;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		mOnCompletionListener = completionListener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
		mOnErrorListener = errorListener;
	}

	public void setOnPositionChangeCallback(
			PositionChangeCallback positionChangeCallback) {
		mPositionChangeCallback = positionChangeCallback;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
		mOnPreparedListener = preparedListener;
	}

	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
		mOnSeekCompleteListener = seekCompleteListener;
	}

	public void setOnStateChangeCallback(OnStateChangeCallback stateCallback) {
		mStateCallback = stateCallback;
	}

	public void setOnSurfaceCreatedCallback(SurfaceCreatedCallback callback) {
		mSurfaceCallback = callback;
	}

	/**
	 * The mode is stored at once; the size is computed on the video thread.
	 */
	public void setRatio(int currentScreenMode) {
		mCurrentMode = currentScreenMode;
		mHandler.removeMessages(ACTION_RATIO);
		mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 0);
	}

	/**
	 * Any visibility change leaves the error state by restoring the state saved in handleError.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mCurrState == -1)
			mCurrState = mBeforeErrorState;
	}

	public void start() {
		mHandler.sendEmptyMessage(ACTION_START);
		mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, ONE_SECOND);
	}

	/**
	 * With mUri null, a completion is accepted as final and polling will not reconnect.
	 */
	public void stop() {
		Log.v(TAG, "************* stop playback async");
		mUri = null;
		mHandler.removeCallbacksAndMessages(null);
		mEventHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessage(ACTION_STOP);
	}

	/**
	 * Unknown codes are ignored without logging.
	 */
	private final class PlayerEventHandler extends Handler {
		private PlayerEventHandler() {
		}

		public final void handleMessage(Message message) {
			Log.d(TAG, "==================== handle event: " + message.what);
			switch (message.what) {
			case MSG_COMPLETION:
				handleCompletion((AbsMediaPlayer) message.obj);
				break;
			case MSG_CHANGE_RATIO:
				handleUpdateRatio(message.arg1, message.arg2);
				break;
			case MSG_ERROR:
				handleError((AbsMediaPlayer) message.obj, message.arg1,
						message.arg2);
				break;
			case MSG_PREPARED:
				handlePrepared((AbsMediaPlayer) message.obj);
				break;
			case MSG_VIDEO_SIZE_CHANGED:
				handleVideoSizeChanged((AbsMediaPlayer) message.obj,
						message.arg1, message.arg2);
				break;
			case MSG_BUFFERING_STATE_CHANGE:
				handleBufferingEvent(message.arg1, message.arg2);
				break;
			case MSG_PROSITION_CHANGE:
				handlePositionChangeEvent(message.arg1, message.arg2);
				break;
			case MSG_TIME_OUT:
				Log.v(TAG, "handle ACTION_TIME_OUT");
				handleTimeout();
				break;
			}
		}
	}

	/**
	 * Receives BUFFERING_STATE values with percent 0, and positions from polling with the current
	 * duration.
	 */
	public interface PositionChangeCallback {
		public void onBufferingStateChanged(int action, int percent);

		public void onPositionChanged(int position, int duration);
	}

	/**
	 * Called from both surfaceCreated and surfaceChanged, so it can fire more than once per
	 * surface.
	 */
	public interface SurfaceCreatedCallback {
		public void onSurfaceCreated();
	}

	

}

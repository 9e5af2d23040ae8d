/*
 * A live-TV video surface that turns a channel URL into a playing stream and keeps it alive.
 * setVideoUri posts a stop to a shared video thread, arms a prepare timeout, and sends the URL to
 * a parse thread, which hands it to a thread pool that calls PluginParser. The parsed play URL
 * comes back to the video thread as ACTION_SET_URI. There the player is built either directly or
 * through a local caching server. Player and caching callbacks are funnelled through
 * PlayerEventHandler, and layout changes go through mMainHandler. Once prepared, a one-second
 * position poll detects stalls and requests a re-parse and reconnect.
 */
package com.alvilin.livetv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.JsonUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.mediacenter.DecoderManager;
import com.alvilin.mediacenter.DecoderManager.FrameRateListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnBufferingUpdateListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnCompletionListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnErrorListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnInfoListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnPreparedListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import com.alvilin.mediacenter.player.DefMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.mediacenter.server.MediaCachingServer.OnCachingListener;
import com.alvilin.net.error.SslToken;
import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.PluginParser;
import com.alvilin.pluginservice.IPluginService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Acts as the listener for every callback of its own player and of the caching server, and as the
 * PluginParser bridge callback. Each callback only posts a message, so all handling runs on the
 * handler threads and not on the caller's thread.
 */
public class VideoView extends SurfaceView implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnVideoSizeChangedListener,
		OnCachingListener, AbstractParser.BridgeCallback {

	final private static String TAG = "VideoView";

	/**
	 * Passed to MediaCachingServer.mediaCachingPrepareAsync as the content type of each caching
	 * request.
	 */
	private static final int LIVE_TV_TYPE = 100;
	/**
	 * Set on the video thread from each accepted parse result. It keeps http URLs away from the
	 * caching server, and handleError uses it to choose which error codes are reported.
	 */
	private boolean mIsAlvilinP2p = false;

	public static final String KEY_EVENT_TYPE = "event_type";
	public static final String KEY_EVENT_INT_EXTRA1 = "event_int_extra1";
	public static final String KEY_EVENT_FLOAT_EXTRA1 = "event_float_extra1";
	public static final String KEY_EVENT_STRING_EXTRA1 = "event_string_extra1";
	/**
	 * Values of KEY_EVENT_TYPE in plugin bridge events handled by onP2pEvent. The RUN_STATUS_0 to
	 * 2 values are the run states that handleError maps to distinct timeout codes.
	 */
	public static final int ON_ALVILIN_P2P_ERROR = 0;
	public static final int ON_ALVILIN_P2P_RUN_STATUS = 7;
	public static final int ON_ALVILIN_P2P_RUN_STATUS_0 = 0;
	public static final int ON_ALVILIN_P2P_RUN_STATUS_1 = 1;
	public static final int ON_ALVILIN_P2P_RUN_STATUS_2 = 2;

	// listen external event
	private OnErrorListener mOnErrorListener = null;
	private OnInfoListener mOnInfoListener = null;
	private OnCompletionListener mOnCompletionListener = null;
	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	private OnPreparedListener mOnPreparedListener = null;

	// variables
	private int mCurrState;
	/**
	 * Count of consecutive one-second polls in which the position did not move. It is reset to
	 * zero on every new source and on every movement.
	 */
	private int mBlockCount;
	private int mPosition;
	private int mInitialPosition;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private int mCurrentMode;
	private int mDecoderType;

	/**
	 * Defaults used until initEnv replaces them with configured values, which fall back to the
	 * same constants.
	 */
	private int mPrepareTimeout = 15000;
	private int mMaxBlockCount = 12;
	private int mShowBufferingThreshold = 3;
	private int mPlaylistRefreshTimeout = 60000;
	/**
	 * Latest p2p run state reported through messageEvent. It is read only when a prepare timeout
	 * is turned into an error code.
	 */
	private int mP2pRunState;
	private boolean mIsBuffering;
	private boolean mIsHisiPlatform;
	private boolean mIs1080PResolution;
	private boolean mIsSupportTvCaching = true;
	private boolean mIsStuck;
	/**
	 * True until the first position poll after a new source. That first poll only records a
	 * baseline and never counts a block.
	 */
	private boolean mFirstCheckCurrentPosition = true;
	/**
	 * Once set by handleError, it makes onError drop further player errors until prepareVideo
	 * clears it for the next player.
	 */
	private boolean mIsErrorHandling;

	private Context mContext;
	private String mUri;
	private String mRealUri;
	private AbsMediaPlayer mPlayer;
	private MediaCachingServer mMediaCachingServer;
	private SurfaceHolder mSurfaceHolder;
	private JSONObject mCurrentPlayHeaders;
	/**
	 * Guards writes to mCurrState. isInPlaybackState reads the field without taking this lock.
	 */
	private Object mCurrStateLock = new Object();
	private IPluginService mPluginService;

	/**
	 * Parse result carried from the thread pool to the video thread. sourceUrl lets the video
	 * thread drop results for a URL that is no longer current.
	 */
	class PlayUrlInfo {
		public String sourceUrl;
		public String playUrl;
		public JSONObject playHeaders;
		public boolean isAlvilinP2p;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view. Player callbacks from any thread are handled in order there.
	 */
	private Handler mEventHandler = new PlayerEventHandler();
	private DecoderManager mDecoderManager;

	// data observable
	private Observable mStatusObserable = new Observable() {
		// java.util.Observable only notifies observers after setChanged, so calling it here makes
		// every notifyObservers call reach the observers. They receive true to show the buffering
		// indicator and false to hide it.
		@Override
		public void notifyObservers(Object data) {
			setChanged();
			super.notifyObservers(data);
		}
	};
	private OnStateChangeCallback mStatisticCallback;

	// constant values
	private static final int MSG_PREPARED = 16385;
	private static final int MSG_ERROR = 16386;
	private static final int MSG_INFO = 16387;
	private static final int MSG_COMPLETION = 16388;
	private static final int MSG_BUFFERING_UPDATE = 16389;
	private static final int MSG_VIDEO_SIZE_CHANGED = 16390;
	private static final int MSG_CACHING_PREPARED = 16391;
	private static final int MSG_CACHING_RATE_UPDATE = 16392;

	/**
	 * Sentinel for mInitialPosition meaning no baseline is held, so any unchanged position counts
	 * as a block.
	 */
	private static final int IMPOSSIBLE_POSITION = -1;
	private static final int CHECK_INTERVAL = 1000;
	/**
	 * The player counts as usable by start_, changeRatio and isPlaying only in STATE_PREPARED or
	 * STATE_PLAYING.
	 */
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_COMPLETE = 4;
	private static final int STATE_IDLE = 0;
	private static final int STATE_ERROR = -1;
	private static final long UPDATE_VIDEO_SIZE_DELAYED = 100;
	private static final int CACHING_TIMEOUT = 20 * 1000; // 20s

	public static final int SCREEN_NORMAL = 0;
	public static final int SCREEN_ORIGINAL = 1;
	public static final int SCREEN_4_3 = 2;
	public static final int SCREEN_FULLSCREEN = 3;

	private static final int STAT_PREPARE_TIMEOUT = 5;

	/**
	 * Values passed to the player through setVideoRatioForHisi, chosen by convert2HisiVideoRatio.
	 */
	private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
	private static final int HI_ASPECT_RATIO_4TO3 = 1;
	private static final int HI_ASPECT_RATIO_SQUARE = 3;

	/**
	 * Message codes for mVideoHandler, except ACTION_PARSE_URL, which goes to mUrlParseHandler.
	 */
	private static final int ACTION_SET_URI = 0;
	private static final int ACTION_START_PLAY = 1;
	private static final int ACTION_STOP = 2;
	private static final int ACTION_CHECK_CONNECT = 3;
	private static final int ACTION_NOTIFY_ERROR = 4;
	private static final int ACTION_INIT_ENEV = 5;
	private static final int ACTION_PREPARE = 6;
	private static final int ACTION_RECONNECT = 7;
	private static final int ACTION_PARSE_URL = 8;
	private static final int ACTION_LOW_BANDWIDTH = 9;

	private static final int MAIN_ACTION_UPDATE_VIDEO_SIZE = 20481;
	private static final int MAIN_ACTION_RESET_SURFACE = 20482;

	/**
	 * Action kinds run by UrlParseTask. Only CACHED_ACTION_PARSE_URL is ever set, by its
	 * constructor.
	 */
	private static final int CACHED_ACTION_NULL = -1;
	private static final int CACHED_ACTION_PARSE_URL = 1;

	/**
	 * Both threads are static, so every VideoView shares one video thread and one parse thread.
	 * They are started in the static block below, before any field initializer asks them for a
	 * looper.
	 */
	private static HandlerThread mVideoThread = new HandlerThread("VideoThread");
	
	private static HandlerThread mUrlParseThread = new HandlerThread("UrlParseThread");

	static {
		mVideoThread.start();
		mUrlParseThread.start();
	}

	/**
	 * Fallback values passed to the configuration lookups in initEnv.
	 */
	private static final int MAX_BLOCK_COUNT = 12;
	private static final int M3U8_LIST_REFRESH_TIMEOUT = 60 * 1000;
	private static final int PREPARE_TIMEOUT = 15 * 1000;
	public static String LOW_BANDWIDTH_TIMEOUT_MILLISECOND = "time_set";
	public static String LOW_BANDWIDTH_TIMEOUT_SPEED_LIMIT = "speed_limit";
	/**
	 * Lowest low-bandwidth timeout, in milliseconds, that triggerLowBandwidthTimeoutEvent accepts.
	 */
	private static final int LOW_BANDWIDTH_TIMEOUT_LIMIT = 2000;
	public static int LOW_BANDWIDTH_TIMEOUT_DEFAULT = 5 * 1000;
	/**
	 * Default speed limit of zero, which makes triggerLowBandwidthTimeoutEvent skip the bandwidth
	 * check unless a positive limit is configured.
	 */
	public static int LOW_BANDWIDTH_TIMEOUT_SPEED_DEFAULT = 0;
	

	/**
	 * Each constructor queues ACTION_INIT_ENEV, so the display metrics, timeouts, caching server
	 * and parser callback are set up on the video thread. A setVideoUri call made right after
	 * construction queues behind that setup.
	 */
	public VideoView(Context context) {
		super(context);
		this.mContext = context;
		this.initView(context);
		this.mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView(context);
		this.mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView(context);
		this.mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resizes the view to the display mode. It starts from the display size and, when the mode
	 * keeps an aspect ratio, shrinks one side to match it, using integer arithmetic. Example on
	 * 1920x1080 with 720x576 video: SCREEN_ORIGINAL gives 1080*720/576 = 1350, so 1350x1080.
	 * SCREEN_4_3 gives 1080*4/3 = 1440, so 1440x1080. SCREEN_NORMAL keeps 1920x1080, because only
	 * a taller frame is narrowed in that mode. It does nothing until the player reports a positive
	 * video size.
	 */
	private void changeRatio(int ar) {
		if (isInPlaybackState()) {
			try {
				int videoWidth = mPlayer.getVideoWidth();
				int videoHeight = mPlayer.getVideoHeight();
				Log.d(TAG, "====================  changeSurfaceSize: " + "ar= "
						+ ar + " " + videoWidth + "x" + videoHeight);
				if (videoWidth > 0 && videoHeight > 0) {
					int surfaceWidth = mDisplayWidth;
					int surfaceHeight = mDisplayHeight;
					switch (ar) {
					case SCREEN_NORMAL:
					case SCREEN_ORIGINAL:
						// videosize
						break;
					case SCREEN_4_3:
						videoWidth = 4;
						videoHeight = 3;
						break;
					// Setting width to -1 skips the ratio calculation below, and the layout
					// becomes MATCH_PARENT.
					case SCREEN_FULLSCREEN:
						// screensize
						videoWidth = -1;
						videoHeight = 0;
						break;
					default:
						return;
					}

					// calulate video size
					if (videoWidth > 0 && videoHeight > 0) {
						// If the screen is wider than the video, the width is cut (except in
						// SCREEN_NORMAL). Otherwise the height is cut to
						// width*videoHeight/videoWidth.
						double screenRatio = (double) surfaceWidth
								/ surfaceHeight;
						double videoRatio = (double) videoWidth / videoHeight;
						if (screenRatio > videoRatio) {
							if (ar != SCREEN_NORMAL) {
								surfaceWidth = surfaceHeight * videoWidth
										/ videoHeight;
							}
						} else {
							surfaceHeight = surfaceWidth * videoHeight
									/ videoWidth;
						}
					}

					Log.d(TAG,
							"====================  changeSurfaceParams: "
									+ surfaceWidth + "x" + surfaceHeight);

					// change surface size
					LayoutParams params = getLayoutParams();
					if (ar == SCREEN_FULLSCREEN) {
						params.width = LayoutParams.MATCH_PARENT;
						params.height = LayoutParams.MATCH_PARENT;
					} else {
						params.width = surfaceWidth;
						params.height = surfaceHeight;
					}
					setLayoutParams(params);
					invalidate();
					
					// With decoder type 1 the display is handed to the player again after the
					// layout change.
					if (mDecoderType == 1) {
						mPlayer.setDisplay(mSurfaceHolder);
					}

					// set video ratio on hisi platform
					if (mIsHisiPlatform
							&& mDecoderType == 1) {
						// These platform players also receive the ratio as a player-side setting.
						Log.v(TAG, "set video ratio on hisi platform");
						setVideoRatioForHisi(convert2HisiVideoRatio(ar));
						invalidate();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPluginService(IPluginService pluginService) {
		mPluginService = pluginService;
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	public int getDisplayMode() {
		return mCurrentMode;
	}

	/**
	 * Returns the stored decoder setting, which may differ from mDecoderType after initView or
	 * startPlayer_ fall back to type 1.
	 */
	public int getDecoderType() {
		return LauncherSettings.getTvDecoder(getContext());
	}

	public void setDecoderType(int type) {
		this.mDecoderType = type;
		mDecoderManager.setDecoderType(type);
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			if (isInPlaybackState()) {
				isPlaying = mPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isPlaying;
	}

	/**
	 * The mode is written to the system setting "screen_proportion" only when it changes. initEnv
	 * reads it back as the starting mode, so it persists across views.
	 */
	public void setDisplayMode(int mode) {
		if (mode != mCurrentMode) {
			android.provider.Settings.System.putInt(this.getContext().getContentResolver(),
							"screen_proportion", mode);
		}
		mCurrentMode = mode;
		changeRatio(mCurrentMode);
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		this.mOnCompletionListener = l;
	}

	public void setOnDecoderCallback(FrameRateListener callback) {
		mDecoderManager.setFrameRateListener(callback);
	}

	public void setOnErrorListener(OnErrorListener l) {
		this.mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		this.mOnInfoListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		this.mOnPreparedListener = l;
	}

	public void addStatusObserable(Observer o) {
		mStatusObserable.addObserver(o);
	}

	public void setOnStateChangeCallback(OnStateChangeCallback callback) {
		mStatisticCallback = callback;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener opcl) {
		mOnVideoSizeChangedListener = opcl;
	}

	/**
	 * Queues a stop of the current player on the video thread, then arms the prepare timeout of
	 * mPrepareTimeout ms. If handlePrepared has not cancelled it by then, ACTION_NOTIFY_ERROR
	 * reports -2003. Earlier queued stops and timeouts are removed first, so each call leaves
	 * exactly one of each.
	 */
	public void setVideoUri(String url) {
		this.mVideoHandler.removeMessages(ACTION_STOP);
		this.mVideoHandler.sendEmptyMessage(ACTION_STOP);
		mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
		mVideoHandler.sendEmptyMessageDelayed(ACTION_NOTIFY_ERROR,
				mPrepareTimeout);
		this.mUri = url;

		// add message to thread pool.
		Message parseMsg = mUrlParseHandler.obtainMessage(ACTION_PARSE_URL, mUri);
		// Parsing is queued on the parse thread, so this call returns at once. The result comes
		// back later as ACTION_SET_URI carrying this URL as sourceUrl.
		mUrlParseHandler.sendMessage(parseMsg);

		Log.v(TAG, "send ACTION_PARSE_URL message, url: " + mUri);
	}

	/**
	 * Exceptions thrown by the platform while changing visibility are swallowed, including the
	 * GONE and VISIBLE toggles made by resetSurface.
	 */
	@Override
	public void setVisibility(int visibility) {
		try {
			super.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		start_();
	}

	/**
	 * Clearing mUri makes checkPosition return early. Dropping all queued video-thread and
	 * main-thread work cancels the prepare timeout, the polls and pending layout updates before
	 * the single stop is queued. Parse requests already on the parse thread are left in place.
	 */
	public void stopPlayback() {
		mUri = null;
		this.mVideoHandler.removeCallbacksAndMessages(null);
		mMainHandler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			Log.v(TAG, "************* stop playback async");
			this.mVideoHandler.sendEmptyMessage(ACTION_STOP);
		}
	}

	/**
	 * Undoes the PluginParser.registerCallback made in initEnv.
	 */
	public void exit() {
		PluginParser.unregisterCallback();
	}

	/**
	 * With the software decoder (type 0), the pixel format depends on CPU support. NEON uses
	 * RGBX_8888 at 1080p and the default format below that, and without NEON it uses RGB_565.
	 * Other decoder types always use the default format.
	 */
	private void setSurfaceToMediaPlayer() {
		try {
			if (mPlayer != null) {
				Log.v(TAG, "set surface to media player");
				if (mDecoderType == 0) {
					if (AbsMediaPlayer.hasNEON()) {
						if (mIs1080PResolution) {
							mPlayer.setDisplay(mSurfaceHolder, PixelFormat.RGBX_8888);
							Logger.verboseIfLauncherDebug(TAG, "Is1080PResolution set rgb " + "RGBX_8888 ");							
						} else {
							mPlayer.setDisplay(mSurfaceHolder);
						}
					} else {
						mPlayer.setDisplay(mSurfaceHolder, PixelFormat.RGB_565);
						Logger.verboseIfLauncherDebug(TAG, "not has neon set rgb "
								+ "RGB_565 ");
					}
				} else {
					mPlayer.setDisplay(mSurfaceHolder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps mSurfaceHolder in step with the surface and attaches or detaches it from the current
	 * player. The holder can appear before or after the player is built, so prepareVideo also
	 * attaches it if it already exists.
	 */
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.v(TAG, "surface change, W = " + width + " H = " + height
					+ " format = " + format);
			try {
				// A new holder is attached to the player only when it differs from the one already
				// held, so repeated size changes do not reattach the display.
				if (mSurfaceHolder != holder) {
					Log.v(TAG, "set display when surface changed");
					mSurfaceHolder = holder;
					setSurfaceToMediaPlayer();
				}
				// For decoders other than type 1 with a known video size, the surface buffer is
				// fixed to the video size so scaling happens on output. Otherwise the buffer takes
				// the surface size.
				if (mPlayer != null
						&& mDecoderType != 1
						&& mPlayer.getVideoWidth() > 0
						&& mPlayer.getVideoHeight() > 0) {
					holder.setFixedSize(mPlayer.getVideoWidth(),
							mPlayer.getVideoHeight());
				} else {
					holder.setFixedSize(width, height);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v(TAG, "SurfaceHolder.Callback:surfaceCreated!");
			mSurfaceHolder = holder;
			Log.v(TAG, "set display when surface created");
			setSurfaceToMediaPlayer();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG, "SurfaceHolder.Callback:surfaceDestroyed!");
			mSurfaceHolder = null;
			try {
				if (mPlayer != null) {
					Log.v(TAG, "reset display when surface destroyed");
					mPlayer.setDisplay(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the constructing thread. It prepares the holder and focus, then picks the decoder:
	 * the stored setting, or type 1 when the software decoder (type 0) is not supported. The
	 * DecoderManager is built with that choice.
	 */
	private void initView(Context context) {
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(mSHCallback);
		setClickable(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		mDecoderType = LauncherSettings.getTvDecoder(context);
		if (mDecoderType == 0
				&& !AbsMediaPlayer.isSupportSoftDecode()) {
			mDecoderType = 1;
		}
		mDecoderManager = new DecoderManager(mDecoderType,
				isSmartDecoder(context));
	}

	/**
	 * A stored smart-decoder value of 0 means enabled.
	 */
	private boolean isSmartDecoder(Context context) {
		return LauncherSettings.getTvSmartDecoder(context) == 0;
	}

	private void setCurrState(int state) {
		synchronized (mCurrStateLock) {
			mCurrState = state;
		}
	}

	/**
	 * Starts the player only after prepare. A call made earlier is ignored rather than deferred.
	 */
	private void start_() {
		if (isInPlaybackState()) {
			try {
				mPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setCurrState(STATE_PLAYING);
		}
	}

	/**
	 * Position polling is used for the software decoder or when the player class supports position
	 * reads. Otherwise stalls are detected through the caching status callbacks.
	 */
	private boolean isCurrentPositionSupport() {
		return (mDecoderType == 0 || AbsMediaPlayer
				.isSupportCurrentPosition());
	}

	/**
	 * Runs on the video thread. It detaches and releases the player, then stops the caching server
	 * synchronously, so the next startPlayer_ begins with neither active.
	 */
	private void stopPlayback_() {
		Log.v(TAG, "enter stopPlayback_()");
		try {
			if (mPlayer != null) {
				Log.v(TAG, "stop video play");
				mPlayer.setDisplay(null);
				mPlayer.release();
				mPlayer = null;
				setCurrState(STATE_IDLE);
				// With the software decoder, the view's visibility is toggled on the main thread
				// so the surface is dropped and created again for the next player.
				if (mDecoderType == 0) {
					Log.v(TAG, "software decode mode, reset surface");
					mMainHandler.removeMessages(MAIN_ACTION_RESET_SURFACE);
					mMainHandler.sendEmptyMessage(MAIN_ACTION_RESET_SURFACE);
				}
				Log.v(TAG, "release media player success");
			}
			if (mIsSupportTvCaching && mMediaCachingServer != null) {
				Log.v(TAG, "stop video caching");
				mMediaCachingServer.stopSync();
				Log.v(TAG, "stop video caching success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once on the video thread. It reads the display size, loads the configured timeouts and
	 * thresholds by key (each falling back to its class constant), restores the saved display
	 * mode, and decides whether TV caching is used. It also registers this view with PluginParser,
	 * which enables messageEvent.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initEnv(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dmetrics = new DisplayMetrics();
		display.getMetrics(dmetrics);
		mDisplayWidth = dmetrics.widthPixels;
		mDisplayHeight = dmetrics.heightPixels;
		// Heights from 672 to 719 are treated as 720, for example a reported 1280x672 becomes
		// 1280x720.
		if (mDisplayHeight >= 672 && mDisplayHeight < 720)
			mDisplayHeight = 720;

		if (mDisplayWidth >= 1920 && mDisplayHeight >= 1080
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			mIs1080PResolution = true;

		Log.v(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);
		// Each value is looked up by its key through AbsMediaPlayer, and the class constant is the
		// fallback.
		mPrepareTimeout = AbsMediaPlayer.getPlayerTimeoutFromUmeng(
				"livetv_prepare_timeout",
				PREPARE_TIMEOUT);
		mMaxBlockCount = AbsMediaPlayer.getPlayerTimeoutFromUmeng(
				"livetv_block_count", MAX_BLOCK_COUNT);
		mShowBufferingThreshold = AbsMediaPlayer.getPlayerTimeoutFromUmeng(
				"show_buffering_threshold",
				3);
		mPlaylistRefreshTimeout = AbsMediaPlayer
				.getPlayerTimeoutFromUmeng(
						"livetv_playlist_refresh_timeout",
						M3U8_LIST_REFRESH_TIMEOUT);
		Log.v(TAG, "prepare timeout: " + mPrepareTimeout + ", max block count: "
				+ mMaxBlockCount + ", playlist refresh timeout: "
				+ mPlaylistRefreshTimeout);
		mCurrentMode = android.provider.Settings.System.getInt(
				context.getContentResolver(), "screen_proportion",
				SCREEN_NORMAL);
		mIsHisiPlatform = AbsMediaPlayer.isHisiPlatform();
		// Caching needs both device support and the setting switched on. Only then is the shared
		// caching server fetched, and every caching path also checks it is not null.
		mIsSupportTvCaching = AbsMediaPlayer.isSupportTvCaching(context)
				&& AbsMediaPlayer.isOpenTvCaching(context);
		if (mIsSupportTvCaching) {
			mMediaCachingServer = MediaCachingServer.getInstance();
		}
		PluginParser.registerCallback(this);
	}

	/**
	 * SCREEN_NORMAL and SCREEN_ORIGINAL map to the square ratio and SCREEN_4_3 maps to 4:3. Every
	 * other mode, including SCREEN_FULLSCREEN, maps to fullscreen.
	 */
	private int convert2HisiVideoRatio(int ar) {
		int arType = HI_ASPECT_RATIO_FULLSCREEN;
		switch (ar) {
		case SCREEN_NORMAL:
		case SCREEN_ORIGINAL:
			arType = HI_ASPECT_RATIO_SQUARE;
			break;
		case SCREEN_4_3:
			arType = HI_ASPECT_RATIO_4TO3;
			break;
		}
		return arType;
	}

	/**
	 * Sends the ratio to the player through MediaPlayer invoke with the IMediaPlayer interface
	 * token. Errors as well as exceptions are caught, so a player that rejects the call does not
	 * stop changeRatio.
	 */
	private void setVideoRatioForHisi(int videoRatio) {
		try {
			Parcel request = Parcel.obtain();
			request.writeInterfaceToken("android.media.IMediaPlayer");
			request.writeInt(26);
			request.writeInt(videoRatio);

			Parcel reply = Parcel.obtain();
			mPlayer.invoke(request, reply);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks that a player exists and has reached prepared or playing.
	 */
	private boolean isInPlaybackState() {
		Log.v(TAG, "state: " + mCurrState);
		return (mPlayer != null && (mCurrState == STATE_PLAYING || mCurrState == STATE_PREPARED));
	}

	/**
	 * Hiding and showing the SurfaceView makes the platform destroy and recreate its surface,
	 * which calls mSHCallback.
	 */
	private void resetSurface() {
		setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Any failure while stopping or starting is reported as error -2001. handleError ignores it
	 * when mPlayer is null or differs from the current player.
	 */
	private void setVideoUri_(String url) {
		try {
			Log.v(TAG, "exec setVideoUri_()");
			stopPlayback_();
			startPlayer_(url);
			onEventSetPlayUrl(url);
		} catch (Throwable e) {
			e.printStackTrace();
			handleError(mPlayer, -2001, 0);
		}
	}

	/**
	 * Resets the stall-tracking state and cancels pending polls and reconnects, then builds a
	 * player. It either asks the caching server to prepare a proxy stream, which arrives later
	 * through onCachingPrepared, or prepares the URL directly.
	 */
	private void startPlayer_(String item) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		mPosition = 0;
		mBlockCount = 0;
		mInitialPosition = 0;
		mFirstCheckCurrentPosition = true;
		mIsBuffering = false;
		setCurrState(STATE_PREPARING);
		mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
		mVideoHandler.removeMessages(ACTION_RECONNECT);
		try {
			// The player class may not match the requested type. A DefMediaPlayer switches
			// mDecoderType to 1, which changes surface handling, completion handling and position
			// polling.
			mPlayer = AbsMediaPlayer
					.getMediaPlayer(VideoView.this.mDecoderType);
			if (mPlayer instanceof DefMediaPlayer) {
				mDecoderType = 1;
			}
			if (mPlayer != null) {
				// Only plain http URLs outside p2p mode go through the caching server. All others,
				// https included, are prepared directly.
				if (mIsSupportTvCaching && mMediaCachingServer != null
						&& item.startsWith("http://") && mIsAlvilinP2p == false) {
					mMediaCachingServer.setOnCachingListener(this);
					int errCode = mMediaCachingServer.mediaCachingPrepareAsync(
							item, mDecoderType, "",
							LIVE_TV_TYPE,
							mCurrentPlayHeaders);

					// A negative result from the caching server is reported against the new
					// player, which passes the identity check in handleError.
					if (errCode < 0) {
						handleError(mPlayer, -2001, 0);
					}
				} else {
					prepareVideo(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches this view as listener, sets the data source and surface, then starts an
	 * asynchronous prepare. The result arrives through onPrepared or onError. mRealUri records the
	 * URL actually handed to the player, which is the caching proxy URL on the caching path.
	 */
	private void prepareVideo(String item) {
		try {
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mRealUri = item;
			if (AbsMediaPlayer.isDelayVideoOutput()) {
				mPlayer.setDataSource(item, -1,
						1000);
			} else {
				mPlayer.setDataSource(item, -1);
			}

			if (mSurfaceHolder != null) {
				setSurfaceToMediaPlayer();
			} else {
				Log.v(TAG, "surface holder is null, don't set display");
			}

			mPlayer.setScreenOnWhilePlaying(true);
			// Error handling is reopened only after the new prepare starts, and any queued error
			// from the previous player is removed so it cannot be applied to this one.
			mPlayer.prepareAsync();
			mIsErrorHandling = false;
			mEventHandler.removeMessages(MSG_ERROR);
			Logger.verboseIfLauncherDebug(TAG, "set url: " + item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one parse request for the thread pool, so a slow plugin parse does not block the parse
	 * thread. Several parses can therefore run at once, which is why the video thread compares
	 * sourceUrl with mUri.
	 */
	private class UrlParseTask implements Runnable {

		private Object uri = null;
		private int actionType = CACHED_ACTION_NULL;

		public UrlParseTask(Object uri) {
			this.actionType = CACHED_ACTION_PARSE_URL;
			this.uri = uri;
		}

		@Override
		public void run() {
			switch (this.actionType) {
			case CACHED_ACTION_PARSE_URL:
				parseUriActionExecute((String) this.uri);
				break;
			default:
				Log.w(TAG,
						"unhandled msg in cached thread pool when run. id=:"
								+ this.actionType);
				break;
			}
		}

	}

	private ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();

	/**
	 * Runs on a pool thread. It asks PluginParser for the real play URL, headers and p2p flag,
	 * falling back to the original URL when parsing throws or yields an empty URL. It always posts
	 * a result to the video thread, even when parsing fails.
	 */
	private void parseUriActionExecute(String uri) {
		if (uri == null) {
			Log.e(TAG, "cached Uri is null!!");
			return;
		}
		Log.d(TAG,
				"get in parse uri thread id=" + Thread.currentThread().getId());
		String realUri = null;
		JSONObject playHeaders = null;
		boolean isAlvilinP2p = false;
		// Statistics events are sent before and after parsing, so the time spent in the parser can
		// be measured.
		onStateChanged("parse_start");

		try {
			JSONObject par = new JSONObject();
			par.put("context", mContext);
			par.put("url", uri);
			par.put("access_token", SslToken.getAccessToken());
			JSONObject playUrlInfo = null;
			// The request carries the context, the source URL and the current access token.
			playUrlInfo = PluginParser.parse(mContext, par);

			if (playUrlInfo != null) {
				realUri = playUrlInfo.getString("playUrl");
				// The headers and the p2p flag travel with this result and are applied on the
				// video thread when the result is taken.
				playHeaders = playUrlInfo.optJSONObject("playheaders");
				isAlvilinP2p = playUrlInfo.optBoolean("alvilin_p2p", false);
				Logger.verboseIfLauncherDebug(TAG, "proxy url :" + realUri
						+ "  is alvilin p2p :" + isAlvilinP2p);
			}

			if (StringUtil.isEmpty(realUri)) {
				realUri = uri;
			}

		} catch (Exception e) {
			e.printStackTrace();
			realUri = uri;
		}

		onStateChanged("load_start");

		if (StringUtil.isEmpty(realUri)) {
			realUri = uri;
		}

		PlayUrlInfo item = new PlayUrlInfo();
		item.sourceUrl = uri;
		item.playUrl = realUri;
		item.playHeaders = playHeaders;
		item.isAlvilinP2p = isAlvilinP2p;

		// The result is applied on the video thread, so the player fields are only changed there.
		this.mVideoHandler.obtainMessage(ACTION_SET_URI, item).sendToTarget();
	}

	/**
	 * Created on the constructing thread and used for work that must touch the view: layout
	 * changes and surface resets.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAIN_ACTION_UPDATE_VIDEO_SIZE:
				changeRatio(mCurrentMode);
				break;
			case MAIN_ACTION_RESET_SURFACE:
				resetSurface();
				break;
			}
		}
	};

	/**
	 * Each parse request is only passed on to the pool. removeMessages(ACTION_PARSE_URL) in
	 * reconnectDelayed therefore cancels just the requests still waiting here, not parses already
	 * running.
	 */
	private Handler mUrlParseHandler = new Handler(mUrlParseThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_PARSE_URL:
				Log.d(TAG, "add ACTION_PARSE_URL to the thread pool");
				mCachedThreadPool.execute(new UrlParseTask(msg.obj));
				break;
			}
		}
	};
	
	/**
	 * Serializes player setup, teardown, timeouts and stall polling on the shared video thread.
	 */
	private Handler mVideoHandler = new Handler(mVideoThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SET_URI:
				PlayUrlInfo playInfo = (PlayUrlInfo) msg.obj;
				// A result is applied only if its source still equals mUri, so results from
				// earlier channels or from a stopped view are dropped.
				if (playInfo != null && StringUtil.isEqual(playInfo.sourceUrl, mUri)) {
					Logger.verbose(TAG, "handle ACTION_SET_URI message -- " + playInfo.playUrl);
					// bandwidth check
					triggerLowBandwidthTimeoutEvent();

					mCurrentPlayHeaders = playInfo.playHeaders;
					mIsAlvilinP2p = playInfo.isAlvilinP2p;
					setVideoUri_(playInfo.playUrl);
				}
				break;
			case ACTION_START_PLAY:
				start_();
				break;
			case ACTION_STOP:
				stopPlayback_();
				break;
			case ACTION_CHECK_CONNECT:
				checkConnect();
				break;
			// The prepare timeout clears mUri first, which stops further polling and makes
			// handleError report -2003 only if the player is not yet prepared.
			case ACTION_NOTIFY_ERROR: {
				Log.w(TAG, "************** prepare timeout *************");
				mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
				mUri = null;
				handleError(mPlayer, -2003, STAT_PREPARE_TIMEOUT);
				break;
			}
			case ACTION_INIT_ENEV:
				initEnv(mContext);
				break;
			case ACTION_PREPARE:
				if (msg.obj != null) {
					prepareVideo((String) msg.obj);
				}
				break;
			// Fired by onCachingStatus when the caching server stops delivering. It shows the
			// buffering indicator and re-parses the source after 200 ms.
			case ACTION_RECONNECT: {
				mVideoHandler.removeMessages(ACTION_RECONNECT);
				// Show buffering icon
				mStatusObserable.notifyObservers(true);
				reconnectDelayed(200);
				Log.v(TAG, "do reconnect because caching timeout");
				break;
			}
			case ACTION_LOW_BANDWIDTH: {
				if (msg.obj == null) {
					Log.e(TAG, "error msg obj for ACTION_LOW_BANDWIDTH!!");
					break;
				}
				// Estimates throughput as bytes received device-wide since the check was armed,
				// divided by the timeout in whole seconds. Example: 200000 bytes over a 5000 ms
				// timeout gives 40000 B/s. Against a configured limit of 50 KB/s (51200 B/s), that
				// is too slow, so the source is failed as a prepare timeout.
				long rxByteAfter = TrafficStats.getTotalRxBytes();
				long rxByteBefore = (Long) msg.obj;
				long bandwidth = (rxByteAfter - rxByteBefore)
						/ (getLowBandwidthTimeout() / 1000);
				Log.d(TAG,
						"bandwidth current rx byte = " + rxByteAfter
								+ ", speed =" + (bandwidth / 1024) + "KBps");
				long speedLimit = 1024L * getLowBandwidthTimeoutSpeed();
				if (bandwidth < speedLimit) {
					Log.w(TAG, "*** low bandwidth timeout. change source ***");
					mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
					mUri = null;
					handleError(mPlayer, -2003, STAT_PREPARE_TIMEOUT);
				} else {
					Log.w(TAG, " bandwidth is good ");
				}
				break;
			}
			default:
				Log.w(TAG, "unknown action: " + msg.what);
				break;
			}
		}
	};

	/**
	 * Arms a one-shot bandwidth check that records the current received-byte count. It does
	 * nothing unless a positive speed is configured and the timeout is at least 2000 ms and
	 * shorter than the prepare timeout. With the defaults (speed 0), no check is ever armed.
	 */
	private void triggerLowBandwidthTimeoutEvent() {
		int timeout = getLowBandwidthTimeout();
		int speed = getLowBandwidthTimeoutSpeed();
		if (speed <= 0 || timeout < LOW_BANDWIDTH_TIMEOUT_LIMIT
				|| timeout >= mPrepareTimeout) {
			return;
		}
		mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
		Message msg = mVideoHandler.obtainMessage(ACTION_LOW_BANDWIDTH,
				TrafficStats.getTotalRxBytes());
		mVideoHandler.sendMessageDelayed(msg, timeout);
	}

	/**
	 * Restarts the full prepare timeout, replacing any one already pending.
	 */
	private void triggerWaitStartPlayTimeoutEvent() {
		mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
		mVideoHandler.sendEmptyMessageDelayed(ACTION_NOTIFY_ERROR, mPrepareTimeout);
	}
	

	/**
	 * Like the other player callbacks below, it only forwards to PlayerEventHandler with the
	 * reporting player attached, so stale players can be filtered out there.
	 */
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_BUFFERING_UPDATE;
		msg.arg1 = percent;
		mEventHandler.sendMessage(msg);
	}

	@Override
	public void onCachingPrepared(String url) {
		Message msg = Message.obtain();
		msg.obj = url;
		msg.what = MSG_CACHING_PREPARED;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * Used only when position polling is unavailable. A segment error schedules a reconnect in 20
	 * s, and a negative segment number schedules one after the playlist refresh timeout (for
	 * example 60000 ms gives 60 s). A pending reconnect is never pushed back. A good segment
	 * cancels the pending reconnect.
	 */
	@Override
	public void onCachingStatus(int num, int error) {
		if (!isCurrentPositionSupport()) {
			Log.v(TAG, "segment num: " + num + ", status: " + error);
			if (error > 0) {
				if (!mVideoHandler.hasMessages(ACTION_RECONNECT)) {
					Log.v(TAG, "segment fetch timeout, do reconnect after 20s");
					mVideoHandler.sendEmptyMessageDelayed(ACTION_RECONNECT,
							CACHING_TIMEOUT);
				}
			} else if (num < 0) {
				if (!mVideoHandler.hasMessages(ACTION_RECONNECT)) {
					Log.v(TAG, "m3u8 list refresh timeout, do reconnect after "
							+ (mPlaylistRefreshTimeout / 1000) + "s");
					mVideoHandler.sendEmptyMessageDelayed(ACTION_RECONNECT,
							mPlaylistRefreshTimeout);
				}
			} else {
				mVideoHandler.removeMessages(ACTION_RECONNECT);
			}
		}
	}

	@Override
	public void onCachingDifferentData() {
	}
	
	@Override
	public void onCachingProgressUpdate(int progress) {
		
	}

	@Override
	public void onCachingDownloadFinish() {
		
	}

	@Override
	public void onCachingSpaceEmpty() {

	}

	@Override
	public void onCachingRateUpdate(float playedRate) {
		Message msg = Message.obtain();
		msg.obj = playedRate;
		msg.what = MSG_CACHING_RATE_UPDATE;
		mEventHandler.sendMessage(msg);
	}

	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_COMPLETION;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * While an error is being handled, later errors are dropped. Otherwise only the newest queued
	 * error is kept. Returning true marks every error as handled for the player.
	 */
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		if (!mIsErrorHandling) {
			Message msg = Message.obtain();
			msg.obj = mp;
			msg.what = MSG_ERROR;
			msg.arg1 = what;
			msg.arg2 = extra;
			mEventHandler.removeMessages(MSG_ERROR);
			mEventHandler.sendMessage(msg);
		} else {
			Log.v(TAG, "error already handle, ignore it");
		}
		return true;
	}

	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_INFO;
		msg.arg1 = what;
		msg.arg2 = extra;
		mEventHandler.sendMessage(msg);
		return true;
	}

	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_PREPARED;
		mEventHandler.sendMessage(msg);
	}

	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
										   int height) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_VIDEO_SIZE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * Re-arms the prepare and bandwidth timeouts and replaces any queued parse request with a
	 * fresh one for mUri. The whole parse-to-play path then runs again. If mUri is null, the parse
	 * task just logs and returns.
	 */
	private void reconnectDelayed(int time) {
		triggerWaitStartPlayTimeoutEvent();
		triggerLowBandwidthTimeoutEvent();
		mUrlParseHandler.removeMessages(ACTION_PARSE_URL);
		Message msg = mUrlParseHandler.obtainMessage(ACTION_PARSE_URL, mUri);
		mUrlParseHandler.sendMessageDelayed(msg, time);
	}

	/**
	 * Ignores callbacks from players other than the current one. It cancels every timeout and
	 * reconnect, applies the display mode on the main thread ahead of other queued work, hides
	 * buffering, informs the listener, and queues the start. Position polling then begins one
	 * second later when supported.
	 */
	private void handlePrepared(AbsMediaPlayer mp) {
		Log.v(TAG, "player prepared");
		if (mp != null) {
			try {
				if (!mp.equals(mPlayer)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
			mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
			mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
			mVideoHandler.removeMessages(ACTION_RECONNECT);
			mMainHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					setDisplayMode(mCurrentMode);
				}
			});
			setCurrState(STATE_PREPARED);
			mStatusObserable.notifyObservers(false);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			mVideoHandler.sendEmptyMessage(ACTION_START_PLAY);
			if (isCurrentPositionSupport()) {
				mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT,
						CHECK_INTERVAL);
				Log.v(TAG, "get current position is support");
			} else {
				if (mIsSupportTvCaching) {
					Log.v(TAG, "get caching rate is support");
				} else {
					mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
					Log.v(TAG, "get current position is not support");
				}
			}
		}
	}

	private void handleCompletion(AbsMediaPlayer mp) {
		Log.v(TAG, "player completion");
		if (mp != null) {
			try {
				if (!mp.equals(mPlayer)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Completion is handled as a dropout only for the software decoder. Other decoders
			// move to STATE_COMPLETE, which checkPosition also treats as a reason to reconnect.
			if (mDecoderType == 0) {
				Log.v(TAG, "reconnet again because live tv never complete");
				reconnectDelayed(0);
			} else {
				setCurrState(STATE_COMPLETE);
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		}
	}

	/**
	 * Fixes the surface buffer to the new size, then recomputes the layout on the main thread 100
	 * ms later. The listener gets the callback's width and height, not the re-read values.
	 */
	private void handleVideoSizeChanged(AbsMediaPlayer mp, int width,
			int height) {
		try {
			if (mp == null || !mp.equals(mPlayer)) {
				return;
			}

			int videoWidth = mp.getVideoWidth();
			int videoHeight = mp.getVideoHeight();
			Log.v(TAG, "video size change: " + mp + videoWidth + " "
					+ videoHeight);
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				mMainHandler.sendEmptyMessageDelayed(
						MAIN_ACTION_UPDATE_VIDEO_SIZE,
						UPDATE_VIDEO_SIZE_DELAYED);
			}
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChangedListener(mp,
						width, height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleInfo(AbsMediaPlayer mp, int what, int extra) {
		Log.d(TAG, "player info: " + what + ", " + extra);
		if (mp != null) {
			try {
				if (!mp.equals(mPlayer)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, extra);
			}
		}
	}

	/**
	 * Normalizes error codes before calling the listener. In p2p mode with a known play URL, every
	 * code except -2004 becomes -3003. Otherwise -2003 is dropped once playback has started, or is
	 * mapped by p2p run state 0, 1 or 2 to -3000, -3001 or -3002. All codes other than -2002 and
	 * -2004 become -2001. For example, a p2p error of type 0 reaches here as 0 and becomes -3003
	 * or -2001.
	 */
	private void handleError(AbsMediaPlayer mp, int what, int extra) {
		Log.d(TAG, "player error: " + what + ", " + extra);
		try {
			if (mp == null || !mp.equals(mPlayer)) {
				Log.v(TAG, "handleError: return as mp " + mp + " is abnormal!!!");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (-2004 != what && mRealUri != null && mIsAlvilinP2p) {
			what = -3003;
		} else if (-2003 == what) {
			if (isInPlaybackState()) {
				Log.v(TAG, "video already playing, ignore timeout error!!!");
				return;
			}
			if (mUri != null && mIsAlvilinP2p) {
				switch (mP2pRunState) {
				case ON_ALVILIN_P2P_RUN_STATUS_0:
					what = -3000;
					break;
				case ON_ALVILIN_P2P_RUN_STATUS_1:
					what = -3001;
					break;
				case ON_ALVILIN_P2P_RUN_STATUS_2:
					what = -3002;
					break;
				default:
					break;
				}
			}
		} else if (-2002 != what && -2004 != what) {
			what = -2001;
		}
		// Marks the view as erroring so onError drops further errors. The listener receives
		// mPlayer, which the identity check above makes the same as mp.
		mIsErrorHandling = true;
		setCurrState(STATE_ERROR);
		Logger.info(TAG, "error type >>>>>>>>>>>>>>>>> " + what);
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(mPlayer, what, extra);
		}
	}

	/**
	 * A proxy URL from the caching server is prepared on the video thread. An empty one counts as
	 * a prepare timeout.
	 */
	private void handleCachingPrepared(String proxyUri) {
		if (!StringUtil.isEmpty(proxyUri)) {
			mVideoHandler.removeMessages(ACTION_PREPARE);
			Message msg = mVideoHandler.obtainMessage(ACTION_PREPARE, proxyUri);
			mVideoHandler.sendMessage(msg);
		} else {
			handleError(mPlayer, -2003, 0);
		}
	}

	private void handleCachingRateUpdate(float rate) {
		Log.v(TAG, "live tv caching rate: " + rate);
	}

	private void handleBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Log.v(TAG, "player buffering update: " + percent);
		if (mp != null) {
			try {
				if (!mp.equals(mPlayer)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	}

	/**
	 * Without position support, each poll just hides the buffering indicator and no further poll
	 * is scheduled.
	 */
	private void checkConnect() {
		mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
		if (!isCurrentPositionSupport()) {
			mStatusObserable.notifyObservers(false);

		} else {
			checkPosition();
		}
	}

	/**
	 * Polled every second on the video thread. Example with default thresholds (show 3, max 12):
	 * the indicator appears on the fourth unchanged poll, and a reconnect is requested on the
	 * thirteenth. When the position is unchanged and STATE_COMPLETE is set, a reconnect is
	 * requested on that first poll.
	 */
	private void checkPosition() {
		if (mPlayer == null || mUri == null) {
			return;
		}
		boolean doReconnect = false;
		int position = 0;
		try {
			position = mPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mFirstCheckCurrentPosition) {
			mFirstCheckCurrentPosition = false;	
			// The software decoder keeps no baseline, so it can stall from the start. Other
			// decoders take the first position as a baseline, and polls stuck at that value do not
			// count until playback first moves.
			if (mDecoderType == 0) {
				mInitialPosition = IMPOSSIBLE_POSITION;
			} else {
				mInitialPosition = position;
			}
			mPosition = position;
			mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
		} else {
			if (mPosition == position) {
				if (!mIsStuck) {
					onStateChanged("stuck_start");
					mIsStuck = true;
				}
				if (position != mInitialPosition) {					
					// The post-increment compares the count before it grows, so a count of 12
					// against a maximum of 12 triggers the reconnect.
					doReconnect = (mBlockCount++ >= mMaxBlockCount) || mCurrState == STATE_COMPLETE;
				}
				if (!mIsBuffering && mBlockCount > mShowBufferingThreshold) {
					Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
					mStatusObserable.notifyObservers(true);
					mIsBuffering = true;
				}
			} else {
				if (mIsStuck) {
					onStateChanged("continue");
					mIsStuck = false;
				}
				mBlockCount = 0;
				mPosition = position;
				// The first movement away from the baseline only clears it. On later movements the
				// buffering indicator is hidden if shown.
				if (mInitialPosition != IMPOSSIBLE_POSITION) {
					mInitialPosition = IMPOSSIBLE_POSITION;
				} else if (mIsBuffering) {
					mStatusObserable.notifyObservers(false);
					mIsBuffering = false;
				}
				
				// For http sources, each moving poll reports the position and frame rate to the
				// DecoderManager.
				if (mRealUri != null && mRealUri.startsWith("http")) {
					float frameRate = mPlayer.getFrameRate();
					mDecoderManager.setCurrentFrameRate(position, frameRate);
				} 
			}
			// skip the reconnect while a parse request is still pending
			if (doReconnect && !mUrlParseHandler.hasMessages(ACTION_PARSE_URL)) {
				// On reconnect, polling stops here. handlePrepared restarts it for the new player.
				Logger.verboseIfLauncherDebug(TAG, "reconnect to: " + mUri);
				reconnectDelayed(200);
				mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
			} else {
				// Polls continue while the source is healthy, or while a parse is already pending
				// when a reconnect was due.
				mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
			}
		}
	}

	/**
	 * Reads the timeout in milliseconds from the low-bandwidth JSON setting, or 5000 if the key is
	 * missing.
	 */
	public static int getLowBandwidthTimeout() {
		Integer jsonTimeout = JsonUtils.getJsonInt(
				AppSettings.lowBandwidthTimeoutJson,
				LOW_BANDWIDTH_TIMEOUT_MILLISECOND);
		int timeout = jsonTimeout != null ? jsonTimeout
				: LOW_BANDWIDTH_TIMEOUT_DEFAULT;
		return timeout;
	}

	/**
	 * Reads the speed limit in KB/s from the same JSON setting, or 0 if missing, which turns the
	 * bandwidth check off.
	 */
	public static int getLowBandwidthTimeoutSpeed() {
		Integer jsonSpeed = JsonUtils.getJsonInt(
				AppSettings.lowBandwidthTimeoutJson,
				LOW_BANDWIDTH_TIMEOUT_SPEED_LIMIT);
		int speed = jsonSpeed != null ? jsonSpeed
				: LOW_BANDWIDTH_TIMEOUT_SPEED_DEFAULT;
		return speed;
	}

	/**
	 * Reports the URL actually handed to the player (after parsing) to the statistics callback, if
	 * one is set.
	 */
	private void onEventSetPlayUrl(String item) {
		if (this.mStatisticCallback != null) {
			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("session_type", "tv_play");
			event.put("event_type", "set_play_url");
			event.put("time_stamp", SystemUtil.getCurrentTime());
			event.put("real_play_url", item);
			this.mStatisticCallback.onStateChange(event);
		}
	}

	/**
	 * Sends lifecycle markers such as parse_start, load_start, stuck_start and continue to the
	 * statistics callback, if one is set.
	 */
	private void onStateChanged(String stateType) {
		if (this.mStatisticCallback != null) {
			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("session_type", "tv_play");
			event.put("event_type", stateType);
			event.put("time_stamp", SystemUtil.getCurrentTime());
			this.mStatisticCallback.onStateChange(event);
		}
	}

	/**
	 * Events need both an event type and an integer extra. A run-status event stores the state for
	 * handleError, and an error event enters the normal onError path with type 0 as its code.
	 */
	private void onP2pEvent(Map<String, Object> extras) {
		if (extras != null && extras.containsKey(KEY_EVENT_TYPE) && extras.containsKey(KEY_EVENT_INT_EXTRA1)) {
			try {
				int type = (Integer) extras.get(KEY_EVENT_TYPE);
				int intExtra = (Integer) extras.get(KEY_EVENT_INT_EXTRA1);
				Logger.info(TAG, "on notify type ::: " + type + "  intExtra : " + intExtra);
				if (type == ON_ALVILIN_P2P_RUN_STATUS) {
					mP2pRunState = intExtra;
				} else if (type == ON_ALVILIN_P2P_ERROR) {
					onError(mPlayer, type, intExtra);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A plugin load failure asks the plugin service, if set, to load the plugin named by the
	 * event's string tag.
	 */
	private void onPluginErrorEvent(Map<String, Object> extras) {
		try {
			Object ojb = extras.get("plugin_tag");
			if (ojb instanceof String && mPluginService != null) {
				String pluginTag = (String) ojb;
				mPluginService.loadPlugin(pluginTag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for PluginParser bridge events once initEnv has registered this view. Events are
	 * routed by their message_type, and any failure is swallowed.
	 */
	@Override
	public void messageEvent(Map<String, Object> extras) {
		if (extras != null) {
			try {
				Object eventName = extras.get("message_type");
				if ("alvilin_p2p_event".equals(eventName)) {
					onP2pEvent(extras);
				} else if ("plugin_load_error".equals(eventName)) {
					onPluginErrorEvent(extras);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches the forwarded player and caching callbacks to the handle methods on the looper
	 * that built the view.
	 */
	private final class PlayerEventHandler extends
			android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "==================== handle event: " + msg.what);
			switch (msg.what) {
			case MSG_PREPARED:
				handlePrepared((AbsMediaPlayer) msg.obj);
				break;
			case MSG_ERROR:
				handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_INFO:
				handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_COMPLETION:
				handleCompletion((AbsMediaPlayer) msg.obj);
				break;
			case MSG_BUFFERING_UPDATE:
				handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
				break;
			case MSG_VIDEO_SIZE_CHANGED:
				handleVideoSizeChanged((AbsMediaPlayer) msg.obj, msg.arg1,
						msg.arg2);
				break;
			case MSG_CACHING_PREPARED:
				handleCachingPrepared((String) msg.obj);
				break;
			case MSG_CACHING_RATE_UPDATE:
				handleCachingRateUpdate((Float) msg.obj);
				break;
			}
		}
	}

}

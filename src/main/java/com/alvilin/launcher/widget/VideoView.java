/*
 * Plays a video on this SurfaceView by sending every MediaPlayer action to one background
 * HandlerThread that all instances share. Public calls such as setVideoURI, start, pause, seekTo
 * and stopPlayback only queue messages on mVideoHandler, and the underscore methods that create,
 * drive and release the player run there. Each state change is stored under a lock and then
 * replayed on the main thread by updateState, which shows or hides an optional MediaController.
 * Player callbacks pass through private listeners that update state before forwarding to the
 * caller's listeners. Duration and position are cached fields refreshed on the video thread, and
 * changeRatio resizes the view to fit a chosen aspect ratio.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

import com.alvilin.common.util.Logger;

import java.io.IOException;

/**
 * VideoView实现不一致的view比例形式
 */
public class VideoView extends SurfaceView implements MediaPlayerControl {

    // log
    private static final String TAG = "VideoView";

    /**
     * State codes kept in mCurrState. toggleMediaControlsVisiblity treats PREPARED through PAUSED
     * (2 to 4) as a range, so the numeric order matters.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_SUSPEND = 5;
    public static final int STATE_RESUME = 6;
    public static final int STATE_COMPLETE = 7;
    /**VideoView对应的外部状态*/
    public static final int STATE_SET_URI = 10;

    /**
     * Created during field initialization, so it binds to the looper of the thread that builds the
     * view, normally the main thread. It runs updateState and surface resizing away from the video
     * thread.
     */
    private Handler mMainHandler = new Handler();
    private MediaController mMediaController;
    // video thread
    private static HandlerThread sVideoThread = new HandlerThread("VideoThread");
    static {
        // Started once when the class loads and then shared by every VideoView, so actions from
        // all instances run one after another on this single thread.
        sVideoThread.start();
    }
    /**
     * Each underscore method is called only from here or from player callbacks on this thread.
     * MediaPlayer delivers callbacks on the looper of the thread that created it, so mPlayer is
     * created, used and released on one thread.
     */
    private Handler mVideoHandler = new Handler(sVideoThread.getLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case ACTION_SET_URI:
                    setVideoURI_((Uri) msg.obj);
                    break;
                case ACTION_STOP:
                    stopPlayback_();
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
                case ACTION_UPDATE_DURATION:
                    updateDuration_();
                    break;
                case ACTION_UPDATE_POSITION:
                    updatePosition_();
                    break;
                default:
                    Logger.warn(TAG, "unknown action: " + msg.what);
                    break;

            }
        }
    };

    // MediaPlayer
    private MediaPlayer mPlayer;
    /**
     * Stays true from stopPlayback_ until startPlayer_ succeeds in setVideoURI_. While true,
     * handleInfo drops info events.
     */
    private boolean mBlockInfo = true;

    // cached parameters
    private Object mPauseSeekLock = new Object();
    /**
     * These three flags are written on the video thread and read by the controller on the main
     * thread, always under mPauseSeekLock.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;

    // url
    private Uri mUri;
    // player callback
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;

    // duration and position
    private int mDuration = 0;
    /**
     * Milliseconds. seek_ sets it to the seek target at once, and updatePosition_ later replaces
     * it with the player's real position.
     */
    private int mPosition = 0;

    // self listeners
    private OnPreparedListener mPreparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug(TAG, "media player prepared !");
            // Runs on the video thread, where this player was created.
            handlerPrepared(mp);
        }

    };
    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    private OnErrorListener mErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "media player error ! -- " + what + " " + extra);
            handleError(mp, what, extra);
            return true;
        }

    };

    private OnInfoListener mInfoListener = new OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "media player info ! -- " + what + " " + extra);
            handleInfo(mp, what, extra);
            return true;
        }

    };

    private OnCompletionListener mCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.debug(TAG, "media player completion !");
            handleCompletion(mp);
        }

    };

    private MediaPlayer.OnVideoSizeChangedListener mSizeListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            Logger.verbose(TAG, "video size change : " + width + " " + height + " "
                    + mp.getVideoWidth() + " " + mp.getVideoHeight());
            // Sizes are posted to the main thread before resizing the surface buffer. A width or
            // height of zero, which is reported while the size is not yet known, is skipped.
            mMainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (width != 0 && height != 0) {
                        getHolder().setFixedSize(width, height);
                    }
                }

            }, 0);
        }

    };

    /**
     * Whichever comes second, surfaceCreated or startPlayer_, connects the player to the surface,
     * because both call setDisplay and setDisplay ignores a null player or holder.
     */
    private Callback mSHCallback = new Callback() {

        @Override
        public void surfaceChanged(
                SurfaceHolder thesurfaceholder, int format, int width,
                int height) {
            Logger.verbose(TAG, "surface change, W = " + width + " H = " + height + " format = " + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.verbose(TAG, "surface create, W = " + holder);
            setDisplay(mPlayer, holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.verbose(TAG, "surface destroy, W = " + holder);
        }

    };

    /**
     * Declares no methods. setCallback only stores an instance in mCallback.
     */
    public interface PlaybackStateListener {
    }

    private PlaybackStateListener mCallback = null;

    /* @parama context current context */
    public VideoView(Context context) {
        super(context);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run on the video thread after stopPlayback_ has released any old player. Listeners are
     * attached before prepareAsync so that no prepared or error event is missed. The data source
     * and stream type are set before preparing. prepareAsync returns at once, and handlerPrepared
     * follows later through mPreparedListener.
     */
    private void startPlayer_(Uri uri) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        mUri = uri;
        // The state is set before the player exists, so isInPlaybackState stays false until
        // preparation ends.
        setCurrState(STATE_PREPARING);

        mPlayer = new MediaPlayer();
        // 准备好监听
        mPlayer.setOnPreparedListener(mPreparedListener);
        // 错误监听
        mPlayer.setOnErrorListener(mErrorListener);
        // 信息监听
        mPlayer.setOnInfoListener(mInfoListener);
        // 播放完毕监听
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnVideoSizeChangedListener(mSizeListener);

        mPlayer.setDataSource(getContext(), mUri);
        setDisplay(mPlayer, getHolder());
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.prepareAsync();
    }

    /**
     * True for PREPARED, PLAYING, PAUSED, SUSPEND, RESUME, COMPLETE and SET_URI when a player
     * exists. SET_URI counts because the old player lives until the queued load runs.
     */
    public boolean isInPlaybackState() {
        return (mPlayer != null && mCurrState != STATE_ERROR
                && mCurrState != STATE_IDLE && mCurrState != STATE_PREPARING);
    }

    private void pause_() {
        if (mPlayer != null) {
            try {
                // 最好先检测canPause()
                mPlayer.pause();
                setCurrState(STATE_PAUSED);
            } catch (IllegalStateException e) {
                // An IllegalStateException moves the view to ERROR through the same fixed code
                // that the other error paths use.
                handleError(mPlayer, -2001, 0);
            }
        }
    }

    private void seek_(int msec) {
        if (mPlayer != null) {
            try {
                mPlayer.seekTo(msec);
                // Stored at once, so getCurrentPosition reports the target before the player has
                // finished seeking.
                mPosition = msec;
            } catch (IllegalStateException e) {
                handleError(mPlayer, -2001, 0);
            }
        }
    }

    /**
     * The null checks let this run before either the player or the surface exists. Exceptions are
     * logged and ignored.
     */
    private void setDisplay(MediaPlayer player, SurfaceHolder holder) {
        if (player == null || holder == null) {
            return;
        }

        try {
            player.setDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int mCurrState;
    /**
     * Guards mCurrState, which is written on the video thread and read from the main thread.
     */
    private Object mCurrStateLock = new Object();

    private void setCurrState(final int state) {
        synchronized (mCurrStateLock) {
            mCurrState = state;
        }

        // The field changes at once, but the UI reaction is queued. updateState receives the state
        // captured here, not whatever mCurrState holds when the runnable runs.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateState(state);
            }
        }, 0);
    }

    private void updateState(int state) {
        // Without a window token the view is detached and the controller has no window to show in,
        // so the update is dropped.
        if (getWindowToken() == null) {
            Logger.warn(TAG, "Is your activity visibled ?");
            return;
        }

        // PREPARED attaches the controller. PLAYING and PAUSED show it, because
        // hideMediaController shows when force is false. Every other listed state hides it.
        switch (state) {
            case STATE_PREPARED:
                if (mMediaController != null) {
                    attachMediaController();
                }
                break;
            case STATE_PLAYING:
                hideMediaController(false, 0);
                if (mCallback != null) {
                    PlaybackStateListener callback = mCallback;
                }
                break;
            case STATE_PAUSED:
                hideMediaController(false, 0);
                if (mCallback != null) {
                    PlaybackStateListener callback = mCallback;
                }
                break;
            case STATE_COMPLETE:
            case STATE_IDLE:
                hideMediaController(true, 0);
                break;
            case STATE_ERROR:
                hideMediaController(true, 0);
                break;
            case STATE_SET_URI:
                hideMediaController(true, 0);
                break;
        }
    }

    public int getCurrState() {
        synchronized (mCurrStateLock) {
            return mCurrState;
        }
    }

    /**
     * All three flags change together under one lock, so a reader never sees a mix of old and new
     * values.
     */
    private void initPauseSeekState(boolean canPause, boolean canSeekBack, boolean canSeekForward) {
        synchronized (mPauseSeekLock) {
            mCanPause = canPause;
            mCanSeekBack = canSeekBack;
            mCanSeekForward = canSeekForward;
        }
    }

    /**
     * Resets the cached uri, duration, position and flags, then releases the player. Runs for
     * ACTION_STOP and at the start of every load.
     */
    private void stopPlayback_() {
        mUri = null;
        mBlockInfo = true;
        mDuration = 0;
        mPosition = 0;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setCurrState(STATE_IDLE);
        initPauseSeekState(false, false, false);
    }

    /**
     * The order matters. start_ plays only when getCurrState() is PREPARED or PAUSED, so the state
     * must be PREPARED first. As a result playback begins on its own, and the caller's listener
     * runs after start.
     */
    private void handlerPrepared(MediaPlayer mp) {
        initPauseSeekState(true, true, true);
        updateDuration_();
        updatePosition_();
        setCurrState(STATE_PREPARED);
        // must after setCurrState
        start_();

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    private void handleError(MediaPlayer mp, int what, int extra) {
        setCurrState(STATE_ERROR);
        if (mOnErrorListener != null) {
            // The caller's listener always receives mPlayer with code -2001 and extra 0, whatever
            // values reached this method.
            mOnErrorListener.onError(mPlayer, -2001, 0);
        }
    }

    private void handleInfo(MediaPlayer mp, int what, int extra) {
        Logger.debug(TAG, "media player info ! -- " + what + " " + extra);
        // Info events are forwarded only after a load has succeeded and before the next stop.
        if (mOnInfoListener != null && !mBlockInfo) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    private void handleCompletion(MediaPlayer mp) {
        setCurrState(STATE_COMPLETE);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    private void updatePosition_() {
        if (mPlayer != null) {
            // Reads the player on the video thread only. getCurrentPosition on the main thread
            // returns this cached value.
            mPosition = mPlayer.getCurrentPosition();
        }
    }

    private void updateDuration_() {
        if (mPlayer != null) {
            mDuration = mPlayer.getDuration();
            // A duration of zero is retried every 50 ms by requeueing this action. Any nonzero
            // result ends the loop, and so does clearing the queue in setVideoURI or stopPlayback.
            if (mDuration == 0) {
                mVideoHandler.sendEmptyMessageDelayed(ACTION_UPDATE_DURATION, 50);
            }
        }
    }

    /**
     * From PAUSED or PREPARED this starts playback. From IDLE with a remembered uri and no load
     * already queued, it reloads. In any other state, including PLAYING and COMPLETE, nothing
     * happens.
     */
    private void start_() {
        if (mPlayer != null) {
            try {
                int currState = getCurrState();
                if (currState == STATE_PAUSED || currState == STATE_PREPARED) {
                    mPlayer.start();
                    setCurrState(STATE_PLAYING);
                } else if (currState == STATE_IDLE && mUri != null && !mVideoHandler.hasMessages(ACTION_SET_URI)) {
                    setVideoURI(mUri);
                }
            } catch (IllegalStateException e) {
                handleError(mPlayer, -2001, 0);
            }
        }
    }

    /**
     * The old player is released before the new one is built. mBlockInfo is cleared only when
     * startPlayer_ returns, and any of the four exceptions moves the state to ERROR.
     */
    private void setVideoURI_(Uri uri) {
        // stop old video now
        try {
            stopPlayback_();

            startPlayer_(uri);
            // unblock info callback
            mBlockInfo = false;
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // process error
        handleError(mPlayer, -2001, 0);
    }

    private void initView(Context context) {
        // The callback added here connects the player whenever the surface is created.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSHCallback);

        // not clickable
        setClickable(false);
        // not focusable
        setFocusable(false);
        // not focusable in touch
        setFocusableInTouchMode(false);
    }

    /**
     * Needs a non-null mMediaController. The controller drives this view through
     * MediaPlayerControl and anchors to the parent view, or to this view when the parent is not a
     * View.
     */
    private void attachMediaController() {
        mMediaController.setMediaPlayer(this);
        View anchorView = this.getParent() instanceof View ? (View) this
                .getParent() : this;
        mMediaController.setAnchorView(anchorView);
        mMediaController.setEnabled(true);
    }

    private void hideMediaController(boolean force, int timeout) {
        if (mMediaController != null) {
            // force true hides the controller; false shows it.
            if (force) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
    }

    private void toggleMediaControlsVisiblity() {
        // When the controller is showing, it is hidden. Otherwise it is shown only in PREPARED,
        // PLAYING or PAUSED.
        if (mMediaController.isShowing()
                && (getCurrState() != STATE_PLAYING || getCurrState() != STATE_PAUSED)) {
            hideMediaController(true, 0);
        } else if (getCurrState() >= STATE_PREPARED
                && getCurrState() <= STATE_PAUSED) {
            hideMediaController(false, 0);
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the cached value and asks the video thread to refresh it from the player, so it
        // can lag behind playback by one call.
        if (isInPlaybackState() && !mVideoHandler.hasMessages(ACTION_UPDATE_POSITION)) {
            mVideoHandler.sendEmptyMessage(ACTION_UPDATE_POSITION);
        }
        return mPosition;
    }

    @Override
    public int getDuration() {
        // Zero until updateDuration_ reads a nonzero value, and reset to zero by stopPlayback_.
        return mDuration;
    }

    @Override
    public boolean isPlaying() {
        // A local copy is taken because the video thread may set mPlayer to null in the meantime.
        // A player that throws is reported as not playing.
        MediaPlayer player = mPlayer;
        if (player == null || !isInPlaybackState()) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPaused() {
        if (getCurrState() == STATE_PAUSED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
        // Only queues the action, so getCurrState() or isPaused() right after this call still
        // reports the old state.
        mVideoHandler.sendEmptyMessageDelayed(ACTION_PAUSE, 0);
    }

    @Override
    public void seekTo(int pos) {
        // The target position in milliseconds travels in arg1.
        mVideoHandler.sendMessageDelayed(mVideoHandler.obtainMessage(ACTION_SEEK, pos, 0), 0);
    }

    @Override
    public boolean canPause() {
        // False until the player is prepared and again after every stop.
        synchronized (mPauseSeekLock) {
            return mCanPause;
        }
    }

    @Override
    public boolean canSeekBackward() {
        synchronized (mPauseSeekLock) {
            return mCanSeekBack;
        }
    }

    @Override
    public boolean canSeekForward() {
        synchronized (mPauseSeekLock) {
            return mCanSeekForward;
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Message codes for mVideoHandler. Their values only need to be distinct.
     */
    private static final int ACTION_SET_URI = 0x1;
    private static final int ACTION_STOP = 0x2;
    private static final int ACTION_START = 0x3;
    private static final int ACTION_PAUSE = 0x4;
    private static final int ACTION_SEEK = 0x5;
    private static final int ACTION_UPDATE_POSITION = 0x1001;
    private static final int ACTION_UPDATE_DURATION = 0x1002;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    public void setVideoURI(Uri uri) {
        // SET_URI hides the controller at once. Clearing the queue drops pending starts, pauses,
        // seeks, duration retries and any earlier load. The load waits 1500 ms, so quick
        // successive calls load only the last uri.
        setCurrState(STATE_SET_URI);
        // drop pending actions before loading the new uri
        mVideoHandler.removeCallbacksAndMessages(null);
        mVideoHandler.sendMessageDelayed(mVideoHandler.obtainMessage(ACTION_SET_URI, uri), 1500);
    }

    public void setCallback(PlaybackStateListener callback) {
        mCallback = callback;
    }

    public void setMediaController(MediaController controller) {
        // Hides the previous controller, if any, before replacing it. The new one is attached at
        // once, so it must not be null.
        hideMediaController(true, 0);
        mMediaController = controller;
        attachMediaController();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any exception from the superclass is logged and swallowed.
        try {
            super.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        mVideoHandler.sendEmptyMessageDelayed(ACTION_START, 0);
    }

    public void stopPlayback() {
        // 清除所有需要播放的消息
        mVideoHandler.removeCallbacksAndMessages(null);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_STOP, 0);
    }

    public void clear() {
        // Also discards queued main-thread work such as state updates and surface resizes. The
        // IDLE update from the stop is posted later and still runs.
        mMainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false, so the touch is never consumed. The controller toggles only while
        // playing.
        if (mMediaController != null && isPlaying()) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mMediaController != null && isPlaying()) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys skip the controller. The play/pause and headset keys
        // switch between pause and start and consume the event. Stop pauses and then falls through
        // to the superclass.
        boolean isKeyCodeSupported = mMediaController != null
                && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (isPlaying()) {
                    pause();
                    return true;
                } else {
                    start();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isPlaying()) {
                pause();
            } else {
                toggleMediaControlsVisiblity();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 改变surface大小
     */
    public static final int SURFACE_FILL = 0;
    /**
     * Modes for changeRatio. SURFACE_MAX matches no case there, so it falls to the default branch
     * and changes nothing.
     */
    public static final int SURFACE_NONE = 1;
    public static final int SURFACE_ORIG = 2;
    public static final int SURFACE_4_3 = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_16_10 = 5;
    public static final int SURFACE_MAX = 6;

    public void changeRatio(int ar) {
        // Reads the video size from mPlayer on the calling thread. It returns early when not in a
        // playback state, when the read throws, or when either dimension is not positive.
        if (!isInPlaybackState()) {
            return;
        }

        int video_width;
        int video_height;
        try {
            video_width = mPlayer.getVideoWidth();
            video_height = mPlayer.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "====================  changeSurfaceSize: ar=" + ar + " " + video_width + "x" + video_height);

        if (video_width <= 0 || video_height <= 0) {
            return;
        }

        int ar_w = 0;
        int ar_h = 0;
        int width = getWidth();
        int height = getHeight();

        // FILL keeps the current view size. NONE fits the video's own ratio into the view. ORIG
        // sets the view to the video's pixel size. The remaining modes fit a fixed ratio.
        switch (ar) {
            case SURFACE_FILL: {
                ar_w = -1;
                ar_h = -1;
                break;
            }
            case SURFACE_NONE: {
                ar_w = video_width;
                ar_h = video_height;
                break;
            }
            case SURFACE_ORIG: {
                ar_w = -1;
                ar_h = -1;
                width = video_width;
                height = video_height;
                break;
            }
            case SURFACE_4_3: {
                ar_w = 4;
                ar_h = 3;
                break;
            }
            case SURFACE_16_9: {
                ar_w = 16;
                ar_h = 9;
                break;
            }
            case SURFACE_16_10: {
                ar_w = 16;
                ar_h = 10;
                break;
            }
            default: {
                return;
            }
        }

        // Shrinks one side and keeps the other. For a 1920x1200 view and 16:9, 1.6 is less than
        // 1.78, so height becomes 1920*9/16 = 1080. For 4:3, 1.6 is greater than 1.33, so width
        // becomes 1200*4/3 = 1600. Integer division truncates.
        if (ar_h > 0 && ar_w > 0) {
            if (((double) width) / height > ((double) ar_w) / ar_h) {
                width = height * ar_w / ar_h;
            } else {
                height = width * ar_h / ar_w;
            }
        }
        Log.d(TAG, "====================  changeSurfaceParams: " + width + "x" + height);

        // A ratio of -1 skipped the fitting above, so FILL and ORIG apply their width and height
        // unchanged through the layout params.
        LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        invalidate();
    }
}

package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The on-demand player's surface: plays the data source's "url" through the AbsMediaPlayer of the
 * chosen decoder, starts at the history position (or after the header when skipping), reports the
 * position every second, and tells when the tailer is reached. Listeners take the android
 * MediaPlayer types and are called with a null player, as in MusicVideoView.
 */
public class VideoView extends SurfaceView implements AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnSeekCompleteListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "VideoView";
    private static final int POSITION_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbsMediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mUri;
    private int mDecoderType = AbsMediaPlayer.DEFAULT_MEDIA_PLAYER;
    private int mHistoryOffset;
    private int mRatio;
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mSkipHeaderAndTailer;
    private boolean mTailerReported;
    private long mVideoHeader;
    private long mVideoTailer;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private AbstractVideoPlayer.OnPositionChangeListener mOnPositionChangeListener;
    private AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener mOnSkipListener;
    private MediaCachingServer.OnCachingListener mOnCachingListener;
    private OnStateChangeCallback mStateCallback;

    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            if (!isInPlaybackState()) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            if (mOnPositionChangeListener != null) {
                mOnPositionChangeListener.onPositionChanged(position, duration);
            }
            if (mSkipHeaderAndTailer && !mTailerReported && mVideoTailer > 0 && duration > 0
                    && duration - position <= mVideoTailer) {
                mTailerReported = true;
                if (mOnSkipListener != null) {
                    mOnSkipListener.onPlayToTailer(mVideoTailer);
                }
            }
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
            }
        });
    }

    /**
     * Plays the source's "url" from the history position.
     */
    public void setDataSource(JSONObject dataSource) {
        mUri = dataSource.optString("url", null);
        openVideo();
    }

    private void openVideo() {
        release();
        if (mUri == null) {
            return;
        }
        try {
            mPlayer = AbsMediaPlayer.getMediaPlayer(mDecoderType);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setDataSource(mUri);
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "open video failed: " + mUri, e);
            onError(mPlayer, AbsMediaPlayer.ERROR_URL_NOT_AVAILABLE, 0);
        }
    }

    private void release() {
        mHandler.removeCallbacks(mPositionTask);
        mPrepared = false;
        mTailerReported = false;
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(null);
        }
        if (mHistoryOffset > 0) {
            mPlayer.seekTo(mHistoryOffset);
        } else if (mSkipHeaderAndTailer && mVideoHeader > 0) {
            mPlayer.seekTo((int) mVideoHeader);
            if (mOnSkipListener != null) {
                mOnSkipListener.onSeekToHeader(mVideoHeader);
            }
        }
        applyRatio();
        if (!mPaused) {
            mPlayer.start();
        }
        mHandler.post(mPositionTask);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        mHandler.removeCallbacks(mPositionTask);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(null);
        }
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        mHandler.removeCallbacks(mPositionTask);
        mPrepared = false;
        return mOnErrorListener != null && mOnErrorListener.onError(null, what, extra);
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(null, what, extra);
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(null, percent);
        }
    }

    @Override
    public void onSeekComplete(AbsMediaPlayer mp) {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(null);
        }
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        applyRatio();
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(null, width, height);
        }
    }

    /**
     * Sizes the view for the ratio mode: 0 fills the parent, 1 keeps the video's shape, 2 is the
     * video's own size, 3 is 4:3 and 4 is 16:9 (fitted into the parent).
     */
    private void applyRatio() {
        ViewGroup.LayoutParams params = getLayoutParams();
        View parent = (View) getParent();
        if (params == null || parent == null || !isInPlaybackState()) {
            return;
        }
        int width = parent.getWidth();
        int height = parent.getHeight();
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();
        int hor = 0;
        int ver = 0;
        if (mRatio == 1) {
            hor = videoWidth;
            ver = videoHeight;
        } else if (mRatio == 2 && videoWidth > 0 && videoHeight > 0) {
            width = videoWidth;
            height = videoHeight;
        } else if (mRatio == 3) {
            hor = 4;
            ver = 3;
        } else if (mRatio == 4) {
            hor = 16;
            ver = 9;
        }
        if (hor > 0 && ver > 0 && width > 0 && height > 0) {
            if ((double) width / height > (double) hor / ver) {
                width = height * hor / ver;
            } else {
                height = width * ver / hor;
            }
        }
        params.width = mRatio == 0 || width <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        params.height = mRatio == 0 || height <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        setLayoutParams(params);
    }

    private void onStateChanged(String eventType) {
        if (mStateCallback != null) {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("session_type", "video_play");
            extras.put("event_type", eventType);
            extras.put("time_stamp", SystemUtil.getCurrentTime());
            extras.put("decoder", mDecoderType);
            mStateCallback.onStateChange(extras);
        }
    }

    public boolean isInPlaybackState() {
        return mPlayer != null && mPrepared;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** No advertisement plays before the program in this player. */
    public boolean isAdPlaying() {
        return false;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : mHistoryOffset;
    }

    public int getDuration() {
        return isInPlaybackState() ? mPlayer.getDuration() : 0;
    }

    public float getFrameRate() {
        return isInPlaybackState() ? mPlayer.getFrameRate() : 0f;
    }

    public int getDecoderType() {
        return mDecoderType;
    }

    public long getVideoHeader() {
        return mVideoHeader;
    }

    public long getVideoTailer() {
        return mVideoTailer;
    }

    public void start() {
        mPaused = false;
        if (isInPlaybackState()) {
            mPlayer.start();
            onStateChanged("continue");
            mHandler.removeCallbacks(mPositionTask);
            mHandler.post(mPositionTask);
        }
    }

    public void pause() {
        mPaused = true;
        if (isPlaying()) {
            mPlayer.pause();
            onStateChanged("pause");
        }
    }

    public void stop() {
        release();
    }

    /**
     * Stops playback; a destroyed view also forgets its source.
     */
    public void onDestroy(boolean destroy) {
        release();
        if (destroy) {
            mUri = null;
        }
    }

    public void seek(int msec) {
        mTailerReported = false;
        if (isInPlaybackState()) {
            mPlayer.seekTo(msec);
        } else {
            mHistoryOffset = msec;
        }
    }

    /**
     * A new decoder reopens the source where it was.
     */
    public void setDecoderType(int decoderType) {
        if (decoderType == mDecoderType) {
            return;
        }
        mDecoderType = decoderType;
        if (mPlayer != null) {
            mHistoryOffset = getCurrentPosition();
            openVideo();
        }
    }

    /** The device's player takes a plain URL; request headers are not passed on. */
    public void setHeaders(JSONObject headers) {
    }

    public void setHistoryPlayPostion(int position) {
        mHistoryOffset = position;
    }

    public void setIsSkipHeaderAndTailer(boolean skip) {
        mSkipHeaderAndTailer = skip;
    }

    public void setVideoHeaderAndTailer(long videoHeader, long videoTailer) {
        mVideoHeader = videoHeader;
        mVideoTailer = videoTailer;
    }

    public void setRatio(int ratio) {
        mRatio = ratio;
        applyRatio();
    }

    /**
     * Hands the caching listener to the caching server when this device caches videos and the
     * setting is on.
     */
    public void checkCachingState() {
        if (AbsMediaPlayer.isSupportVideoCaching(getContext()) && AbsMediaPlayer.isOpenVideoCaching(getContext())) {
            MediaCachingServer server = MediaCachingServer.getInstance();
            if (server != null) {
                server.setOnCachingListener(mOnCachingListener);
            }
        }
    }

    /** No advertisement plays in this player, so the callback is never called. */
    public void setOnAdChangeCallback(AbstractVideoPlayer.OnAdChangeCallback callback) {
    }

    public void setOnCachingListener(MediaCachingServer.OnCachingListener l) {
        mOnCachingListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnPositionChangeListener(AbstractVideoPlayer.OnPositionChangeListener l) {
        mOnPositionChangeListener = l;
    }

    public void setOnSkipVideoHeaderAndTailerListener(
            AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener l) {
        mOnSkipListener = l;
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStateCallback = callback;
    }
}

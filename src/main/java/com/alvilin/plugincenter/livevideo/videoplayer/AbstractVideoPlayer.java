package com.alvilin.plugincenter.livevideo.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.View;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.server.MediaCachingServer;

import org.json.JSONObject;

/**
 * A video-on-demand player: the app's own (DefaultVideoPlayer) or a player plugin's.
 */
public abstract class AbstractVideoPlayer {

    public interface OnAdChangeCallback {
        void adTimeChanged(int time);
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position, int duration);
    }

    public interface OnPreAdPreparedListener {
        void onPreAdPrepared(Object ad);
    }

    public interface OnSkipVideoHeaderAndTailerListener {
        void onSeekToHeader(long header);

        void onPlayToTailer(long tailer);
    }

    protected final Context context;

    public AbstractVideoPlayer(Context context) {
        this.context = context;
    }

    /** Whether the player can play files the pre-cache stored. */
    public boolean supportPrecache() {
        return false;
    }

    public abstract long getCurrentPosition();

    public abstract int getDecoderType();

    public abstract long getDuration();

    public abstract float getFrameRate();

    public abstract long getVideoHeader();

    public abstract long getVideoTailer();

    public abstract View getVideoView();

    public abstract boolean isAdPlaying();

    public abstract boolean isInPlaybackState();

    public abstract boolean isPaused();

    public abstract boolean isPlaying();

    public abstract void onActivityResume(Activity activity);

    public abstract void onActivityStop(Activity activity);

    public abstract void onAttachedToVideo(Activity activity);

    public abstract void onDetachedFromVideo(Activity activity);

    public abstract void pause();

    public abstract void realse();

    public abstract void seekTo(int msec);

    public abstract void setDataSource(JSONObject dataSource);

    public abstract void setDecoderType(int decoderType);

    public abstract void setHeaders(JSONObject headers);

    public abstract void setHistoryPlayPostion(int position);

    public abstract void setIsSkipHeaderAndTailer(boolean skip);

    public abstract void setOnAdChangeCallback(OnAdChangeCallback callback);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnCachingListener(MediaCachingServer.OnCachingListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnPositionChangeListener(OnPositionChangeListener listener);

    public abstract void setOnPreAdPreparedListener(OnPreAdPreparedListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public abstract void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener listener);

    public abstract void setOnStateChangeCallback(OnStateChangeCallback callback);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setRatio(int ratio);

    public abstract void setVideoHeaderAndTailer(long videoHeader, long videoTailer);

    public abstract void setVisibility(int visibility);

    public abstract void start();

    public abstract void stop();
}

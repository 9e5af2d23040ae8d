/*
 * Maps the player contract of AbstractVideoPlayer onto a single VideoView widget, so callers
 * holding the abstract player drive playback, seeking, header and tail skipping, ads and caching
 * through that widget. Each getter and control method forwards straight to the widget, and the
 * listeners and callbacks handed to the setters are registered on the widget rather than kept
 * here. The widget is built once in the constructor and getVideoView returns that same instance,
 * so the caller places it in its layout and every later call acts on what is on screen. The
 * activity resume, stop and detach hooks do nothing.
 */
package com.alvilin.videoplayer.players;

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
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.videoplayer.widget.VideoView;

import org.json.JSONObject;

public class DefaultVideoPlayer extends AbstractVideoPlayer{

    /**
     * The one widget doing all playback work; assigned in the constructor and never reassigned, so
     * every method uses it without a null check except onAttachedToVideo.
     */
    private VideoView mVideoView;
    
    public DefaultVideoPlayer(Context ctx){
        super(ctx);
        // Built from the same Context given to the superclass, before any other method can run.
        mVideoView = new VideoView(ctx);
    }
    
    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public int getDecoderType() {
        return mVideoView.getDecoderType();
    }

    @Override
    public long getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public float getFrameRate() {
        return mVideoView.getFrameRate();
    }

    @Override
    public long getVideoHeader() {
        return mVideoView.getVideoHeader();
    }

    @Override
    public long getVideoTailer() {
        return mVideoView.getVideoTailer();
    }

    @Override
    public View getVideoView() {
        // Returns the widget itself, not a wrapper, so the caller can add it to a view hierarchy.
        return mVideoView;
    }

    @Override
    public boolean isAdPlaying() {
        return mVideoView.isAdPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return mVideoView.isInPlaybackState();
    }

    @Override
    public boolean isPaused() {
        return mVideoView.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityStop(Activity activity) {
        
    }

    @Override
    public void onAttachedToVideo(Activity activity) {
        // Attaching to a video makes the widget re-check its caching state, which the caching
        // listener set below reports on.
        if(mVideoView!=null){
            mVideoView.checkCachingState();
        }
    }

    @Override
    public void onDetachedFromVideo(Activity activity) {
        
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public void realse() {
        // Release is done entirely by the widget's onDestroy, called with true.
        mVideoView.onDestroy(true);
    }

    @Override
    public void seekTo(int msec) {
        // The abstract seekTo maps onto the widget's seek with the same millisecond value.
        mVideoView.seek(msec);
    }

    @Override
    public void setDataSource(JSONObject dataSource) {
        // A null source is ignored, so the widget keeps whatever source it had before.
        if(dataSource!=null){
            mVideoView.setDataSource(dataSource);
        }
    }

    @Override
    public void setDecoderType(int decoderType) {
        mVideoView.setDecoderType(decoderType);
    }

    @Override
    public void setHeaders(JSONObject headers) {
        // Unlike setDataSource, a null here is passed to the widget as is.
        mVideoView.setHeaders(headers);        
    }

    @Override
    public void setHistoryPlayPostion(int pos) {
        mVideoView.setHistoryPlayPostion(pos);        
    }

    @Override
    public void setIsSkipHeaderAndTailer(boolean skip) {
        // Only the flag is forwarded; the spans it applies to come from setVideoHeaderAndTailer
        // and are stored in the widget, which getVideoHeader and getVideoTailer read back.
        mVideoView.setIsSkipHeaderAndTailer(skip);        
    }

    @Override
    public void setOnAdChangeCallback(OnAdChangeCallback callback) {
        // From here on each listener or callback is registered on the widget directly, so what a
        // second registration of the same kind does is decided by the widget.
        mVideoView.setOnAdChangeCallback(callback);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mVideoView.setOnBufferingUpdateListener(l);
    }

    @Override
    public void setOnCachingListener(MediaCachingServer.OnCachingListener l) {
        mVideoView.setOnCachingListener(l);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mVideoView.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mVideoView.setOnErrorListener(l);
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mVideoView.setOnInfoListener(l);
    }

    @Override
    public void setOnPositionChangeListener(OnPositionChangeListener l) {
        mVideoView.setOnPositionChangeListener(l);
    }

    @Override
    public void setOnPreAdPreparedListener(OnPreAdPreparedListener l) {
        
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mVideoView.setOnPreparedListener(l);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mVideoView.setOnSeekCompleteListener(l);
    }

    @Override
    public void setOnSkipVideoHeaderAndTailerListener(
            OnSkipVideoHeaderAndTailerListener l) {
        mVideoView.setOnSkipVideoHeaderAndTailerListener(l);
    }

    @Override
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mVideoView.setOnStateChangeCallback(callback);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mVideoView.setOnVideoSizeChangedListener(l);
    }

    @Override
    public void setRatio(int ratio) {
        mVideoView.setRatio(ratio);
    }

    @Override
    public void setVideoHeaderAndTailer(long videoHeader, long videoTailer) {
        mVideoView.setVideoHeaderAndTailer(videoHeader, videoTailer);
    }

    @Override
    public void setVisibility(int visibility) {
        // The widget is the view returned by getVideoView, so this shows or hides the player's
        // screen surface.
        mVideoView.setVisibility(visibility);
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void stop() {
        mVideoView.stop();
    }

}

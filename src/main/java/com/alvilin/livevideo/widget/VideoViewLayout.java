/*
 * Hosts one video surface whose player is chosen per source by its parse method and cached for
 * reuse. Listeners and playback settings passed to the setters are kept in fields. setVideoUri
 * fetches or creates the player, pushes all of them into it, stops the old player, swaps the
 * attached player and view, and gives it the data source. After that, control and query methods
 * forward to the current player; before, they do nothing or return fixed defaults. Detaching from
 * the window removes the child views, and setVideoUri adds the player's view back.
 */
package com.alvilin.livevideo.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.util.Logger;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.plugincenter.livevideo.videoplayer.VideoPlayerFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoViewLayout extends FrameLayout {
    private static final String TAG = "VideoViewLayout";
    /**
     * Stored settings: initVideoPlayer pushes them into each player, and their setters also
     * forward them to the current one.
     */
    private int mRatio;
    private int mOffset;
    private int mDecoder;
    /**
     * Passed to the players' attach and detach callbacks; null until setActivity is called.
     */
    private Activity mActivity;
    private long mCurrVideoHeader = 0;
    private long mCurrVideoTailer = 0;
    private boolean mIsSkipHeaderAndTailer = false;
    /**
     * Null until the first setVideoUri; every forwarding method checks it.
     */
    private AbstractVideoPlayer mCurrPlayer;
    /**
     * Listener fields reach a player only in initVideoPlayer, so a listener set after setVideoUri
     * takes effect at the next setVideoUri call.
     */
    private AbstractVideoPlayer.OnAdChangeCallback mAdChangeCallback;
    private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnSeekCompleteListener mSeekCompletionListener;

    private AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener mSkipHeaderAndTailerListener;
    private OnStateChangeCallback mStateChangeCallback;
    private MediaCachingServer.OnCachingListener mCachingListener;
    /**
     * Shared by the placeholder view and every player view created here.
     */
    private FrameLayout.LayoutParams mLayoutParams;
    /**
     * One player per parse method; entries are added in getVideoPlayer and never removed.
     */
    private HashMap<Integer, AbstractVideoPlayer> mPlayerList = new HashMap();
    private AbstractVideoPlayer.OnPositionChangeListener mPositionChangeListener;
    private AbstractVideoPlayer.OnPreAdPreparedListener mPreAdPreparedListener;

    public VideoViewLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoViewLayout(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public VideoViewLayout(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns the cached player for the source's episode_parse_method and creates it with
     * VideoPlayerFactory on first use, so sources with the same method share one player instance.
     */
    private AbstractVideoPlayer getVideoPlayer(Sources sources) {
        AbstractVideoPlayer player = null;
        int parseMethod = sources.episode_parse_method;
        if (this.mPlayerList.containsKey(Integer.valueOf(parseMethod))) {
            player = (AbstractVideoPlayer) this.mPlayerList
                    .get(Integer.valueOf(parseMethod));
        } else {
            player = VideoPlayerFactory.create(getContext(),
                    sources.episode_parse_method);
            // Each new player's view gets the shared params before it is ever added.
            player.getVideoView().setLayoutParams(
                    this.mLayoutParams);
            this.mPlayerList.put(Integer.valueOf(parseMethod), player);
        }
        return player;
    }

    private void init(Context context) {
        this.mLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.mLayoutParams.gravity = 17;
        // A plain VideoView fills the layout until setVideoUri swaps in a player's own view.
        VideoView videoView = new VideoView(context);
        videoView.setLayoutParams(this.mLayoutParams);
        addView(videoView);
    }

    /**
     * Runs on every setVideoUri, even for a reused player, so settings and listeners changed since
     * its last use reach it; null fields are passed on as they are.
     */
    private void initVideoPlayer(AbstractVideoPlayer player) {
        player.setOnPreparedListener(this.mPreparedListener);
        player
                .setOnPreAdPreparedListener(this.mPreAdPreparedListener);
        player
                .setOnCompletionListener(this.mCompletionListener);
        player
                .setOnSeekCompleteListener(this.mSeekCompletionListener);
        player.setOnAdChangeCallback(this.mAdChangeCallback);
        player
                .setOnPositionChangeListener(this.mPositionChangeListener);
        player
                .setOnBufferingUpdateListener(this.mBufferingListener);
        player.setOnErrorListener(this.mErrorListener);
        player.setOnCachingListener(this.mCachingListener);
        player
                .setOnSkipVideoHeaderAndTailerListener(this.mSkipHeaderAndTailerListener);
        player
                .setIsSkipHeaderAndTailer(this.mIsSkipHeaderAndTailer);
        player
                .setOnStateChangeCallback(this.mStateChangeCallback);

        player.setVideoHeaderAndTailer(
                this.mCurrVideoHeader, this.mCurrVideoTailer);
        player.setDecoderType(this.mDecoder);
        player.setRatio(this.mRatio);
        player.setHistoryPlayPostion(this.mOffset);

    }


    public long getCurrentPosition() {
        long position = 0;
        if (this.mCurrPlayer != null)
            position = this.mCurrPlayer.getCurrentPosition();
        return position;
    }

    public int getDecoderType() {
        // Falls back to the stored decoder, so callers see the value set before any player exists.
        int decoderType = 0;
        if (this.mCurrPlayer != null)
            decoderType = this.mCurrPlayer.getDecoderType();
        else
            decoderType = this.mDecoder;
        return decoderType;
    }

    public long getDuration() {
        long duration = 0;
        if (this.mCurrPlayer != null)
            duration = this.mCurrPlayer.getDuration();
        return duration;
    }

    public float getFrameRate() {
        // -1 is returned while no player is current.
        float frameRate = -1.0F;
        if (this.mCurrPlayer != null)
            frameRate = this.mCurrPlayer.getFrameRate();
        return frameRate;
    }

    public long getVideoHeader() {
        long header = 0;
        if (this.mCurrPlayer != null)
            header = this.mCurrPlayer.getVideoHeader();
        return header;
    }

    /**
     * This returns the current player's value, or 0 while there is no current player.
     */
    public int getVideoTailer() {
        int tailer = 0;
        if (this.mCurrPlayer != null)
            tailer = (int) this.mCurrPlayer.getVideoTailer();
        return tailer;
    }


    public boolean isAdPlaying() {
        boolean adPlaying = false;
        if (this.mCurrPlayer != null)
            adPlaying = this.mCurrPlayer.isAdPlaying();
        return adPlaying;
    }

    public boolean isInPlaybackState() {
        boolean inPlaybackState = false;
        if (this.mCurrPlayer != null)
            inPlaybackState = this.mCurrPlayer.isInPlaybackState();
        return inPlaybackState;
    }

    public boolean isPaused() {
        boolean paused = false;
        if (this.mCurrPlayer != null)
            paused = this.mCurrPlayer.isPaused();
        return paused;
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (this.mCurrPlayer != null)
            playing = this.mCurrPlayer.isPlaying();
        return playing;
    }

    /**
     * Lifecycle events reach only the current player, not the other cached ones.
     */
    public void onActivityResume(Activity activity) {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.onActivityResume(activity);
    }

    public void onActivityStop(Activity activity) {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.onActivityStop(activity);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Views are removed on detach; setVideoUri checks the view's parent and adds it back.
        removeAllViewsInLayout();
        super.onDetachedFromWindow();
    }

    public void pause() {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.pause();
    }

    /**
     * Calls realse on every cached player; the map and mCurrPlayer are left as they are.
     */
    public void release() {
        removeAllViewsInLayout();
        Iterator iterator = this.mPlayerList.values().iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            ((AbstractVideoPlayer) iterator.next()).realse();
        }
    }

    public void seekTo(int position) {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.seekTo(position);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setDecoderType(int decoder) {
        // Stored for players set up later and forwarded to the current one; setHistoryPlayPostion,
        // setIsSkipHeaderAndTailer and setRatio follow the same pattern.
        this.mDecoder = decoder;
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setDecoderType(decoder);
    }

    /**
     * Headers are not stored, so they reach only the player that is current at the time of the
     * call.
     */
    public void setHeaders(JSONObject headers) {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setHeaders(headers);
    }

    public void setHistoryPlayPostion(int offset) {
        this.mOffset = offset;
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setHistoryPlayPostion(offset);
    }

    public void setIsSkipHeaderAndTailer(boolean isSkipHeaderAndTailer) {
        this.mIsSkipHeaderAndTailer = isSkipHeaderAndTailer;
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setIsSkipHeaderAndTailer(isSkipHeaderAndTailer);
    }

    public void setOnAdChangeCallback(
            AbstractVideoPlayer.OnAdChangeCallback onAdChangeCallback) {
        this.mAdChangeCallback = onAdChangeCallback;
    }

    public void setOnBufferingUpdateListener(
            MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.mBufferingListener = onBufferingUpdateListener;
    }

    public void setOnCachingListener(
            MediaCachingServer.OnCachingListener onCachingListener) {
        this.mCachingListener = onCachingListener;
    }

    public void setOnCompletionListener(
            MediaPlayer.OnCompletionListener onCompletionListener) {
        this.mCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(
            MediaPlayer.OnErrorListener onErrorListener) {
        this.mErrorListener = onErrorListener;
    }

    public void setOnPositionChangeListener(
            AbstractVideoPlayer.OnPositionChangeListener onPositionChangeListener) {
        this.mPositionChangeListener = onPositionChangeListener;
    }

    public void setOnPreAdPreparedListener(
            AbstractVideoPlayer.OnPreAdPreparedListener onPreAdPreparedListener) {
        this.mPreAdPreparedListener = onPreAdPreparedListener;
    }

    public void setOnPreparedListener(
            MediaPlayer.OnPreparedListener onPreparedListener) {
        this.mPreparedListener = onPreparedListener;
    }

    public void setOnSeekCompleteListener(
            MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.mSeekCompletionListener = onSeekCompleteListener;
    }

    public void setOnSkipVideoHeaderAndTailerListener(
            AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener onSkipVideoHeaderAndTailerListener) {
        this.mSkipHeaderAndTailerListener = onSkipVideoHeaderAndTailerListener;
    }

    public void setOnStateChangeCallback(OnStateChangeCallback onStateChangeCallback) {
        this.mStateChangeCallback = onStateChangeCallback;
    }

    public void setOnVideoSizeChangedListener(
            MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
    }

    public void setRatio(int ratio) {
        this.mRatio = ratio;
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setRatio(ratio);
    }

    /**
     * Stored and forwarded like the other settings; the values are also logged.
     */
    public void setVideoHeaderAndTailer(long videoHeader, long videoTailer) {
        this.mCurrVideoHeader = videoHeader;
        this.mCurrVideoTailer = videoTailer;
        Logger.verboseIfLauncherDebug("VideoViewLayout", "video Header :"
                + this.mCurrVideoHeader + " video tailer:"
                + this.mCurrVideoTailer);
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setVideoHeaderAndTailer(videoHeader, videoTailer);
    }

    /**
     * The source's parse method picks the player, and uri with index choose the data through
     * sources.getVideoSource; set listeners and settings before calling.
     */
    public void setVideoUri(String uri,
                            Sources sources, int index) {
        AbstractVideoPlayer player = getVideoPlayer(sources);
        initVideoPlayer(player);
        // The current player is stopped even when it is the same one about to be reused.
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.stop();
        // The attach callbacks are swapped only when the player changes; the view is also re-added
        // when a detach removed it. The old
        // player is detached before the new one attaches, using the activity set through
        // setActivity, which may be null.
        if (!player.equals(this.mCurrPlayer)) {
            if (this.mCurrPlayer != null) {
                this.mCurrPlayer.onDetachedFromVideo(this.mActivity);
            }
            player.onAttachedToVideo(this.mActivity);
            removeAllViewsInLayout();
            addView(player.getVideoView());
            mCurrPlayer = player;
        } else if (player.getVideoView().getParent() != this) {
            removeAllViewsInLayout();
            addView(player.getVideoView());
        }
        // After the branch mCurrPlayer is the chosen player, so the new data source goes to it.
        JSONObject videoSource = sources.getVideoSource(uri, index);
        this.mCurrPlayer.setDataSource(videoSource);
    }

    /**
     * Changes the visibility the player applies, not this layout's own.
     */
    public void setVideoViewVisibility(int visibility) {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.setVisibility(visibility);
    }

    public void start() {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.start();
    }

    public void stop() {
        if (this.mCurrPlayer != null)
            this.mCurrPlayer.stop();
    }
}

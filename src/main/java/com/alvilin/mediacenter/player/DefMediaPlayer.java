package com.alvilin.mediacenter.player;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.view.SurfaceHolder;

import com.alvilin.common.util.Logger;

/**
 * The device's own player (android.media.MediaPlayer) behind AbsMediaPlayer; its callbacks reach
 * the AbsMediaPlayer listeners with this player as the source. Each getInstance is a new player.
 */
public class DefMediaPlayer extends AbsMediaPlayer {

    private static final String TAG = "DefMediaPlayer";

    private final MediaPlayer player = new MediaPlayer();

    private OnBufferingUpdateListener bufferingListener;
    private OnInfoListener infoListener;

    /**
     * MediaPlayer tells buffering as info; the screens take it as the buffering codes: -1 when it
     * starts, -2 when it ends or the first frame is shown. The info listener hears every info.
     */
    public DefMediaPlayer() {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                OnBufferingUpdateListener buffering = bufferingListener;
                if (buffering != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering.onBufferingUpdate(DefMediaPlayer.this, -1);
                } else if (buffering != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)) {
                    buffering.onBufferingUpdate(DefMediaPlayer.this, -2);
                }
                OnInfoListener info = infoListener;
                return info != null && info.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
    }

    public static DefMediaPlayer getInstance() {
        return new DefMediaPlayer();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    /** Not known to MediaPlayer; 0 lets the decoder watch ignore it. */
    @Override
    public float getFrameRate() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    /** Vendor commands to the decoder; MediaPlayer takes none. */
    @Override
    public int invoke(Parcel request, Parcel reply) {
        return -1;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void prepare() {
        try {
            player.prepare();
        } catch (Exception e) {
            Logger.warn(TAG, "prepare failed: " + e);
        }
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            Logger.warn(TAG, "can't open " + path + ": " + e);
        }
    }

    /** MediaPlayer keeps its own timeouts. */
    @Override
    public void setDataSource(String path, int connectTimeout) {
        setDataSource(path);
    }

    /** The decoder is the device's; id and decoder choose among vendor decoders only. */
    @Override
    public void setDataSource(String path, int id, int decoder) {
        setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int type) {
        player.setDisplay(sh);
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        bufferingListener = l;
        player.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                l.onBufferingUpdate(DefMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                l.onPrepared(DefMediaPlayer.this);
            }
        });
    }

    /** MediaPlayer reports no download progress. */
    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(l == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                l.onSeekComplete(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                l.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }
}

/*
 * Drives a native media caching server for one playback at a time and delivers its events to a
 * single OnCachingListener on a dedicated background thread. Native events enter through
 * onMediaServerEvent, become MediaServerEvent messages for MediaCachingThread, and the handle
 * methods there update cached progress and call the listener. mediaCachingPrepareAsync stops any
 * previous session, configures the source and headers, and schedules a prepare timeout that acts
 * as a fallback MSG_PREPARED. stopSync resets mPath and the cached percentage and rate; mState
 * becomes PREPARING at prepare and PREPARED once the prepare message is handled.
 */
package com.alvilin.mediacenter.server;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.common.Launcher;
import com.alvilin.common.util.Logger;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.PluginUtil;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class MediaCachingServer {
    /**
     * Status codes for setPlayStatus, passed to the native side unchanged.
     */
    public static final int PLAYER_STATUS_START = 0;
    public static final int PLAYER_STATUS_PAUSE = 1;
    public static final int PLAYER_STATUS_SEEK = 2;
    private final static String TAG = "MediaCachingServer";
    private static MediaCachingServer instance = null;
    /**
     * The only listener; it is set through setOnCachingListener and called from
     * MediaCachingThread.
     */
    private OnCachingListener mCachingListener = null;
    //prepare timeout 15s

    private Handler mEventHandler = null;
    /**
     * Created and started in the static initializer, so every instance posts to the same looper.
     */
    private static HandlerThread mMediaCachingThread = null;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    /**
     * Handler message codes; they equal the MediaServerEvent type codes except for errors, where
     * type 0 becomes MSG_ERROR 2.
     */
    private static final int MSG_PREPARED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PERCENTAGE = 3;
    private static final int MSG_RATE = 4;
    private static final int MSG_DIFFERENT_DATA = 5;
    private static final int MSG_SPACE_EMPTY = 6;
    private static final int MSG_DOWNLOAD_FINISH = 7;
    private static final int MSG_STATUS = 8;
    /**
     * Default prepare timeout in milliseconds; createEnv may replace it in mPrepareTimeout.
     */
    private static final int PREPARE_TIMEOUT = 15000;
    private int mPrepareTimeout = PREPARE_TIMEOUT;
    /**
     * Written by mediaCachingPrepareAsync on the caller's thread and by handlePrepared on
     * MediaCachingThread.
     */
    private int mState;
    private String mPath;
    /**
     * Last accepted percentage and rate values; stopSync resets both to 0.
     */
    private int mCachingPercentage;
    private float mCachingRate;

    static {
        // Prefers a plugin-supplied library file; if none is returned, the file is missing, or
        // loading it throws, the bundled library is loaded instead. Error is caught as well,
        // because load failures such as UnsatisfiedLinkError are Errors.
        File soFile = PluginUtil.getSoFile(Launcher.appContext, "media_caching_so");
        if (soFile != null) {
            if (!soFile.exists()) {
                loadDefaultLibrary();
            } else {
                try {
                    System.load(soFile.getAbsolutePath());
                    Logger.verboseIfLauncherDebug(TAG, "load media caching so " +
                            soFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDefaultLibrary();
                } catch (Error e) {
                    e.printStackTrace();
                    loadDefaultLibrary();
                }
            }
        } else {
            loadDefaultLibrary();
        }
        // Started here, before any constructor runs, because the constructor builds its handler on
        // this thread's looper.
        mMediaCachingThread = new HandlerThread("MediaCachingThread");
        mMediaCachingThread.start();
    }

    MediaCachingServer() {

        // All listener calls happen on MediaCachingThread through this handler, never on the
        // thread that reported the event.
        mEventHandler = new Handler(mMediaCachingThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "==================== handle event: " + msg.what);
                switch (msg.what) {
                case MSG_PREPARED:
                    handlePrepared((MediaServerEvent) msg.obj);
                    break;

                case MSG_PERCENTAGE:
                    handlePercentageChange((MediaServerEvent) msg.obj);
                    break;

                case MSG_RATE:
                    handleRateChange((MediaServerEvent) msg.obj);
                    break;
                case MSG_SPACE_EMPTY:
                    handleSpaceEmpty((MediaServerEvent) msg.obj);
                    break;

                case MSG_DIFFERENT_DATA:
                    handleDifferentData((MediaServerEvent) msg.obj);
                    break;

                case MSG_ERROR:
                    handleError((MediaServerEvent) msg.obj);
                    break;
                case MSG_DOWNLOAD_FINISH:
                    handleDownloadFinish((MediaServerEvent) msg.obj);
                    break;
                case MSG_STATUS:
                    handleStatus((MediaServerEvent) msg.obj);
                    break;

                default:
                    break;
                }
            }
        };

        createEnv();
    }

    private void createEnv() {
        synchronized (this) {
            // Reads the timeout under this key, with PREPARE_TIMEOUT as the default; a failed
            // Create is only logged, so the instance is still built.
            mPrepareTimeout = AbsMediaPlayer.getPlayerTimeoutFromUmeng("caching_server_prepare_timeout",
                    PREPARE_TIMEOUT);
            Log.v(TAG, "prepare timeout: " + mPrepareTimeout);
            if (this.Create() < 0) {
                Log.v(TAG, "create mediaserver failed");
            }
        }
    }

    private void destryEnv() {
        synchronized (this) {
            mPath = null;
            // Dropping queued events first means no pending prepare or progress event is handled
            // after Release.
            mEventHandler.removeCallbacksAndMessages(null);
            Release();
        }
    }

    /**
     * 发送消息到缓存线程处理
     */
    private void dispatchMessage(int what, int eventType, int intValue, float floatValue) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = new MediaServerEvent(eventType, intValue, floatValue);
        mEventHandler.sendMessage(message);
    }

    /**
     * 延迟发送消息到缓存线程处理，已有同类消息时忽略
     */
    private void dispatchMessage(int what, int eventType, int intValue, float floatValue,
            int delay) {
        // With the 2000 ms delay used for space-empty events, a burst of such events within two
        // seconds reaches the listener once, carrying the first event's values.
        boolean hasMessage = mEventHandler.hasMessages(what);
        if (hasMessage) {
            Log.v(TAG, "===== dispatchMessage hasMessages true what : " + what);
        } else {
            Message message = Message.obtain();
            message.what = what;
            message.obj = new MediaServerEvent(eventType, intValue, floatValue);
            mEventHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Returns null when construction throws, including a library load or initialisation Error, so
     * callers must check the result; a later call tries again.
     */
    public static MediaCachingServer getInstance() {
        synchronized (MediaCachingServer.class) {
            if (instance == null) {
                try {
                    instance = new MediaCachingServer();
                } catch (Exception e) {
                    instance = null;
                } catch (Error e) {
                    instance = null;
                }
            }
        }
        return instance;
    }

    private void handleDifferentData(MediaServerEvent event) {
        if (mCachingListener != null) {
            mCachingListener.onCachingDifferentData();
        }
    }

    private void handleError(MediaServerEvent event) {
    }

    private void handlePercentageChange(MediaServerEvent event) {
        // Negative values, including the -1 field default, are ignored.
        if (event.intValue >= 0) {
            mCachingPercentage = event.intValue;
            updateProgress(mCachingPercentage);
        }
    }

    /**
     * Runs for both a native prepared event and the timeout message. The timeout message is sent
     * empty, so event is null and Start is skipped, but the listener still receives GetPlayingUrl
     * and the state becomes PREPARED.
     */
    private void handlePrepared(MediaServerEvent event) {
        if (mState == PREPARED) {
            Log.v(TAG, "media caching already prepared, ignore PREPARED message");
            return;
        }
        // Removing the pending timeout prevents a second prepared notification; the mState check
        // covers a timeout message already taken from the queue.
        mEventHandler.removeMessages(MSG_PREPARED);
        if (event != null) {
            if (event.intValue >= 0) {
                Start();
            }
        }
        if (mCachingListener != null) {
            Log.v(TAG, "media caching prepared, real url: " + this.GetPlayingUrl());
            mCachingListener.onCachingPrepared(this.GetPlayingUrl());
        }
        mState = PREPARED;
    }

    private void handleRateChange(MediaServerEvent event) {
        if (event.floatValue >= 0) {
            // Scaled by 1024: a rate of 2.5 is reported as 2560.0; negative rates are dropped.
            mCachingRate = event.floatValue * 1024;
            updateCachingRate(mCachingRate);
        }
    }

    private void handleSpaceEmpty(MediaServerEvent event) {
        if (mCachingListener != null) {
            mCachingListener.onCachingSpaceEmpty();
        }
    }

    private native int isPlayList();

    private static void loadDefaultLibrary() {
        // Loads the bundled library only on ARM platforms; on other platforms nothing is loaded
        // here.
        if (AbsMediaPlayer.isArmPlatform()) {
            System.loadLibrary("MediaServer");
            Logger.verboseIfLauncherDebug(TAG, "load local media caching so");
        }
    }

    private void onMediaServerEvent(int eventType, int intValue, float floatValue) {
        Log.i(TAG, "===== onMediaServerEvent");
        // Runs on the reporting thread and only posts messages, so listener code never runs there.
        // CachingOnCompleted has no case and is dropped, and space-empty events are coalesced with
        // a 2000 ms delay.
        switch (eventType) {
        case MediaServerEvent.CachingOnPrepared:
            Log.v(TAG, "===== OnPrepared ");
            dispatchMessage(MSG_PREPARED, eventType, intValue, floatValue);
            break;

        case MediaServerEvent.CachingOnError:
            Log.v(TAG, "===== OnError: error = " + intValue);
            dispatchMessage(MSG_ERROR, eventType, intValue, floatValue);
            break;

        case MediaServerEvent.CachingPercentage:
            Log.v(TAG, "===== OnBufferingPercentageUpdate: " + intValue);
            dispatchMessage(MSG_PERCENTAGE, eventType, intValue, floatValue);
            break;

        case MediaServerEvent.CachingRate:
            Log.v(TAG, "===== OnBufferingRateUpdate: " + floatValue);
            dispatchMessage(MSG_RATE, eventType, intValue, floatValue);
            break;

        case MediaServerEvent.CachingSpaceEmpty:
            Log.v(TAG, "===== OnSpaceEmpty: ");
            dispatchMessage(MSG_SPACE_EMPTY, eventType, intValue, floatValue, 2000);
            break;

        case MediaServerEvent.CachingDifferentData:
            Log.v(TAG, "===== OnDifferentData: ");
            dispatchMessage(MSG_DIFFERENT_DATA, eventType, intValue, floatValue);
            break;
        case MediaServerEvent.CachingDownloadFinish:
            Log.v(TAG, "===== OnDownloadFinish: ");
            dispatchMessage(MSG_DOWNLOAD_FINISH, eventType, intValue, floatValue);
            break;
        case MediaServerEvent.CachingStatus:
            Log.v(TAG, "===== OnDownloadFinish: ");
            dispatchMessage(MSG_STATUS, eventType, intValue, floatValue);
            break;
        }
    }

    private void setHeaders(JSONObject headers) {
        if (headers != null) {
            Iterator<String> keysItr = null;

            // Each value is converted with optString; an exception ends the loop and skips the
            // remaining keys without failing the prepare.
            try {
                keysItr = headers.keys();

                if (keysItr != null) {
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();

                        this.SetHeader(key, headers.optString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    private native int SetDataSource(String source, int offset, String localPath,
            int expired);

    private native int PrepareAsync();

    private native String GetPlayingUrl();

    private native void SetHeader(String key, String value);

    private native int Start();

    private native int Stop();

    private native int Release();

    private native int Create();

    private native int GetBufferingPercentage();

    private native int GetBufferingRate();

    private native void SetPlayStatus(int status, int offset);

    private void updateCachingRate(float rate) {
        if (mCachingListener != null) {
            mCachingListener.onCachingRateUpdate(rate);
        }
    }

    private void updateProgress(int percentage) {
        if (mCachingListener != null) {
            mCachingListener.onCachingProgressUpdate(percentage);
        }
    }

    public void destroy() {
        destryEnv();
    }

    public int getPlayListType() {
        Log.v(TAG, "judge if play list");
        return this.isPlayList();
    }

    protected void handleDownloadFinish(MediaServerEvent event) {
        if (mCachingListener != null) {
            mCachingListener.onCachingDownloadFinish();
        }
    }

    protected void handleStatus(MediaServerEvent event) {
        if (mCachingListener != null) {
            // floatValue is truncated to an int for the offset, so 12.9 becomes 12.
            mCachingListener.onCachingStatus(event.intValue, (int) event.floatValue);
        }
    }

    public int mediaCachingPrepareAsync(String path, int playerId, String uuid,
            int cacheExpiredTime, JSONObject headers) {

        // Returns 0 only when both SetDataSource and PrepareAsync succeed, otherwise -1; mState
        // becomes PREPARING either way.
        int ret = -1;

        mState = PREPARING;

        // Stops the previous session and drops every queued event, so events queued for it are not
        // delivered to the listener of the new one.
        stopSync();
        mEventHandler.removeMessages(MSG_PREPARED);
        // playerId is passed as the native offset argument and uuid as the local path.
        if (this.SetDataSource(path, playerId, uuid, cacheExpiredTime) < 0) {
            Log.d(TAG, "set data source failed");
        } else {
            // set header
            setHeaders(headers);

            if (this.PrepareAsync() >= 0) {
                mPath = path;
                // If no prepared event is handled within mPrepareTimeout milliseconds (15000 by
                // default), this empty message triggers handlePrepared as a fallback.
                mEventHandler.sendEmptyMessageDelayed(MSG_PREPARED, mPrepareTimeout);
                ret = 0;
            }
        }

        return ret;
    }

    public void setOnCachingListener(OnCachingListener listener) {
        mCachingListener = listener;
    }

    public void setPlayStatus(int status, int offset) {
        Log.d(TAG, "setPlayStatus  status = " + status + " Offset  = " + offset);
        // Native failures are logged and swallowed, so callers get no result.
        try {
            SetPlayStatus(status, offset);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void stopSync() {
        mPath = null;
        mCachingPercentage = 0;
        mCachingRate = 0;
        // Runs on the caller's thread; removeCallbacksAndMessages(null) clears every pending
        // event, including the prepare timeout and a delayed space-empty message.
        mEventHandler.removeCallbacksAndMessages(null);
        Stop();
    }

    /**
     * Payload of one native event; the fields default to -1 until the constructor sets them.
     */
    private class MediaServerEvent {
        public float floatValue = -1;
        public int eventType = -1;
        public int intValue = -1;
        /**
         * Codes that onMediaServerEvent compares its eventType argument against.
         */
        static final public int CachingOnError = 0;
        static final public int CachingOnPrepared = 1;
        static final public int CachingOnCompleted = 2;
        static final public int CachingPercentage = 3;
        static final public int CachingRate = 4;
        static final public int CachingDifferentData = 5;
        static final public int CachingSpaceEmpty = 6;
        static final public int CachingDownloadFinish = 7;
        static final public int CachingStatus = 8;

        public MediaServerEvent(int event, int intValue, float floatValue) {
            this.eventType = event;
            this.intValue = intValue;
            this.floatValue = floatValue;
        }
    }

    /**
     * Every method is invoked on MediaCachingThread.
     */
    public interface OnCachingListener {
        void onCachingDifferentData();

        void onCachingDownloadFinish();

        void onCachingPrepared(String url);

        void onCachingProgressUpdate(int percentage);

        void onCachingRateUpdate(float rate);

        void onCachingSpaceEmpty();

        void onCachingStatus(int status, int offset);
    }
}

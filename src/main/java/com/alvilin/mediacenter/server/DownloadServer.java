/*
 * Wraps a native download library behind int-returning calls and relays its events to one
 * registered OnMediaCachingCallback. Each public wrapper calls its native counterpart and turns a
 * thrown Exception into -1. onServerEvent maps an event code to a callback method and passes the
 * id and value through. start arms a five-minute MSG_TIMEOUT for the id and records the id in
 * mTimeoutId; an ON_PREPARED event for the same id removes both, and otherwise the handler reports
 * onTimeOut. The single instance, its handler and the timeout set are shared by every caller.
 */
package com.alvilin.mediacenter.server;

import android.os.Handler;
import android.os.Message;

import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.util.Logger;

import java.util.HashSet;

public class DownloadServer {

    private static final String TAG = "DownloadServer";

    /**
     * isSystemIdle compares keyEvent results against NOT_EXIST_KEY_EVENT only; any other non-error
     * result counts as busy.
     */
    public static final int NOT_EXIST_KEY_EVENT = 0;
    public static final int EXIST_KEY_EVENT = 1;
    /**
     * Float codes, the same type as the value that onFileType forwards.
     */
    public static final float FILE_TYPE_NONE = 100;
    public static final float FILE_TYPE_MP4 = 101;
    public static final float FILE_TYPE_LIVE_VIDEO = 102;
    public static final float FILE_TYPE_P2P = 103;
    public static final float FILE_TYPE_LIVE_TV = 104;
    /**
     * Event codes for onServerEvent's what argument; ON_DOWNLOAD_FINISH is declared further down.
     * Code 2 has no constant and, like any unknown code, falls into the default case and is
     * ignored.
     */
    private static final int ON_COMPLETED = 1;
    private static final int ON_ERROR = 0;
    private static final int ON_BUFFERING_PERCENTAGE = 3;
    private static final int ON_BUFFERING_RATE = 4;
    private static final int ON_PREPARED = 5;
    private static final int ON_EMPTY_SPACE = 6;
    private static final int ON_FILE_TYPE = 7;

    /**
     * Created lazily by getInstance; later calls return the same object with the same handler and
     * timeout set.
     */
    private static DownloadServer sMediaCachingServer = null;
    private OnMediaCachingCallback mCallback;
    private static final int MSG_TIMEOUT = 0x2001;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int DELAYED_TIMEOUT = 5 * 60 * 1000;
    private static final int ON_DOWNLOAD_FINISH = 8;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance; that thread must have a Looper or construction throws.
     */
    Handler mHandler;
    /**
     * Ids that were started but not yet prepared; the timeout handler checks this set before
     * reporting.
     */
    HashSet<String> mTimeoutId = new HashSet<String>();

    private DownloadServer() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_TIMEOUT:
                    String id = (String) msg.obj;
                    Logger.info(TAG, "MSG_TIMEOUT : id = " + id);
                    // An id is acted on only while it is still in mTimeoutId, so a timeout that
                    // fires after onPrepared removed the id is dropped. onPrepared also cancels
                    // the queued message.
                    if (mTimeoutId.contains(id) && mCallback != null) {
                        mCallback.onTimeOut(id);
                    }
                    break;
                }
            }
        };
        Logger.info(TAG, "new MediaCachingServer-------");
    }

    public static DownloadServer getInstance() {
        if (sMediaCachingServer == null) {
            sMediaCachingServer = new DownloadServer();
        }
        return sMediaCachingServer;
    }

    /**
     * Each of these forwarders does nothing while no callback is registered, so events that arrive
     * before setOnMediaCachingCallback are lost.
     */
    private void onBufferingPercentage(String id, float percent) {
        if (mCallback != null) {
            mCallback.onBufferingPercentage(id, percent);
        }
    }

    private void onBufferingRate(String id, float rate) {
        if (mCallback != null) {
            mCallback.onBufferingRate(id, rate);
        }
    }

    private void onCompleted(String id, float percent) {
        if (mCallback != null) {
            mCallback.onCompleted(id, percent);
        }
    }

    private void onDownloadFinish(String id, float percent) {
        if (mCallback != null) {
            mCallback.onDownloadFinish(id, percent);
        }
    }

    private void onEmptySpace(String id, float percent) {
        if (mCallback != null) {
            mCallback.onEmptySpace(id, percent);
        }
    }

    private void onError(String id) {
        if (mCallback != null) {
            mCallback.onError(id);
        }
    }

    private void onFileType(String id, float type) {
        if (mCallback != null) {
            mCallback.onFileType(id, type);
        }
    }

    private void onPrepared(String id) {
        Logger.info(TAG, "onPrepared removeMessages MSG_TIMEOUT : id = " + id);
        // Removing the id and the queued message here defuses the timeout posted by start().
        // Without it every started download would report onTimeOut five minutes later.
        mTimeoutId.remove(id);
        // removeMessages matches the obj by identity, so the interned id here is the same object
        // that start stored; a null id skips the call because a null object would match every
        // MSG_TIMEOUT message.
        if (id != null) {
            mHandler.removeMessages(MSG_TIMEOUT, id.intern());
        }
    }

    /**
     * Native entry points; each is reached only through the matching public wrapper below.
     */
    protected native int nativeClear(String id);

    protected native int nativeCreate();

    protected native int nativeKeyEvent(int time);

    protected native int nativeNetwork(int time);

    protected native int nativePause(String id);

    protected native int nativeResume(String id);

    protected native int nativeStart(String id, String local, String url, int type);

    protected native int nativeStop();

    /**
     * Same pattern as create, pause, resume and stop: the native result is returned as is, and an
     * Exception yields -1; an Error such as UnsatisfiedLinkError is not caught here.
     */
    public int clear(String id) {
        int ret = -1;
        try {
            ret = nativeClear(id);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    public int create() {
        int ret = -1;
        try {
            ret = nativeCreate();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * 获取系统闲置状态
     */
    public boolean isSystemIdle(boolean initialize) {
        // Both probes get the same idleTime argument, and -1 from either one means the probe
        // failed, which makes the method return false.
        int networkSpeed = network(VideoPlayerCacheManager.idleTime);
        int keyEvent = keyEvent(VideoPlayerCacheManager.idleTime);
        Logger.info(TAG, "isSystemIdle : networkSpeed = " + networkSpeed
                + "; keyEvent = " + keyEvent + "; isStart = " + initialize
                + "; Settings.WEBOX_CACHE_IDLE_NETWORK_SPEED = "
                + VideoPlayerCacheManager.idleNetworkSpeed);
        if (networkSpeed != -1 && keyEvent != -1) {
            // Idle only when no key event is reported and, unless initialize is true, the speed is
            // under the threshold: with idleNetworkSpeed 100, a speed of 40 gives true, 150 gives
            // false, and 150 with initialize gives true; keyEvent 1 always gives false.
            if (keyEvent == NOT_EXIST_KEY_EVENT) {
                // initialize 为真时不考虑速度状态
                return (networkSpeed < VideoPlayerCacheManager.idleNetworkSpeed || initialize);
            }
        }
        return false;
    }

    public int keyEvent(int time) {
        int speed = -1;
        try {
            speed = nativeKeyEvent(time);
        } catch (Exception e) {
            e.printStackTrace();
            speed = -1;
        }
        return speed;
    }

    public int network(int time) {
        int speed = -1;
        try {
            speed = nativeNetwork(time);
        } catch (Exception e) {
            e.printStackTrace();
            speed = -1;
        }
        return speed;
    }

    /**
     * 下载服务回调 completed, error, buffering, prepared
     */
    public void onServerEvent(int what, String id, float value) {
        // Callbacks run synchronously on the thread that calls onServerEvent; only ON_PREPARED
        // touches the shared timeout state.
        switch (what) {
        case ON_COMPLETED:
            onCompleted(id, value);
            break;

        case ON_ERROR:
            onError(id);
            break;

        case ON_BUFFERING_PERCENTAGE:
            onBufferingPercentage(id, value);
            break;

        case ON_BUFFERING_RATE:
            onBufferingRate(id, value);
            break;

        case ON_FILE_TYPE:
            onFileType(id, value);
            break;

        case ON_EMPTY_SPACE:
            onEmptySpace(id, value);
            break;

        // Not forwarded to the callback; it only cancels the pending timeout for this id.
        case ON_PREPARED:
            onPrepared(id);
            break;

        case ON_DOWNLOAD_FINISH:
            onDownloadFinish(id, value);
            break;

        default:
            break;
        }
    }

    public int pause(String id) {
        int ret = -1;
        try {
            ret = nativePause(id);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    public int resume(String id) {
        int ret = -1;
        try {
            ret = nativeResume(id);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * Replaces any earlier callback; passing null silences all events, timeouts included.
     */
    public void setOnMediaCachingCallback(OnMediaCachingCallback callback) {
        mCallback = callback;
    }

    public int start(String id, String local, String url, int expired) {
        int ret = -1;
        try {
            // The timeout is armed before nativeStart runs, so it stays queued even when
            // nativeStart fails or throws, and only an ON_PREPARED event for this id cancels it.
            Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
            // Interned so that onPrepared can cancel the message by object identity using an equal
            // string obtained separately.
            msg.obj = id == null ? null : id.intern();
            Logger.info(TAG, "send MSG_TIMEOUT id = " + id);
            mHandler.sendMessageDelayed(msg, DELAYED_TIMEOUT);
            mTimeoutId.add(id);
            ret = nativeStart(id, local, url, expired);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    public int stop() {
        int ret = -1;
        try {
            ret = nativeStop();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    public interface OnMediaCachingCallback {

        /**
         * Receives the value of an ON_BUFFERING_PERCENTAGE event unchanged.
         */
        void onBufferingPercentage(String id, float rate);

        /**
         * 缓冲速率回调
         */
        void onBufferingRate(String id, float rate);

        /**
         * 当播放完成时回调
         */
        void onCompleted(String id, float fileType);

        /**
         * 当下载完成时回调
         */
        void onDownloadFinish(String id, float fileType);

        /**
         * 磁盘空间不足时回调
         */
        public void onEmptySpace(String id, float fileType);

        /**
         * 发生错误时回调
         */
        void onError(String id);

        /**
         * 文件类型回调
         */
        void onFileType(String id, float fileType);

        /**
         * 5 分钟后没有收到prepared消息进行超时处理
         */
        void onTimeOut(String id);
    }

    static {
        // Runs when the class is initialised, before any native method can be called.
        System.loadLibrary("DownloadServer");
    }
}

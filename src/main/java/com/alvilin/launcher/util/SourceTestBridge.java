/*
 * Runs a bandwidth test on a video source on a private background thread. startTest posts a
 * resolve message. The handler turns the source URL into a playable URL through PluginParser,
 * using a one-hour process-wide cache, then posts a test message that runs the native test and
 * reports the result with the caller's code. release stops the native test and tears down the
 * thread, after which requests are ignored.
 */
package com.alvilin.launcher.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.plugincenter.parsers.PluginParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SourceTestBridge {

    private static final String TAG = "SourceTestBridge";

    public static interface TestResultListener {
        public void onTestResult(int rw, int code);
    }

    private Context context;

    private TestResultListener listener;

    private HandlerThread thread;

    private TestHandler handler;

    /**
     * Static, so resolved URLs are shared by every instance in the process. It is keyed by source
     * URL, and entries are never removed.
     */
    private static final HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    /**
     * thread is always null for a new instance, so each bridge starts its own handler thread.
     */
    public SourceTestBridge(Context context) {
        if (thread == null) {
            thread = new HandlerThread("source_test_thread");
            thread.start();
        }
        handler = new TestHandler(thread.getLooper());
        this.context = context;
    }

    public final void release() {
        // stop the native test
        nativeStopTest();
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns the first playlist entry PluginParser yields for the source, or an empty string on
     * failure or an empty playlist.
     */
    private String fetchPlaylistUrl(String sourceUrl) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("context", context);
            jo.put("definition", 3);
            jo.put("url", sourceUrl);

            JSONObject playObject = PluginParser.parse(context, jo);
            if (playObject != null) {
                JSONArray ja = playObject.optJSONArray("playlist");
                if (ja != null && ja.length() > 0) {
                    return ja.optString(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private class TestHandler extends Handler {

        public TestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // With no listener set, the queued test is dropped without running.
                    if (listener != null) {
                        try {
                            String data = (String)msg.obj;
                            Logger.verboseIfLauncherDebug(TAG, "start test url #######" + data);
                            // Blocks this handler thread until the native test returns.
                            int rw = nativeStartTest(data);
                            listener.onTestResult(rw, msg.arg1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    String url = (String)msg.obj;
                    boolean isCache = false;
                    String vurl = null;
                    if (cache.containsKey(url)) {
                        CacheEntry entry = cache.get(url);
                        // An empty cached URL fails this length check, so a failed resolution is
                        // retried rather than served from the cache.
                        if (entry.url != null && entry.url.length() > 1) {
                            long diff = SystemUtil.getCurrentTime() - entry.timestamp;
                            // use the cached entry only if it is within one hour
                            if (diff > 3600000L || diff < 0) {
                                isCache = false;
                            } else {
                                isCache = true;
                            }
                        }
                        if (isCache) {
                            vurl = entry.url;
                        }
                    }
                    if (vurl == null) {
                        vurl = fetchPlaylistUrl(url);
                        // Cached even when empty, replacing any stale entry for the same source.
                        cache.put(url, new CacheEntry(vurl));
                    }
                    Logger.verboseIfLauncherDebug(TAG, "video url --- " + vurl);
                    sendTestMessage(1, vurl, msg.arg1);
                    break;
                default:
                    break;

            }

        }
    }

    private void sendTestMessage(int token, String url, int code) {
        if (handler != null) {
            // Pending messages of the same kind are dropped, so only the newest request per stage
            // runs. A request already being handled still finishes.
            handler.removeMessages(token);
            Message msg = handler.obtainMessage(token, url);
            msg.arg1 = code;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public final void startTest(TestResultListener listener, String url, int code) {
        // The listener is replaced on each call, so a running test reports to whichever listener
        // was set last.
        this.listener = listener;
        sendTestMessage(2, url, code);
    }

    private static class CacheEntry {

        long timestamp;

        String url;

        public CacheEntry(String url) {
            this.url = url;
            timestamp = SystemUtil.getCurrentTime();
        }
    }

    static {
        System.loadLibrary("predec");
    }

    /**
     * 开始带宽测试
     * 
     * @param url
     * @return
     */
    private native int nativeStartTest(String url);

    /**
     * 结束带宽测试
     * 
     * @return
     */
    private native int nativeStopTest();

    /**
     * 获取测速结果
     * 
     * @return
     */
    private native double nativeGetBitrateResult();

    public final double nativeGetBitrateResult2() {
        return nativeGetBitrateResult();
    }

    public final int stopTest() {
        return nativeStopTest();
    }

}

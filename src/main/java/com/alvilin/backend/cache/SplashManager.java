/*
 * Keeps downloaded splash images in the app's metro cache directory in step with a remote splash
 * configuration, all on one handler thread. A check message starts a request through
 * SplashRequest.loadSplash with this object as ResultCallback. onResult parses or reuses the
 * configuration, deletes files for URLs that are no longer active, and posts a download message
 * carrying the active URLs. The download step fetches each URL over Wi-Fi or Ethernet into a file
 * named by FileNameHasher, retries the leftovers, and then queues the next check after
 * loopDuration. start begins the cycle after reading the interval.
 */
package com.alvilin.backend.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.alvilin.common.image.cache.FileNameHasher;
import com.alvilin.common.image.util.StringChecker;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.ObjectCache;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.launcher.model.Splash;
import com.alvilin.params.OnlineParamsManager;
import com.alvilin.update.SplashRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashManager implements ResultCallback {

    private static final String SPLASH_CONFIG_FILE = "splash_config";
    private static final String OP_KEY_LOOP_DURATION = "check_update_loop_duration";
    /**
     * Default time between checks, 1800000 ms (30 minutes), used unless the online parameter
     * overrides it.
     */
    private static final int DEFAULT_LOOP_DURATION = 1800000;
    /**
     * Delay of 60000 ms (one minute) before retrying a check that did not start, a download
     * attempted off Wi-Fi or Ethernet, or a round that left URLs.
     */
    private static final int DOWN_LOAD_SPLASH_ONE_RETRY_DURATION = 60000;
    /**
     * A round that leaves URLs raises retryCount; below 3 the leftovers are retried, otherwise the
     * count is reset, the list is dropped and the next check is scheduled. For example, starting
     * from zero, three failing rounds give counts 1, 2 and 3, and the third gives up.
     */
    private static final int DOWN_LOAD_SPLASH_MAX_RETRY_TIME = 3;
    
    private static final int MSG_CHECK_SPLASH_UPDATE = 1;
    private static final int MSG_DOWN_LOAD_SPLASH = 2;
    
    /**
     * Shared by all download rounds; waiting for Wi-Fi or Ethernet does not raise it.
     */
    private int retryCount;
    private int loopDuration = DEFAULT_LOOP_DURATION;
    
    private Handler mHandler;
    
    private Context context;
    
    public SplashManager(Context context) {
        this.context = context;
    }

    private Handler getHandler() {
        if (mHandler == null) {
            initHandler();
        }
        return mHandler;
    }

    /**
     * Each call starts a new HandlerThread and replaces mHandler; messages are then handled in
     * order on that thread.
     */
    private void initHandler() {
        HandlerThread ht = new HandlerThread("splash_manager_thread");
        ht.start();
        mHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_CHECK_SPLASH_UPDATE:
                    // If loadSplash returns false the check is retried in one minute; otherwise
                    // onResult continues the cycle.
                    if (!SplashRequest.loadSplash(SplashManager.this)) {
                        getHandler().sendEmptyMessageDelayed(MSG_CHECK_SPLASH_UPDATE,
                                DOWN_LOAD_SPLASH_ONE_RETRY_DURATION);
                    }
                    break;
                case MSG_DOWN_LOAD_SPLASH:
                    List<String> urls = (List<String>) msg.obj;
                    // Downloads wait for Wi-Fi or Ethernet, re-posting the same list every minute
                    // without counting a retry.
                    if (!SystemUtil.isWifiOrEthernet(context)) {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(MSG_DOWN_LOAD_SPLASH, urls),
                                DOWN_LOAD_SPLASH_ONE_RETRY_DURATION);
                        return;
                    }
                    if (!CollectionUtil.isEmpty(urls)) {
                        FileNameHasher fnh = new FileNameHasher();
                        // The list is walked from the end because downloaded URLs are removed from
                        // it, which would otherwise shift the indices still to visit.
                        for (int i = urls.size() -1; i >= 0; i--) {
                            try {
                                String url = urls.get(i);
                                File cacheFile = FileUtils.getCacheDir(context, "metro");
                                // A URL whose cache directory cannot be obtained stays in the list
                                // for a later round; an error for one URL is printed and the loop
                                // goes on.
                                if (cacheFile == null) {
                                    continue;
                                }
                                if (!cacheFile.exists()) {
                                    FileUtils.mkdirs(cacheFile.getAbsolutePath());
                                }
                                // The file name is the hash of the URL, the same mapping onResult
                                // uses to delete the files of retired URLs.
                                String fileName = fnh.hash(url);
                                cacheFile = new File(cacheFile, fileName);
                                if (downloadFile(url, cacheFile.getAbsolutePath())) {
                                    urls.remove(url);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                    if (!CollectionUtil.isEmpty(urls)) {
                        ++ retryCount;
                        if (retryCount < DOWN_LOAD_SPLASH_MAX_RETRY_TIME) {
                            getHandler().sendMessageDelayed(
                                    getHandler().obtainMessage(MSG_DOWN_LOAD_SPLASH, urls),
                                    DOWN_LOAD_SPLASH_ONE_RETRY_DURATION);
                        } else {
                            // Giving up resets the counter, drops the remaining URLs and returns
                            // to the normal check interval.
                            retryCount = 0;
                            urls.clear();
                            getHandler().sendEmptyMessageDelayed(MSG_CHECK_SPLASH_UPDATE,
                                    loopDuration);
                            return;
                        }
                    } else {
                        // When every URL is on disk, the next configuration check comes after
                        // loopDuration.
                        getHandler().sendEmptyMessageDelayed(MSG_CHECK_SPLASH_UPDATE,
                                loopDuration);
                    }
                    break;
                }
            }

        };
    }

    /**
     * Returns true when a file exists at path after the call, and false for an empty URL or path
     * or for any failure.
     */
    private static boolean downloadFile(String urlString, String path) {
        if (StringChecker.isEmpty(urlString)
                || StringChecker.isEmpty(path)) {
            return false;
        }
        File newFile = new File(path);
        // An existing file is complete, because data is written to a temporary file that is
        // renamed only after the whole body has been read.
        if (newFile.exists()) {
            return true;
        }
        // Data goes to path plus .tmp, and that file is deleted on any failure, so a partial
        // download never takes the final name.
        File tmpFile = new File(path + ".tmp");
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            final URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(conn.getInputStream(),
                    10*1024);
            out = new BufferedOutputStream(new FileOutputStream(
                    tmpFile), 10*1024);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
               out.write(buffer, 0, len);
            }
            // Closing the output flushes its buffer before the rename; it is then set to null so
            // the finally block does not close it again, and the rename result becomes the return
            // value.
            out.close();
            out = null;
            return tmpFile.renameTo(newFile);
        } catch (Throwable e) {
            Logger.error("SplashManager", "Error in downloadBitmap - "
                    + e);
            tmpFile.delete();
        } finally {
            // Cleanup disconnects and closes the streams and ignores their errors, so a failed
            // close cannot change the returned value.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }
    
    public void start() {
        // Starts the worker thread first so the first check below has a handler.
        initHandler();
        try {
            // The interval comes from the online JSON parameter under OP_KEY_LOOP_DURATION; if the
            // parameter is not valid JSON or lacks that key, the current value is kept.
            String configJson = OnlineParamsManager.getStringParam(context,
                    SPLASH_CONFIG_FILE, "");
            JSONObject op = new JSONObject(configJson);
            loopDuration = op.optInt(OP_KEY_LOOP_DURATION, loopDuration);
            Logger.verboseIfLauncherDebug("SplashManager", "mLoopDuration = " + loopDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first check runs immediately; later ones follow the delays chosen by onResult and
        // the download step.
        getHandler().sendEmptyMessage(MSG_CHECK_SPLASH_UPDATE);
    }

    @Override
    public void onResult(HttpRequest2 request, int requestId,
                         HttpResponse2 result) {
        Splash splash = null;
        // Only request id 1 is handled; any other id, a null result or an exception falls through
        // to a check after loopDuration.
        if (requestId == 1 && result != null) {
            try {
                Splash oldSplash = ObjectCache.getObject("splash", Splash.class);
                // Status 1 carries new configuration JSON, which is parsed and cached together
                // with the response message under splash_last_modify; status 4 reuses the cached
                // configuration; any other status leaves splash null, so the cycle waits
                // loopDuration.
                if (result.getStatusCode() == 1) {
                    Gson gson = new Gson();
                    splash = gson.fromJson((String) result.getData(), Splash.class);
                    ObjectCache.putObject("splash", splash);
                    ObjectCache.putObject("splash_last_modify", result.getMessage());
                } else if (result.getStatusCode() == 4) {
                    splash = oldSplash;
                }
                if (splash == null) {
                    getHandler().sendEmptyMessageDelayed(MSG_CHECK_SPLASH_UPDATE, loopDuration);
                    return;
                }
                // Files for URLs in the old configuration's full list but not in the new active
                // list are deleted; for example, old URLs a, b, c with active URL b delete the
                // files for a and c. Errors here are printed and do not stop the download step.
                if (oldSplash != null && splash != null) {
                    try {
                        List<String> urlList = oldSplash.getAllUrls();
                        if (!CollectionUtil.isEmpty(urlList)) {
                            List<String> activeUrlList = splash.getActiveUrls();
                            if (!CollectionUtil.isEmpty(activeUrlList)) {
                                urlList.removeAll(activeUrlList);
                            }
                            if (!CollectionUtil.isEmpty(urlList)) {
                                File cacheFile = FileUtils.getCacheDir(context, "metro");
                                if (cacheFile != null && cacheFile.exists()) {
                                    FileNameHasher fnh = new FileNameHasher();
                                    for (String shortUrl : urlList) {
                                        String fileName = fnh.hash(shortUrl);
                                        File file = new File(cacheFile, fileName);
                                        FileUtils.deleteFile(file);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                
                // The active URLs are handed to the worker thread, whose download step removes
                // entries from this list as they are fetched.
                List<String> activeUrlList = splash.getActiveUrls();
                
                Message.obtain(getHandler(), MSG_DOWN_LOAD_SPLASH, activeUrlList).sendToTarget();
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        getHandler().sendEmptyMessageDelayed(MSG_CHECK_SPLASH_UPDATE, loopDuration);
    }
    
    public void stop() {
        // Drops pending checks and downloads and quits the worker thread's looper, skipping the
        // main looper.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }
}

/*
 * Runs a staged network diagnosis on a dedicated HandlerThread, reporting each stage through
 * NetworkCheckListener. startCheck schedules the router check; a local IP leads to the internet
 * check (ping of three hosts), a successful ping leads to fetching a source list from
 * VideoHttpApi, and a non-empty list starts speed tests through SourceTestBridge. Each
 * onTestResult callback adds the bridge's bitrate and starts the next source, until
 * TEST_SOURCE_SIZE sources or the list runs out, then reports the average. A static task id tags
 * each run so results from an older run are ignored. A second handler on the constructing thread
 * destroys a ping process that takes longer than PING_TIMEOUT.
 */
package com.alvilin.launcher.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkChecker implements SourceTestBridge.TestResultListener {
    
    private static final String TAG = "NetworkCheck";
    
    /**
     * Milliseconds before a running ping process is destroyed.
     */
    private static final int PING_TIMEOUT = 15000;
    /**
     * Upper limit on how many sources are speed-tested per run.
     */
    private static final int TEST_SOURCE_SIZE = 3;
    
    private static final int WHAT_CHECK_ROUTER = 1;
    private static final int WHAT_CHECK_INTERNET = 2;
    private static final int WHAT_CHECK_ALVILIN = 3;
    private static final int WHAT_KILL_PING_PROCESS = 4;

    /**
     * Callbacks for each stage; the router, internet and source-list results are 1 for success and
     * -1 for failure.
     */
    public interface NetworkCheckListener {
        void onRouterCheckFinish(int result);
        void onInternetCheckFinish(int result);
        void onAlvilinServicesCheckFinish(int result);
        void onTestNetworkSpeedFinish(double average);
        void onNetworkDisconnect();
    }
    
    /**
     * Static, so it is shared by every NetworkChecker instance; startCheck increments it and
     * onTestResult drops results tagged with any other id.
     */
    private static int sTaskId = 0;
    /**
     * Index of the source currently under test; reset to 0 by startCheck.
     */
    private int mSourceIndex = 0;
    private double mSpeedTotal = 0;
    
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the constructing
     * thread's Looper; the constructor must run on a thread that has one, such as the main thread.
     */
    private Handler mKillHandler;
    private Context mContext;
    private SourceTestBridge mSourceTestBridge;
    private NetworkCheckListener mListener;
    private ArrayList<String> mSourceList;
    
    /**
     * Hosts pinged in order during the internet check; the first reply ends the loop.
     */
    private static final ArrayList<String> sTestUrl = new ArrayList<String>();
    static {
        sTestUrl.add("www.youku.com");
        sTestUrl.add("www.letv.com");
        sTestUrl.add("v.qq.com");
    }
    
    public NetworkChecker(Context context) {
        mContext = context;
        mSourceTestBridge = new SourceTestBridge(mContext);
        // All stage messages are handled on this thread, so listener callbacks for the stages are
        // called from it.
        mWorkThread = new HandlerThread("network_check_thread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_CHECK_ROUTER:
                        Logger.info(TAG, "begin check router @@@@@@@@@@");
                        // Stays -1 unless the network is connected and a local IP is found.
                        int status = -1;
                        if (SystemUtil.isNetworkConnected(mContext)) {
                            String ip = SystemUtil.getLocalIpAddress();
                            Logger.info(TAG, "ip --- " + ip);
                            if (ip != null && ip.length() > 8) {
                                status = 1;
                                scheduleMessage(WHAT_CHECK_INTERNET, 2000);
                            }
                        }
                        if (mListener != null) {
                            mListener.onRouterCheckFinish(status);
                        }
                        break;
                        
                    case WHAT_CHECK_INTERNET:
                        Logger.info(TAG, "begin check internet @@@@@@@@@@");
                        int state = -1;
                        // Each ping blocks this thread for up to PING_TIMEOUT, so a full failure
                        // can take about 45 s for three hosts.
                        for (String url : sTestUrl) {
                            if (ping(url) == 1) {
                                Logger.info(TAG, "@@@@@ internet connect success --- " + url);
                                state = 1;
                                break;
                            } else {
                                Logger.info(TAG, "@@@@ internet connect failed ---- " + url);
                            }
                        }
                        
                        // On success the source-list stage runs next; if every ping failed and the
                        // network is down, isNetworkConnected has already called
                        // onNetworkDisconnect and onInternetCheckFinish is skipped.
                        if (state == 1) {
                            scheduleMessage(WHAT_CHECK_ALVILIN, 0);
                        } else if (!isNetworkConnected()) {
                            Logger.info(TAG, "end check internet @@@@@@@@@@");
                            return;
                        }
                        
                        // Reached with -1 when all pings failed while the network still counts as
                        // connected.
                        if (mListener != null) {
                            mListener.onInternetCheckFinish(state);
                        }
                        break;
                        
                    case WHAT_CHECK_ALVILIN:
                        if (isNetworkConnected()) {
                            // Up to three fetch attempts; a null or empty list triggers another
                            // try.
                            for (int i = 0; i < 3; i++) {
                                Logger.info(TAG, "try get source list times :" + (i + 1));
                                mSourceList = fetchSourceList();
                                if (mSourceList != null && !mSourceList.isEmpty()) {
                                    break;
                                }
                            }
                            
                            // A disconnected network skips this stage and reports only
                            // onNetworkDisconnect.
                            if (mSourceList != null && !mSourceList.isEmpty()) {
                                if (mListener != null) {
                                    mListener.onAlvilinServicesCheckFinish(1);
                                }
                                // mSourceIndex is 0 here after startCheck; later sources are
                                // started from nextSpeedTest.
                                String source = mSourceList.get(mSourceIndex);
                                mSourceTestBridge.startTest(NetworkChecker.this, source, 
                                        sTaskId);
                            } else {
                                Logger.info(TAG, "@@@@@@@@@@ get source list failed");
                                if (mListener != null) {
                                    mListener.onAlvilinServicesCheckFinish(-1);
                                }
                            }
                        }
                        break;
                }
            }
        };
        
        // Runs on a different thread from the blocked ping, so it can end the process while
        // waitFor is waiting.
        mKillHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_KILL_PING_PROCESS:
                        if (msg.obj instanceof Process) {
                            Logger.info(TAG, "notify thread &&&&&&");
                            ((Process)(msg.obj)).destroy();
                        }
                        break;
                }
            }
        };
    }
    
    private int ping(String url) {
        int status = -1;
        try {
            // One echo request with a 100-second deadline; the 15 s kill timer ends it sooner.
            String command = "ping -c 1 -w 100 " + url;
            Process process = Runtime.getRuntime().exec(command);
            
            // Removing the old message first keeps at most one pending kill timer.
            if (mKillHandler != null) {
                mKillHandler.removeMessages(WHAT_KILL_PING_PROCESS);
                Message killProcessMsg = mKillHandler.obtainMessage(WHAT_KILL_PING_PROCESS, process);
                mKillHandler.sendMessageDelayed(killProcessMsg, PING_TIMEOUT);
            }
            
            // Blocks the work thread until ping exits or the kill handler destroys the process.
            int result = process.waitFor();
            mKillHandler.removeMessages(WHAT_KILL_PING_PROCESS);
            
            // Only exit code 0 counts as reachable; a destroyed or failed ping leaves status at
            // -1.
            if (result == 0) {
                status = 1;
            } else {
                Logger.info(TAG, "Fail: IP addr not reachable");
            }
        } catch (IOException e) {
            Logger.info(TAG, "Fail: IOException");
        } catch (InterruptedException e) {
            Logger.info(TAG, "Fail: InterruptedException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
    
    /**
     * Clears any pending message of the same kind before sending, so repeated startCheck calls do
     * not queue duplicate stages; after release the null handler makes this a no-op.
     */
    private void scheduleMessage(int what, long delay) {
        if (mWorkHandler != null) {
            mWorkHandler.removeMessages(what);
            mWorkHandler.sendEmptyMessageDelayed(what, delay);
        }
    }
    
    /**
     * Any of the four caught exceptions yields null, which the caller treats the same as an empty
     * list.
     */
    private static ArrayList<String> fetchSourceList() {
        final VideoHttpApi api = VideoHttpApi.getInstance();
        try {
            JSONArray arrayJson = api.getSourceList();
            return parseUrls(arrayJson);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (ApiDataException e) {
            e.printStackTrace();
        } catch (ApiNetworkException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null for a null array; an element that cannot be read as an object is skipped.
     */
    private static ArrayList<String> parseUrls(JSONArray array) {
        ArrayList<String> urls = null;
        if (array != null) {
            urls = new ArrayList<String>();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        // A missing url key still adds an entry, because optString returns its
                        // default instead of throwing.
                        urls.add(object.optString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return urls;
    }
    
    /**
     * Besides the check, notifies the listener of a disconnect as a side effect.
     */
    private boolean isNetworkConnected() {
        boolean connected = true;
        if (!SystemUtil.isNetworkConnected(mContext)) {
            connected = false;
            if (mListener != null) {
                mListener.onNetworkDisconnect();
            }
            Logger.info(TAG, "network disconnect @@@@@@@@@@");
        }
        return connected;
    }
    
    private void nextSpeedTest() {
        // Adds the bitrate reported by the bridge for the source just tested, then stops that test
        // before starting the next.
        mSpeedTotal += mSourceTestBridge.nativeGetBitrateResult2();
        Logger.info(TAG, "@@@@ total speed --- " + mSpeedTotal);
        mSourceTestBridge.stopTest();
        
        mSourceIndex++;
        // Stops at the cap or at the list end; with a 2-entry list the index reaches 2 and the
        // second test fails, so the average divides by 2.
        if (mSourceIndex < TEST_SOURCE_SIZE && mSourceIndex < mSourceList.size()) {
            mSourceTestBridge.startTest(this, mSourceList.get(mSourceIndex), sTaskId);
        } else if (mListener != null) {
            // Example: bitrates 400, 600 and 800 give a total of 1800, divided by 3 sources for an
            // average of 600.
            mSpeedTotal /= mSourceIndex;
            Logger.info(TAG, "@@@@ average speed ---- " + mSpeedTotal);
            mListener.onTestNetworkSpeedFinish(mSpeedTotal);
        }
    }
    
    /**
     * Can be called again after cancel; each call starts a new task id and resets the index and
     * total.
     */
    public void startCheck(NetworkCheckListener listener) {
        sTaskId++;
        mSourceIndex = 0;
        mSpeedTotal = 0;
        mListener = listener;
        // The first stage runs 3 s after the call, on the work thread.
        scheduleMessage(WHAT_CHECK_ROUTER, 3000);
    }
    
    /**
     * Drops pending stages and kill timers and stops a running test, but keeps the thread so
     * startCheck can be used again.
     */
    public void cancel() {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mKillHandler != null) {
            mKillHandler.removeCallbacksAndMessages(null);
        }
        if (mSourceTestBridge != null) {
            mSourceTestBridge.stopTest();
        }
    }
    
    /**
     * Quits the work thread and clears both handlers, so this instance cannot run another check
     * afterwards.
     */
    public void release() {
        mSourceTestBridge.release();
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkThread = null;
        }
        if (mKillHandler != null) {
            mKillHandler.removeCallbacksAndMessages(null);
            mKillHandler = null;
        }
    }

    @Override
    public void onTestResult(int speed, int taskId) {
        Logger.info(TAG, "$$$$ source test response ----- " + speed + " taskId:" 
                + taskId + " sTaskId:" + sTaskId);
        if (taskId == sTaskId) {
            // A zero or negative speed still moves on while the network is connected; if the
            // network is down the chain stops and only onNetworkDisconnect is reported.
            if (speed > 0) {
                nextSpeedTest();
            } else if (isNetworkConnected()) {
                nextSpeedTest();
            }
        }
    }
}

/*
 * Chooses where app parameters come from and keeps them refreshed: source type 0 reads the Umeng
 * online config, and type 1 reads a parameter file handled by ParamsReader. The static getters
 * read one value from whichever source is current. The singleton's init, runOnlineParams or
 * readLocalParams store a Context and reload AppSettings and HttpSetting. updateOnlineParams picks
 * the branch and registers a data or download listener that reloads settings on a new thread; for
 * type 1 it also schedules itself again on a HandlerThread. Reloaded settings are pushed as a
 * config map to the BookmarkStore given to setBackend, if one is set.
 */
package com.alvilin.params;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.UmengConfigReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * 在线参数管理类，
 * 
 */
public final class OnlineParamsManager {
    
    private final String tag = "OnlineParamsManager";
    
    /**
     * Set by init, runOnlineParams and readLocalParams, and read by updateOnlineParams and the
     * runnables; updateOnlineParams does nothing while it is null.
     */
    private Context context = null;
    
    /**
     * Created at most once, by init or runOnlineParams, and reused afterwards; its looper delivers
     * the delayed resync message to WorkerHandler.
     */
    private HandlerThread workerThread;
    
    private Handler handler;
    
    private OnlineParamsManager() {}
    
    /**
     * Guarded by the class lock in getInstance; the private constructor leaves that method as the
     * only way to obtain an instance.
     */
    private static OnlineParamsManager instance;
    
    /**
     * 获取int类型参数
     * 
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getIntParam(Context context, String key, int defaultValue) {
        // A null context skips both sources and returns defaultValue unchanged; the same happens
        // when the type is neither 0 nor 1, or when the chosen reader throws.
        if (context != null) {
            try {
                // Type 0 reads the Umeng online config and type 1 reads ParamsReader's stored file
                // or bundled asset; the caller's default is the fallback in both cases.
                if (AppSettings.getOnlineParamsType() == 0) {
                    defaultValue = UmengConfigReader.getConfigInt(context, key, defaultValue);
                } else if (AppSettings.getOnlineParamsType() == 1) {
                    defaultValue = ParamsReader.readIntParam(context, key, defaultValue);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }
    
    /**
     * Lazily creates the single instance; the class-level lock stops two threads from each
     * creating one.
     */
    public static OnlineParamsManager getInstance() {
        synchronized (OnlineParamsManager.class) {
            if (instance == null) {
                instance = new OnlineParamsManager();
            }
            return instance;
        }
    }

    /**
     * 获取String类型参数
     * 
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getStringParam(Context context, String key, String defaultValue) {
        // Same source selection and fallbacks as getIntParam, for string values.
        if (context != null) {
            try {
                if (AppSettings.getOnlineParamsType() == 0) {
                    defaultValue = UmengConfigReader.getConfigString(context, key, defaultValue);
                } else if (AppSettings.getOnlineParamsType() == 1) {
                    defaultValue = ParamsReader.readStringParam(context, key, defaultValue);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
    
    /**
     * 更新在线参数
     */
    final void updateOnlineParams() {
        if(this.context == null){
            return;
        }
        // The type is re-read from ParamsReader, with the current value as the default, so a
        // params file that sets online_params_type decides which branch below runs. The URL comes
        // from the Umeng config and is the address refreshParams downloads from.
        AppSettings.onlineParamsType = ParamsReader.readIntParam(context,
                "online_params_type", AppSettings.onlineParamsType);
        HttpSetting.onlineParametersUrl = UmengConfigReader.getConfigString(context,
                "online_parameters_url", HttpSetting.onlineParametersUrl);
        MobclickAgent.updateOnlineConfig(context);
        // 120 * 1000 = 120000 ms, that is two minutes.
        MobclickAgent.setSessionContinueMillis(120 * 1000);
        // In the Umeng branch the pending periodic message is cancelled, so the timed Alvilin resync
        // stops once the source has switched to Umeng.
        if (AppSettings.getOnlineParamsType() == 0) {
            Log.d("AlvilinParams", "initOnlineParams  Umeng~~~~~~~~~~~~~~~~");
            // The listener only starts UmengUpdater on a new thread, so the reload runs off the
            // thread that delivers the callback.
            MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
                
                @Override
                public void onDataReceived(JSONObject data) {
                    new Thread(new UmengUpdater()).start();
                    
                }
            });

            try {
                AppSettings.loadUmengParams(context);
                HttpSetting.loadSettings(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // handler is only created in init and runOnlineParams. Before them there is no pending
            // resync to cancel.
            if (handler != null) {
                handler.removeMessages(1);
            }
        } else if (AppSettings.getOnlineParamsType() == 1) {
            Log.d("AlvilinParams", "initOnlineParams  Alvilin~~~~~~~~~~~~~~~~");
            // The stored file or asset is loaded synchronously first, so cached values are
            // available before the download started on the next line finishes.
            ParamsReader.loadParams(context);
            ParamsReader.loadParamsAsync(context);
            // refreshParams calls onParamsFailed only after setting the type to 0, so the retry
            // through updateOnlineParams takes the Umeng branch.
            ParamsReader.setListener(new ParamsReader.ParamsListener() {

                @Override
                public void onParamsLoaded() {
                    new Thread(new BackendUpdater()).start();
                }

                @Override
                public void onParamsFailed() {
                    OnlineParamsManager.this.updateOnlineParams();
                }
            });
            // Removing before sending keeps at most one resync pending. WorkerHandler answers
            // message 1 by calling this method again, which schedules the next one, so the resync
            // repeats every syncServerParamsTime ms while the type stays 1. handler is used here
            // without a check, so this branch needs init or runOnlineParams to have run first.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, AppSettings.syncServerParamsTime);
        }
        try {
            // Both branches end by pushing the current config map to the backend, if one was set.
            if (backend != null) {
                backend.updateParams(UmengConfigReader.buildConfigMap());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike updateOnlineParams, the type-1 branch here only loads the stored file or asset; no
     * download starts and no resync is scheduled.
     */
    public void readLocalParams(Context context) {
        if (context != null) {
            this.context = context;
            Log.d(tag, "readLocalParams~~~~~~~~~~~");
            if (AppSettings.getOnlineParamsType() == 0) {
                Log.d("AlvilinParams", "initOnlineParams  Umeng~~~~~~~~~~~~~~~~");
                MobclickAgent.updateOnlineConfig(context);
                MobclickAgent.setSessionContinueMillis(120 * 1000);
                MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

                    @Override
                    public void onDataReceived(JSONObject data) {
                        new Thread(new UmengUpdater()).start();

                    }
                });

                try {
                    AppSettings.loadUmengParams(context);
                    HttpSetting.loadSettings(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (AppSettings.getOnlineParamsType() == 1) {
                ParamsReader.loadParams(context);
            }
        }
    }
    
    protected BookmarkStore backend;

    /**
     * 新建backend
     * 
     * @param backend
     */
    public void setBackend(BookmarkStore backend) {
        // Only the first non-null backend is kept. Later calls leave it in place but still push
        // the current config map, so each call refreshes the backend.
        if (this.backend == null && backend != null) {
            this.backend = backend;
        }
        Log.d(tag, "updateParams2Backend~~~~~~~~~~~");
        if (this.backend != null) {
            try {
                this.backend.updateParams(UmengConfigReader.buildConfigMap());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 出实化在线参数
     * 
     * @param context
     */
    public void init(Context context) {
        // init runs the update on the calling thread, while runOnlineParams runs it on a new
        // thread; both create the worker thread and handler only if they do not exist yet.
        if (context != null) {
            try {
                Log.d(tag, "initOnlineParams~~~~~~~~~~~");
                this.context = context;
                if (workerThread == null) {
                    workerThread = new HandlerThread("WorkerThread");
                    workerThread.start();
                }

                if (handler == null) {
                    handler = new WorkerHandler(workerThread.getLooper());
                }
                updateOnlineParams();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * 改变在线参数
     * 
     * @param context
     */
    public void runOnlineParams(Context context) {
        if (context != null) {
            try {
                Log.d(tag, "executeOnlineParams~~~~~~~~~~~");
                this.context = context;
                if (workerThread == null) {
                    workerThread = new HandlerThread("WorkerThread");
                    workerThread.start();
                }
                if (handler == null) {
                    handler = new WorkerHandler(workerThread.getLooper());
                }
                // Because the update runs on a separate thread, this call returns before the
                // settings are reloaded.
                new Thread(new Runnable() {

                    public void run() {
                        updateOnlineParams();
                    }
                }).start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reloads Alvilin-sourced settings after a successful download, then pushes them to the backend
     * if one is set.
     */
    class BackendUpdater implements Runnable {

        /**
         * Runs on its own thread. Loading and pushing sit in separate try blocks, so a failed
         * reload still pushes whatever map can be built.
         */
        public void run() {
            try {
                AppSettings.loadAlvilinParams(context);
                HttpSetting.reloadSettings(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (backend != null) {
                try {
                    backend.updateParams(UmengConfigReader.buildConfigMap());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Only what == 1 is handled; it is the delayed message from updateOnlineParams, so
            // each resync runs on the worker thread.
            switch (msg.what) {
                case 1: {
                    OnlineParamsManager.this.updateOnlineParams();
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Started on a new thread each time the Umeng listener receives data, and reloads the
     * Umeng-sourced settings first.
     */
    private class UmengUpdater implements Runnable {
        public void run() {
            try {
                AppSettings.loadUmengParams(context);
                HttpSetting.loadSettings(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The Umeng config can switch the source to Alvilin. In that case a download starts and
            // a fresh listener is registered, replacing the previous one.
            if (AppSettings.onlineParamsType == 1) {
                Log.d("AlvilinParams", "UpdateUmengRunable  updateAlvilinParams~~~~~~~~~~~~~~~~");
                ParamsReader.loadParamsAsync(context);
                try {
                    AppSettings.loadAlvilinParams(context);
                    HttpSetting.reloadSettings(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                ParamsReader.setListener(new ParamsReader.ParamsListener() {

                    @Override
                    public void onParamsLoaded() {
                        new Thread(new BackendUpdater()).start();
                    }

                    @Override
                    public void onParamsFailed() {
                        OnlineParamsManager.this.updateOnlineParams();
                    }

                });
            } else {
                // While the source is still Umeng, the reloaded config is pushed to the backend
                // right away; in the Alvilin branch above, the push happens later through
                // BackendUpdater.
                try {
                    if (backend != null) {
                        backend.updateParams(UmengConfigReader.buildConfigMap());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

}

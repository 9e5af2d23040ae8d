package com.alvilin.pluginservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.params.OnlineParamsManager;
import com.alvilin.update.PluginUpdateManager;
import com.alvilin.plugincenter.PluginUtil;
import com.alvilin.plugincenter.service.cleaner.AbstractCleaner;
import com.alvilin.plugincenter.service.cleaner.CleanerFactory;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.downloader.DownloaderFactory;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.plugincenter.service.updater.UpdaterFactory;
import com.alvilin.plugincenter.service.updater.model.PluginConfig;
import com.alvilin.plugincenter.service.updater.model.PluginFile;
import com.alvilin.pluginservice.cleaner.DataCleaner;
import com.alvilin.pluginservice.cleaner.LocalDownloaderFactory;
import com.alvilin.pluginservice.config.CleanConfig;
import com.alvilin.pluginservice.config.UpdateConfig;
import com.alvilin.pluginservice.preference.CleanTaskPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一任务调度控制器
 */
public final class PluginController implements PluginUpdateManager.ResponseCallback, AbstractDownloader.DownloadCallback {
    // 统一消息处理
    private static final int MESSAGE_GET_CLEAN_CONFIG = 0x1;
    private static final int MESSAGE_DO_CLEAN_TASK = MESSAGE_GET_CLEAN_CONFIG + 1;
    private static final int MESSAGE_CLEAN_BY_PLUGIN = MESSAGE_GET_CLEAN_CONFIG + 2;
    private static final int MESSAGE_GET_UPDATE_CONFIG = MESSAGE_GET_CLEAN_CONFIG + 3;
    private static final int MESSAGE_CHECK_WORKER_UPDATE = MESSAGE_GET_CLEAN_CONFIG + 4;
    private static final int MESSAGE_CHECK_PLUGIN_UPDATE = MESSAGE_GET_CLEAN_CONFIG + 5;
    private static final int MESSAGE_READ_ONLINE_PARAMS = MESSAGE_GET_CLEAN_CONFIG + 6;
    // 工作线程Handler
    private Handler handler;
    // 正在下载的插件
    private Map<String, PluginFile> downloadingTasks;
    // BT下载插件
    private Map<String, PluginFile> btDownloadingTasks;
    // 本地下载器
    private AbstractDownloader defaultDownloader;
    // BT下载器
    private AbstractDownloader bTDownloader;
    // 等待下载插件
    private Map<String, PluginFile> pendingTasks;
    // 清理配置
    private CleanConfig cleanConfig;
    // 更新插件
    private AbstractUpdater updater;
    // 更新配置
    private UpdateConfig updateConfig;
    // 回调接口
    private Map<String, List<IPluginUpdateCallback>> callbacks;
    // 上下文
    private Context context;
    // 检查间隔,默认30分钟
    private static int checkIntervalMs = 30 * 60 * 1000;

    private boolean updateScheduled = false;
    private boolean cleanScheduled = false;

    /**
     * The worker thread is created here and the first message reads the online parameters. That
     * message reschedules itself every checkIntervalMs, so parameters are refreshed for as long as
     * the looper runs.
     */
    public PluginController(Context context) {
        this.context = context;
        defaultDownloader = LocalDownloaderFactory.create();
        bTDownloader = DownloaderFactory.create(this.context);
        downloadingTasks = new ConcurrentHashMap<String, PluginFile>();
        btDownloadingTasks = new ConcurrentHashMap<String, PluginFile>();
        pendingTasks = new ConcurrentHashMap<String, PluginFile>();
        initHandler();
        // 读取在线参数
        getHandler().sendEmptyMessage(MESSAGE_READ_ONLINE_PARAMS);
    }

    /**
     * Static, so it changes the interval for every instance. It only takes effect on the next
     * delay that is scheduled; messages already queued keep their old delay.
     */
    public static void setCheckInterval(int interval) {
        checkIntervalMs = interval;
    }

    /**
     * Routes one plugin file to a downloader. A file already valid on disk is parked in
     * pendingTasks and reported as succeeded right away. Otherwise the BT downloader is tried
     * first, and the default downloader only if BT is unavailable, unsupported for this file or
     * refuses to start. Any throw or refusal ends in onDownloadFailed, so the caller always gets a
     * completion callback for each file.
     */
    private void startDownload(PluginFile file) {
        if (file == null) {
            return;
        }
        try {
            if (PluginUtil.ensurePluginFile(context, file)) {
                // The file is put into pendingTasks before onDownloadSuccess is called, because
                // that callback only acts on ids it can find in one of the three task maps.
                pendingTasks.put(file.getName(), file);
                onDownloadSuccess(file.getName());
                return;
            } else {
                if ((bTDownloader != null) && bTDownloader.isAvailable() && file.supportsBt() && bTDownloader.start(file, this)) {
                    btDownloadingTasks.put(file.getName(), file);
                    return;
                } else if (defaultDownloader.start(file, this)) {
                    downloadingTasks.put(file.getName(), file);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Same rule on the failure path: onDownloadFailed looks the id up in pendingTasks when
        // neither downloader map holds it, so it can release the file and close the clean or
        // update cycle.
        pendingTasks.put(file.getName(), file);
        onDownloadFailed(file.getName(), 0);
    }

    private void initHandler() {
        // 工作线程
        HandlerThread worker = new HandlerThread("plugin_controller_thread");
        worker.start();
        // All messages run one at a time on this single worker thread. That is why the scheduling
        // flags and the config fields need no lock as long as they are only touched from here.
        handler = new Handler(worker.getLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                Logger.debug("PluginController", "handling message : " + PluginController.this.getMessageName(msg.what));
                switch (msg.what) {
                    case MESSAGE_CLEAN_BY_PLUGIN:
                        try {
                            // Reached only after a clean-plugin config was set up. A null
                            // cleanConfig or null plugin file throws here; the throw is caught and
                            // the cycle still ends in onCleanFinished. The md5 of the plugin file
                            // is the key, so each plugin build runs its clean once and is then
                            // disabled.
                            String cleanPluginKey = cleanConfig.getCleanPlugin().getFile().getMd5();
                            if (!StringUtil.isEmpty(cleanPluginKey) && CleanTaskPrefs.isTaskEnabled(context, cleanPluginKey)) {
                                AbstractCleaner cleaner = CleanerFactory.create(context);
                                if (cleaner != null) {
                                    cleaner.clean();
                                    CleanTaskPrefs.disableTask(context, cleanPluginKey);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        onCleanFinished();
                        break;
                    case MESSAGE_DO_CLEAN_TASK:
                        try {
                            // With no clean config, or a config without a clean plugin, control
                            // falls through to onCleanFinished below.
                            if (cleanConfig != null) {
                                // 本地清理
                                List tasks = cleanConfig.getCleanTasks();
                                if (!CollectionUtil.isEmpty(tasks)) {
                                    try {
                                        DataCleaner cleaner = new DataCleaner(context);
                                        cleaner.clean(tasks);
                                        Logger.debug("PluginController", "do local clean");
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 清理插件下载
                                PluginConfig pluginConfig = cleanConfig.getCleanPlugin();
                                if (pluginConfig != null) {
                                    pluginConfig.setup(context, "controller");
                                    pluginConfig.attach(PluginUtil.getPluginInfo(context, "clean_plugin"));
                                    // A complete config means a newer plugin file still has to be
                                    // fetched. The return skips onCleanFinished here, because the
                                    // download callbacks finish the cycle. An incomplete config
                                    // means the installed plugin is current, so the clean runs at
                                    // once.
                                    if (pluginConfig.isComplete()) {
                                        List<PluginFile> files = pluginConfig.getFiles();
                                        for (PluginFile file : files) {
                                            if (PluginUtil.ensurePluginFile(context, file)) {
                                                pendingTasks.put(file.getName(), file);
                                                file.setDownloading(false);
                                                onDownloadSuccess(file.getName());
                                            } else {
                                                // Unlike startDownload there is no BT attempt and no
                                                // failure report when start returns false. In that
                                                // case no callback arrives for this file.
                                                if (defaultDownloader.start(file, PluginController.this)) {
                                                    downloadingTasks.put(file.getName(), file);
                                                }
                                            }
                                        }
                                        return;
                                    } else {
                                        getHandler().sendEmptyMessage(MESSAGE_CLEAN_BY_PLUGIN);
                                        return;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        onCleanFinished();
                        break;
                    case MESSAGE_GET_CLEAN_CONFIG:
                        // While offline or while the request is refused, this retries every 1000
                        // ms until the config request is accepted. The reply then arrives in
                        // onResponse.
                        if (SystemUtil.isNetworkConnected(context)) {
                            final boolean res = PluginUpdateManager.getInstance().requestPlugin("clean_config.json", PluginController.this);
                            if (res) {
                                Logger.debug("PluginController", "getCleanConfig");
                            } else {
                                getHandler().sendEmptyMessageDelayed(MESSAGE_GET_CLEAN_CONFIG, 1000);
                            }
                        } else {
                            getHandler().sendEmptyMessageDelayed(MESSAGE_GET_CLEAN_CONFIG, 1000);
                        }

                        break;
                    case MESSAGE_GET_UPDATE_CONFIG:
                        if (SystemUtil.isNetworkConnected(context)) {
                            // The persistent request is used for the update config; retries follow
                            // the same 1000 ms rule as the clean config.
                            final boolean res = PluginUpdateManager.getInstance().requestPluginPersistent("update_config.json", PluginController.this);
                            if (res) {
                                Logger.debug("PluginController", "getUpdateConfig");
                            } else {
                                getHandler().sendEmptyMessageDelayed(MESSAGE_GET_UPDATE_CONFIG, 1000);
                            }
                        } else {
                            getHandler().sendEmptyMessageDelayed(MESSAGE_GET_UPDATE_CONFIG, 1000);
                        }

                        break;
                    case MESSAGE_CHECK_WORKER_UPDATE:
                        // hasUpdate becomes true as soon as any download is started. In that case
                        // the download callbacks call onUpdateFinished; otherwise it is called at
                        // once below. A throw resets the flag so the cycle cannot stall.
                        boolean hasUpdate = false;
                        try {
                            // 删除无效插件
                            PluginUtil.cleanInvalidPlugins(context);
                            if (updateConfig != null) {
                                PluginConfig pluginConfig = updateConfig.getUpdatePlugin();
                                PluginConfig bTConfig = updateConfig.getBtDownloader();
                                if (pluginConfig != null) {
                                    pluginConfig.setup(context, "controller");
                                    pluginConfig.attach(PluginUtil.getPluginInfo(context, "update_plugin"));
                                }
                                if (bTConfig != null) {
                                    bTConfig.setup(context, "controller");
                                    bTConfig.attach(PluginUtil.getPluginInfo(context, "bt_downloader"));
                                }
                                if (pluginConfig != null && pluginConfig.isComplete()) {
                                    List<PluginFile> files = pluginConfig.getFiles();
                                    if (!CollectionUtil.isEmpty(files)) {
                                        for (PluginFile file : files) {
                                            hasUpdate = true;
                                            startDownload(file);
                                        }
                                    }
                                }
                                if ((bTConfig != null) && bTConfig.isComplete()) {
                                    List<PluginFile> files = bTConfig.getFiles();
                                    if (!CollectionUtil.isEmpty(files)) {
                                        for (PluginFile file : files) {
                                            hasUpdate = true;
                                            startDownload(file);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            hasUpdate = false;
                        }
                        if (!hasUpdate) {
                            onUpdateFinished();
                        }
                        break;
                    case MESSAGE_CHECK_PLUGIN_UPDATE:
                        Logger.debug("PluginController", "checkPluginUpdate");
                        // The updater is created lazily and dropped again in onDownloadSuccess
                        // when a new update plugin arrives, so the next check builds it from the
                        // fresh plugin.
                        if (updater == null) {
                            updater = UpdaterFactory.create(context, PluginController.this, defaultDownloader, bTDownloader);
                        }
                        if (updater != null) {
                            try {
                                updater.start();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MESSAGE_READ_ONLINE_PARAMS:
                        try {
                            OnlineParamsManager.getInstance().readLocalParams(context);
                            PluginUpdateManager.init();
                            // The next read is only scheduled on success. If reading throws, the
                            // periodic refresh stops.
                            getHandler().sendEmptyMessageDelayed(MESSAGE_READ_ONLINE_PARAMS, checkIntervalMs);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lazy re-creation guards against calls made while handler is still unset. It starts a new
     * worker thread each time it runs.
     */
    private Handler getHandler() {
        if (handler == null) {
            initHandler();
        }
        return handler;
    }

    /**
     * The first finished clean starts the update chain exactly once, guarded by updateScheduled.
     * Every finished clean queues the next clean-config request one interval later. Pending
     * requests are removed first so only one stays in the queue.
     */
    private void onCleanFinished() {
        if (!updateScheduled) {
            getHandler().sendEmptyMessage(MESSAGE_GET_UPDATE_CONFIG);
            getHandler().sendEmptyMessage(MESSAGE_CHECK_PLUGIN_UPDATE);
            updateScheduled = true;
        }
        getHandler().removeMessages(MESSAGE_GET_CLEAN_CONFIG);
        getHandler().sendEmptyMessageDelayed(MESSAGE_GET_CLEAN_CONFIG, checkIntervalMs);
        cleanScheduled = false;
        Logger.debug("PluginController", "clean finished.");
    }

    /**
     * Pending requests are removed before the next update-config fetch is queued, so repeated
     * finishes leave only one request in the queue.
     */
    private void onUpdateFinished() {
        getHandler().removeMessages(MESSAGE_GET_UPDATE_CONFIG);
        getHandler().sendEmptyMessageDelayed(MESSAGE_GET_UPDATE_CONFIG, checkIntervalMs);
        Logger.debug("PluginController", "worker update finished.");
    }

    /**
     * cleanScheduled stays true until onCleanFinished clears it, so repeated calls while a clean
     * is running do nothing.
     */
    public final void requestClean() {
        if (!cleanScheduled) {
            getHandler().removeMessages(MESSAGE_GET_CLEAN_CONFIG);
            getHandler().sendEmptyMessage(MESSAGE_GET_CLEAN_CONFIG);
            cleanScheduled = true;
        }
    }

    /**
     * The callbacks map is a plain HashMap with ArrayList values. Adding or removing callbacks
     * while this loop runs on another thread is not guarded. A RemoteException from one callback
     * does not stop the others.
     */
    public final void notifyCallbacks(String key) {
        if (!StringUtil.isEmpty(key)
                && !CollectionUtil.isEmpty(callbacks)) {
            final List<IPluginUpdateCallback> cb = callbacks.get(key);
            if (!CollectionUtil.isEmpty(cb)) {
                for (IPluginUpdateCallback callback : cb) {
                    if (callback != null) {
                        try {
                            callback.onUpdate();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public final void addCallback(String key, IPluginUpdateCallback callback) {
        if (!StringUtil.isEmpty(key) && callback != null) {
            if (callbacks == null) {
                callbacks = new HashMap<String, List<IPluginUpdateCallback>>();
            }
            List<IPluginUpdateCallback> cb = callbacks.get(key);
            if (cb == null) {
                cb = new ArrayList<IPluginUpdateCallback>();
            }
            cb.add(callback);
            callbacks.put(key, cb);
        }
    }

    /**
     * The plugin update check is only re-triggered once the first clean has started the update
     * chain; before that, this only queues the clean.
     */
    public final void requestCheck() {
        if (!cleanScheduled) {
            getHandler().removeMessages(MESSAGE_GET_CLEAN_CONFIG);
            getHandler().sendEmptyMessage(MESSAGE_GET_CLEAN_CONFIG);
            cleanScheduled = true;
        }
        if (updateScheduled) {
            getHandler().removeMessages(MESSAGE_CHECK_PLUGIN_UPDATE);
            getHandler().sendEmptyMessage(MESSAGE_CHECK_PLUGIN_UPDATE);
        }
    }

    public final void startUpdate(String key) {
        if (updater != null) {
            try {
                updater.start(key);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void removeCallback(String key, IPluginUpdateCallback callback) {
        if (!StringUtil.isEmpty(key) && callback != null && callbacks != null) {
            final List<IPluginUpdateCallback> cb = callbacks.get(key);
            if (cb != null) {
                cb.remove(callback);
            }
        }
    }

    public final void pauseUpdate() {
        if (updater != null) {
            try {
                updater.pause();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void resumeUpdate() {
        if (updater != null) {
            try {
                updater.resume();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a looper that is not the main looper is quit, which ends the worker thread. After this
     * the handler keeps pointing at the dead looper, so later sends are dropped.
     */
    public final void release() {
        // 释放handler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != null && !looper.equals(Looper.getMainLooper())) {
                looper.quit();
            }
        }
    }

    /**
     * A BT failure is retried once on the default downloader, and the file is moved to
     * downloadingTasks. Only a failure on the default downloader, or a file found in pendingTasks,
     * is final.
     */
    @Override
    public final void onDownloadFailed(String id, int error) {
        try {
            PluginFile pluginFile = btDownloadingTasks.remove(id);
            // 启动默认下载器
            if (pluginFile != null
                    && defaultDownloader.start(pluginFile, PluginController.this)) {
                downloadingTasks.put(id, pluginFile);
            } else {
                pluginFile = downloadingTasks.remove(id);
                if (pluginFile == null) {
                    pluginFile = pendingTasks.remove(id);
                }
                if (pluginFile != null) {
                    pluginFile.setDownloading(false);
                    PluginConfig task = pluginFile.getConfig();
                    Logger.debug("PluginController", "on download failed :" + id);
                    // The cycle is only closed once the config is no longer complete. For updates,
                    // both the update plugin and the BT downloader must be settled before
                    // onUpdateFinished runs.
                    if (task != null && !task.isComplete()) {
                        if (cleanConfig != null && cleanConfig.getCleanPlugin() == task) {
                            onCleanFinished();
                        } else if (updateConfig != null
                                && (updateConfig.getUpdatePlugin() == null || !updateConfig.getUpdatePlugin().isComplete())
                                && (updateConfig.getBtDownloader() == null || !updateConfig.getBtDownloader().isComplete())) {
                            onUpdateFinished();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownloadSuccess(String id) {
        try {
            // The id is searched in pendingTasks, then BT, then default. The first hit is removed,
            // so a duplicate callback for the same id finds nothing and returns.
            PluginFile pluginFile = pendingTasks.remove(id);
            if (pluginFile == null) {
                pluginFile = btDownloadingTasks.remove(id);
            }
            if (pluginFile == null) {
                pluginFile = downloadingTasks.remove(id);
            }
            if (pluginFile == null) {
                return;
            }
            pluginFile.onDownloaded();
            pluginFile.setDownloading(false);
            PluginConfig task = pluginFile.getConfig();
            Logger.debug("PluginController", "on donwload success :" + id);
            // isComplete turns false once all files of the config have been downloaded. Only then
            // are its side effects run: a clean plugin runs its clean pass, and a new update
            // plugin replaces the updater and triggers a fresh update check.
            if (task != null && !task.isComplete()) {
                if (cleanConfig != null && cleanConfig.getCleanPlugin() == task) {
                    if (cleanConfig.getCleanPlugin().getFile() != null) {
                        cleanConfig.getCleanPlugin().clean(context);
                        getHandler().sendEmptyMessage(MESSAGE_CLEAN_BY_PLUGIN);
                    }
                } else if (updateConfig != null
                        && (updateConfig.getUpdatePlugin() == task || updateConfig.getBtDownloader() == task)) {
                    if (updateConfig.getUpdatePlugin() == task) {
                        updateConfig.getUpdatePlugin().clean(context);
                        if (updater != null) {
                            try {
                                updater.destory();
                                updater = null;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // 发送消息检测更新信息
                        getHandler().removeMessages(MESSAGE_CHECK_PLUGIN_UPDATE);
                        getHandler().sendEmptyMessage(MESSAGE_CHECK_PLUGIN_UPDATE);
                    } else if (updateConfig.getBtDownloader() == task) {
                        updateConfig.getBtDownloader().clean(context);
                    }
                    // Finishes the update cycle only when neither update-side config still has
                    // files outstanding, so a BT downloader still in progress keeps the cycle
                    // open.
                    if (updateConfig != null
                            && (updateConfig.getUpdatePlugin() == null || !updateConfig.getUpdatePlugin().isComplete())
                            && (updateConfig.getBtDownloader() == null || !updateConfig.getBtDownloader().isComplete())) {
                        onUpdateFinished();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getMessageName(int msgCode) {
        String msgName;
        switch (msgCode) {
            case MESSAGE_GET_CLEAN_CONFIG:
                msgName = "MESSAGE_GET_CLEAN_CONFIG";
                break;
            case MESSAGE_CLEAN_BY_PLUGIN:
                msgName = "MESSAGE_CLEAN_BY_PLUGIN";
                break;
            case MESSAGE_GET_UPDATE_CONFIG:
                msgName = "MESSAGE_GET_UPDATE_CONFIG";
                break;
            case MESSAGE_CHECK_WORKER_UPDATE:
                msgName = "MESSAGE_CHECK_WORKER_UPDATE";
                break;
            case MESSAGE_DO_CLEAN_TASK:
                msgName = "MESSAGE_DO_CLEAN_TASK";
                break;
            case MESSAGE_CHECK_PLUGIN_UPDATE:
                msgName = "MESSAGE_CHECK_PLUGIN_UPDATE";
                break;
            case MESSAGE_READ_ONLINE_PARAMS:
                msgName = "MESSAGE_READ_ONLINE_PARAMS";
                break;
            default:
                msgName = "MESSAGE_UNKNOWN";
                break;
        }
        return msgName;
    }

    @Override
    public final void onResponse(int type, String config) {
        // Type -1 answers the clean-config request and -2 the update-config request. An empty body
        // or a parse error finishes that cycle at once, so the periodic schedule continues.
        switch (type) {
            case -1:
                try {
                    if (!StringUtil.isEmpty(config)) {
                        Gson g = new Gson();
                        cleanConfig = g.fromJson(config, CleanConfig.class);
                        Logger.debug("PluginController", "mCleanConfig = " + cleanConfig);
                        getHandler().sendEmptyMessage(MESSAGE_DO_CLEAN_TASK);
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    Logger.debug("PluginController", "request clean config failed");
                    onCleanFinished();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                try {
                    if (!StringUtil.isEmpty(config)) {
                        Gson g = new Gson();
                        updateConfig = g.fromJson(config, UpdateConfig.class);
                        Logger.debug("PluginController", "mUpdateConfig = " + updateConfig);
                        getHandler().sendEmptyMessage(MESSAGE_CHECK_WORKER_UPDATE);
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    Logger.debug("PluginController", "get update config failed");
                    onUpdateFinished();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


}

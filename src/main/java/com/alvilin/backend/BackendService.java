/*
 * Runs the app's background work as an Android service. When it is created, it builds and starts a
 * set of cache and sync managers, binds a plugin service, and exposes the managers to clients
 * through an AIDL binder. Most binder methods forward one call to one manager, so a client request
 * goes from the binder straight to the manager that owns that data. Managers share references
 * handed in at construction, such as the data loader, player state, cloud store and bookmark
 * manager, and this fixes the order in which onCreate builds them. The video cache manager exists
 * only on Webox devices, and each direct call on it here is guarded by a null check.
 */
package com.alvilin.backend;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvilin.backend.cache.BookmarkManager;
import com.alvilin.backend.cache.CloudStoreManager;
import com.alvilin.backend.cache.DataLoader;
import com.alvilin.backend.cache.DataStatisticsManager;
import com.alvilin.backend.cache.LogcatManager;
import com.alvilin.backend.cache.NotificationManager2;
import com.alvilin.backend.cache.PlayerState;
import com.alvilin.backend.cache.SectionManager;
import com.alvilin.backend.cache.SplashManager;
import com.alvilin.backend.cache.SSLTokenManager;
import com.alvilin.backend.cache.TvChannelManager;
import com.alvilin.backend.cache.VideoManager;
import com.alvilin.backend.cache.VideoPlayLogManager;
import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.context.ContextHolder;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.Pages;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.IPluginUpdateCallback;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.weixin.WeixinManager;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * All manager fields are set in onCreate. The getters and most binder methods read them without
 * null checks, so they rely on onCreate having completed.
 */
public class BackendService extends Service {

    /** The permission a sender holds to reach the receivers that change the backend's data. */
    public static final String BROADCAST_PERMISSION = "com.alvilin.livevideo.permission.BROADCAST";

    private WeixinManager weixinManager;
    private PlayerState playerState;
    /**
     * This is assigned only after the other managers are built and started, which is why
     * postStatistics checks it for null.
     */
    private DataStatisticsManager statisticsManager;
    private VideoManager videoManager;
    private NotificationManager2 notificationManager;
    private DataLoader dataLoader;
    private SSLTokenManager sslTokenManager;
    private BookmarkManager bookmarkManager;
    private CloudStoreManager cloudStoreManager;
    private LogcatManager logcatManager;
    private TvChannelManager tvChannelManager;
    /**
     * This stays null for the whole service life unless AbsMediaPlayer.isWeboxDevice() was true
     * when onCreate ran.
     */
    private VideoPlayerCacheManager videoPlayerCacheManager;
    private SectionManager sectionManager;
    private  VideoPlayLogManager videoPlayLogManager;
    private SplashManager splashManager;

    /**
     * These four intervals are in milliseconds and are computed on each call; for example, the
     * long interval is 60 * 1000 = 60000.
     */
    public static int getShortestIntervalMs() {
        return 6 * 1000; // 6 seconds
    }

    public static int getShortIntervalMs() {
        return 15 * 1000; // 15 seconds
    }

    public static int getMediumIntervalMs() {
        return 30 * 1000;// 30 seconds
    }

    public static int getLongIntervalMs() {
        return 60 * 1000;// 1 minute
    }

    /**
     * This reads the static AppSettings field on every call rather than keeping a copy, so a later
     * change to that field reaches the next caller.
     */
    public static int getConfigUpdateInterval() {
        return AppSettings.configurationsUpdateInterval;
    }

    public static int getLauncherTaskSyncInterval() {
        return AppSettings.launcherTaskSyncInterval;
    }

    public final DataLoader getDataLoader() {
        return dataLoader;
    }

    /**
     * This is null until onServiceConnected delivers a usable interface and again after
     * onServiceDisconnected. Each method here that uses it checks for null first.
     */
    private IPluginService mPluginService;

    /**
     * bindService in onCreate and unbindService in onDestroy both take this same instance;
     * unbinding needs the object that was used to bind.
     */
    private ServiceConnection pluginConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface may return null. In that case statistics do not register and the plugins
            // are not started; only the log records the null value.
            mPluginService = IPluginService.Stub.asInterface(service);
            if (mPluginService != null) {
                // Once plugins are available, the statistics manager registers for agent
                // updates before the plugins are started.
                statisticsManager.register();
                // Throwable is caught so that any failure while starting plugins, remote or local,
                // is only printed and does not bring down the backend service.
                try {
                    mPluginService.startAll();
                } catch (Throwable ne) {
                    ne.printStackTrace();
                }
            }
            Logger.verbose("BackendService","Plugin service connected, mPluginService = " + mPluginService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.verbose("BackendService","Plugin service disconnected");
            // Plugin calls are skipped from here on. If the bound service comes back,
            // onServiceConnected runs again, which registers statistics and starts all plugins
            // anew.
            mPluginService = null;
        }
    };

    /**
     * This forwards to checkUpdate only while a plugin service is connected. Otherwise it returns
     * without ever invoking the callback, and a remote failure is printed and swallowed.
     */
    public final void registerUpdateCallback(String packageName, IPluginUpdateCallback callback) {
        if (mPluginService != null) {
            try {
                mPluginService.checkUpdate(packageName, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Events posted before statisticsManager is assigned are dropped rather than queued.
     */
    public final void postStatistics(Map params) {
        if (statisticsManager != null) {
            statisticsManager.postEvent(params);
        }
    }

    public final TvChannelManager getTvChannelManager() {
        return tvChannelManager;
    }

    /**
     * This does nothing while no plugin service is connected, and any exception from the remote
     * call is printed and not rethrown.
     */
    public final void unregisterUpdateCallback(String packageName, IPluginUpdateCallback callback) {
        if (mPluginService != null) {
            try {
                mPluginService.updatePlugin(packageName, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final BookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public final NotificationManager2 getNotificationManager() {
        return notificationManager;
    }

    /**
     * Returns false when playerState is still null, so it can be called before onCreate without
     * failing.
     */
    public final boolean isPlayerActive() {
        return playerState != null && playerState.isPlayerActive();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only this action receives the binder; any other intent gets null, so that client gets no
        // interface. Calling equals on the constant yields false for a null action instead of
        // throwing.
        if ("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE".equals(intent.getAction())) {
            return backendBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any manager is constructed, so whatever they reach through ContextHolder is
        // already initialised.
        ContextHolder.getInstance().init(this);
        dataLoader = new DataLoader(this);
        // PlayerState takes the data loader, so the loader is built first. Both are started here,
        // before the remaining managers exist.
        playerState = new PlayerState(this, dataLoader);
        dataLoader.start();
        playerState.start();
        videoPlayLogManager = new VideoPlayLogManager(this);
        cloudStoreManager = new CloudStoreManager(this);
        weixinManager = new WeixinManager(this);
        sslTokenManager = new SSLTokenManager(this);
        notificationManager = new NotificationManager2(this);
        logcatManager = new LogcatManager(this);
        // The channel manager and video manager both hold the cloud store manager, so it is
        // constructed before either of them.
        tvChannelManager = new TvChannelManager(this, cloudStoreManager);
        bookmarkManager = new BookmarkManager(this);
        // Whether a cache manager exists is decided once, here; the device check is not repeated
        // later.
        if (AbsMediaPlayer.isWeboxDevice()) {
            videoPlayerCacheManager = new VideoPlayerCacheManager(this, bookmarkManager);
        }
        // On devices that are not Webox, VideoManager receives a null cache manager.
        videoManager = new VideoManager(this, dataLoader, playerState, cloudStoreManager,
                videoPlayerCacheManager);
        sectionManager = new SectionManager(this, dataLoader);
        splashManager = new SplashManager(this);
        {
            videoPlayLogManager.start();
            videoManager.start();
            cloudStoreManager.start();
            weixinManager.start();
            sslTokenManager.start();
            notificationManager.start();
            logcatManager.start();
            tvChannelManager.start();
            bookmarkManager.start();
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.start();
                // The data loader is handed the cache manager only after that manager has started,
                // and only on Webox.
                dataLoader.setCacheManager(videoPlayerCacheManager);
            }
        }
        // This is created after the plugin-independent managers. The comment at the bind call
        // explains why it must exist before the plugin connection arrives.
        statisticsManager = new DataStatisticsManager(this);
        statisticsManager.start();
        sectionManager.start();
        splashManager.start();
        // The plugin service is bound last. Its onServiceConnected calls
        // statisticsManager.register(), so statisticsManager must already exist. The connection
        // callback is delivered after onCreate returns, so by then all managers are built.
        bindService(new Intent(this, PluginService.class), pluginConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Apart from the cache manager, nothing here is null-checked, so this relies on onCreate
        // having built every manager it stops.
        super.onDestroy();
        cloudStoreManager.stop();
        weixinManager.stop();
        dataLoader.stop();
        playerState.stop();
        videoManager.stop();
        sslTokenManager.stop();
        notificationManager.stop();
        statisticsManager.stop();
        bookmarkManager.stop();
        logcatManager.stop();
        tvChannelManager.stop();
        if (videoPlayerCacheManager != null) {
            videoPlayerCacheManager.stop();
        }
        sectionManager.stop();
        splashManager.stop();
        // Uses the same connection object that was passed to bindService in onCreate.
        unbindService(pluginConnection);
    }

    /**
     * onBind returns this stub for the matching action. Calls from other processes arrive on
     * binder threads, not the main thread, so the managers are reached from those threads.
     */
    public BookmarkStore.Stub backendBinder = new BookmarkStore.Stub() {

        @Override
        public void setPlayingEpisode(String programId, int grade) throws RemoteException {
        }

        @Override
        public void sendNotification(String title, Bundle metadata) throws RemoteException {
            // Notification requests are passed through unchanged; hideNotifications hands the
            // whole id list to the manager in one call.
            notificationManager.sendNotification(title, metadata);
        }

        @Override
        public void hideNotifications(List<String> ids) throws RemoteException {
            notificationManager.sendDismissNotifications(ids);
        }

        @Override
        public void registerNotificationCallback(INotificationCallback callback) throws RemoteException {
            // The notification manager holds these callbacks; clients must unregister the same
            // instance to remove it.
            notificationManager.addCallback(callback);
        }

        @Override
        public void unregisterNotificationCallback(INotificationCallback callback) throws RemoteException {
            notificationManager.removeCallback(callback);
        }

        @Override
        public void sendStatistic(Map<String, ?> params) throws RemoteException {
            // Goes straight to the statistics manager, unlike postStatistics, which checks it for
            // null first.
            statisticsManager.postEvent(params);
        }

        @Override
        public void addPlayLog(VideoPlayLog log) throws RemoteException {
            Logger.debug("BackendService", "insertVideoPlayLog");
            videoPlayLogManager.addPlayLog(log);
        }

        @Override
        public void setLauncherActive(boolean isRunTask) throws RemoteException {
            // Called when the launcher becomes active. It refreshes the token, forces a video
            // config request and reloads logcat and cache config, in that order.
            Logger.verbose("BackendService","registerStart, isRunTask: " + isRunTask);
            sslTokenManager.refreshToken();
            videoManager.requestVideoConfig(true);
            if (videoPlayerCacheManager != null) {
                // Pre-caching is paused exactly when isRunTask is true, and only on Webox.
                videoPlayerCacheManager.setPausePreCaching(isRunTask);
            }
            // Worked cases: with isRunTask false on any device, or on Webox with any flag, the
            // tick is reset and remote channels sync from 0. Only isRunTask true on a device that
            // is not Webox skips both.
            if (isRunTask && !AbsMediaPlayer.isWeboxDevice()) {
                // nothing to do
            } else {
                tvChannelManager.resetTick();
                tvChannelManager.syncRemoteChannels(0);
            }
            LogcatManager.loadConfig();
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.loadConfig();
            }
            sectionManager.requestInitLoad();
            // The Weixin config reload and the device-init check run only when the launcher
            // reports a running task.
            if (isRunTask) {
                weixinManager.loadConfig();
                cloudStoreManager.checkDeviceInit();
            }
            // Plugins are started again on each launcher activation, not just when the plugin
            // service first connects. Errors are printed and swallowed as in the connection
            // callback.
            if (mPluginService != null) {
                try {
                    mPluginService.startAll();
                } catch (Throwable ne) {
                    ne.printStackTrace();
                }
            }
        }

        @Override
        public void addCacheData(VideoPlayerCacheData cacheData) throws RemoteException {
            // Off Webox, the add and remove requests below are silently ignored.
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.sendAddCacheDataMessage(cacheData);
            }
        }

        @Override
        public void deleteCacheData(VideoPlayerCacheData cacheData) throws RemoteException {
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.sendRemoveCacheDataMessage(cacheData);
            }
        }

        @Override
        public void updateCacheData(VideoPlayerCacheData cacheData) throws RemoteException {
            // The update goes to the bookmark manager, but only when a cache manager exists, so
            // off Webox it is ignored.
            if (videoPlayerCacheManager != null) {
                bookmarkManager.updateCacheData(cacheData);
            }
        }

        @Override
        public VideoPlayerCacheData getCacheData(String programId, int grade) throws RemoteException {
            // Returns null when there is no cache manager, so remote callers must handle a null
            // result.
            return videoPlayerCacheManager != null ? videoPlayerCacheManager.getStoredCacheData(
                    programId, grade) : null;
        }

        @Override
        public boolean deleteNextCacheProgram(VideoPlayerCacheData cacheData) throws RemoteException {
            // Reports false off Webox without touching any data.
            return videoPlayerCacheManager != null ? videoPlayerCacheManager
                    .deleteNextCacheProgram(cacheData) : false;
        }

        @Override
        public void clearAllVideoCaching() throws RemoteException {
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.requestClearAllCache();
            }
        }

        @Override
        public boolean hasMetroCallback() throws RemoteException {
            return isPlayerActive();
        }

        @Override
        public void recordUrlOperation(String type, String id, ChannelUrl url) throws RemoteException {
            // Channel URL operations are recorded in the cloud store cache, while reads and writes
            // of the URLs themselves go to the TV channel manager below.
            cloudStoreManager.cacheChannelUrl(type, id, url);
        }

        @Override
        public ChannelUrl getChannelUrl(String id) throws RemoteException {
            return tvChannelManager.getChannelUrl(id);
        }

        @Override
        public void insertChannelUrl(ChannelUrl url) throws RemoteException {
            tvChannelManager.insertChannelUrl(url);
        }

        @Override
        public void updateChannelUrl(ChannelUrl url) throws RemoteException {
            tvChannelManager.updateChannelUrl(url);
        }

        @Override
        public void notifyDecoderChanged() throws RemoteException {
            // A decoder change drops every stored channel URL in the TV channel manager.
            tvChannelManager.deleteAllChannelUrls();
        }

        @Override
        public void updateChannel(Channel channel) throws RemoteException {
            tvChannelManager.updateChannel(channel);
        }

        @Override
        public void syncLocalCustomChannels(int priority) throws RemoteException {
            tvChannelManager.syncLocalCustomChannels(priority);
        }

        @Override
        public void syncRemoteChannels(int since) throws RemoteException {
            // The value passed in is forwarded unchanged; setLauncherActive uses 0 on the same
            // method of the channel manager.
            tvChannelManager.syncRemoteChannels(since);
        }

        @Override
        public void setCustomChannelFilter(int type) throws RemoteException {
            // The filter type is handed to requestCategory; loadCustomChannels instead forwards
            // its type to syncRemoteCategory.
            tvChannelManager.requestCategory(type);
        }

        @Override
        public void registerTvChannelCallback(TvChannelCallback callback) throws RemoteException {
            tvChannelManager.registerCallback(callback);
        }

        @Override
        public void unregisterTvChannelCallback(TvChannelCallback callback) throws RemoteException {
            tvChannelManager.unregisterCallback(callback);
        }

        @Override
        public void deleteLocalCustomChannels() throws RemoteException {
            tvChannelManager.deleteAllCustomChannels();
        }

        @Override
        public void notifySectionBitmapsLoaded(String filter) throws RemoteException {
            sectionManager.refreshLayoutData(filter);
        }

        @Override
        public void syncBookmark(String type, String id, Bookmark bookmark, boolean isEpisode) throws RemoteException {
            // Bookmark sync only caches the change in the cloud store manager, with the same type
            // and id pattern as the channel and URL records.
            cloudStoreManager.cacheBookmark(type, id, bookmark, isEpisode);
        }

        @Override
        public void loadCustomChannels(int channelType) throws RemoteException {
            tvChannelManager.syncRemoteCategory(channelType);
        }

        @Override
        public void setPlayingProgram(String programId) throws RemoteException {
            videoManager.setCurrentProgramId(programId);
        }

        @Override
        public void recordChannelOperation(String type, String id, Channel channel) throws RemoteException {
            cloudStoreManager.cacheChannel(type, id, channel);
        }

        @Override
        public void setFlag(String state, boolean active) throws RemoteException {
            // setFlagFor adds a source string to the same kind of player state update that setFlag
            // makes.
            playerState.updatePlayerState(state, active);
        }

        @Override
        public void setFlagFor(String state, boolean active, String source) throws RemoteException {
            playerState.updatePlayerStateWithSource(state, active, source);
        }

        @Override
        public void addFavorite(Bookmark bookmark) throws RemoteException {
            // Adding inserts a record. markDeleted and saveHistory both go through updateRecord,
            // so what changes is carried by the Bookmark passed in.
            bookmarkManager.insertRecord(bookmark);
        }

        @Override
        public void markDeleted(Bookmark bookmark) throws RemoteException {
            bookmarkManager.updateRecord(bookmark);
        }

        @Override
        public void saveHistory(Bookmark bookmark) throws RemoteException {
            bookmarkManager.updateRecord(bookmark);
        }

        @Override
        public void deleteBookmark(String bookmarkId) throws RemoteException {
            // Deletes by bookmark id through deleteRecord; removeFavorite uses
            // deleteFavoriteRecord with the same kind of id.
            bookmarkManager.deleteRecord(bookmarkId);
        }

        @Override
        public Bookmark getHistory(String bookmarkId) throws RemoteException {
            return bookmarkManager.getBookmark(bookmarkId);
        }

        @Override
        public int getHistoryCount() throws RemoteException {
            return bookmarkManager.getHistoryCount();
        }

        @Override
        public void updateVideoDecoder(int limit) throws RemoteException {
            // The decoder limit is stored through the bookmark manager's setDecodeMode.
            bookmarkManager.setDecodeMode(limit);
        }

        @Override
        public long getMaxPosWeight() throws RemoteException {
            return bookmarkManager.getMaxPosWeight();
        }

        @Override
        public List<Bookmark> loadBookmarks() throws RemoteException {
            return bookmarkManager.getAllBookmarks();
        }

        @Override
        public void removeFavorite(String bookmarkId) throws RemoteException {
            bookmarkManager.deleteFavoriteRecord(bookmarkId);
        }

        @Override
        public void onLauncherBound() throws RemoteException {
            // Binding the launcher syncs bookmark records and binds the channel database, whereas
            // notifyLauncherStart only syncs records.
            bookmarkManager.syncRecords();
            tvChannelManager.bindDatabase();
        }

        @Override
        public void notifyLauncherStart() throws RemoteException {
            bookmarkManager.syncRecords();
        }

        @Override
        public void updateParams(Map<String, Object> params) throws RemoteException {
            // The HTTP settings and app settings are updated before the player state reloads, so
            // anything the reload reads from them already holds the new values. The raw Map cast
            // lets the typed parameter pass to applyRemoteConfig.
            HttpSetting.applyRemoteConfig((Map) params);
            AppSettings.applyServerParams(params);
            if (playerState != null) {
                playerState.reloadState();
            }
        }

        @Override
        public void uploadData() throws RemoteException {
            // Starts the cloud store upload and then calls pauseStatistics on the Weixin manager.
            cloudStoreManager.triggerUpload();
            weixinManager.pauseStatistics();
        }

        @Override
        public void uploadLogcat() throws RemoteException {
            logcatManager.uploadLogs();
        }

        @Override
        public void registerProcessExitCallback(IProcessExitCallback callback) throws RemoteException {
        }

        @Override
        public void unregisterProcessExitCallback(IProcessExitCallback callback) throws RemoteException {
        }

        @Override
        public void killProcess() throws RemoteException {
            Logger.verbose("BackendService","exit backend service process");
            // The analytics agent is told about the exit first, because System.exit(0) ends the
            // whole process at once. onDestroy does not run, so no manager is stopped and the
            // plugin service is not unbound here.
            MobclickAgent.onKillProcess(BackendService.this);
            System.exit(0);
        }

        @Override
        public void saveLogcat() throws RemoteException {
            // Starts catching logcat; the callbacks registered below are held by the same logcat
            // manager.
            logcatManager.startCatch();
        }

        @Override
        public void registerCallback(ICatchLogcatCallback callback) throws RemoteException {
            logcatManager.registerCallback(callback);
        }

        @Override
        public void unregisterCallback(ICatchLogcatCallback callback) throws RemoteException {
            logcatManager.unregisterCallback(callback);
        }

        @Override
        public void registerMetroCallback(IMetroCallback callback, Pages page) throws RemoteException {
            Logger.verbose("BackendService","register metro callback, isRunTask: ");
            playerState.addMetroCallbackWithPages(callback, page);
        }

        @Override
        public void addTaskListener(IServerCallback callback) throws RemoteException {
            // Task listeners are stored in the player state alongside its metro callbacks.
            playerState.addServerCallback(callback);
        }

        @Override
        public void registerMetroCallback(IMetroCallback callback, String filter) throws RemoteException {
            sectionManager.addSectionCallback(callback, filter);
        }

        @Override
        public void unregisterMetroCallback(IMetroCallback callback, String filter) throws RemoteException {
            sectionManager.removeSectionCallback(callback, filter);
        }

        @Override
        public void addSearchListener(ISystemCallback callback) throws RemoteException {
            // Search listeners are kept as system callbacks in the data loader.
            dataLoader.addSystemCallback(callback);
        }

        @Override
        public void removeSearchListener(ISystemCallback callback) throws RemoteException {
            dataLoader.removeSystemCallback(callback);
        }

        @Override
        public void setPreCachingPaused(boolean pause) throws RemoteException {
            // The same pause switch that setLauncherActive sets from isRunTask; off Webox it does
            // nothing.
            if (videoPlayerCacheManager != null) {
                videoPlayerCacheManager.setPausePreCaching(pause);
            }
        }

        @Override
        public void setForceRefreshAllPages(boolean isRunTask) throws RemoteException {
            Logger.verbose("BackendService","load all bitmap finished, force refresh all pages: " + isRunTask);
            // Passes the flag to the player state once all bitmaps have loaded.
            playerState.onAllBitmapsLoaded(isRunTask);
        }

        @Override
        public void reloadChannels() throws RemoteException {
            // Reloading only asks the channel manager for all channels; it does not stop or reset
            // it, unlike restart.
            tvChannelManager.getAllChannels();
        }

        @Override
        public void requestLastUsedChannel(String channel) throws RemoteException {
            tvChannelManager.getLastUsedChannel(channel);
        }

        @Override
        public void onLauncherDestroy() throws RemoteException {
            // Flushes the statistics session, the same step taken when a play session starts.
            statisticsManager.flushSession();
        }

        @Override
        public void requestNewToken() throws RemoteException {
            // Forces a token refresh, whereas setLauncherActive calls refreshToken.
            sslTokenManager.forceRefresh();
        }

        @Override
        public void registerWeixinCallback(WeixinPushCallback callback) throws RemoteException {
            // Weixin push callbacks are held by the Weixin manager, which also receives the live
            // and play status uploads below.
            weixinManager.addCallback(callback);
        }

        @Override
        public void unregisterWeixinCallback(WeixinPushCallback callback) throws RemoteException {
            weixinManager.removeCallback(callback);
        }

        @Override
        public void operateLive(int direction, Channel channel) throws RemoteException {
            weixinManager.uploadChannelStatus(direction, channel);
        }

        @Override
        public void updateBindState() throws RemoteException {
            // The bound state is read from AccountApi at call time and passed on, so the Weixin
            // manager gets the current value.
            weixinManager.notifyBindChanged(AccountApi.isWeixinBound(BackendService.this));
        }

        @Override
        public void uploadPlayOperate(int action, Bookmark bookmark) throws RemoteException {
            weixinManager.uploadBookmarkStatus(action, bookmark);
        }

        @Override
        public void deleteWeixinMedia(WeixinMediaData mediaData) throws RemoteException {
            weixinManager.deleteMediaFiles(mediaData);
        }

        @Override
        public void unregisterMetroCallback(IMetroCallback callback) throws RemoteException {
            // This overload without a filter removes from the player state, matching the
            // registerMetroCallback overload that takes Pages.
            playerState.removeMetroCallback(callback);
        }

        @Override
        public void clearNewEpisodeFlag(String programId) throws RemoteException {
            // Clears the new-episode mark and, below, the recommend mark for one program id in the
            // bookmark manager.
            bookmarkManager.removeNewFlag(programId);
        }

        @Override
        public void clearUpdateNotification(String programId) throws RemoteException {
            bookmarkManager.removeRecommendFlag(programId);
        }

        // The program about to play is left out of the update checks, as while it plays.
        @Override
        public void prepareProgram(String programId) throws RemoteException {
            videoManager.setCurrentProgramId(programId);
        }

        // On Webox the next episodes of a watched program are cached ahead.
        @Override
        public void prefetchProgramData(String programId) throws RemoteException {
            // The bookmark is looked up with the program id as key. If it is missing, or there is
            // no cache manager, nothing is requested.
            Bookmark bookmark = bookmarkManager.getBookmark(programId);
            if (videoPlayerCacheManager != null && bookmark != null) {
                videoPlayerCacheManager.requestProgramInfo(bookmark);
            }
        }

        // A play session starts: the statistics of the last one go out.
        @Override
        public void onPlayerEnter() throws RemoteException {
            statisticsManager.flushSession();
        }

        // No channel came in time: the channel manager starts over and loads the channels again.
        @Override
        public void restart() throws RemoteException {
            // The channel manager is stopped before it is started again, and channels are
            // requested only after the fresh start.
            tvChannelManager.stop();
            tvChannelManager.start();
            tvChannelManager.getAllChannels();
        }
    };

}

package com.alvilin.backend;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.launcher.model.Pages;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;
import java.util.Map;

/**
 * The backend binder: what the screens ask of BackendService (bound with the action
 * alvilin.intent.action.MEDIATUBE.BACKENDSERVICE). Lists, Bundles, Maps and Parcelables are marshalled;
 * callbacks travel as their binders.
 */
public interface BookmarkStore extends IInterface {

    // statistics and notices
    void sendStatistic(Map<String, ?> event) throws RemoteException;
    void sendNotification(String action, Bundle data) throws RemoteException;
    void hideNotifications(List<String> actions) throws RemoteException;
    void registerNotificationCallback(INotificationCallback callback) throws RemoteException;
    void unregisterNotificationCallback(INotificationCallback callback) throws RemoteException;

    // callbacks of the screens
    void addTaskListener(IServerCallback callback) throws RemoteException;
    void addSearchListener(ISystemCallback callback) throws RemoteException;
    void removeSearchListener(ISystemCallback callback) throws RemoteException;
    void registerCallback(ICatchLogcatCallback callback) throws RemoteException;
    void unregisterCallback(ICatchLogcatCallback callback) throws RemoteException;
    void registerMetroCallback(IMetroCallback callback, Pages pages) throws RemoteException;
    void registerMetroCallback(IMetroCallback callback, String sectionId) throws RemoteException;
    void unregisterMetroCallback(IMetroCallback callback) throws RemoteException;
    void unregisterMetroCallback(IMetroCallback callback, String sectionId) throws RemoteException;
    void registerProcessExitCallback(IProcessExitCallback callback) throws RemoteException;
    void unregisterProcessExitCallback(IProcessExitCallback callback) throws RemoteException;
    void registerTvChannelCallback(TvChannelCallback callback) throws RemoteException;
    void unregisterTvChannelCallback(TvChannelCallback callback) throws RemoteException;
    void registerWeixinCallback(WeixinPushCallback callback) throws RemoteException;
    void unregisterWeixinCallback(WeixinPushCallback callback) throws RemoteException;

    // launcher, settings and the process
    void setLauncherActive(boolean active) throws RemoteException;
    void setForceRefreshAllPages(boolean force) throws RemoteException;
    boolean hasMetroCallback() throws RemoteException;
    void notifySectionBitmapsLoaded(String sectionId) throws RemoteException;
    void onLauncherBound() throws RemoteException;
    void updateBindState() throws RemoteException;
    void onLauncherDestroy() throws RemoteException;
    void notifyLauncherStart() throws RemoteException;
    void setFlag(String domain, boolean result) throws RemoteException;
    void setFlagFor(String domain, boolean result, String detail) throws RemoteException;
    void updateParams(Map<String, Object> params) throws RemoteException;
    void requestNewToken() throws RemoteException;
    void saveLogcat() throws RemoteException;
    void uploadLogcat() throws RemoteException;
    void uploadData() throws RemoteException;
    void killProcess() throws RemoteException;

    // video playback and the player cache
    void addPlayLog(VideoPlayLog log) throws RemoteException;
    VideoPlayerCacheData getCacheData(String programId, int episode) throws RemoteException;
    void addCacheData(VideoPlayerCacheData data) throws RemoteException;
    void updateCacheData(VideoPlayerCacheData data) throws RemoteException;
    void deleteCacheData(VideoPlayerCacheData data) throws RemoteException;
    boolean deleteNextCacheProgram(VideoPlayerCacheData data) throws RemoteException;
    void clearAllVideoCaching() throws RemoteException;
    void setPreCachingPaused(boolean paused) throws RemoteException;
    void setPlayingProgram(String programId) throws RemoteException;
    void setPlayingEpisode(String programId, int episode) throws RemoteException;
    void updateVideoDecoder(int decoder) throws RemoteException;
    void prepareProgram(String programId) throws RemoteException;
    void prefetchProgramData(String programId) throws RemoteException;
    void onPlayerEnter() throws RemoteException;

    // history, favourites and chased dramas
    void syncBookmark(String eventId, String operate, Bookmark bookmark, boolean now) throws RemoteException;
    void uploadPlayOperate(int operate, Bookmark bookmark) throws RemoteException;
    Bookmark getHistory(String programId) throws RemoteException;
    void saveHistory(Bookmark bookmark) throws RemoteException;
    void addFavorite(Bookmark bookmark) throws RemoteException;
    void deleteBookmark(String programId) throws RemoteException;
    void markDeleted(Bookmark bookmark) throws RemoteException;
    void removeFavorite(String programId) throws RemoteException;
    List<Bookmark> loadBookmarks() throws RemoteException;
    long getMaxPosWeight() throws RemoteException;
    int getHistoryCount() throws RemoteException;
    void clearNewEpisodeFlag(String programId) throws RemoteException;
    void clearUpdateNotification(String programId) throws RemoteException;

    // live TV
    void operateLive(int status, Channel channel) throws RemoteException;
    void recordChannelOperation(String eventId, String operate, Channel channel) throws RemoteException;
    void recordUrlOperation(String eventId, String operate, ChannelUrl url) throws RemoteException;
    void requestLastUsedChannel(String channelId) throws RemoteException;
    void deleteLocalCustomChannels() throws RemoteException;
    void reloadChannels() throws RemoteException;
    void loadCustomChannels(int online) throws RemoteException;
    void setCustomChannelFilter(int online) throws RemoteException;
    ChannelUrl getChannelUrl(String channelId) throws RemoteException;
    void insertChannelUrl(ChannelUrl url) throws RemoteException;
    void updateChannelUrl(ChannelUrl url) throws RemoteException;
    void updateChannel(Channel channel) throws RemoteException;
    void syncLocalCustomChannels(int type) throws RemoteException;
    void syncRemoteChannels(int type) throws RemoteException;
    void notifyDecoderChanged() throws RemoteException;
    void restart() throws RemoteException;

    // WeChat
    void deleteWeixinMedia(WeixinMediaData media) throws RemoteException;

    abstract class Stub extends Binder implements BookmarkStore {
        static final String DESCRIPTOR = "com.alvilin.backend.BookmarkStore";
        static final int TRANSACTION_sendStatistic = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendNotification = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_hideNotifications = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerNotificationCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterNotificationCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_addTaskListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addSearchListener = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeSearchListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerMetroCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_registerMetroCallback_callback_sectionId = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_unregisterMetroCallback = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_unregisterMetroCallback_callback_sectionId = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerProcessExitCallback = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_unregisterProcessExitCallback = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_registerTvChannelCallback = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_unregisterTvChannelCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_registerWeixinCallback = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_unregisterWeixinCallback = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setLauncherActive = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setForceRefreshAllPages = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_hasMetroCallback = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_notifySectionBitmapsLoaded = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_onLauncherBound = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_updateBindState = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_onLauncherDestroy = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_notifyLauncherStart = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setFlagFor = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_updateParams = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_requestNewToken = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_saveLogcat = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_uploadLogcat = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_uploadData = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_killProcess = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_addPlayLog = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getCacheData = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_addCacheData = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_updateCacheData = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_deleteCacheData = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_deleteNextCacheProgram = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_clearAllVideoCaching = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setPreCachingPaused = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_setPlayingProgram = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_setPlayingEpisode = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_updateVideoDecoder = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_prepareProgram = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_prefetchProgramData = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_onPlayerEnter = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_syncBookmark = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_uploadPlayOperate = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_getHistory = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_saveHistory = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_addFavorite = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_deleteBookmark = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_markDeleted = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_removeFavorite = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_loadBookmarks = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_getMaxPosWeight = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_getHistoryCount = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_clearNewEpisodeFlag = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_clearUpdateNotification = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_operateLive = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_recordChannelOperation = IBinder.FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_recordUrlOperation = IBinder.FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_requestLastUsedChannel = IBinder.FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_deleteLocalCustomChannels = IBinder.FIRST_CALL_TRANSACTION + 67;
        static final int TRANSACTION_reloadChannels = IBinder.FIRST_CALL_TRANSACTION + 68;
        static final int TRANSACTION_loadCustomChannels = IBinder.FIRST_CALL_TRANSACTION + 69;
        static final int TRANSACTION_setCustomChannelFilter = IBinder.FIRST_CALL_TRANSACTION + 70;
        static final int TRANSACTION_getChannelUrl = IBinder.FIRST_CALL_TRANSACTION + 71;
        static final int TRANSACTION_insertChannelUrl = IBinder.FIRST_CALL_TRANSACTION + 72;
        static final int TRANSACTION_updateChannelUrl = IBinder.FIRST_CALL_TRANSACTION + 73;
        static final int TRANSACTION_updateChannel = IBinder.FIRST_CALL_TRANSACTION + 74;
        static final int TRANSACTION_syncLocalCustomChannels = IBinder.FIRST_CALL_TRANSACTION + 75;
        static final int TRANSACTION_syncRemoteChannels = IBinder.FIRST_CALL_TRANSACTION + 76;
        static final int TRANSACTION_notifyDecoderChanged = IBinder.FIRST_CALL_TRANSACTION + 77;
        static final int TRANSACTION_restart = IBinder.FIRST_CALL_TRANSACTION + 78;
        static final int TRANSACTION_deleteWeixinMedia = IBinder.FIRST_CALL_TRANSACTION + 79;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for null, the local object in the same process, else a Proxy that marshals the calls.
         */
        public static BookmarkStore asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BookmarkStore) {
                return (BookmarkStore) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendStatistic: {
                    _data.enforceInterface(DESCRIPTOR);
                    Map<String, ?> event = _data.readHashMap(BookmarkStore.class.getClassLoader());
                    sendStatistic(event);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendNotification: {
                    _data.enforceInterface(DESCRIPTOR);
                    String action = _data.readString();
                    Bundle data = _data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null;
                    sendNotification(action, data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideNotifications: {
                    _data.enforceInterface(DESCRIPTOR);
                    List<String> actions = _data.createStringArrayList();
                    hideNotifications(actions);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerNotificationCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    INotificationCallback callback = INotificationCallback.Stub.asInterface(_data.readStrongBinder());
                    registerNotificationCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterNotificationCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    INotificationCallback callback = INotificationCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterNotificationCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addTaskListener: {
                    _data.enforceInterface(DESCRIPTOR);
                    IServerCallback callback = IServerCallback.Stub.asInterface(_data.readStrongBinder());
                    addTaskListener(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addSearchListener: {
                    _data.enforceInterface(DESCRIPTOR);
                    ISystemCallback callback = ISystemCallback.Stub.asInterface(_data.readStrongBinder());
                    addSearchListener(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeSearchListener: {
                    _data.enforceInterface(DESCRIPTOR);
                    ISystemCallback callback = ISystemCallback.Stub.asInterface(_data.readStrongBinder());
                    removeSearchListener(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    ICatchLogcatCallback callback = ICatchLogcatCallback.Stub.asInterface(_data.readStrongBinder());
                    registerCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    ICatchLogcatCallback callback = ICatchLogcatCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMetroCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    IMetroCallback callback = IMetroCallback.Stub.asInterface(_data.readStrongBinder());
                    Pages pages = _data.readInt() != 0 ? Pages.CREATOR.createFromParcel(_data) : null;
                    registerMetroCallback(callback, pages);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMetroCallback_callback_sectionId: {
                    _data.enforceInterface(DESCRIPTOR);
                    IMetroCallback callback = IMetroCallback.Stub.asInterface(_data.readStrongBinder());
                    String sectionId = _data.readString();
                    registerMetroCallback(callback, sectionId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMetroCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    IMetroCallback callback = IMetroCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterMetroCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMetroCallback_callback_sectionId: {
                    _data.enforceInterface(DESCRIPTOR);
                    IMetroCallback callback = IMetroCallback.Stub.asInterface(_data.readStrongBinder());
                    String sectionId = _data.readString();
                    unregisterMetroCallback(callback, sectionId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerProcessExitCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    IProcessExitCallback callback = IProcessExitCallback.Stub.asInterface(_data.readStrongBinder());
                    registerProcessExitCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterProcessExitCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    IProcessExitCallback callback = IProcessExitCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterProcessExitCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerTvChannelCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    TvChannelCallback callback = TvChannelCallback.Stub.asInterface(_data.readStrongBinder());
                    registerTvChannelCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterTvChannelCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    TvChannelCallback callback = TvChannelCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterTvChannelCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerWeixinCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    WeixinPushCallback callback = WeixinPushCallback.Stub.asInterface(_data.readStrongBinder());
                    registerWeixinCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterWeixinCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    WeixinPushCallback callback = WeixinPushCallback.Stub.asInterface(_data.readStrongBinder());
                    unregisterWeixinCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLauncherActive: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean active = _data.readInt() != 0;
                    setLauncherActive(active);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setForceRefreshAllPages: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean force = _data.readInt() != 0;
                    setForceRefreshAllPages(force);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasMetroCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = hasMetroCallback();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifySectionBitmapsLoaded: {
                    _data.enforceInterface(DESCRIPTOR);
                    String sectionId = _data.readString();
                    notifySectionBitmapsLoaded(sectionId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLauncherBound: {
                    _data.enforceInterface(DESCRIPTOR);
                    onLauncherBound();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateBindState: {
                    _data.enforceInterface(DESCRIPTOR);
                    updateBindState();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLauncherDestroy: {
                    _data.enforceInterface(DESCRIPTOR);
                    onLauncherDestroy();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyLauncherStart: {
                    _data.enforceInterface(DESCRIPTOR);
                    notifyLauncherStart();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFlag: {
                    _data.enforceInterface(DESCRIPTOR);
                    String domain = _data.readString();
                    boolean result = _data.readInt() != 0;
                    setFlag(domain, result);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFlagFor: {
                    _data.enforceInterface(DESCRIPTOR);
                    String domain = _data.readString();
                    boolean result = _data.readInt() != 0;
                    String detail = _data.readString();
                    setFlagFor(domain, result, detail);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateParams: {
                    _data.enforceInterface(DESCRIPTOR);
                    Map<String, Object> params = _data.readHashMap(BookmarkStore.class.getClassLoader());
                    updateParams(params);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestNewToken: {
                    _data.enforceInterface(DESCRIPTOR);
                    requestNewToken();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveLogcat: {
                    _data.enforceInterface(DESCRIPTOR);
                    saveLogcat();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadLogcat: {
                    _data.enforceInterface(DESCRIPTOR);
                    uploadLogcat();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadData: {
                    _data.enforceInterface(DESCRIPTOR);
                    uploadData();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_killProcess: {
                    _data.enforceInterface(DESCRIPTOR);
                    killProcess();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPlayLog: {
                    _data.enforceInterface(DESCRIPTOR);
                    VideoPlayLog log = _data.readInt() != 0 ? VideoPlayLog.CREATOR.createFromParcel(_data) : null;
                    addPlayLog(log);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCacheData: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    int episode = _data.readInt();
                    VideoPlayerCacheData _result = getCacheData(programId, episode);
                    _reply.writeNoException();
                    if (_result != null) {
                        _reply.writeInt(1);
                        _result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_addCacheData: {
                    _data.enforceInterface(DESCRIPTOR);
                    VideoPlayerCacheData data = _data.readInt() != 0 ? VideoPlayerCacheData.CREATOR.createFromParcel(_data) : null;
                    addCacheData(data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCacheData: {
                    _data.enforceInterface(DESCRIPTOR);
                    VideoPlayerCacheData data = _data.readInt() != 0 ? VideoPlayerCacheData.CREATOR.createFromParcel(_data) : null;
                    updateCacheData(data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteCacheData: {
                    _data.enforceInterface(DESCRIPTOR);
                    VideoPlayerCacheData data = _data.readInt() != 0 ? VideoPlayerCacheData.CREATOR.createFromParcel(_data) : null;
                    deleteCacheData(data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteNextCacheProgram: {
                    _data.enforceInterface(DESCRIPTOR);
                    VideoPlayerCacheData data = _data.readInt() != 0 ? VideoPlayerCacheData.CREATOR.createFromParcel(_data) : null;
                    boolean _result = deleteNextCacheProgram(data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearAllVideoCaching: {
                    _data.enforceInterface(DESCRIPTOR);
                    clearAllVideoCaching();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPreCachingPaused: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean paused = _data.readInt() != 0;
                    setPreCachingPaused(paused);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayingProgram: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    setPlayingProgram(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayingEpisode: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    int episode = _data.readInt();
                    setPlayingEpisode(programId, episode);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateVideoDecoder: {
                    _data.enforceInterface(DESCRIPTOR);
                    int decoder = _data.readInt();
                    updateVideoDecoder(decoder);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prepareProgram: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    prepareProgram(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prefetchProgramData: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    prefetchProgramData(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayerEnter: {
                    _data.enforceInterface(DESCRIPTOR);
                    onPlayerEnter();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncBookmark: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventId = _data.readString();
                    String operate = _data.readString();
                    Bookmark bookmark = _data.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_data) : null;
                    boolean now = _data.readInt() != 0;
                    syncBookmark(eventId, operate, bookmark, now);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadPlayOperate: {
                    _data.enforceInterface(DESCRIPTOR);
                    int operate = _data.readInt();
                    Bookmark bookmark = _data.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_data) : null;
                    uploadPlayOperate(operate, bookmark);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getHistory: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    Bookmark _result = getHistory(programId);
                    _reply.writeNoException();
                    if (_result != null) {
                        _reply.writeInt(1);
                        _result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_saveHistory: {
                    _data.enforceInterface(DESCRIPTOR);
                    Bookmark bookmark = _data.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_data) : null;
                    saveHistory(bookmark);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addFavorite: {
                    _data.enforceInterface(DESCRIPTOR);
                    Bookmark bookmark = _data.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_data) : null;
                    addFavorite(bookmark);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteBookmark: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    deleteBookmark(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_markDeleted: {
                    _data.enforceInterface(DESCRIPTOR);
                    Bookmark bookmark = _data.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_data) : null;
                    markDeleted(bookmark);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFavorite: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    removeFavorite(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadBookmarks: {
                    _data.enforceInterface(DESCRIPTOR);
                    List<Bookmark> _result = loadBookmarks();
                    _reply.writeNoException();
                    _reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getMaxPosWeight: {
                    _data.enforceInterface(DESCRIPTOR);
                    long _result = getMaxPosWeight();
                    _reply.writeNoException();
                    _reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getHistoryCount: {
                    _data.enforceInterface(DESCRIPTOR);
                    int _result = getHistoryCount();
                    _reply.writeNoException();
                    _reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearNewEpisodeFlag: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    clearNewEpisodeFlag(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearUpdateNotification: {
                    _data.enforceInterface(DESCRIPTOR);
                    String programId = _data.readString();
                    clearUpdateNotification(programId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_operateLive: {
                    _data.enforceInterface(DESCRIPTOR);
                    int status = _data.readInt();
                    Channel channel = _data.readInt() != 0 ? Channel.CREATOR.createFromParcel(_data) : null;
                    operateLive(status, channel);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordChannelOperation: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventId = _data.readString();
                    String operate = _data.readString();
                    Channel channel = _data.readInt() != 0 ? Channel.CREATOR.createFromParcel(_data) : null;
                    recordChannelOperation(eventId, operate, channel);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordUrlOperation: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventId = _data.readString();
                    String operate = _data.readString();
                    ChannelUrl url = _data.readInt() != 0 ? ChannelUrl.CREATOR.createFromParcel(_data) : null;
                    recordUrlOperation(eventId, operate, url);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestLastUsedChannel: {
                    _data.enforceInterface(DESCRIPTOR);
                    String channelId = _data.readString();
                    requestLastUsedChannel(channelId);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteLocalCustomChannels: {
                    _data.enforceInterface(DESCRIPTOR);
                    deleteLocalCustomChannels();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reloadChannels: {
                    _data.enforceInterface(DESCRIPTOR);
                    reloadChannels();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadCustomChannels: {
                    _data.enforceInterface(DESCRIPTOR);
                    int online = _data.readInt();
                    loadCustomChannels(online);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCustomChannelFilter: {
                    _data.enforceInterface(DESCRIPTOR);
                    int online = _data.readInt();
                    setCustomChannelFilter(online);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getChannelUrl: {
                    _data.enforceInterface(DESCRIPTOR);
                    String channelId = _data.readString();
                    ChannelUrl _result = getChannelUrl(channelId);
                    _reply.writeNoException();
                    if (_result != null) {
                        _reply.writeInt(1);
                        _result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_insertChannelUrl: {
                    _data.enforceInterface(DESCRIPTOR);
                    ChannelUrl url = _data.readInt() != 0 ? ChannelUrl.CREATOR.createFromParcel(_data) : null;
                    insertChannelUrl(url);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateChannelUrl: {
                    _data.enforceInterface(DESCRIPTOR);
                    ChannelUrl url = _data.readInt() != 0 ? ChannelUrl.CREATOR.createFromParcel(_data) : null;
                    updateChannelUrl(url);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateChannel: {
                    _data.enforceInterface(DESCRIPTOR);
                    Channel channel = _data.readInt() != 0 ? Channel.CREATOR.createFromParcel(_data) : null;
                    updateChannel(channel);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncLocalCustomChannels: {
                    _data.enforceInterface(DESCRIPTOR);
                    int type = _data.readInt();
                    syncLocalCustomChannels(type);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncRemoteChannels: {
                    _data.enforceInterface(DESCRIPTOR);
                    int type = _data.readInt();
                    syncRemoteChannels(type);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyDecoderChanged: {
                    _data.enforceInterface(DESCRIPTOR);
                    notifyDecoderChanged();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restart: {
                    _data.enforceInterface(DESCRIPTOR);
                    restart();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteWeixinMedia: {
                    _data.enforceInterface(DESCRIPTOR);
                    WeixinMediaData media = _data.readInt() != 0 ? WeixinMediaData.CREATOR.createFromParcel(_data) : null;
                    deleteWeixinMedia(media);
                    _reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, _data, _reply, flags);
        }

        private static class Proxy implements BookmarkStore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendStatistic(Map<String, ?> event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(event);
                    remote.transact(TRANSACTION_sendStatistic, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendNotification(String action, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void hideNotifications(List<String> actions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(actions);
                    remote.transact(TRANSACTION_hideNotifications, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerNotificationCallback(INotificationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerNotificationCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterNotificationCallback(INotificationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterNotificationCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addTaskListener(IServerCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_addTaskListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addSearchListener(ISystemCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_addSearchListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeSearchListener(ISystemCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_removeSearchListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(ICatchLogcatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ICatchLogcatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMetroCallback(IMetroCallback callback, Pages pages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (pages != null) {
                        _data.writeInt(1);
                        pages.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_registerMetroCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMetroCallback(IMetroCallback callback, String sectionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(sectionId);
                    remote.transact(TRANSACTION_registerMetroCallback_callback_sectionId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterMetroCallback(IMetroCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterMetroCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterMetroCallback(IMetroCallback callback, String sectionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(sectionId);
                    remote.transact(TRANSACTION_unregisterMetroCallback_callback_sectionId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerProcessExitCallback(IProcessExitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerProcessExitCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterProcessExitCallback(IProcessExitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterProcessExitCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerTvChannelCallback(TvChannelCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerTvChannelCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterTvChannelCallback(TvChannelCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterTvChannelCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerWeixinCallback(WeixinPushCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerWeixinCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterWeixinCallback(WeixinPushCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterWeixinCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLauncherActive(boolean active) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(active ? 1 : 0);
                    remote.transact(TRANSACTION_setLauncherActive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setForceRefreshAllPages(boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(force ? 1 : 0);
                    remote.transact(TRANSACTION_setForceRefreshAllPages, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasMetroCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasMetroCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifySectionBitmapsLoaded(String sectionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sectionId);
                    remote.transact(TRANSACTION_notifySectionBitmapsLoaded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLauncherBound() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onLauncherBound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateBindState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_updateBindState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLauncherDestroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onLauncherDestroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyLauncherStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notifyLauncherStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFlag(String domain, boolean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(domain);
                    _data.writeInt(result ? 1 : 0);
                    remote.transact(TRANSACTION_setFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFlagFor(String domain, boolean result, String detail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(domain);
                    _data.writeInt(result ? 1 : 0);
                    _data.writeString(detail);
                    remote.transact(TRANSACTION_setFlagFor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateParams(Map<String, Object> params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    remote.transact(TRANSACTION_updateParams, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestNewToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestNewToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveLogcat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_saveLogcat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadLogcat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_uploadLogcat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_uploadData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void killProcess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_killProcess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPlayLog(VideoPlayLog log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (log != null) {
                        _data.writeInt(1);
                        log.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addPlayLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VideoPlayerCacheData getCacheData(String programId, int episode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    _data.writeInt(episode);
                    remote.transact(TRANSACTION_getCacheData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? VideoPlayerCacheData.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCacheData(VideoPlayerCacheData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addCacheData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateCacheData(VideoPlayerCacheData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateCacheData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteCacheData(VideoPlayerCacheData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_deleteCacheData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deleteNextCacheProgram(VideoPlayerCacheData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_deleteNextCacheProgram, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearAllVideoCaching() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearAllVideoCaching, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPreCachingPaused(boolean paused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(paused ? 1 : 0);
                    remote.transact(TRANSACTION_setPreCachingPaused, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayingProgram(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_setPlayingProgram, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayingEpisode(String programId, int episode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    _data.writeInt(episode);
                    remote.transact(TRANSACTION_setPlayingEpisode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateVideoDecoder(int decoder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(decoder);
                    remote.transact(TRANSACTION_updateVideoDecoder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prepareProgram(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_prepareProgram, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prefetchProgramData(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_prefetchProgramData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayerEnter() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlayerEnter, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncBookmark(String eventId, String operate, Bookmark bookmark, boolean now) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventId);
                    _data.writeString(operate);
                    if (bookmark != null) {
                        _data.writeInt(1);
                        bookmark.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(now ? 1 : 0);
                    remote.transact(TRANSACTION_syncBookmark, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadPlayOperate(int operate, Bookmark bookmark) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(operate);
                    if (bookmark != null) {
                        _data.writeInt(1);
                        bookmark.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_uploadPlayOperate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bookmark getHistory(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_getHistory, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bookmark.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveHistory(Bookmark bookmark) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bookmark != null) {
                        _data.writeInt(1);
                        bookmark.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_saveHistory, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addFavorite(Bookmark bookmark) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bookmark != null) {
                        _data.writeInt(1);
                        bookmark.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addFavorite, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteBookmark(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_deleteBookmark, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void markDeleted(Bookmark bookmark) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bookmark != null) {
                        _data.writeInt(1);
                        bookmark.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_markDeleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFavorite(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_removeFavorite, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<Bookmark> loadBookmarks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_loadBookmarks, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(Bookmark.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getMaxPosWeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMaxPosWeight, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHistoryCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHistoryCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearNewEpisodeFlag(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_clearNewEpisodeFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearUpdateNotification(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    remote.transact(TRANSACTION_clearUpdateNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void operateLive(int status, Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_operateLive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recordChannelOperation(String eventId, String operate, Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventId);
                    _data.writeString(operate);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_recordChannelOperation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recordUrlOperation(String eventId, String operate, ChannelUrl url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventId);
                    _data.writeString(operate);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_recordUrlOperation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestLastUsedChannel(String channelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channelId);
                    remote.transact(TRANSACTION_requestLastUsedChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteLocalCustomChannels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_deleteLocalCustomChannels, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reloadChannels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reloadChannels, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadCustomChannels(int online) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(online);
                    remote.transact(TRANSACTION_loadCustomChannels, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCustomChannelFilter(int online) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(online);
                    remote.transact(TRANSACTION_setCustomChannelFilter, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ChannelUrl getChannelUrl(String channelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channelId);
                    remote.transact(TRANSACTION_getChannelUrl, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? ChannelUrl.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void insertChannelUrl(ChannelUrl url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_insertChannelUrl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateChannelUrl(ChannelUrl url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateChannelUrl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateChannel(Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncLocalCustomChannels(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_syncLocalCustomChannels, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncRemoteChannels(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    remote.transact(TRANSACTION_syncRemoteChannels, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyDecoderChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notifyDecoderChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_restart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteWeixinMedia(WeixinMediaData media) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_deleteWeixinMedia, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

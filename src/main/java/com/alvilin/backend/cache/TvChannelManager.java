/*
 * Runs the live-TV channel store's work on one background handler thread and keeps every
 * registered TvChannelCallback up to date. Public request methods post action codes, and
 * ChannelHandler runs them one at a time in arrival order. Each action reads or writes
 * ChannelDatabase, asks ChannelUpdater to sync with the server, or pushes categories and channels
 * to the callbacks. The listener methods feed sync results back into the same queue, usually as a
 * fresh load of all channels or categories, so clients receive the new list once a sync finishes.
 * A few count and lookup methods query the database directly on the caller's thread instead. The
 * handler must exist, through startHandlerThread or getHandler, before any request is posted.
 */
package com.alvilin.backend.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.TvChannelCallback;
import com.alvilin.backend.channel.ChannelDatabase;
import com.alvilin.backend.channel.ChannelEventListener;
import com.alvilin.backend.channel.ChannelUpdater;
import com.alvilin.backend.channel.LocalChannelSync;
import com.alvilin.common.api.PlayConfigSync;
import com.alvilin.common.api.TvChannelApi;
import com.alvilin.common.entity.livetv.ChannelGroup;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;

import java.util.List;

/**
 * Registers itself as the updater's category, channel and custom-channel listener, so results from
 * ChannelUpdater come back here and are queued as new actions.
 */
public final class TvChannelManager extends BackendManagerBase implements ChannelEventListener,
        ChannelUpdater.OnCustomChannelsListener, ChannelUpdater.OnAllChannelsListener,
        ChannelUpdater.OnCategoryLoadListener {
    private static final String LOG_TAG = "TvChannelManager";

    /**
     * Action codes travel as Message.what. Each code has a case in ChannelHandler.handleMessage
     * and a name in getMessageName, so a new action needs both.
     */
    private static final int ACTION_LOAD_CATEGORY = 1;
    private static final int ACTION_DELETE_CATEGORY = 2;
    private static final int ACTION_INSERT_CHANNEL_URL = 3;
    private static final int ACTION_UPDATE_CHANNEL_URL = 4;
    private static final int ACTION_DELETE_ALL_CUSTOM_CHANNEL_URLS = 5;
    private static final int ACTION_DELETE_ALL_CHANNEL_URLS = 6;
    private static final int ACTION_LOAD_LAST_USED_CHANNEL = 7;
    private static final int ACTION_LOAD_ALL_CHANNELS = 8;
    private static final int ACTION_UPDATE_CHANNEL = 9;
    private static final int ACTION_DELETE_DISABLE_CHANNEL = 10;
    private static final int ACTION_DELETE_USELESS_CHANNEL = 11;
    private static final int ACTION_DELETE_ALL_CUSTOM_CHANNELS = 12;
    private static final int ACTION_DELETE_FAVORITE_CHANNEL = 13;
    private static final int ACTION_DELETE_COMMON_USE_CHANNEL = 14;
    private static final int ACTION_SYNC_REMOTE_CHANNEL_CATEGORY = 15;
    private static final int ACTION_SYNC_REMOTE_CHANNELS = 16;
    private static final int ACTION_SYNC_LOCAL_CUSTOM_CHANNELS = 17;
    private static final int ACTION_SYNC_REGION_INFO = 18;
    private static final int ACTION_RESTART_TV_ACTIVITY = 19;

    // largest number of channels handed to a callback in one call
    private static final int MAX_TRANSACTION_NUM = 1000;

    private BackendService service;
    /**
     * Set when no usable last-used channel could be found. The next all-channels load that reads
     * from the local file then picks one and clears the flag. Only the handler thread reads or
     * writes it.
     */
    private boolean lastChannelMissing = false;
    private final CallbackList callbacks = new CallbackList();
    private LocalChannelSync sequenceSync;
    /**
     * Stays null until startHandlerThread runs, and goes back to null in stopHandlerThread;
     * postMessage dereferences it without checking.
     */
    private Handler handler;
    private ChannelDatabase database;
    private ChannelUpdater syncManager;
    private BroadcastReceiver deleteReceiver;

    public TvChannelManager(BackendService service, CloudStoreManager cloudStore) {
        this.service = service;
        // Wires the collaborators in order: the sequence sync and database come first because the
        // listeners registered next can call back into them.
        sequenceSync = new LocalChannelSync(service, cloudStore);
        database = ChannelDatabase.getInstance(service);
        syncManager = new ChannelUpdater(service);
        syncManager.setCategoryListener(this);
        syncManager.setAllChannelsListener(this);
        syncManager.setCustomChannelsListener(this);
        // Lets the sequence sync hear the database's change events, in addition to the explicit
        // bind and syncWith calls.
        database.addListener(sequenceSync);
    }

    private void postMessage(int what, Object obj, int arg1) {
        // Most actions are collapsed, so only the latest pending request of that kind waits in the
        // queue. Inserts and updates carry distinct payloads, so every one of them is kept.
        // Example: three requestCategory calls made while the thread is busy leave only the last
        // one queued.
        if (what != ACTION_INSERT_CHANNEL_URL && what != ACTION_UPDATE_CHANNEL_URL
                && what != ACTION_UPDATE_CHANNEL) {
            // Removes only queued messages; a message whose handling has already begun still
            // finishes.
            handler.removeMessages(what);
        }
        Message message = SystemUtil.obtainMessage(what, obj, arg1);
        handler.sendMessage(message);
    }

    private void postMessage(int what, Object obj) {
        postMessage(what, obj, 0);
    }
    
    public void requestCategory(int type) {
        Log.v(LOG_TAG, "get channel category");
        // The category type goes in arg1, where the handler's load and sync cases read it.
        postMessage(ACTION_LOAD_CATEGORY, null, type);
    }
    
    public void syncRemoteCategory(int type) {
        postMessage(ACTION_SYNC_REMOTE_CHANNEL_CATEGORY, null, type);
    }
    
    public void syncLocalCustomChannels(int groupId) {
        postMessage(ACTION_SYNC_LOCAL_CUSTOM_CHANNELS, null, groupId);
    }
    
    public void syncRemoteChannels(int type) {
        postMessage(ACTION_SYNC_REMOTE_CHANNELS, null, type);
    }

    /** Forgets the channel list's sequence, so the next sync fetches the whole list. */
    public void resetTick() {
        SystemUtil.putSystemSetting(service, "default_channel_sequence", "");
    }

    public void syncRegionInfo() {
        postMessage(ACTION_SYNC_REGION_INFO, null);
    }

    public void getAllChannels() {
        Log.v(LOG_TAG, "get all channels");
        postMessage(ACTION_LOAD_ALL_CHANNELS, null);
    }

    public void getLastUsedChannel(String channelCode) {
        Log.v(LOG_TAG, "get last used channel");
        postMessage(ACTION_LOAD_LAST_USED_CHANNEL, channelCode);
    }

    public ChannelUrl getChannelUrl(String channelUrl) {
        Log.v(LOG_TAG, "get channel url from database");
        // Runs synchronously on the caller's thread, unlike the queued requests, and returns null
        // instead of touching a database that reports itself unavailable.
        if (database.isUnavailable()) {
            return null;
        }
        return database.queryChannelUrl(channelUrl);
    }

    public void updateChannel(Channel channel) {
        postMessage(ACTION_UPDATE_CHANNEL, channel);
    }

    public void updateChannelUrl(ChannelUrl channelUrl) {
        postMessage(ACTION_UPDATE_CHANNEL_URL, channelUrl);
    }

    public void insertChannelUrl(ChannelUrl channelUrl) {
        postMessage(ACTION_INSERT_CHANNEL_URL, channelUrl);
    }

    public void deleteCategory() {
        // Always passes type 1 in arg1, which the handler hands to deleteCategories.
        postMessage(ACTION_DELETE_CATEGORY, null, 1);
    }

    public void deleteAllCustomChannelUrls() {
        postMessage(ACTION_DELETE_ALL_CUSTOM_CHANNEL_URLS, null);
    }

    public void deleteAllChannelUrls() {
        postMessage(ACTION_DELETE_ALL_CHANNEL_URLS, null);
    }

    public void deleteAllCustomChannels() {
        Log.v(LOG_TAG, "delete all custom channels");
        // The group has id -1, no name or channel list, and this manager as its last argument. The
        // handler skips the deletion only when the posted object is null.
        ChannelGroup category = new ChannelGroup(-1, null, null, this);
        postMessage(ACTION_DELETE_ALL_CUSTOM_CHANNELS, category);
    }

    public void deleteFavoriteChannels() {
        postMessage(ACTION_DELETE_FAVORITE_CHANNEL, null);
    }

    public void deleteCommonUseChannels() {
        postMessage(ACTION_DELETE_COMMON_USE_CHANNEL, null);
    }

    /**
     * The count getters run on the caller's thread and do not wait for queued writes to finish.
     */
    public int getCustomChannelCount() {
        return database.countCustomChannels();
    }

    public int getChannelUrlCount() {
        return database.countChannelUrls();
    }

    public int getCategoryCount() {
        return database.countCategories();
    }

    /** The number of live channels, for the TV notice. */
    public int getTvPrograms() {
        // Loads the full channel list just to take its size.
        return database.queryAllChannels().size();
    }

    @Override
    public void onChannelUpdated(ChannelGroup category) {
        // A null category is ignored. Otherwise a reload of all channels is scheduled so callbacks
        // see the change.
        if (category != null) {
            // For group 5, the group's name is stored as the custom channel sequence setting
            // before the reload.
            if (category.groupId == 5) {
                SystemUtil.putSystemSetting(service, "custom_channel_sequence", category.groupName);
            }
            scheduleMessage(ACTION_LOAD_ALL_CHANNELS, 0);
        }
    }

    @Override
    public void onCustomChannelsChanged(int siteId) {
        try {
            // The try wraps the whole loop, so if one callback throws, the callbacks after it are
            // not told.
            for (IInterface ii : callbacks.getCallbacks()) {
                TvChannelCallback callback = (TvChannelCallback) ii;
                callback.onPositionChanged(siteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getMessageName(int what) {
        // Maps each action code to its constant's name for the base class; any other code yields
        // "MSG_UNKNOW".
        switch (what) {
            case ACTION_LOAD_CATEGORY:
                return "ACTION_LOAD_CATEGORY";
            case ACTION_DELETE_CATEGORY:
                return "ACTION_DELETE_CATEGORY";
            case ACTION_INSERT_CHANNEL_URL:
                return "ACTION_INSERT_CHANNEL_URL";
            case ACTION_UPDATE_CHANNEL_URL:
                return "ACTION_UPDATE_CHANNEL_URL";
            case ACTION_DELETE_ALL_CUSTOM_CHANNEL_URLS:
                return "ACTION_DELETE_ALL_CUSTOM_CHANNEL_URLS";
            case ACTION_DELETE_ALL_CHANNEL_URLS:
                return "ACTION_DELETE_ALL_CHANNEL_URLS";
            case ACTION_LOAD_LAST_USED_CHANNEL:
                return "ACTION_LOAD_LAST_USED_CHANNEL";
            case ACTION_LOAD_ALL_CHANNELS:
                return "ACTION_LOAD_ALL_CHANNELS";
            case ACTION_UPDATE_CHANNEL:
                return "ACTION_UPDATE_CHANNEL";
            case ACTION_DELETE_DISABLE_CHANNEL:
                return "ACTION_DELETE_DISABLE_CHANNEL";
            case ACTION_DELETE_USELESS_CHANNEL:
                return "ACTION_DELETE_USELESS_CHANNEL";
            case ACTION_DELETE_ALL_CUSTOM_CHANNELS:
                return "ACTION_DELETE_ALL_CUSTOM_CHANNELS";
            case ACTION_DELETE_FAVORITE_CHANNEL:
                return "ACTION_DELETE_FAVORITE_CHANNEL";
            case ACTION_DELETE_COMMON_USE_CHANNEL:
                return "ACTION_DELETE_COMMON_USE_CHANNEL";
            case ACTION_SYNC_REMOTE_CHANNEL_CATEGORY:
                return "ACTION_SYNC_REMOTE_CHANNEL_CATEGORY";
            case ACTION_SYNC_REMOTE_CHANNELS:
                return "ACTION_SYNC_REMOTE_CHANNELS";
            case ACTION_SYNC_LOCAL_CUSTOM_CHANNELS:
                return "ACTION_SYNC_LOCAL_CUSTOM_CHANNELS";
            case ACTION_SYNC_REGION_INFO:
                return "ACTION_SYNC_REGION_INFO";
            case ACTION_RESTART_TV_ACTIVITY:
                return "ACTION_RESTART_TV_ACTIVITY";
        }
        return "MSG_UNKNOW";
    }

    public void registerCallback(TvChannelCallback callback) {
        // The region sync is queued on every call, even when the callback turns out to be
        // registered already.
        syncRegionInfo();
        // A callback counts as rejected if it is already present or if register refuses it. In
        // both cases the cleanup below is skipped.
        if (callbacks.contains(callback) || !callbacks.register(callback)) {
            Log.v(LOG_TAG, "tv channel callback already exist");
            return;
        }
        // Only a newly added callback triggers the two clean-up deletions. Because these codes are
        // collapsed in postMessage, several quick registrations still leave at most one of each
        // pending.
        postMessage(ACTION_DELETE_DISABLE_CHANNEL, null);
        postMessage(ACTION_DELETE_USELESS_CHANNEL, null);
    }

    public void unregisterCallback(TvChannelCallback callback) {
        callbacks.unregister(callback);
    }

    public void bindDatabase() {
        sequenceSync.bind(database);
    }

    @Override
    protected void startHandlerThread() {
        // Creates the worker thread only once; later calls reuse the existing handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TvChannelManagerThread");
            thread.start();
            handler = new ChannelHandler(thread.getLooper());
        }
    }
    
    @Override
    protected Handler getHandler() {
        // Starts the thread lazily, so callers of the base class always get a non-null handler.
        if (handler == null) {
            startHandlerThread();
        }
        return handler;
    }

    @Override
    protected void stopHandlerThread() {
        if (handler != null) {
            // Drops every pending action before quitting, so queued writes that have not run yet
            // are lost.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            // Never quits the main looper in case the handler was bound to it. Clearing the field
            // afterwards lets a later startHandlerThread build a fresh thread.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
            handler = null;
        }
    }

    @Override
    protected String getTag() {
        return LOG_TAG;
    }

    @Override
    public void start() {
        super.start();
        // On the delete broadcast, the category, custom channels and custom URLs are cleared. The
        // three requests are queued in that order and run in that order on the worker thread.
        deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("intent.action.tv.DELETE_CUSTOM_CHANNEL".equals(action)) {
                    deleteCategory();
                    deleteAllCustomChannels();
                    deleteAllCustomChannelUrls();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.tv.DELETE_CUSTOM_CHANNEL");
        // Only senders holding the service's broadcast permission reach this receiver. Passing the
        // handler makes onReceive run on that handler's thread.
        service.registerReceiver(deleteReceiver, filter, BackendService.BROADCAST_PERMISSION,
                handler);
    }

    @Override
    public void stop() {
        // Releases the sequence sync before the base class stops, so it is gone before the
        // manager's shutdown completes.
        sequenceSync.release();
        super.stop();
    }

    @Override
    public void onChannelsLoaded() {
        // A finished channel sync is turned into a reload of all channels through the base class's
        // scheduler.
        scheduleMessage(ACTION_LOAD_ALL_CHANNELS, 0);
    }

    @Override
    public void onCategoryLoaded(int category) {
        // A loaded category is re-requested through the queue so callbacks receive it from the
        // database.
        requestCategory(category);
    }

    /**
     * Runs every queued action on the worker looper. The outer try swallows any exception, so one
     * failed action never kills the thread.
     */
    class ChannelHandler extends TaskHandler {
        public ChannelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case ACTION_LOAD_CATEGORY: {
                        Log.v(LOG_TAG, "start handle ACTION_LOAD_CATEGORY");
                        List categories;
                        // When the database holds no categories of this type, the three stored
                        // sequence values are cleared so later syncs start over, and the
                        // categories come from the bundled local data instead.
                        if (database.isCategoryEmpty(msg.arg1)) {
                            SystemUtil.putSystemSetting(service, "default_channel_sequence", "");
                            SystemUtil.putSystemSetting(service, "custom_channel_sequence", "");
                            SystemUtil.putSystemSetting(service, "custom_category_sequence", "");
                            categories = TvChannelApi.loadLocalChannelCategories(service);
                        } else {
                            categories = database.getCategories(msg.arg1);
                        }
                        // A null list sends nothing, so clients keep what they already have.
                        if (categories != null) {
                            for (IInterface ii : callbacks.getCallbacks()) {
                                TvChannelCallback callback = (TvChannelCallback) ii;
                                callback.onCategoriesChanged(categories);
                            }
                        }
                        Log.v(LOG_TAG, "end handle ACTION_LOAD_CATEGORY");
                        break;
                    }
                    case ACTION_DELETE_CATEGORY:
                        database.deleteCategories(msg.arg1);
                        break;
                    case ACTION_INSERT_CHANNEL_URL:
                        database.insertChannelUrl((ChannelUrl) msg.obj);
                        break;
                    case ACTION_UPDATE_CHANNEL_URL:
                        database.updateChannelUrl((ChannelUrl) msg.obj);
                        break;
                    case ACTION_DELETE_ALL_CUSTOM_CHANNEL_URLS:
                        database.deleteAllCustomChannelUrls();
                        break;
                    case ACTION_DELETE_ALL_CHANNEL_URLS:
                        database.deleteAllChannelUrls();
                        break;
                    case ACTION_LOAD_LAST_USED_CHANNEL: {
                        Log.v(LOG_TAG, "start handle ACTION_LOAD_LAST_USED_CHANNEL");
                        // The saved code is looked up first. If it is invalid or inactive, the
                        // lookup falls back to an active default channel, then to the channel for
                        // the configured region, then to any default channel.
                        Channel channel = database.findChannel((String) msg.obj);
                        if (TvChannelApi.isInvalidChannel(channel) || !channel.channelActive) {
                            channel = database.findDefaultChannel(true);
                            if (TvChannelApi.isInvalidChannel(channel)) {
                                channel = database.findChannelByRegion(PlayConfigSync.getRegion(service));
                            } else {
                                // The saved id is updated to the active default channel when one
                                // is found.
                                LauncherSettings.setLastChannelId(service, channel.channelCode);
                            }
                            // This check also passes when the active default was found earlier, so
                            // that code is saved again. A channel found only by the final
                            // any-default lookup is not saved.
                            if (TvChannelApi.isInvalidChannel(channel)) {
                                channel = database.findDefaultChannel(false);
                            } else {
                                LauncherSettings.setLastChannelId(service, channel.channelCode);
                            }
                        }
                        // Every callback is told about the chosen channel; if none was found,
                        // nothing is sent and the flag below stays set.
                        if (!TvChannelApi.isInvalidChannel(channel)) {
                            for (IInterface ii : callbacks.getCallbacks()) {
                                TvChannelCallback callback = (TvChannelCallback) ii;
                                callback.onChannelChanged(channel);
                            }
                            lastChannelMissing = false;
                        } else {
                            Log.v(LOG_TAG, "last used channel is null");
                            // Marks the channel as missing so the next load from the local file
                            // can supply one.
                            lastChannelMissing = true;
                        }
                        Log.v(LOG_TAG, "end handle ACTION_LOAD_LAST_USED_CHANNEL");
                        break;
                    }
                    case ACTION_LOAD_ALL_CHANNELS: {
                        Log.v(LOG_TAG, "handle ACTION_LOAD_ALL_CHANNELS");
                        List channels = null;
                        List categories;
                        // An empty database is seeded from the local logo-channel file, saved as
                        // group 0, and sent to clients. No categories are sent in this case.
                        if (database.isChannelEmpty()) {
                            Log.v(LOG_TAG, "channel database is empty, load channels from local file");
                            channels = TvChannelApi.loadLogoChannels(service);
                            if (lastChannelMissing) {
                                // Picks the saved channel, or the first one, from the freshly
                                // loaded list and announces it, since the earlier last-channel
                                // lookup found nothing.
                                Channel channel = loadSelectedChannel(channels,
                                        LauncherSettings.getLastChannelId(service));
                                if (channel != null) {
                                    for (IInterface ii : callbacks.getCallbacks()) {
                                        TvChannelCallback callback = (TvChannelCallback) ii;
                                        callback.onChannelChanged(channel);
                                    }
                                    lastChannelMissing = false;
                                }
                            }
                            ChannelGroup group = new ChannelGroup(0, null, channels, null);
                            database.saveChannelGroup(group);
                            categories = null;
                        } else {
                            channels = database.queryAllChannels();
                            // Until the server's categories are stored, the list would hold only
                            // its leading entry: the screen keeps the categories it has.
                            categories = database.hasCategoryCache(0) ? database.queryAllCategories() : null;
                        }
                        // Each callback gets the channels, then the categories, and finally a call
                        // with null and true that marks the end of the batch.
                        for (IInterface ii : callbacks.getCallbacks()) {
                            TvChannelCallback callback = (TvChannelCallback) ii;
                            if (channels != null && channels.size() > 0) {
                                try {
                                    int channelListSize = channels.size();
                                    if (channelListSize <= MAX_TRANSACTION_NUM) {
                                        callback.onChannelsChanged(channels, false);
                                    } else {
                                        // Large lists are sent in slices of at most
                                        // MAX_TRANSACTION_NUM. Example: 2500 channels give (2500 +
                                        // 999) / 1000 = 3 calls, covering items 0–999, 1000–1999
                                        // and 2000–2499.
                                        int transactions = (channelListSize + MAX_TRANSACTION_NUM - 1)
                                                / MAX_TRANSACTION_NUM;
                                        for (int j = 0; j < transactions; j++) {
                                            List channelList = channels.subList(j * MAX_TRANSACTION_NUM,
                                                    Math.min((j + 1) * MAX_TRANSACTION_NUM, channelListSize));
                                            callback.onChannelsChanged(channelList, false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (categories != null && categories.size() > 0) {
                                try {
                                    int rowListSize = categories.size();
                                    if (rowListSize <= MAX_TRANSACTION_NUM) {
                                        callback.onCategoriesChanged(categories);
                                    } else {
                                        // Categories are sliced the same way as channels, so 1001
                                        // categories go out in two calls of 1000 and 1.
                                        int transactions = (rowListSize + MAX_TRANSACTION_NUM - 1)
                                                / MAX_TRANSACTION_NUM;
                                        for (int j = 0; j < transactions; j++) {
                                            List subChannelList = categories.subList(j * MAX_TRANSACTION_NUM,
                                                    Math.min((j + 1) * MAX_TRANSACTION_NUM, rowListSize));
                                            callback.onCategoriesChanged(subChannelList);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // This call sits outside the inner tries. If it throws, the outer
                            // catch ends the action, so later callbacks and the sequence sync
                            // below are skipped.
                            callback.onChannelsChanged(null, true);
                        }
                        // After clients are updated, the sequence sync is brought in line with the
                        // current database contents.
                        sequenceSync.syncWith(database);
                        Log.v(LOG_TAG, "finish handle ACTION_LOAD_ALL_CHANNELS");
                        break;
                    }
                    case ACTION_UPDATE_CHANNEL:
                        database.updateChannel((Channel) msg.obj);
                        break;
                    case ACTION_DELETE_DISABLE_CHANNEL:
                        database.deleteUselessChannels();
                        break;
                    case ACTION_DELETE_USELESS_CHANNEL:
                        database.deleteUselessChannels();
                        break;
                    case ACTION_DELETE_ALL_CUSTOM_CHANNELS: {
                        ChannelGroup category = (ChannelGroup) msg.obj;
                        // A message that carries no group is ignored.
                        if (category != null) {
                            Log.v(LOG_TAG, "handle ACTION_DELETE_ALL_CUSTOM_CHANNELS");
                            database.deleteCustomChannels(category);
                        }
                        break;
                    }
                    case ACTION_DELETE_FAVORITE_CHANNEL:
                        database.deleteFavoriteChannels();
                        break;
                    case ACTION_DELETE_COMMON_USE_CHANNEL:
                        database.deleteCommonUseChannels();
                        break;
                    case ACTION_SYNC_REMOTE_CHANNEL_CATEGORY:
                        // The server syncs run on this thread; their results come back through the
                        // listener methods, which queue further loads.
                        syncManager.loadCategories(msg.arg1);
                        break;
                    case ACTION_SYNC_REMOTE_CHANNELS:
                        syncManager.loadChannels(msg.arg1);
                        break;
                    case ACTION_SYNC_LOCAL_CUSTOM_CHANNELS:
                        syncManager.syncChannels();
                        break;
                    case ACTION_SYNC_REGION_INFO:
                        syncManager.queryRegion();
                        break;
                    case ACTION_RESTART_TV_ACTIVITY:
                        SystemUtil.startActivitySafely(service, (Intent) msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // the channel matching the saved code, else the first one
        private Channel loadSelectedChannel(List channels, String savedChannel) {
            // A null or empty list returns null.
            if (channels == null || channels.isEmpty()) {
                return null;
            }
            int size = channels.size();
            // With no saved code, the first channel is returned.
            if (StringUtil.isEmpty(savedChannel)) {
                return (Channel) channels.get(0);
            }
            // Null entries are skipped, and the first channel whose code equals the saved one
            // wins.
            for (int i = 0; i < size; i++) {
                Channel channel = (Channel) channels.get(i);
                if (channel == null) {
                    continue;
                }
                if (StringUtil.isEqual(savedChannel, channel.channelCode)) {
                    return channel;
                }
            }
            // When nothing matches, the first entry is returned. That entry may itself be null.
            return (Channel) channels.get(0);
        }
    }
}

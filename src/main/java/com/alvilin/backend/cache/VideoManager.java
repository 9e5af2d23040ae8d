/*
 * Keeps stored playback bookmarks in step with the server and runs periodic background work on two
 * handler threads. On the check-update thread, a pass loads every bookmark and groups the ids by
 * category. It queries the video API once per category, merges bookmarks listed under related ids,
 * and flags new episodes for finished or liked programs. Changed bookmarks go to the playback
 * database, and the result returns through onVideoRecordUpdate for push and broadcast
 * notifications. The task thread retries config fetches, refreshes configuration caches and
 * pre-caches hot programs. Network and screen callbacks start these loops through sendCheckUpdates
 * and cancel them when either goes off.
 */
package com.alvilin.backend.cache;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.database.PlaybackDatabase;
import com.alvilin.backend.data.record.StorageHelper;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.PlayConfigSync;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.StatusInfo;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.cache.ConfigurationCache;
import com.alvilin.common.cache.ConstantsCache;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkList;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class VideoManager extends BackendManagerBase implements PlaybackDatabase.VideoUpdateListener, DataLoader.NotificationListener
{
    private static final String TAG = "VideoManager";

    /**
     * MSG_CHECK_UPDATE is only ever sent to checkUpdateHandler; the other three codes go through
     * scheduleMessage to the task handler.
     */
    private static final int MSG_CHECK_UPDATE = 1;
    private static final int MSG_GET_VIDEO_CONFIG = 2;
    private static final int MSG_CHECK_CONFIGURATIONS = 3;
    private static final int MSG_CHECK_PROGRAM_CACHE = 4;

    /**
     * Every network change counts, connect or disconnect. After a screen-on reset with the network
     * down, connects at counts 1, 3 and 5 start checks and the connect at count 7 does not.
     */
    private static final int CHECK_RETRY_COUNT = 6;
    /**
     * configRetryCount is incremented before the comparison, so a limit of 3 allows three attempts
     * in total, spaced RETRY_INTERVAL_TIME (3000 ms) apart.
     */
    private static final int CONFIG_RETRY_COUNT = 3;
    private static final int RETRY_INTERVAL_TIME = 3000;

    /**
     * Maps a category id to the program ids of its bookmarks; it is cleared and rebuilt at the
     * start of every checkVideoUpdates pass.
     */
    private HashMap<Integer, ArrayList<String>> categoryPrograms = new HashMap<Integer, ArrayList<String>>();

    private BackendService backendService;
    private PlayerState playerState;
    private CloudStoreManager historyReporter;

    private Handler videoTaskHandler;
    private Handler checkUpdateHandler;
    private DataLoader networkMonitor;
    
    /**
     * checkRemoteUpdates skips new-episode handling for the bookmark with this id.
     */
    private String currentProgramId;
    /**
     * Both flags start false. Periodic handlers that find networkReady false return without
     * rescheduling, so their loops stay stopped until sendCheckUpdates runs again.
     */
    private boolean networkReady;
    private boolean screenOn;
    /**
     * Holds each bookmark loaded from the database, keyed by id. syncBookmarkIds rekeys entries
     * when it merges related ids, and checkRemoteUpdates then reads the merged keys.
     */
    private HashMap<String, Bookmark> bookmarksById = new HashMap<String, Bookmark>();
    private int networkRetryCount;
    private int configRetryCount;
    
    /**
     * May be null; every use is guarded.
     */
    private VideoPlayerCacheManager cacheListener;
    
    public VideoManager(BackendService service, DataLoader monitor, PlayerState state, CloudStoreManager reporter, VideoPlayerCacheManager cache) {
        backendService = service;
        networkMonitor = monitor;
        playerState = state;
        historyReporter = reporter;
        cacheListener = cache;
    }

    /**
     * Returns the class name of the top activity of the most recent task. It returns "" when the
     * context is null or no task is listed, and also when reading the component throws, for
     * example on a null topActivity.
     */
    private static String getForegroundActivity(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (info.size() > 0) {
            try {
                ComponentName componentName = info.get(0).topActivity;
                return componentName.getClassName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Runs on Video_Task_Thread and handles the config fetch, configuration check and hot-program
     * cache messages.
     */
    final class VideoTaskHandler extends TaskHandler {
        public VideoTaskHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_GET_VIDEO_CONFIG:
                Logger.verbose(TAG, "handle MSG_GET_VIDEO_CONFIG");
                // On failure, each retry re-enters this case until the counter reaches
                // CONFIG_RETRY_COUNT; requestVideoConfig resets the counter.
                if (!PlayConfigSync.fetchAndApplyConfig(backendService)) {
                    // 失败则3秒后重试
                    ++configRetryCount;
                    if (configRetryCount < CONFIG_RETRY_COUNT) {
                        VideoManager.this.scheduleMessage(MSG_GET_VIDEO_CONFIG,
                                RETRY_INTERVAL_TIME);
                    } else {
                        Logger.info(TAG, "get video config params failed..");
                    }
                } else {
                    Logger.info(TAG, "get video config params success.");
                }
                break;
            case MSG_CHECK_CONFIGURATIONS:
                Logger.verbose(TAG, "handle MSG_CHECK_CONFIGURATIONS");
                Logger.verbose(TAG, "checkUpdateConfigurations ------");
                
                // Returning instead of breaking skips the reschedule below, which ends this loop.
                if (!networkReady) {
                    Logger.verbose(TAG, "network is not ready, do nothing.");
                    return;
                }
                
                // The configuration and constants caches are refreshed from the network only while
                // the player is active. The check itself is rescheduled either way.
                if (playerState.isPlayerActive()) {
                    setChaseDramaEnabled(true);
                    setPlaybackEnabled(true);
                }
                // 继续检测
                VideoManager.this.scheduleMessage(MSG_CHECK_CONFIGURATIONS,
                        BackendService.getConfigUpdateInterval());
                break;
            case MSG_CHECK_PROGRAM_CACHE:
                if (!networkReady) {
                    Logger.verbose(TAG, "network is not ready, do nothing.");
                    return;
                }
                
                //更新自动缓存的数据
                if(cacheListener != null) {
                    if (Launcher.appContext != null) {
                        Logger.info(TAG, "updateHotProgramCache------");
                        // The cache list is read once per pass and every hot program is compared
                        // against it.
                        List<VideoPlayerCacheData> cacheList = PlaybackDatabase.getInstance(Launcher.appContext).getAllCacheData();
                        EpisodeList<StatusInfo> hotPrograms = fetchHotPrograms();
                        if (hotPrograms != null) {
                            Logger.info(TAG, "hotProgramCacheList size = " + hotPrograms.size());
                            for (StatusInfo status : hotPrograms) {
                                // 已经缓存过的节目不再加入
                                boolean cached = false;
                                // A match needs the same program id and the episode index as text.
                                // A cached episodesIndex of 3 matches episode "3" but not "03".
                                for (VideoPlayerCacheData data : cacheList) {
                                    if (StringUtil.isEqual(data.programId, status.programId)
                                            && StringUtil.isEqual(String.valueOf(data.episodesIndex), status.episode)) {
                                        cached = true;
                                        break;
                                    }
                                }
                                if (!cached) {
                                    Logger.info(TAG, "addLoadProgramInfoData id : " + status.programId
                                            + "; cache.category_id = " + status.categoryId);
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.id = status.programId;
                                    bookmark.category = status.categoryId;
                                    // A missing or non-numeric episode is skipped so that the
                                    // reschedule below still runs.
                                    try {
                                        cacheListener.requestProgramInfo(bookmark, Integer.parseInt(status.episode));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Reached even when the cache listener, the context or the fetch is missing, so
                // the loop keeps going while the network stays ready.
                VideoManager.this.scheduleMessage(MSG_CHECK_PROGRAM_CACHE, VideoPlayerCacheManager.updateHotProgramTime);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        networkMonitor.addNetworkListener(this);
        // On other devices, checks begin only once the network and screen callbacks report both as
        // on.
        if (AbsMediaPlayer.isWeboxDevice()) {
            sendCheckUpdates();
        }
        // All three caches start from their saved files, so memory holds the last lists before any
        // network refresh.
        setUpdateCacheEnabled(false);
        setPlaybackEnabled(false);
        setChaseDramaEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        networkMonitor.removeNetworkListener(this);
    }

    /**
     * Drops pending work on both threads and quits their loopers. The task looper is left running
     * if it is the main looper.
     */
    @Override
    protected void stopHandlerThread() {
        if (videoTaskHandler != null) {
            videoTaskHandler.removeCallbacksAndMessages(null);
            Looper looper = videoTaskHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }

        if (checkUpdateHandler != null) {
            checkUpdateHandler.removeCallbacksAndMessages(null);
            checkUpdateHandler.getLooper().quit();
        }
    }

    /**
     * Creates the task thread on first use.
     */
    @Override
    protected Handler getHandler() {
        if (videoTaskHandler == null) {
            startHandlerThread();
        }
        return videoTaskHandler;
    }

    @Override
    protected void startHandlerThread() {
        if (videoTaskHandler == null) {
            HandlerThread videoTaskThread = new HandlerThread(
                    "Video_Task_Thread");
            videoTaskThread.start();
            videoTaskHandler = new VideoTaskHandler(
                    videoTaskThread.getLooper());
        }
    }

    /**
     * Turns message codes into names for log output; an unknown code gives "MSG_UNKNOWN".
     */
    @Override
    protected String getMessageName(int message) {
        String name;
        switch (message) {
            case MSG_CHECK_UPDATE:
                name = "MSG_CHECK_UPDATE";
                break;
            case MSG_GET_VIDEO_CONFIG:
                name = "MSG_GET_VIDEO_CONFIG";
                break;
            case MSG_CHECK_CONFIGURATIONS:
                name = "MSG_CHECK_CONFIGURATIONS";
                break;
            case MSG_CHECK_PROGRAM_CACHE:
                name = "MSG_CHECK_PROGRAM_CACHE";
                break;
            default:
                name = "MSG_UNKNOWN";
        }
        return name;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
    /**
     * True fetches the category cache from the network, false reloads it from file. It is false at
     * start and true after each check while the player is active.
     */
    private void setUpdateCacheEnabled(boolean enabled) {
        // 如果不需要更新的话，要从文件中读取上次更新后的缓存列表到内存
        if (enabled) {
            CategoryCache.getInstance().fetchFromNet(backendService);
        } else {
            CategoryCache.getInstance().loadFromFile(backendService);
        }
    }

    /**
     * Same fetch-or-load switch as setUpdateCacheEnabled, here for the configuration cache.
     */
    private void setPlaybackEnabled(boolean enabled) {
        // 如果不需要更新的话，要从文件中读取上次更新后的缓存列表到内存
        if (enabled) {
            ConfigurationCache.getInstance().fetchFromNet(backendService);
        } else {
            ConfigurationCache.getInstance().loadFromFile(backendService);
        }
    }

    /**
     * Same fetch-or-load switch, here for the constants cache.
     */
    private void setChaseDramaEnabled(boolean enabled) {
        // 如果不需要更新的话，要从文件中读取上次更新后的缓存列表到内存
        if (enabled) {
            ConstantsCache.getInstance().fetchFromNet(backendService);
        } else {
            ConstantsCache.getInstance().loadFromFile(backendService);
        }
    }

    /**
     * Decides whether a liked, not-yet-recommended bookmark with new episodes is promoted. It
     * needs enough progress or enough cumulative play time. With updateTime 1000 and
     * likeFilterProgress 80, the threshold is 1000*80/100 = 800, so lastPosition 850 passes. An
     * updateTime of 0 fails the progress test. A promoted bookmark is changed in place and
     * reported as "guess_you_like", and the method returns true.
     */
    private boolean filterLikeUpdate(Bookmark history, long timeStamp) {
        boolean desireChanged = false;
        boolean isPlayPosition = (history.updateTime > 0 && (history.lastPosition >= history.updateTime
                * AppSettings.likeFilterProgress / 100)) ? true : false;
        boolean isPlayerTime = history.cumulativePlayerTime >= AppSettings.likeFilterCumulativePlayerTime ? true
                : false;
        boolean isNotRecommend = (history.isRecommend == 0) ? true : false;
        boolean isLike = (history.isLike == 1) ? true : false;
        Logger.verboseIfLauncherDebug(TAG, "isPlayPosition : " + isPlayPosition
                + "; isNotRecommend = " + isNotRecommend + "; isLike = "
                + isLike + " history.lastPosition : " + history.lastPosition
                + "; history.duration : " + history.updateTime
                + "; Settings.LIKE_FILTER_PROGRESS = "
                + AppSettings.likeFilterProgress
                + "; history.cumulativePlayerTime = " + history.cumulativePlayerTime
                + "; Settings.LIKE_FILTER_CUMULATIVE_PLAYER_TIME = "
                + AppSettings.likeFilterCumulativePlayerTime);
        if ((isPlayPosition || isPlayerTime) && isNotRecommend && isLike) {
            history.isRecommend = 1;
            history.duration = SystemUtil.getCurrentTime();
            // Lifts the weight past the largest seen so far, for example from a maximum of 500 to
            // 501.
            if (history.posWeight < timeStamp) {
                history.posWeight = timeStamp + 1;
            }
            reportUpdate(history, false);
            desireChanged = true;
        }
        return desireChanged;
    }

    /**
     * Creates check_update_thread and its handler on first call. Each handled check reschedules
     * itself at the launcher sync interval unless the network is down.
     */
    private void scheduleCheckUpdate(int timeDelayed) {
        if (checkUpdateHandler == null) {
            HandlerThread checkUpdateThread = new HandlerThread("check_update_thread");
            checkUpdateThread.start();
            checkUpdateHandler = new Handler(checkUpdateThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_CHECK_UPDATE:
                            Logger.verbose(TAG, "handle MSG_CHECK_UPDATE");
                            if (!networkReady) {
                                Logger.verbose(TAG, "network is not ready, do nothing.");
                                return;
                            } else if (playerState.isPlayerActive()) {
                                Logger.verbose(TAG, "start check if video updated");
                                checkVideoUpdates();
                                Logger.verbose(TAG, "end check if video updated");
                                setUpdateCacheEnabled(true);
                            } else if(AbsMediaPlayer.isWeboxDevice() || PushMessageHandler.isAllowedByLiveVideoSettings(backendService)) {
                                Logger.verbose(TAG, "check update without metro callback");
                                checkVideoUpdates();
                            }
                            // 继续检测
                            scheduleCheckUpdate(BackendService
                                    .getLauncherTaskSyncInterval());
                            break;
                    }
                }
            };
        }
        Logger.info(TAG, "handle message :" + getMessageName(MSG_CHECK_UPDATE) +  " delay:" + timeDelayed);
        // Removing first keeps at most one pending check, so calls from both the network and
        // screen callbacks replace each other instead of stacking.
        checkUpdateHandler.removeMessages(MSG_CHECK_UPDATE);
        checkUpdateHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, timeDelayed);
    }

    /**
     * Starts all three loops: the update check at once, the configuration check after the short
     * interval, and the hot-program cache after 90 seconds.
     */
    public void sendCheckUpdates() {
        Logger.info(TAG, "msg check update #############################");
        scheduleCheckUpdate(0);

        scheduleMessage(MSG_CHECK_CONFIGURATIONS,
                BackendService.getShortIntervalMs());
        BackendService.getShortIntervalMs();
        // 90 * 1000 = 90000 ms.
        scheduleMessage(MSG_CHECK_PROGRAM_CACHE, 90 * 1000);
    }

    /**
     * Only a forced request does anything. It resets the retry counter so the new request gets the
     * full number of attempts.
     */
    public void requestVideoConfig(boolean force) {
        if (force) {
            configRetryCount = 0;
            // 发送获取配置信息的消息
            scheduleMessage(MSG_GET_VIDEO_CONFIG,
                    BackendService.getShortestIntervalMs());
        }
    }
    
    /**
     * Reconciles bookmarks with the returned programs. An offline program (onlineFlag of 0 or
     * less) hides its bookmark and skips related-id handling, and an online one makes a hidden
     * bookmark visible again. A bookmark stored under a related id is then either moved to the
     * program's id or, if the program already has its own bookmark, deleted.
     */
    private void syncBookmarkIds(List<Program> episodes) {

        PlaybackDatabase videoDatabase = PlaybackDatabase.getInstance(backendService);
        List<Integer> visibleCategoryIds = CategoryCache.getInstance().getVisibleIds(backendService);
        for (Program episodeInfo : episodes) {
            Bookmark history = null;
            // 判断当前的episode是否有对应的history
            if (bookmarksById.containsKey(episodeInfo.id)) {
                // 已存在
                history = bookmarksById.get(episodeInfo.id);
                if (history != null) {
                    boolean onlineFlag = episodeInfo.onlineFlag > 0 ? true : false;
                    // online flag为0时，标记为不可见
                    if (!onlineFlag) {
                        history.status = 0;
                        videoDatabase.updateBookmark(history);
                        continue;
                    } else if(!history.isVisible()){
                        //如果原来的是0，这里可以修改该数据的状态
                        history.status = 1;
                        videoDatabase.updateBookmark(history);
                    }
                }
            }

            // 查看是否存在related的id，对应的id列表可能存在数据
            if (episodeInfo.relatedIds == null
                    || episodeInfo.relatedIds.isEmpty()) {
                // Without related ids there is nothing to merge.
                continue;
            }
            for (String id : episodeInfo.relatedIds) {
                if (bookmarksById.containsKey(id)) {
                    Bookmark relatedHistory = bookmarksById.get(id);
                    // No bookmark yet for this program, so the related one is moved to the
                    // program's id. It is reported as discarded under the old id and added under
                    // the new one. Because history then points to it, a second related bookmark in
                    // the same loop falls to the merge branch below.
                    if (history == null) {
                        // The row is deleted while the object still carries the old id, because
                        // the next lines overwrite it.
                        videoDatabase.deleteBookmark(relatedHistory.id);
                        recordBookmarkChange(relatedHistory, visibleCategoryIds, true);
                        
                        relatedHistory.id = episodeInfo.id;
                        videoDatabase.updateBookmark(relatedHistory);
                        bookmarksById.remove(id);
                        bookmarksById.put(relatedHistory.id, relatedHistory);
                        history = relatedHistory;
                        recordBookmarkChange(relatedHistory, visibleCategoryIds, false);
                    } else if (!StringUtil.isEqual(history.id, relatedHistory.id)) {
                        // 此时需要对离线的剧集更新追完状态，删除失效的历史剧集
                        bookmarksById.remove(id);
                        videoDatabase.deleteBookmark(relatedHistory.id);
                        if(!history.isCompleted() && relatedHistory.isCompleted()) {
                            history.isFav = 1;
                            videoDatabase.updateBookmark(history);                            
                            if(visibleCategoryIds.contains(history.category)) {
                                historyReporter.cacheBookmark("video_favorite", "add", history, false);
                            } else {
                                historyReporter.cacheBookmark("video_chase_drama", "add", history, false);
                            } 
                        }
                        recordBookmarkChange(relatedHistory, visibleCategoryIds, true);
                    }
                }
            }
        }
    }

    /**
     * Only bookmarks whose stored description differs from the program's are examined, so a grown
     * episode count with an unchanged description is not seen. Each examined bookmark gets the new
     * count and description and joins effectiveHistorys. Its flag is appended in the same order: 0
     * for no change, 1 for a chase-drama update, 5 for a like promotion.
     */
    private void checkRemoteUpdates(List<Program> episodes, UpdateResult result, List<Bookmark> effectiveHistorys) {
        List<Integer> visiblePrograms = CategoryCache.getInstance().getVisibleIds(backendService);
        List<Integer> hiddenPrograms = CategoryCache.getInstance().getHiddenIds(backendService);
        PlaybackDatabase videoDatabase = PlaybackDatabase.getInstance(backendService);
        // timeStamp starts at the database's largest posWeight and rises with each examined
        // bookmark. From a maximum of 10, the first bumped bookmark gets 11 and the next gets 12.
        long timeStamp =videoDatabase.getMaxPosWeight();
        Bookmark bookmark;
        String coverUrl;
        
        for(Program info : episodes) {
            bookmark = bookmarksById.get(info.id);
            coverUrl = info.description;
            if(bookmark != null && !StringUtil.isEqual(coverUrl, bookmark.description)) {
                int changeFlag = 0;
                if (info.episodesUpdateNum > bookmark.episodesUpdateNum) {
                    // New-episode handling applies only to bookmarks whose category is in neither
                    // the visible nor the hidden list and that are not playing now.
                    if(!visiblePrograms.contains(bookmark.category) &&
                            !hiddenPrograms.contains(bookmark.category) &&
                            !StringUtil.isEqual(currentProgramId, bookmark.id)) {
                        if(bookmark.isCompleted()) {
                            //是否自动加入追剧
                            bookmark.duration = SystemUtil.getCurrentTime();
                            bookmark.isNew = true;
                            if (bookmark.posWeight < timeStamp) {
                                bookmark.posWeight = timeStamp + 1;
                            }

                            result.hasChaseDramaUpdate = true;
                            changeFlag = 1;
                            
                            if(cacheListener != null) {
                                // Passes a new Bookmark built from this one.
                                cacheListener.requestProgramInfo(new Bookmark(bookmark));
                            }
                            reportUpdate(bookmark, true);
                            Logger.info(TAG,"is fav data update#########");
                        } else {
                            boolean result1 = filterLikeUpdate(bookmark, timeStamp);
                            if(result1) {
                                result.hasHistoryUpdate = true;
                                changeFlag = 5;
                                
                                if(cacheListener != null) {
                                    cacheListener.requestProgramInfo(new Bookmark(bookmark));
                                }
                            }
                        }
                    }
                }
                if (timeStamp <= bookmark.posWeight) {
                    timeStamp = bookmark.posWeight;
                }
                bookmark.episodesUpdateNum = info.episodesUpdateNum;
                bookmark.description = coverUrl;
                effectiveHistorys.add(bookmark);
                result.changeFlags.add(changeFlag);
            }
        }
    }

    /**
     * Sends the same action and bundle through the notification manager and as a broadcast, then
     * marks stored data as changed. is_chase_drama is true for chase-drama updates and false for
     * history updates.
     */
    private void notifyChaseDramaUpdate(boolean isChaseDrama) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_chase_drama", isChaseDrama);
        bundle.putBoolean("state", true);
        backendService.getNotificationManager().sendNotification(
                "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", bundle);
        NotificationDispatcher.broadcastFromServer(backendService,
                "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", bundle);
        StorageHelper.notifyDataChanged(backendService);
    }

    /**
     * isDiscard picks "discard" or "add". A history report is cached whenever lastPosition is not
     * -1. Completed bookmarks also go to the favorite list when their category is visible and to
     * the chase-drama list otherwise.
     */
    private void recordBookmarkChange(Bookmark bookmark, List<Integer> visibileCatgoryIds, boolean isDiscard) {
        String sessionType = isDiscard ? "discard"
                : "add";
        if(bookmark.lastPosition != -1) {
            historyReporter.cacheBookmark("video_history", sessionType, bookmark, true);
        }
        if (bookmark.isCompleted()) {
            if (visibileCatgoryIds.contains(bookmark.category)) {
                historyReporter.cacheBookmark("video_favorite", sessionType, bookmark, false);
            } else {
                historyReporter.cacheBookmark("video_chase_drama", sessionType, bookmark, false);
            }
        }
    }

    /**
     * Posts a "video_update" statistics record. Any throwable is caught and printed, so reporting
     * cannot end an update pass.
     */
    private void reportUpdate(Bookmark changedHistory, boolean isChaseDrama) {
        try {
            if (backendService == null || changedHistory == null) {
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Program id followed by the current time; id "abc" at time 12345 gives "abc12345".
            params.put("session_id",
                    changedHistory.id + SystemUtil.getCurrentTime());
            params.put("session_type", "video_update");
            params.put("device_id", AccountApi.getUuid(backendService));
            params.put("program_id", changedHistory.id);
            params.put("model", Build.MODEL);
            params.put("program_title", changedHistory.title);
            params.put("update_type", isChaseDrama ? "chase_drama" : "guess_you_like");
            params.put("is_phone", SystemUtil.isPhoneDevice(backendService) ? 1
                    : 0);
            params.put("time_stamp", SystemUtil.getCurrentTime());
            backendService.postStatistics(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Carried as the payload of the BookmarkList sent to the database. changeFlags holds one entry
     * per bookmark in the same order.
     */
    public class UpdateResult {
        public List<Integer> changeFlags = new ArrayList<Integer>();
        public boolean hasChaseDramaUpdate;
        public boolean hasHistoryUpdate;
    }

    /**
     * Reports each effective bookmark as an addition: completed bookmarks outside visible
     * categories go to chase-drama, and those with lastPosition above 0 go to history.
     */
    private void reportBookmarkAdditions(List<Bookmark> histories) {
        for(Bookmark bookmark : histories) {
            if(bookmark.isCompleted() && !CategoryCache.getInstance().getVisibleIds(backendService).contains(bookmark.category)) {
                historyReporter.cacheBookmark("video_chase_drama", "add", bookmark, false);
            }
            if(bookmark.lastPosition > 0) {
                historyReporter.cacheBookmark("video_history", "add", bookmark, true);
            }
        }
    }
    
    /**
     * Order matters: the maps are rebuilt from the database first because both helpers read
     * bookmarksById. syncBookmarkIds runs before checkRemoteUpdates so that moved bookmarks are
     * found under their new ids. Any exception, including one failed category request, ends the
     * whole pass; the caller still schedules the next one.
     */
    private void checkVideoUpdates() {
        try {
            PlaybackDatabase videoDatabase = PlaybackDatabase.getInstance(backendService);
            List<Bookmark> historys = videoDatabase.getAllBookmarks();
            categoryPrograms.clear();
            bookmarksById.clear();
            for (Bookmark history : historys) {
                if (categoryPrograms.containsKey(history.category)) {
                    categoryPrograms.get(history.category).add(
                            history.id);
                } else {
                    ArrayList<String> programIds = new ArrayList<String>();
                    programIds.add(history.id);
                    categoryPrograms.put(history.category, programIds);
                }

                bookmarksById.put(history.id, history);
            }

            VideoHttpApi api = VideoHttpApi.getInstance();
            EpisodeList<Program> callBackResult = new EpisodeList<Program>();
            UpdateResult result = new UpdateResult();
            List<Bookmark> effectiveHistorys = new ArrayList<Bookmark>();

            Set<Integer> categoryIds = categoryPrograms.keySet();
            for (Integer categoryId : categoryIds) {
                // One request per category with all its ids; bookmarks in categories 2, 2 and 5
                // give two requests.
                EpisodeList<Program> list = api.getProgramsByIds(
                        categoryId, categoryPrograms.get(categoryId));
                callBackResult.addAll(list);
            }

            syncBookmarkIds(callBackResult);
            checkRemoteUpdates(callBackResult, result, effectiveHistorys);

            // The database is notified only when at least one bookmark was examined. This manager
            // and the UpdateResult travel with the list.
            if (effectiveHistorys.size() > 0) {
                videoDatabase.notifyVideoUpdate(new BookmarkList(
                        effectiveHistorys, this, result));
            }
            reportBookmarkAdditions(effectiveHistorys);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores empty lists and payloads that are not an UpdateResult. A chase-drama update takes
     * precedence, so at most one notification is sent.
     */
    @Override
    public void onVideoRecordUpdate(BookmarkList bookmarks) {
        if (bookmarks == null || bookmarks.bookmarks == null
                || bookmarks.bookmarks.size() <= 0
                || !(bookmarks.payload instanceof UpdateResult)) {
            return;
        }
        UpdateResult result = (UpdateResult) bookmarks.payload;
        // A push is also sent when the foreground lookup returns "", since "" contains no package
        // prefix.
        if (!getForegroundActivity(backendService).contains("com.alvilin")) {
            // push only when the app is in the background
            Logger.info(TAG,
                    "push video record update when app is not in foreground!");
            new PushMessageHandler(backendService).handlePushMessage(bookmarks);
        }
        
        if (result.hasChaseDramaUpdate) {
            Logger.info(TAG, "has chase drama update !!!!!!!");
            notifyChaseDramaUpdate(true);
        } else if (result.hasHistoryUpdate) {
            Logger.info(TAG, "has history update !!!!!!!");
            notifyChaseDramaUpdate(false);
        }
    }
    
    public void setCurrentProgramId(String id) {
        currentProgramId = id;
    }

    /**
     * Repeated states are ignored. A disconnect cancels all three periodic messages. A connect
     * restarts them only when the screen is on and the retry cap is not exceeded.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        Logger.verbose(TAG, "&&&&&&&&&&& onNetworkStateChanged: " + connected);

        if (networkReady == connected) {
            return;
        }
        networkReady = connected;

        ++networkRetryCount;
        if (connected) {
            if (networkRetryCount <= CHECK_RETRY_COUNT && screenOn) {
                sendCheckUpdates();
            }
        } else {
            // 网络状态断开时，取消消息
            if (checkUpdateHandler != null) {
                checkUpdateHandler.removeMessages(MSG_CHECK_UPDATE);
            }
            cancelMessage(MSG_CHECK_CONFIGURATIONS);
            cancelMessage(MSG_CHECK_PROGRAM_CACHE);
        }
    }

    /**
     * Screen-on resets the retry counter and restarts checks if the network is ready; screen-off
     * cancels all three loops.
     */
    @Override
    public void onScreenStateChanged(boolean screenOn) {
        Logger.verbose(TAG, "&&&&&&&&&&&&&&&&&&& onScreenStateChanged: " + screenOn);

        if (this.screenOn == screenOn) {
            return;
        }
        this.screenOn = screenOn;

        if (screenOn) {
            // 重置重试的次数
            networkRetryCount = 0;
            if (networkReady) {
                sendCheckUpdates();
            }
        } else {
            if(checkUpdateHandler != null) {
                checkUpdateHandler.removeMessages(MSG_CHECK_UPDATE);
            }
            // 屏幕灭掉的时候，取消消息
            cancelMessage(MSG_CHECK_CONFIGURATIONS);
            cancelMessage(MSG_CHECK_PROGRAM_CACHE);
        }
    }
    
    /**
     * Returns the pre-cache list, or null after any of the four API or I/O exceptions; the caller
     * treats null as nothing to cache.
     */
    private static EpisodeList<StatusInfo> fetchHotPrograms(){
        VideoHttpApi api = VideoHttpApi.getInstance();
        EpisodeList<StatusInfo> list = null;
        try {
            list = api.getPreCaches();
            return list; 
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
}

/*
 * Keeps a video bookmark and player-cache store behind one manager. Read methods return the
 * PlaybackDatabase result directly. Each write method wraps its argument in a Message whose what
 * code picks the database call that RecordHandler makes on the worker thread. The worker exists
 * only after startHandlerThread has run, either directly or through getHandler, and the write
 * methods read the handler field without checking it, so one of those must run first.
 * stopHandlerThread drops writes that are still queued, while syncing and table clearing go
 * through StorageHelper on the caller's thread, outside the write queue.
 */
package com.alvilin.backend.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.database.PlaybackDatabase;
import com.alvilin.backend.data.record.StorageHelper;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkList;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.SystemUtil;

import java.util.List;

/**
 * Reads go straight to the PlaybackDatabase on the caller's thread and return at once. Writes are
 * posted as messages to one worker HandlerThread, so they run one at a time in the order sent, and
 * a read made right after a write may not see it yet.
 */
public final class BookmarkManager extends BackendManagerBase {

    // Message codes handled by RecordHandler
    private static final int MSG_INSERT_RECORD = 1;
    private static final int MSG_INSERT_RECORDS = 2;
    private static final int MSG_DELETE_RECORD = 3;
    private static final int MSG_DELETE_FAVORITE_RECORD = 4;
    private static final int MSG_DELETE_OR_UPDATE_FAVORITE_RECORD = 5;
    private static final int MSG_DELETE_ALL_FAVORITE_RECORDS = 6;
    private static final int MSG_DELETE_ALL_CHASE_DRAMA_RECORDS = 7;
    private static final int MSG_DELETE_ALL_HISTORY_RECORDS = 8;
    private static final int MSG_REMOVE_NEW_FLAG = 9;
    private static final int MSG_REMOVE_RECOMMEND_FLAG = 10;
    private static final int MSG_UPDATE_RECORD = 11;
    private static final int MSG_UPDATE_RECORDS = 12;
    private static final int MSG_UPDATE_DECODE_MODE = 13;
    private static final int MSG_INSERT_VIDEO_PLAYER_CACHE = 14;
    private static final int MSG_INSERT_VIDEO_PLAYER_CACHES = 15;
    private static final int MSG_REMOVE_VIDEO_PLAYER_CACHE = 16;
    private static final int MSG_REMOVE_VIDEO_PLAYER_CACHES = 17;
    private static final int MSG_UPDATE_VIDEO_PLAYER_CACHE = 18;
    /**
     * The codes run from 1 to 19 without gaps. A new code needs a case in getMessageName for its
     * label and a case in RecordHandler for its database call; without the second, the worker
     * ignores it.
     */
    private static final int MSG_UPDATE_RECORD_EPISODE_INDEX = 19;

    /**
     * Used only in the constructor, to obtain the database and syncer instances.
     */
    private BackendService backendService;
    /**
     * Shared by both threads: read methods call it on the caller's thread, and RecordHandler calls
     * it on the worker thread.
     */
    private PlaybackDatabase recordStore;
    /**
     * Used by syncRecords and clearFavoriteAndChaseRecords, and released in release.
     */
    private StorageHelper recordSyncer;
    /**
     * Null until startHandlerThread builds it on the worker thread's looper; stopHandlerThread
     * quits that looper but leaves this field set.
     */
    private Handler handler;
    
    /**
     * Gets the database and a syncer bound to it, but does not start the worker thread, so writes
     * must wait for startHandlerThread or getHandler.
     */
    public BookmarkManager(BackendService context) {
        this.backendService = context;
        recordStore = PlaybackDatabase.getInstance(backendService);
        recordSyncer = StorageHelper.getInstance(backendService, recordStore);
    }

    /**
     * Synchronous lookup by host and cpType; it does not wait for cache writes still queued on the
     * worker.
     */
    public final VideoPlayerCacheData findCacheData(String host, int cpType) {
        return recordStore.getCacheData(host, cpType);
    }
    
    /**
     * Passes cpList and ignoreCp through unchanged; how ignoreCp affects the result is decided
     * inside PlaybackDatabase.
     */
    public final List<Bookmark> getBookmarks(List<Integer> cpList,boolean ignoreCp) {
        return recordStore.getBookmarks(cpList,ignoreCp);
    }

    /**
     * Queues the record with arg1 unused (0) and returns before the insert runs on the worker.
     */
    public final void insertRecord(Bookmark record) {
        Message msg = SystemUtil.obtainMessage(MSG_INSERT_RECORD, record, 0);
        handler.sendMessage(msg);
    }

    public final void addCacheData(VideoPlayerCacheData record) {
        Message msg = SystemUtil.obtainMessage(MSG_INSERT_VIDEO_PLAYER_CACHE, record, 0);
        handler.sendMessage(msg);
    }

    public final void deleteRecord(String url) {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_RECORD, url, 0);
        handler.sendMessage(msg);
    }

    /**
     * The whole list travels as one message, so RecordHandler writes it with a single
     * insertRecords call rather than one call per bookmark.
     */
    public final void insertRecords(List<Bookmark> records) {
        Message msg = SystemUtil.obtainMessage(MSG_INSERT_RECORDS, records, 0);
        handler.sendMessage(msg);
    }

    /**
     * Turns a message code into a label for the base class. For example, 15 gives
     * ACTION_INSERT_VIDEO_PLAYER_CACHE_LIST, and any code outside 1 to 19 falls to the default
     * MSG_UNKNOW.
     */
    @Override
    protected final String getMessageName(int what) {
        String desc;
        switch (what) {
            case MSG_INSERT_RECORD:
                desc = "ACTION_INSERT_RECORD";
                break;
            case MSG_INSERT_RECORDS:
                desc = "ACTION_INSERT_RECORDS";
                break;
            case MSG_DELETE_RECORD:
                desc = "ACTION_DELETE_RECORD";
                break;
            case MSG_DELETE_FAVORITE_RECORD:
                desc = "ACTION_DELETE_FAVORITE_RECORD";
                break;
            case MSG_DELETE_OR_UPDATE_FAVORITE_RECORD:
                desc = "ACTION_DELETE_OR_UPDATE_FAVORITE_RECORD";
                break;
            case MSG_DELETE_ALL_FAVORITE_RECORDS:
                desc = "ACTION_DELETE_ALL_FAVORITE_RECORDS";
                break;
            case MSG_DELETE_ALL_CHASE_DRAMA_RECORDS:
                desc = "ACTION_DELETE_ALL_CHASE_DRAMA_RECORDS";
                break;
            case MSG_DELETE_ALL_HISTORY_RECORDS:
                desc = "ACTION_DELETE_ALL_HISTORY_RECORDS";
                break;
            case MSG_REMOVE_NEW_FLAG:
                desc = "ACTION_REMOVE_NEW_FLAG";
                break;
            case MSG_REMOVE_RECOMMEND_FLAG:
                desc = "ACTION_REMOVE_RECOMMEND_FLAG";
                break;
            case MSG_UPDATE_RECORD:
                desc = "ACTION_UPDATE_RECORD";
                break;
            case MSG_UPDATE_RECORDS:
                desc = "ACTION_UPDATE_RECORDS";
                break;
            case MSG_UPDATE_DECODE_MODE:
                desc = "ACTION_UPDATE_DECODE_MODE";
                break;
            case MSG_INSERT_VIDEO_PLAYER_CACHE:
                desc = "ACTION_INSERT_VIDEO_PLAYER_CACHE";
                break;
            case MSG_INSERT_VIDEO_PLAYER_CACHES:
                desc = "ACTION_INSERT_VIDEO_PLAYER_CACHE_LIST";
                break;
            case MSG_REMOVE_VIDEO_PLAYER_CACHE:
                desc = "ACTION_REMOVE_VIDEO_PLAYER_CACHE";
                break;
            case MSG_REMOVE_VIDEO_PLAYER_CACHES:
                desc = "ACTION_REMOVE_VIDEO_PLAYER_CACHE_LIST";
                break;
            case MSG_UPDATE_VIDEO_PLAYER_CACHE:
                desc = "ACTION_UPDATE_VIDEO_PLAYER_CACHE";
                break;
            case MSG_UPDATE_RECORD_EPISODE_INDEX:
                desc = "ACTION_UPDATE_RECORD_EPISODE_INDEX";
                break;
            default:
                desc = "MSG_UNKNOW";
        }
        return desc;
    }
    
    /**
     * Takes the same arguments as getBookmarks but is answered by getBookmarkList in the database,
     * again synchronously.
     */
    public final List<Bookmark> getBookmarkList(List<Integer> cpList,boolean ignoreCp) {
        return recordStore.getBookmarkList(cpList,ignoreCp);
    }
    
    /**
     * Returns a fixed tag string that differs from this class's name.
     */
    @Override
    protected final String getTag() {
        return "VideoRecordManager";
    }

    /**
     * Clears every pending message and callback first, so writes that are queued but not yet run
     * are dropped. The looper is then quit unless it is the main looper, which must never be quit.
     */
    @Override
    protected final void stopHandlerThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    /**
     * Starts the worker thread on first use, so after this call the write methods have a handler
     * to post to.
     */
    @Override
    protected final Handler getHandler() {
        if (handler == null) {
            startHandlerThread();
        }
        return handler;
    }

    /**
     * The base release runs before the syncer is freed.
     */
    @Override
    public final void release() {
        super.release();
        recordSyncer.release();
    }

    /**
     * Queued under the delete-or-update code; whether the favorite is deleted or updated is
     * decided in deleteOrUpdateFavoriteRecord.
     */
    public final void updateFavoriteRecord(Bookmark record) {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_OR_UPDATE_FAVORITE_RECORD, record, 0);
        handler.sendMessage(msg);
    }

    public final void removeCacheData(VideoPlayerCacheData record) {
        Message msg = SystemUtil.obtainMessage(MSG_REMOVE_VIDEO_PLAYER_CACHE, record, 0);
        handler.sendMessage(msg);
    }

    public final void deleteFavoriteRecord(String url) {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_FAVORITE_RECORD, url, 0);
        handler.sendMessage(msg);
    }

    public final void updateRecords(List<Bookmark> records) {
        Message msg = SystemUtil.obtainMessage(MSG_UPDATE_RECORDS, records, 0);
        handler.sendMessage(msg);
    }

    /**
     * The mode travels in arg1 with no object attached, and RecordHandler reads it back from
     * msg.arg1.
     */
    public final void setDecodeMode(int mode) {
        Message msg = SystemUtil.obtainMessage(MSG_UPDATE_DECODE_MODE, null, mode);
        handler.sendMessage(msg);
    }

    public final void updateRecord(Bookmark record) {
        Message msg = SystemUtil.obtainMessage(MSG_UPDATE_RECORD, record, 0);
        handler.sendMessage(msg);
    }

    public final void updateCacheData(VideoPlayerCacheData record) {
        Message msg = SystemUtil.obtainMessage(MSG_UPDATE_VIDEO_PLAYER_CACHE, record, 0);
        handler.sendMessage(msg);
    }

    public final void removeNewFlag(String videoId) {
        Message msg = SystemUtil.obtainMessage(MSG_REMOVE_NEW_FLAG, videoId, 0);
        handler.sendMessage(msg);
    }

    public final void addCacheDataList(List<VideoPlayerCacheData> records) {
        Message msg = SystemUtil.obtainMessage(MSG_INSERT_VIDEO_PLAYER_CACHES, records, 0);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the caller's thread and posts no message; it only returns what getNextCacheData
     * gives for the record.
     */
    public final VideoPlayerCacheData deleteEarliestCacheData(VideoPlayerCacheData record) {
        return recordStore.getNextCacheData(record);
    }

    /**
     * Does nothing while handler is already set. HandlerThread.getLooper blocks until the new
     * thread has prepared its looper, so the handler is bound to a live looper when this returns.
     */
    @Override
    protected final void startHandlerThread() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("VideoRecordManagerThread");
            thread.start();
            handler = new RecordHandler(thread.getLooper());
        }
    }

    public final void updateEpisodeIndex(Bookmark record) {
        Message msg = SystemUtil.obtainMessage(MSG_UPDATE_RECORD_EPISODE_INDEX, record, 0);
        handler.sendMessage(msg);
    }

    public final void removeRecommendFlag(String videoId) {
        Message msg = SystemUtil.obtainMessage(MSG_REMOVE_RECOMMEND_FLAG, videoId, 0);
        handler.sendMessage(msg);
    }

    public final void deleteCacheDataList(List<VideoPlayerCacheData> records) {
        Message msg = SystemUtil.obtainMessage(MSG_REMOVE_VIDEO_PLAYER_CACHES, records, 0);
        handler.sendMessage(msg);
    }

    public final Bookmark getBookmark(String videoId) {
        return recordStore.getBookmark(videoId);
    }

    /**
     * Runs on the worker thread, handling one message at a time in send order, and sends each code
     * to exactly one PlaybackDatabase call.
     */
    final class RecordHandler extends TaskHandler {
        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The base TaskHandler sees every message before the dispatch below.
            super.handleMessage(msg);
            // Any exception from a database call is printed and swallowed, so one failed write
            // leaves the worker thread running for the messages queued behind it.
            try {
                switch (msg.what) {
                    case MSG_INSERT_RECORD/*1*/:
                        recordStore.insertRecord((Bookmark) msg.obj);
                        break;
                    case MSG_INSERT_RECORDS/*2*/:
                        // Raw cast: the element type is not checked here, so the list must hold
                        // what insertRecords sent.
                        recordStore.insertRecords((List) msg.obj);
                        break;
                    case MSG_DELETE_RECORD/*3*/:
                        recordStore.deleteBookmark((String) msg.obj);
                        break;
                    case MSG_DELETE_FAVORITE_RECORD/*4*/:
                        recordStore.deleteFavoriteRecord((String) msg.obj);
                        break;
                    case MSG_DELETE_OR_UPDATE_FAVORITE_RECORD/*5*/:
                        recordStore.deleteOrUpdateFavoriteRecord((Bookmark) msg.obj);
                        break;
                    case MSG_DELETE_ALL_FAVORITE_RECORDS/*6*/:
                        recordStore.deleteAllFavoriteRecords();
                        break;
                    case MSG_DELETE_ALL_CHASE_DRAMA_RECORDS/*7*/:
                        recordStore.deleteAllChaseDramaRecords();
                        break;
                    case MSG_DELETE_ALL_HISTORY_RECORDS/*8*/:
                        recordStore.deleteAllHistoryRecords();
                        break;
                    case MSG_REMOVE_NEW_FLAG/*9*/:
                        recordStore.removeNewFlag((String) msg.obj);
                        break;
                    case MSG_REMOVE_RECOMMEND_FLAG/*10*/:
                        recordStore.removeRecommendFlag((String) msg.obj);
                        break;
                    case MSG_UPDATE_RECORD/*11*/:
                        recordStore.updateBookmark((Bookmark) msg.obj);
                        break;
                    case MSG_UPDATE_RECORDS/*12*/:
                        // A batch update is not written row by row here; the list is wrapped in a
                        // BookmarkList and handed to notifyVideoUpdate.
                        BookmarkList albumList = new BookmarkList((List) msg.obj);
                        recordStore.notifyVideoUpdate(albumList);
                        break;
                    case MSG_UPDATE_DECODE_MODE/*13*/:
                        recordStore.updateDecodeMode(msg.arg1);
                        break;
                    case MSG_INSERT_VIDEO_PLAYER_CACHE/*14*/:
                        recordStore.insertCacheData((VideoPlayerCacheData) msg.obj);
                        break;
                    case MSG_INSERT_VIDEO_PLAYER_CACHES/*15*/:
                        recordStore.insertCacheDataList((List) msg.obj);
                        break;
                    case MSG_REMOVE_VIDEO_PLAYER_CACHE/*16*/:
                        recordStore.deleteCacheData((VideoPlayerCacheData) msg.obj);
                        break;
                    case MSG_REMOVE_VIDEO_PLAYER_CACHES/*17*/:
                        recordStore.deleteCacheDataList((List) msg.obj);
                        break;
                    case MSG_UPDATE_VIDEO_PLAYER_CACHE/*18*/:
                        recordStore.updateCacheData((VideoPlayerCacheData) msg.obj);
                        break;
                    case MSG_UPDATE_RECORD_EPISODE_INDEX/*19*/:
                        recordStore.updateEpisodeIndex((Bookmark) msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the sync on the caller's thread, not the worker, so it is not ordered with writes still
     * waiting in the queue.
     */
    public final void syncRecords() {
        recordSyncer.sync();
    }

    /**
     * Clears the favorite set and then the chase-drama set through the syncer, by name and
     * synchronously. Unlike deleteAllFavoriteRecords, it does not go through the worker queue.
     */
    public final void clearFavoriteAndChaseRecords() {
        recordSyncer.clearRecords("video_favorite");
        recordSyncer.clearRecords("video_chase_drama");
    }

    /**
     * Sends no object and no argument; the code alone selects deleteAllFavoriteRecords on the
     * worker.
     */
    public final void deleteAllFavoriteRecords() {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_ALL_FAVORITE_RECORDS, null, 0);
        handler.sendMessage(msg);
    }

    public final void deleteAllChaseDramaRecords() {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_ALL_CHASE_DRAMA_RECORDS, null, 0);
        handler.sendMessage(msg);
    }

    public final void deleteAllHistoryRecords() {
        Message msg = SystemUtil.obtainMessage(MSG_DELETE_ALL_HISTORY_RECORDS, null, 0);
        handler.sendMessage(msg);
    }

    /**
     * Like the other getters below, this is a direct synchronous query that may miss writes still
     * queued on the worker.
     */
    public final List<Bookmark> getHistoryRecords() {
        return recordStore.getHistoryRecords();
    }

    public final List<Bookmark> getFavoriteRecords() {
        return recordStore.getFavoriteRecords();
    }

    public final List<Bookmark> getAllBookmarks() {
        return recordStore.getAllBookmarks();
    }

    public final Bookmark getLatestBookmark() {
        return recordStore.getLatestBookmark();
    }

    public final int getHistoryCount() {
        return recordStore.getHistoryCount();
    }

    public final int getFavoriteCount() {
        return recordStore.getFavoriteCount();
    }

    public final int getChaseDramaCount() {
        return recordStore.getChaseDramaCount();
    }

    public final int getRecordCount() {
        return recordStore.getRecordCount();
    }

    public final long getMaxPosWeight() {
        return recordStore.getMaxPosWeight();
    }

    public final List<VideoPlayerCacheData> getAllCacheData() {
        return recordStore.getAllCacheData();
    }

    public final List<VideoPlayerCacheData> getIncompleteCacheData() {
        return recordStore.getIncompleteCacheData();
    }

    public final List<VideoPlayerCacheData> getNotStartedCacheData() {
        return recordStore.getNotStartedCacheData();
    }
}

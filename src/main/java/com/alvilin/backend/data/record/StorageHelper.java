package com.alvilin.backend.data.record;

import android.content.Context;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.BookmarkJson;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.database.PlaybackDatabase;
import com.alvilin.datacenter.cache.DataCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the record store and the cloud store alike: sync takes the device's records kept in the
 * cloud (history, favourites, chased dramas) into the store and queues the store's own records
 * for the cloud store's next upload.
 */
public final class StorageHelper {

    private static final String TAG = "StorageHelper";
    private static final String[] VIDEO_ITEMS = {"video_history", "video_favorite", "video_chase_drama"};

    private static StorageHelper instance;

    private final Context context;
    private final PlaybackDatabase dao;

    private StorageHelper(Context context, PlaybackDatabase dao) {
        this.context = context;
        this.dao = dao;
    }

    public static synchronized StorageHelper getInstance(Context context, PlaybackDatabase dao) {
        if (instance == null) {
            instance = new StorageHelper(context.getApplicationContext(), dao);
        }
        return instance;
    }

    public void sync() {
        for (String item : VIDEO_ITEMS) {
            JSONArray elems = download(item);
            if (elems != null && elems.length() > 0) {
                // History carries the play positions, favourites and chased dramas the fav mark.
                List<Bookmark> records = "video_history".equals(item)
                        ? BookmarkJson.parseDetails(elems, dao) : BookmarkJson.parseSummaries(elems, dao);
                if (records != null) {
                    dao.insertRecords(records);
                }
            }
        }
        queueRecords();
    }

    /** Queues the store's records for the cloud store's next upload. */
    private void queueRecords() {
        DataCache cache = DataCache.getInstance(context);
        List<Integer> favoriteCategories = CategoryCache.getInstance().getVisibleIds(context);
        for (Bookmark bookmark : dao.getAllBookmarks()) {
            if (bookmark.lastPosition != -1) {
                cache.saveItem(bookmark.id, "video_history", "add",
                        BookmarkJson.toJson(bookmark, false, true).toString());
            }
            if (bookmark.isFav == 1) {
                boolean favorite = favoriteCategories != null && favoriteCategories.contains(bookmark.category);
                cache.saveItem(bookmark.id, favorite ? "video_favorite" : "video_chase_drama", "add",
                        BookmarkJson.toJson(bookmark, false, false).toString());
            }
        }
    }

    /** The cloud's copy of the item is cleared on the next upload, with nothing of it left to send. */
    public void clearRecords(String item) {
        DataCache cache = DataCache.getInstance(context);
        cache.setClearFlag(item, true);
        cache.clearItem(item);
    }

    public void release() {
        synchronized (StorageHelper.class) {
            instance = null;
        }
    }

    /** The records changed: they go to the cloud store with its next upload. */
    public static void notifyDataChanged(Context context) {
        getInstance(context, PlaybackDatabase.getInstance(context)).queueRecords();
    }

    /** The record store was lost: what waited for the cloud of its records is dropped. */
    public static void reset(Context context) {
        DataCache cache = DataCache.getInstance(context);
        for (String item : VIDEO_ITEMS) {
            cache.clearItem(item);
        }
    }

    /** The records of an item the cloud keeps for this device, or null. */
    private JSONArray download(String item) {
        String deviceId = AccountApi.getUuid(context);
        if (StringUtil.isEmpty(deviceId)) {
            return null;
        }
        try {
            String response = HttpBaseApi.fetchString(
                    HttpSetting.cloudServer + "/getItems?_id=" + deviceId + "&Item=" + item);
            if (StringUtil.isEmpty(response)) {
                return null;
            }
            JSONObject json = new JSONObject(response);
            return json.optInt("status", -1) == 0 ? json.optJSONArray("Elems") : null;
        } catch (Exception e) {
            Logger.warn(TAG, "can't read the cloud records of " + item);
            return null;
        }
    }
}

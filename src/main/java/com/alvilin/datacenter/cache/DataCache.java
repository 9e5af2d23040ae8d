package com.alvilin.datacenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The records waiting for the cloud store, kept across restarts: per item (history, favourites,
 * channels, ...) and operation ("add" or "discard"), one JSON record per id, the latest operation
 * of an id winning; and per item a flag that the server's copy must be cleared first.
 */
public final class DataCache {

    public static final List<String> items = Arrays.asList("video_history", "video_favorite",
            "video_chase_drama", "tv_common_use", "tv_favorite", "tv_decode", "active");
    public static final List<String> operates = Arrays.asList("add", "discard");

    private static DataCache instance;

    private final SharedPreferences store;

    private DataCache(Context context) {
        store = context.getSharedPreferences("cloud_data_cache", Context.MODE_PRIVATE);
    }

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether the server's copy of the item is to be cleared. */
    public synchronized boolean hasPending(String item) {
        return store.getBoolean(item + "_clear", false);
    }

    public synchronized void setClearFlag(String item, boolean clear) {
        store.edit().putBoolean(item + "_clear", clear).commit();
    }

    /** The records of an item and operation, or null when there are none. */
    public synchronized JSONArray getPendingArray(String item, String operate) {
        JSONObject records = read(item, operate);
        if (records.length() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Iterator<String> ids = records.keys(); ids.hasNext();) {
            try {
                array.put(new JSONObject(records.getString(ids.next())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public synchronized void removePending(String item, String operate) {
        store.edit().remove(item + "_" + operate).commit();
    }

    public synchronized void saveItem(String id, String item, String operate, String json) {
        SharedPreferences.Editor editor = store.edit();
        for (String other : operates) {
            JSONObject records = read(item, other);
            records.remove(id);
            editor.putString(item + "_" + other, records.toString());
        }
        JSONObject records = read(item, operate);
        try {
            records.put(id, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString(item + "_" + operate, records.toString()).commit();
    }

    /** Records of the item built as discards, by id. */
    public synchronized void saveCacheMap(String item, Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            saveItem(entry.getKey(), item, "discard", String.valueOf(entry.getValue()));
        }
    }

    /** Drops every waiting record of the item. */
    public synchronized void clearItem(String item) {
        SharedPreferences.Editor editor = store.edit();
        for (String operate : operates) {
            editor.remove(item + "_" + operate);
        }
        editor.commit();
    }

    private JSONObject read(String item, String operate) {
        try {
            return new JSONObject(store.getString(item + "_" + operate, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

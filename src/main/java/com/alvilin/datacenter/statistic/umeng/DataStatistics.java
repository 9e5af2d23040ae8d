/*
 * Sends analytics events to the Umeng MobclickAgent and writes a debug log line for each one. The
 * public onEvent, onEventBegin and onEventEnd methods drop null event ids. When onEvent gets no
 * attribute map, the event is rewritten as one launcher click event whose value is a localized
 * label from RES_ID_MAP; ids with no entry there are dropped. Play counting relies on shared
 * static state: recordTag stores the latest tag, and playTimesStatistics later pairs that tag with
 * the category that CategoryCache resolves from an integer. Category names are turned into event
 * ids through lazily built static maps keyed by localized strings.
 */
package com.alvilin.datacenter.statistic.umeng;

import android.content.Context;
import android.util.Log;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.livevideo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DataStatistics {
    private static final String TAG = "DataStatistics";
    
    /**
     * Used both as the event id and as the single attribute key of the category play count event.
     */
    public static final String CATEGORY_PLAY_TIMES = "category_play_times";
    
    // UI event
    public static final String EVENT_LIVE_TV = "event_live_tv";
    public static final String EVENT_TV_RECOMMEND = "event_tv_recommend";
    public static final String EVENT_TV = "event_tv";
    public static final String EVENT_TV_DURATION = "event_tv_duration";
    public static final String EVENT_MOVIE = "event_movie";
    public static final String EVENT_MOVIE_DURATION = "event_movie_duration";
    public static final String EVENT_VARIETY = "event_variety";
    public static final String EVENT_VARIETY_DURATION = "event_variety_duration";
    public static final String EVENT_CARTOON = "event_cartoon";
    public static final String EVENT_CARTOON_DURATION = "event_cartoon_duration";
    public static final String EVENT_HISTORY = "event_history";
    public static final String EVENT_SEARCH = "event_search";
    
    public static final String EVENT_DEFAULT_CHANNEL_CATEGORY = "event_default_channel_category";
    public static final String EVENT_DEFAULT_CHANNEL_PLAY_TIMES = "event_default_channel_play_times";
    
    public static final String EVENT_RECOMMEND = "event_recommend";
    public static final String SUBJECT_CLICK_EVENT = "event_subject";
    public static final String EVENT_BIND_ACCOUNT = "event_bind_account";
    public static final String EVENT_CONTACT_US = "event_contact_us";
    
    public static final String LAUNCHER_CLICK_EVENT = "launcher_click_event";
    public static final String SOHU_LAUNCHER_CLICK_EVENT = "sohu_launcher_click_event";
    
    /**
     * With this false, the public methods only log and send nothing.
     */
    private static final boolean UPLOAD_UMENG = true;
    
    /*
     * launcher click event res id map
     */
    private static final HashMap<String, Integer> RES_ID_MAP = new HashMap<String, Integer>();
    static {
        // Only these six ids can go through onEvent with a null map. For example, onEvent(ctx,
        // EVENT_SEARCH, null) sends LAUNCHER_CLICK_EVENT with {launcher_click_event: the
        // navigate_search string}, and onEvent(ctx, EVENT_TV, null) sends nothing.
        RES_ID_MAP.put(EVENT_LIVE_TV, R.string.navigate_livetv);
        RES_ID_MAP.put(EVENT_SEARCH, R.string.navigate_search);
        RES_ID_MAP.put(EVENT_HISTORY, R.string.navigate_history);
        RES_ID_MAP.put(EVENT_CONTACT_US, R.string.navigate_contact_us);
        RES_ID_MAP.put(EVENT_BIND_ACCOUNT, R.string.bind_account);
        RES_ID_MAP.put(EVENT_TV_RECOMMEND, R.string.navigate_tv_recommend);
    }
    
    /**
     * A non-null map goes out under the caller's id unchanged. A null map switches the event to
     * LAUNCHER_CLICK_EVENT, which groups the navigation clicks under one id with the label as its
     * attribute value.
     */
    private static final void _onEvent(Context context, String eventId, HashMap<String, String> map) {
        if (map == null) {
            Integer resId = RES_ID_MAP.get(eventId);
            if (resId != null) {
                HashMap<String, String> labelMap = new HashMap<String, String>();
                // The label comes from the current resources, so the reported value follows the
                // device language.
                labelMap.put(LAUNCHER_CLICK_EVENT, context.getResources().getString(resId));
                MobclickAgent.onEvent(context, LAUNCHER_CLICK_EVENT, labelMap);
            }
        } else {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
    
    /**
     * A null eventId is ignored before logging; any map, including an empty one, is sent as given.
     */
    public static final void onEvent(Context context, String eventId, HashMap<String, String> map) {
        if (eventId != null) {
            Log.d(TAG, "event: " + eventId + " triggered");
            if (UPLOAD_UMENG) {
                _onEvent(context, eventId, map);
            }
        }
    }
    
    /**
     * Starts a timed event; it must be closed by onEventEnd with the same id, for example one from
     * getDurationEventByCategory.
     */
    public static final void onEventBegin(Context context, String eventId) {
        if (eventId != null) {
            Log.d(TAG, "event begin " + eventId);
            if (UPLOAD_UMENG) {
                MobclickAgent.onEventBegin(context, eventId);
            }
        }
    }
    
    public static final void onEventEnd(Context context, String eventId) {
        if (eventId != null) {
            Log.d(TAG, "event end " + eventId);
            if (UPLOAD_UMENG) {
                MobclickAgent.onEventEnd(context, eventId);
            }
        }
    }
    
    /* ================================ play times statistic ====================================== */
    private static String sLastTag = null;
    /**
     * The static field is shared by all callers and is kept until it is replaced. Every later play
     * reuses the last tag, and passing null turns tag counting off.
     */
    public static final void recordTag(String tag) {
        sLastTag = tag;
    }
    
    /**
     * Sends up to two events, and each half is skipped when its lookup gives null.
     */
    public static final void playTimesStatistics(Context context, int type) {
        categoryPlayTimes(context, type);
        tagPlayTimes(context, type);
    }
    
    private static final void categoryPlayTimes(Context context, int type) {
        String category = getCategoryByNum(context, type);
        if (category != null) {
            Log.d(TAG, "play times event: category " + type + " " + category);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(CATEGORY_PLAY_TIMES, category);
            onEvent(context, CATEGORY_PLAY_TIMES, map);
        }
    }
    
    /**
     * Example: type resolves to the localized movie name and sLastTag is "hot", so this sends
     * event_movie with {event_movie: "hot"}. A category outside the four mapped ones sends
     * nothing.
     */
    private static final void tagPlayTimes(Context context, int type) {
        String tag = sLastTag;
        if (tag != null) {
            String subTag = getEventByCategory(context, type);
            if (subTag != null) {
                Log.d(TAG, "play times event: tag " + subTag + " sub tag " + tag);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(subTag, tag);
                onEvent(context, subTag, map);
            }
        }
    }
    
    /**
     * The category is sent as the attribute value under a key equal to the event id, and it is not
     * checked for null.
     */
    public static final void defaultChannelCategory(Context context, String category) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EVENT_DEFAULT_CHANNEL_CATEGORY, category);
        onEvent(context, EVENT_DEFAULT_CHANNEL_CATEGORY, map);
    }
    
    public static final void defaultChannelPlayTimes(Context context, String playTimes) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EVENT_DEFAULT_CHANNEL_PLAY_TIMES, playTimes);
        onEvent(context, EVENT_DEFAULT_CHANNEL_PLAY_TIMES, map);
    }
    
    /**
     * Returns null when the cache has no category for num or the category has no name.
     */
    public static final String getCategoryByNum(Context context, int num) {
        Category category = CategoryCache.getInstance().getCategory(context, num);
        return category != null && category.name != null ? category.name : null;
    }
    
    private static HashMap<String, String> sCategoryMap = null;
    /**
     * Double-checked lazy setup that locks on TAG. The keys come from the first caller's context,
     * so a later language change does not rebuild the map and lookups of new-language names return
     * null.
     */
    public static final HashMap<String, String> getCategoryMap(Context context) {
        if (sCategoryMap == null) {
            synchronized (TAG) {
                if (sCategoryMap == null) {
                    sCategoryMap = new HashMap<String, String>(4);
                    sCategoryMap.put(context.getResources().getString(R.string.navigate_soapdrama), DataStatistics.EVENT_TV);
                    sCategoryMap.put(context.getResources().getString(R.string.navigate_movie), DataStatistics.EVENT_MOVIE);
                    sCategoryMap.put(context.getResources().getString(R.string.navigate_variety), DataStatistics.EVENT_VARIETY);
                    sCategoryMap.put(context.getResources().getString(R.string.navigate_cartoon), DataStatistics.EVENT_CARTOON);
                }
            }
        }
        return sCategoryMap;
    }
    
    /**
     * Returns null when the category is unknown or is not one of the four mapped names, because a
     * null key is never put in the map.
     */
    public static final String getEventByCategory(Context context, int num) {
        String category = getCategoryByNum(context, num);
        return getCategoryMap(context).get(category);
    }
    
    private static HashMap<String, String> sDurationMap = null;
    /**
     * Same lazy pattern and locale caveat as getCategoryMap, but the values are the duration event
     * ids.
     */
    public static final HashMap<String, String> getDurationMap(Context context) {
        if (sDurationMap == null) {
            synchronized (TAG) {
                if (sDurationMap == null) {
                    sDurationMap = new HashMap<String, String>(4);
                    sDurationMap.put(context.getResources().getString(R.string.navigate_soapdrama), DataStatistics.EVENT_TV_DURATION);
                    sDurationMap.put(context.getResources().getString(R.string.navigate_movie), DataStatistics.EVENT_MOVIE_DURATION);
                    sDurationMap.put(context.getResources().getString(R.string.navigate_variety), DataStatistics.EVENT_VARIETY_DURATION);
                    sDurationMap.put(context.getResources().getString(R.string.navigate_cartoon), DataStatistics.EVENT_CARTOON_DURATION);
                }
            }
        }
        return sDurationMap;
    }
    
    /**
     * The returned id is meant for onEventBegin and onEventEnd; it is null for unmapped
     * categories, which those methods then ignore.
     */
    public static final String getDurationEventByCategory(Context context, int num) {
        String category = getCategoryByNum(context, num);
        return getDurationMap(context).get(category);
    }
}

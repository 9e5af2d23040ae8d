/*
 * Event id constants for funnel tracking of navigation clicks, play entry points and detail pages,
 * plus a lookup from a category number to that category's navigation event. getEvent resolves the
 * number to a category name through CategoryCache, then looks that name up in a lazily built
 * static map keyed by localized navigation strings for five categories. None of the code shown
 * here sends events; callers take the returned ids elsewhere.
 */
package com.alvilin.datacenter.statistic.umeng;

import android.content.Context;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.livevideo.R;

import java.util.HashMap;

public class FunnelBaseEvent {
    /**
     * Used only as the lock object for building the category map.
     */
    private static final String TAG = "FunnelBaseEvent";

    // navigation
    public static final String EVENT_UI_HOT = "fbe_UI_hot";
    
    public static final String EVENT_UI_HISTORY = "fbe_UI_history";
    public static final String EVENT_UI_SEARCH = "fbe_UI_search";
    
    public static final String EVENT_UI_SOAPDRAMA = "fbe_UI_soapdrama";
    public static final String EVENT_UI_MOVIE = "fbe_UI_movie";
    public static final String EVENT_UI_VARIETY = "fbe_UI_variety";
    public static final String EVENT_UI_CARTOON = "fbe_UI_cartoon";
    public static final String EVENT_UI_CHILDREN = "fbe_UI_children";
    
    /**
     * These four have no entry in the category map, so getEvent never returns them.
     */
    public static final String EVENT_UI_SUBJECT = "fbe_UI_subject";
    public static final String EVENT_UI_RANK = "fbe_UI_rank";
    public static final String EVENT_UI_ARTIST = "fbe_UI_artist";
    public static final String EVENT_UI_EVERYONE_WATCH = "fbe_UI_everyone_watch";
    
    // 剧集类型页面入口点击
    public static final String EVENT_PLAY_HISTORY = "fbe_play_history";
    public static final String EVENT_PLAY_SEARCH = "fbe_play_search";
    
    /**
     * Each category has three play entry ids that differ only in the suffix: rec, first or other.
     */
    public static final String EVENT_PLAY_SOAPDRAMA_POS_RECOMMEND = "fbe_play_soapdrama_pos_rec";
    public static final String EVENT_PLAY_SOAPDRAMA_POS_FIRST = "fbe_play_soapdrama_pos_first";
    public static final String EVENT_PLAY_SOAPDRAMA_POS_OTHER = "fbe_play_soapdrama_pos_other";
    
    public static final String EVENT_PLAY_MOVIE_POS_RECOMMEND = "fbe_play_movie_pos_rec";
    public static final String EVENT_PLAY_MOVIE_POS_FIRST = "fbe_play_movie_pos_first";
    public static final String EVENT_PLAY_MOVIE_POS_OTHER = "fbe_play_movie_pos_other";

    public static final String EVENT_PLAY_VARIETY_POS_RECOMMEND = "fbe_play_variety_pos_rec";
    public static final String EVENT_PLAY_VARIETY_POS_FIRST = "fbe_play_variety_pos_first";
    public static final String EVENT_PLAY_VARIETY_POS_OTHER = "fbe_play_variety_pos_other";

    public static final String EVENT_PLAY_CARTOON_POS_RECOMMEND = "fbe_play_cartoon_pos_rec";
    public static final String EVENT_PLAY_CARTOON_POS_FIRST = "fbe_play_cartoon_pos_first";
    public static final String EVENT_PLAY_CARTOON_POS_OTHER = "fbe_play_cartoon_pos_other";
    
    public static final String EVENT_PLAY_CHILDREN_POS_RECOMMEND = "fbe_play_children_pos_rec";
    public static final String EVENT_PLAY_CHILDREN_POS_FIRST = "fbe_play_children_pos_first";
    public static final String EVENT_PLAY_CHILDREN_POS_OTHER = "fbe_play_children_pos_other";
    
    /**
     * These entries have a single id each, with no per-position split.
     */
    public static final String EVENT_PLAY_SUBJECT = "fbe_play_subject";
    public static final String EVENT_PLAY_RANK = "fbe_play_rank";
    public static final String EVENT_PLAY_ARTIST = "fbe_play_artist";
    public static final String EVENT_PLAY_HOT = "fbe_play_hot";
    public static final String EVENT_PLAY_EVERYONE_WATCH = "fbe_play_everyone_watch";
    
    // detail
    public static final String EVENT_TAG_GUESS_LIKE = "fbe_tag_guess_like";
    /**
     * The reported id is the string value, not the constant name, so changing a value moves later
     * data to a different event in the reports.
     */
    public static final String EVENT_PROGRAM_INFO_HISTORY = "fbe_program_info_histroy";
    public static final String EVENT_PROGRAM_INFO_SEARCH = "fbe_program_info_search";
    public static final String EVENT_PLAY_TAG_GUESS_LIKE = "fbe_play_tag_guess_like";
    public static final String EVENT_PROGRAM_INFO_TAG_GUESS_LIKE = "fbe_program_info_tag_guess_like";
    
    public static final String EVENT_PROGRAM_INFO_SUBJECT = "fbe_program_info_subject";
    public static final String EVENT_PROGRAM_INFO_RANK = "fbe_program_info_rank";
    public static final String EVENT_PROGRAM_INFO_ARTIST = "fbe_program_info_artist";
    public static final String EVENT_PROGRAM_INFO_HOT = "fbe_program_info_hot";
    
    // 首位入口进入的剧集
    public static final String EVENT_POS_FIRST_SOAPDRAMA = "fbe_pos_first_soapdrama";
    public static final String EVENT_POS_FIRST_MOVIE = "fbe_pos_first_movie";
    public static final String EVENT_POS_FIRST_VARIETY = "fbe_pos_first_variety";
    public static final String EVENT_POS_FIRST_CARTOON = "fbe_pos_first_cartoon";
    public static final String EVENT_POS_FIRST_CHILDREN = "fbe_pos_first_children";
    
    /**
     * The other-position counterparts of the first-position ids above, with one id per category.
     */
    public static final String EVENT_POS_OTHER_SOAPDRAMA = "fbe_pos_other_soapdrama";
    public static final String EVENT_POS_OTHER_MOVIE = "fbe_pos_other_movie";
    public static final String EVENT_POS_OTHER_VARIETY = "fbe_pos_other_variety";
    public static final String EVENT_POS_OTHER_CARTOON = "fbe_pos_other_cartoon";
    public static final String EVENT_POS_OTHER_CHILDREN = "fbe_pos_other_children";
    
    public static final String EVENT_POS_RECOMMEND_SOAPDRAMA = "fbe_pos_rec_soapdrama";
    public static final String EVENT_POS_RECOMMEND_MOVIE = "fbe_pos_rec_movie";
    /**
     * The constant name uses REC where its siblings use RECOMMEND, but the value follows the same
     * fbe_pos_rec_ pattern.
     */
    public static final String EVENT_POS_REC_VARIETY = "fbe_pos_rec_variety";
    public static final String EVENT_POS_RECOMMEND_CARTOON = "fbe_pos_rec_cartoon";
    public static final String EVENT_POS_RECOMMEND_CHILDREN = "fbe_pos_rec_children";
    
    public static final int ITEM_POS_FIRST = 20;
    
    private static HashMap<String, String> sCategoryEventMap = null;
    /**
     * Takes the lock on every call, not only on first use, and builds the map once. The keys come
     * from the first caller's resources, so a later language change leaves old-language keys. It
     * has five entries, including children, while the maps in DataStatistics have four.
     */
    public static final HashMap<String, String> getCategoryEventMap(Context context) {
        synchronized (TAG) {
            if (sCategoryEventMap == null) {
                sCategoryEventMap = new HashMap<String, String>();
                sCategoryEventMap.put(context.getResources().getString(R.string.navigate_soapdrama), EVENT_UI_SOAPDRAMA);
                sCategoryEventMap.put(context.getResources().getString(R.string.navigate_movie), EVENT_UI_MOVIE);
                sCategoryEventMap.put(context.getResources().getString(R.string.navigate_variety), EVENT_UI_VARIETY);
                sCategoryEventMap.put(context.getResources().getString(R.string.navigate_cartoon), EVENT_UI_CARTOON);
                sCategoryEventMap.put(context.getResources().getString(R.string.naviage_children), EVENT_UI_CHILDREN);
            }
        }
        return sCategoryEventMap;
    }
    
    /**
     * Gives the same result as DataStatistics.getCategoryByNum: null when the cache has no
     * category or the category has no name.
     */
    public static final String getCategoryByNum(Context context, int num) {
        Category category = CategoryCache.getInstance().getCategory(context, num);
        return category != null && category.name != null ? category.name : null;
    }
    
    /**
     * Example: a num whose category name equals the localized navigate_movie string returns
     * fbe_UI_movie. An unknown num, or a name not in the map, returns null.
     */
    public static final String getEvent(Context context, int num) {
        return getCategoryEventMap(context).get(FunnelBaseEvent.getCategoryByNum(context, num));
    }
    
    private static final int ITEM_SIZE = 20;
}

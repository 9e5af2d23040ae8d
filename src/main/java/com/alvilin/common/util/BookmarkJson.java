/*
 * Converts bookmarks between JSON and Bookmark objects in both directions. Parsing merges into the
 * row already stored under the same id through dao.getBookmark, so fields a parser does not set
 * keep their stored values. parseSummary fills the listing fields and marks the item as a
 * favourite. parseDetail fills playback-progress fields. Both finish with normalizeBookmark. Time
 * values are multiplied by 1000 on parse and divided by 1000 on write.
 */
package com.alvilin.common.util;

import com.alvilin.database.PlaybackDatabase;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookmarkJson {
    /**
     * Returns null for a null object, a missing or empty id, or any exception; despite the throws
     * clause, errors are caught here.
     */
    private static Bookmark parseSummary(JSONObject obj, PlaybackDatabase dao) throws JSONException {
        try {
            if (obj != null) {
                String itemId = obj.optString("id");
                if (!StringUtil.isEmpty(itemId)) {
                    // Reusing the stored row keeps fields this parser never sets, such as
                    // lastPosition, as they were.
                    Bookmark item = dao.getBookmark(itemId);
                    if (item == null) {
                        item = new Bookmark();
                        item.id = itemId;
                    }
                    item.title = obj.optString("title");
                    item.category = obj.optInt("category");
                    // The key is spelled "decription" in parse and write alike, so both sides must
                    // change together.
                    item.description = obj.optString("decription");
                    item.imgUrl = obj.optString("img_url");
                    // A JSON value of 90 is stored as 90,000; a missing key gives 0.
                    item.updateTime = obj.optLong("update_time") * 1000;
                    item.posWeight = obj.optLong("pos_weight", 0);
                    // The four type-related fields are overwritten only when "type" is present,
                    // otherwise their stored values stay.
                    if (obj.has("type")) {
                        item.type = obj.optInt("type");
                        item.typeId = obj.optString("type_id");
                        item.name = obj.optString("name");
                        item.avatarUrl = obj.optString("avatar_url");
                    }
                    // Every item parsed here is marked as a favourite.
                    item.isFav = 1;
                    item.episodesIndex = obj.optInt("episodes_index");
                    item.episodesUpdateNum = obj.optInt("episodes_update_num");
                    item.wxOpenId = obj.optString("wx_openid");
                    // Must run after title, description and episodesUpdateNum are set, since it
                    // derives fields from them.
                    normalizeBookmark(item);
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Skips entries that parse to null. An exception stops the loop and returns what was parsed so
     * far; a null array gives an empty list, never null.
     */
    public static List<Bookmark> parseSummaries(JSONArray array, PlaybackDatabase dao) {
        List<Bookmark> resultList = new ArrayList<Bookmark>();
        
        try {
            int size = array.length();
            for (int i = 0; i < size; ++i) {
                Bookmark item = BookmarkJson.parseSummary(array.getJSONObject(i), dao);
                if (item != null)
                    resultList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return resultList;
    }
    
    /**
     * Passes false as toJson's clearForUpload and this method's flag as toJson's withDetail. The
     * summary fields are always written, and the flag adds only the detail fields.
     */
    public static JSONArray toJsonArray(List<? extends Bookmark> items, boolean withDetail) {
        JSONArray array = new JSONArray();
        
        if (items != null) {
            for (Bookmark item : items) {
                array.put(BookmarkJson.toJson(item, false, withDetail));
            }
        }
        
        return array;
    }
    
    /**
     * clearForUpload true writes only id and create_time, and withDetail matters only when
     * clearForUpload is false. create_time is the current time divided by 1000, not a value from
     * the item.
     */
    public static JSONObject toJson(Bookmark item, boolean clearForUpload, boolean withDetail) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", item.id);
            obj.put("create_time", SystemUtil.getCurrentTime() / 1000);
            
            if (!clearForUpload) {
                obj.put("title", item.title);
                obj.put("category", item.category);
                obj.put("decription", item.description);
                obj.put("img_url", item.imgUrl);
                obj.put("update_time", item.updateTime / 1000);
                obj.put("pos_weight", item.posWeight);
                obj.put("type", item.type);
                obj.put("type_id", item.typeId);
                obj.put("name", item.name);
                obj.put("avatar_url", item.avatarUrl);
                obj.put("episodes_update_num", item.episodesUpdateNum);
                obj.put("wx_openid", item.wxOpenId);
                if (withDetail) {
                    obj.put("episodes_index", item.episodesIndex);
                    // Integer division truncates, so a position of 1500 is written as 1.
                    obj.put("lastposition", item.lastPosition / 1000);
                    obj.put("provider", item.provider);
                    obj.put("duration", item.duration / 1000);
                    obj.put("ratio", item.ratio);
                    obj.put("episode_title", item.episodeTitle);
                    obj.put("episode_num", item.episodeNum);
                    obj.put("cumulative_player_time", item.cumulativePlayerTime / 1000);
                    obj.put("clear_last_position", item.clearLastPosition);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * A title with exactly one split, e.g. "Show;Episode 12", becomes title "Show" and
     * episodeTitle "Episode 12", and episodeNum comes from extractLastInt. "A;B;C" keeps only "A"
     * and leaves the episode fields alone. "Show;" splits to one part, since split drops trailing
     * empties. The title no longer contains ";" afterwards, so a second run leaves it unchanged.
     */
    private static void normalizeBookmark(Bookmark item) {
        if (item != null) {
            if (!StringUtil.isEmpty(item.title) && item.title.contains(";")) {
                String arr[] = item.title.split(";");
                if (arr.length == 2) {
                	item.title  = arr[0];
                	if (!StringUtil.isEmpty(arr[1])) {
                		item.episodeTitle = arr[1];
                		item.episodeNum = StringUtil.extractLastInt(item.episodeTitle);
                	}
                } else {
                	item.title = arr[0];
                }
            }
            
            // Only a count of zero or less is replaced, with what StringUtil.extractLastInt
            // returns for the description.
            if (item.episodesUpdateNum <= 0) {
                if (!StringUtil.isEmpty(item.description)) {
                    item.episodesUpdateNum = StringUtil.extractLastInt(item.description);
                }
            }
        }
    }
    
    /**
     * A null or empty list does nothing; each item is normalised in place.
     */
    public static void normalizeBookmarks(List<? extends Bookmark> items) {
        if (items != null && !items.isEmpty()) {
            for (Bookmark item : items) {
                BookmarkJson.normalizeBookmark(item);
            }
        }
    }
    
    /**
     * Unlike parseSummary, progress fields are written even when their keys are missing, so absent
     * keys reset stored values to 0 or "". It does not touch isFav or the type fields.
     */
    private static Bookmark parseDetail(JSONObject obj, PlaybackDatabase dao) throws JSONException {
       try {
           if (obj != null) {
               String itemId = obj.optString("id");
               if (!StringUtil.isEmpty(itemId)) {
                   Bookmark item = dao.getBookmark(itemId);
                   if (item == null) {
                       item = new Bookmark();
                       item.id = itemId;
                   }
                   
                   item.title = obj.optString("title");
                   item.category = obj.optInt("category");
                   item.description = obj.optString("decription");
                   item.imgUrl = obj.optString("img_url");
                   item.updateTime = obj.optLong("update_time") * 1000;
                   item.posWeight = obj.optLong("pos_weight", 0);
                   
                   item.episodesIndex = obj.optInt("episodes_index");
                   item.lastPosition  = obj.optLong("lastposition") * 1000;
                   item.provider = obj.optString("provider");
                   item.duration = obj.optLong("duration") * 1000;
                   item.ratio = obj.optInt("ratio");
                   item.episodesUpdateNum = obj.optInt("episodes_update_num");
                   item.episodeNum = obj.optInt("episode_num");
                   // normalizeBookmark may then replace episodeTitle and episodeNum when the title
                   // splits into exactly two parts.
                   item.episodeTitle = obj.optString("episode_title");
                   item.cumulativePlayerTime = obj.optLong("cumulative_player_time") * 1000;
                   item.clearLastPosition = obj.optInt("clear_last_position", 0);
                   item.wxOpenId = obj.optString("wx_openid");

                   normalizeBookmark(item);
                   return item;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
      return null;
    }

    public static List<Bookmark> parseDetails(JSONArray array, PlaybackDatabase dao) {
        // A null or empty array leaves len at -1 or 0, so the method returns null rather than an
        // empty list; callers must check for null.
        int len = array != null ? array.length() : -1;
        List<Bookmark> bookmarks =  null;
        if (len > 0 )
            bookmarks = new ArrayList<Bookmark>();
        try {
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                Bookmark b = parseDetail(obj, dao);
                if (b != null) {
                    bookmarks.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmarks;
    }
}

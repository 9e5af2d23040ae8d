/*
 * Worker thread that passes a cached video's provider URL, site, definition and id to PluginParser
 * and hands the resulting list of URLs to a callback. Failures are only printed, and the callback
 * is skipped for a null or empty playlist, so the caller hears nothing in those cases.
 */
package com.alvilin.livevideo.ads;

import com.alvilin.common.Launcher;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.Logger;
import com.alvilin.plugincenter.parsers.PluginParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UrlParseThread extends Thread {
    
    private UrlParseCallback callback;
    private VideoPlayerCacheData data;
    
    public UrlParseThread(VideoPlayerCacheData cacheData, UrlParseCallback cb) {
        super();
        callback = cb;
        data = cacheData;
    }
    
    /**
     * Returns null for missing data, a missing provider URL or a null parser result. A missing
     * playlist key throws and also yields null, while an error partway through the loop returns
     * the URLs copied so far.
     */
    private static List<String> parsePlaylist(VideoPlayerCacheData cacheData) {
        if (cacheData == null || cacheData.providerUrl == null) {
            return null;
        }
        
        Logger.verboseIfLauncherDebug("UrlParseThread", "parseCurrentVideoUrl : data.provider_url = " + cacheData.providerUrl);
        List<String> list = null;
        try {
            JSONObject param = new JSONObject();
            param.put("context", Launcher.appContext);
            param.put("definition", cacheData.definition);
            param.put("url", cacheData.providerUrl);
            param.put("site", cacheData.provider);
            param.put("id", cacheData.programId);
            JSONObject playlistObj = PluginParser.parse(Launcher.appContext, param);
            if (playlistObj == null) {
                return null;
            } else {
                JSONArray urlArray = playlistObj.getJSONArray("playlist");
                if (urlArray == null) {
                    return null;
                }
                list = new ArrayList<String>(urlArray.length());
                for (int i = 0; i < urlArray.length(); i++) {
                    list.add(urlArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    @Override
    public void run() {
        List<String> playlist = parsePlaylist(data);
        if (callback != null && playlist != null && !playlist.isEmpty()) {
            // The callback runs on this worker thread, not the UI thread.
            callback.onUrlsParsed(playlist, data);//回调解析好的数据
        }
    }

    public interface UrlParseCallback {
        void onUrlsParsed(List<String> playlist, VideoPlayerCacheData data);//解析好的url列表,以及该url本地对应的缓存数据
    }
}

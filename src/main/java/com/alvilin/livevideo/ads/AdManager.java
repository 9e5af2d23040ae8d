/*
 * Fetches ad settings JSON from the server's /api/ads endpoint and saves it in the "alvilin_ads"
 * shared preferences when its lastmodified value is newer or nothing is stored yet. It also copies
 * the fields into a static VideoOption cache, which getAdInfo and isAdEnabled rebuild from the
 * saved JSON while it is still null. A second static cache, a WeixinSession, is filled from the
 * AppSettings.weixinConfig JSON, lazily by isShowInMyFav or on demand by loadWeixinConfig. When an
 * enabled feature names images, they are removed from the image fetcher's disk cache so they are
 * fetched again.
 */
package com.alvilin.livevideo.ads;

import android.content.Context;

import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.entity.livevideo.VideoOption;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.weixin.data.WeixinSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ad and weixin settings and keeps them cached.
 */
public final class AdManager {

    /**
     * Ad fields cached for the whole process, null until refreshAds accepts a response or
     * getAdInfo loads the saved JSON. The VideoOption fields carry ad values here: sourceId is the
     * welcome picture, sourceName the detail picture, sourceLink the title, format the subtitle,
     * isHd the ad status and enabled the weixin status.
     */
    private static VideoOption adInfo;

    /**
     * Gives an empty string for a null name or a missing key, so callers can test the result with
     * StringUtil.isEmpty.
     */
    private static String getPrefString(Context context,String name){
        if (name == null) {
            return "";
        }
        return context.getSharedPreferences(
                "alvilin_ads", 0).getString(name, "");
    }

    public static void refreshAds(Context context) {
        if (context != null && !context.isRestricted()) {
            long lastModified = context.getSharedPreferences(
                    "alvilin_ads", 0).getLong("lastmodified", 0);
            String dataJson = getPrefString(context, "dataJson");
            String res = HttpBaseApi.fetchStringCached(getAdsUrl());
            Logger.verboseIfLauncherDebug("AlvilinAdController", "checkAd result = " + res);
            if (StringUtil.isEmpty(res)) {
                return;
            }
            try {
                JSONObject jObj = new JSONObject(res);
                // Accepts the response when its timestamp is newer or no JSON is saved. Saved 100
                // and server 120 updates; saved 120 and server 120 with JSON present does nothing;
                // a first run (saved 0, no JSON) updates.
                if (lastModified < jObj.getLong("lastmodified")  || StringUtil.isEmpty(dataJson)) {
                    // The timestamp and JSON are committed before the fields are read, so if a
                    // later key is missing they stay saved while adInfo keeps its earlier values.
                    context.getSharedPreferences("alvilin_ads", 0).edit()
                            .putLong("lastmodified", jObj.getLong("lastmodified")).commit();
                    if (!StringUtil.isEmpty(res)) {
                        context.getSharedPreferences("alvilin_ads", 0).edit().putString("dataJson", res).commit();
                    }
                    
                    String img = jObj.getString("ads_welcome_pic");
                    String img2= jObj.getString("ads_detail_pic");
                    String webpage = jObj.getString("ads_title");
                    boolean adStatus = (jObj.getInt("ads_status") == 1);
                    String adText = jObj.getString("ads_subtitle");
                    boolean weixinStatus = (jObj.getInt("weixin_status") == 1);
                    // The existing instance is updated in place, so callers already holding it
                    // from getAdInfo see the new values.
                    if (adInfo == null) {
                        adInfo = new VideoOption();
                    }
                    adInfo.sourceName = img2;
                    adInfo.sourceId = img;
                    adInfo.sourceLink = webpage;
                    adInfo.isHd = adStatus;
                    adInfo.format = adText;
                    adInfo.enabled = weixinStatus;
                    // With ads switched on, both picture URLs are dropped from the disk cache so
                    // the next load fetches current images.
                    if (adStatus) {
                        ImageFetcher.getMetroFetcher(context).removeFromDisk(img);
                        ImageFetcher.getMetroFetcher(context).removeFromDisk(img2);
                    }
                }
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private static WeixinSession weixinConfig;

    /**
     * Parses AppSettings.weixinConfig only on the first call; later calls return the cached flag
     * until loadWeixinConfig replaces the object. Empty JSON, JSON without show_in_myfav_status,
     * or a parse error leaves the flag at WeixinSession's default.
     */
    public static boolean isShowInMyFav() {
        if (weixinConfig != null) {
            return weixinConfig.enabled;
        }
        String configJson = AppSettings.weixinConfig;
        weixinConfig = new WeixinSession();
        try {
            if (!StringUtil.isEmpty(configJson)) {
                JSONObject jObj = new JSONObject(configJson);
                    if (configJson.contains("show_in_myfav_status")) {
                        weixinConfig.enabled = jObj.optInt("show_in_myfav_status") == 1 ? true : false;
                        weixinConfig.id = jObj.optString("show_in_myfav_img");
                        weixinConfig.name = jObj.optString("weixin_detail_img");
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weixinConfig.enabled;
    }
    
    public static WeixinSession getWeixinConfig() {
        return weixinConfig;
    }
    
    /**
     * Builds a fresh WeixinSession only when the settings JSON is non-empty, otherwise keeping any
     * earlier object. When the feature is on, it also drops the named images from the disk cache.
     */
    public static void loadWeixinConfig(Context context) {
        String configJson = AppSettings.weixinConfig;
        Logger.verboseIfLauncherDebug("weixin", "WEIXIN_CONFIG_JSON = " + configJson);
        try {
            if (!StringUtil.isEmpty(configJson)) {
                weixinConfig = new WeixinSession();
                JSONObject jObj = new JSONObject(configJson);
                if (configJson.contains("show_in_myfav_status")) {
                    weixinConfig.enabled = jObj.optInt("show_in_myfav_status") == 1 ? true : false;
                    weixinConfig.id = jObj.optString("show_in_myfav_img");
                    weixinConfig.name = jObj.optString("weixin_detail_img");
                    if (weixinConfig.enabled) {
                        if (!StringUtil.isEmpty(weixinConfig.id)) {
                            ImageFetcher.getMetroFetcher(context).removeFromDisk(weixinConfig.id);
                        }
                        if (!StringUtil.isEmpty(weixinConfig.name)) {
                            ImageFetcher.getMetroFetcher(context).removeFromDisk(weixinConfig.name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the ads JSON again and returns its raw weixin_status integer. It returns -1 for an
     * unusable context, an empty response or an unreadable key, and changes neither the
     * preferences nor adInfo.
     */
    public static int getWeixinStatus(Context context) {
        int status = -1;
        if (context != null && !context.isRestricted()) {
            String res = HttpBaseApi.fetchStringCached(getAdsUrl());
            Logger.verboseIfLauncherDebug("AlvilinAdController", "checkAd result = " + res);
            if (StringUtil.isEmpty(res)) {
                return status;
            }
            try {
                JSONObject jObj = new JSONObject(res);
                status = jObj.getInt("weixin_status"); 
            }catch (JSONException e1) {
                e1.printStackTrace();
                
            }
        }
        return status;
    }
    
    private static String getAdsUrl() {
        StringBuilder url = AppSettings.toHttpUrl(HttpSetting.domain);
        url.append("/api/ads");
        return  url.toString();
    }
    
    /**
     * Returns the cached ad info, loading it from the stored JSON on first use.
     * @param context
     * @return
     */
    public static VideoOption getAdInfo(Context context) {
        if (adInfo == null) {
            String dataJson = getPrefString(context, "dataJson");
            adInfo = new VideoOption();
            // The object is cached before parsing, so a missing key leaves it partly filled and it
            // is not reloaded on later calls.
            if (!StringUtil.isEmpty(dataJson)) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(dataJson);
                    adInfo.sourceId = jObj.getString("ads_welcome_pic");
                    adInfo.sourceLink = jObj.getString("ads_title");
                    adInfo.sourceName = jObj.getString("ads_detail_pic");
                    adInfo.isHd = jObj.getInt("ads_status") == 1;
                    adInfo.format = jObj.getString("ads_subtitle");
                    adInfo.enabled = jObj.getInt("weixin_status") == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return adInfo;
    }
    
    public static boolean isAdEnabled(Context context) {
        // getAdInfo leaves adInfo non-null, so the result is the ads_status flag, or the
        // VideoOption default when no JSON was saved.
        if (adInfo == null) {
            getAdInfo(context);
        }
        return adInfo.isHd;
    }
}

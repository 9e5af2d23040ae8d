/*
 * Reads online configuration values through MobclickAgent.getConfigParams and falls back to the
 * caller's default when a value is missing or unusable. buildConfigMap gathers the current values
 * of HttpSetting and AppSettings fields under fixed string names. The values are read once, when
 * the map is built, so later changes to those fields do not appear in a map already returned.
 */
package com.alvilin.common.util;

import android.content.Context;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟配置读取类
 */
public final class UmengConfigReader {

    public static int getConfigInt(Context context, String key, int defaultValue) {
        int intValue = defaultValue;
        try {
            String value = MobclickAgent.getConfigParams(context, key);
            // A null or non-numeric value makes parseInt throw NumberFormatException, which is
            // caught, so defaultValue is returned.
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intValue;
    }

    public static String getConfigString(Context context, String key, String defaultValue) {
        String confVal = null;
        try {
            confVal = MobclickAgent.getConfigParams(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "".endsWith(x) is true only when x is empty, so null or "" gives defaultValue: ""
        // returns the default, while "5" returns "5".
        return confVal != null && !"".endsWith(confVal) ? confVal : defaultValue;
    }

    /**
     * 构建配置参数表
     */
    public static Map<String, Object> buildConfigMap() {
        // A new HashMap is built on each call; it keeps no insertion order and accepts null
        // values, so a field that is still null is stored as a null entry rather than left out.
        Map<String, Object> params = new HashMap<String, Object>();
        // Names and sources are mixed: most entries read AppSettings, while the server, domain and
        // URL entries read HttpSetting.
        params.put("client_port", HttpSetting.clientPort);
        params.put("online_custom_channels", HttpSetting.onlineCustomChannelsUrl);
        params.put("cloud_server", HttpSetting.cloudServer);
        params.put("live_tv_category", HttpSetting.liveTvCategoryUrl);
        params.put("query_region_url", HttpSetting.queryRegionUrl);
        params.put("urlparse_domain", HttpSetting.urlparseDomain);
        params.put("v2_plugin_config", HttpSetting.v2PluginConfig);
        params.put("webox_device_name", AppSettings.weboxDeviceName);
        params.put("default_use_hardware_decode_devices", AppSettings.hardwareDecodeDevices);
        params.put("support_current_positon_devices", AppSettings.currentPositionDevices);
        params.put("support_video_caching_devices", AppSettings.videoCachingDevices);
        params.put("support_tv_caching_devices", AppSettings.tvCachingDevices);
        params.put("volume_shield_device", AppSettings.volumeShieldDevices);
        params.put("delay_video_output_device", AppSettings.delayVideoOutputDevices);
        params.put("p2p_shield_devices", AppSettings.p2pShieldDevices);
        params.put("max_api_cache_item_size", AppSettings.maxApiCacheItemSize);
        params.put("max_api_cache_byte_size", AppSettings.maxApiCacheByteSize);
        params.put("sync_server_time_interval", AppSettings.syncServerTimeInterval);
        params.put("auto_start_delay_interval", AppSettings.autoStartDelayInterval);
        params.put("decode_config", AppSettings.decodeConfig);
        params.put("weixin_config", AppSettings.weixinConfig);
        params.put("cloudstore", AppSettings.cloudStoreConfig);
        params.put("new_logcat_config", AppSettings.newLogcatConfig);
        params.put("cloud_upload_duration", AppSettings.cloudUploadDuration);
        params.put("like_filter_progress", AppSettings.likeFilterProgress);
        params.put("like_filter_cumulative_player_time", AppSettings.likeFilterCumulativePlayerTime);
        params.put("launcher_task_sync_interval", AppSettings.launcherTaskSyncInterval);
        params.put("configurations_update_interval", AppSettings.configurationsUpdateInterval);
        // This name differs from its field, onlineParametersUrl, so the field cannot be found by
        // searching for the name.
        params.put("alvilin_params_url", HttpSetting.onlineParametersUrl);
        params.put("online_params_type", AppSettings.onlineParamsType);
        params.put("attestation_domain", HttpSetting.attestationDomain);
        params.put("serverlist", HttpSetting.serverList);
        params.put("data_statistics", AppSettings.dataStatistics);
        params.put("file_suffix", AppSettings.fileSuffixes);
        params.put("webox_cache_config", AppSettings.weboxCacheConfig);
        params.put("domain_ip_mapping", HttpSetting.domainIpMapping);
        params.put("upgrad_dialog_cancel_button_config", AppSettings.upgradDialogCancelButtonConfig);
        params.put("video_play_log_number", AppSettings.videoPlayLogNumber);
        params.put("weixin_photo_slide_duration_config", AppSettings.weixinPhotoSlideDuration);
        params.put("weixin_tv_domain", HttpSetting.weixinTvDomain);
        return params;
    }
}

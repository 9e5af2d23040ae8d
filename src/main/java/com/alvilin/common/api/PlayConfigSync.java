/*
 * Pulls the player configuration from the server's /api/config endpoint and writes any livetv and
 * livevideo values that differ from the last stored response into launcher settings.
 * fetchAndApplyConfig is the entry point. It parses the response, reads the earlier response from
 * the system setting local_config_string, and hands each section to a per-section applier that
 * compares it field by field. The appliers call small setters that turn the server's words into
 * integer codes, and the whole response is stored again only when some field differed. getRegion
 * is a separate lookup of the device region.
 */
package com.alvilin.common.api;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import org.json.JSONObject;

public final class PlayConfigSync {

    private static final String TAG = "ConfigApi";

    /**
     * Prefers the launcher's own region value and falls back to the system setting local_region
     * only when that value is empty.
     */
    public static String getRegion(Context context) {
        String region = LauncherSettings.getLocalRegion(context);
        if (StringUtil.isEmpty(region)) {
            region = SystemUtil.getSystemSetting(context, "local_region");
        }
        return region;
    }

    /**
     * Returns true once a non-empty response has been read and parsed, even when state_code is not
     * 1 and nothing was applied. Returns false for an empty response or for any exception.
     */
    public static boolean fetchAndApplyConfig(Context context) {
        try {
            StringBuilder url = AppSettings.toHttpUrl(HttpSetting.domain);
            url.append("/api/config?");
            String result = HttpBaseApi.fetchString(url.toString());
            Logger.verbose(TAG, "getVideoPlayConfig response :" + result);
            if (!StringUtil.isEmpty(result)) {
                boolean configChanged = false;
                JSONObject root = new JSONObject(result);
                int code = root.optInt("state_code");
                // Only state_code 1 counts as a usable config. A missing state_code reads as 0
                // through optInt and is skipped like any other value.
                if (code == 1) {
                    JSONObject remoteTvConfig = root.optJSONObject("livetv");
                    JSONObject remoteVideoConfig = root.optJSONObject("livevideo");
                    ContentResolver resolver = context.getContentResolver();
                    String localJsonString = Settings.System.getString(resolver,
                            "local_config_string");
                    // With no stored copy, each applier gets a null local section. It then writes
                    // every remote field and reports a change whenever its section is present in
                    // the response.
                    if (StringUtil.isEmpty(localJsonString)) {
                        configChanged = applyLiveTvConfig(context, null, remoteTvConfig);
                        if (applyLiveVideoConfig(context, null, remoteVideoConfig)) {
                            configChanged = true;
                        }
                    } else {
                        // A malformed stored string throws here and reaches the catch. The catch
                        // clears the stored string, so the next call takes the empty-copy path and
                        // rewrites every field.
                        JSONObject localJson = new JSONObject(localJsonString);
                        JSONObject localTvConfig = localJson.optJSONObject("livetv");
                        JSONObject localVideoConfig = localJson.optJSONObject("livevideo");
                        // Separate if statements instead of a short-circuiting || ensure the video
                        // section is still applied after the TV section has already reported a
                        // change.
                        if (applyLiveTvConfig(context, localTvConfig, remoteTvConfig)) {
                            configChanged = true;
                        }
                        if (applyLiveVideoConfig(context, localVideoConfig, remoteVideoConfig)) {
                            configChanged = true;
                        }
                    }
                    if (configChanged) {
                        Logger.info(TAG, "server confing changed!!!!!!!!!");
                        // The entire raw response, not just the two sections, is handed over as
                        // the new stored config.
                        LauncherSettings.setLocalConfigString(context, result);
                    } else {
                        Logger.info(TAG, "server confing not changed!!!!!!!!!");
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // some error occur reset local config string!!
            LauncherSettings.setLocalConfigString(context, "");
            Logger.info(TAG, "some error occur reset local config string!!");
        }
        return false;
    }

    // Applies every remote value that differs from the cached local copy; returns whether anything changed.
    private static boolean applyLiveTvConfig(Context context, JSONObject localConfig,
            JSONObject config) {
        boolean configChanged = false;
        if (config != null) {
            String remoteDecode = config.optString("decode");
            String remoteAutoDecode = config.optString("auto_decode");
            String remoteP2p = config.optString("p2p");
            String remoteCache = config.optString("cache");
            // With no local section, every field is written and the section counts as changed.
            // This holds even when remote values are empty strings, since optString returns an
            // empty string for missing keys.
            if (localConfig == null) {
                configChanged = true;
                applyDecodeMode(remoteDecode, true, context);
                applyAutoDecode(remoteAutoDecode, true, context);
                setP2pSupport(context, remoteP2p);
                setTvCache(context, remoteCache);
            } else {
                // A key missing on one side reads as an empty string, so a field newly sent by the
                // server counts as a change. The change is reported even when the setter ignores
                // an unrecognised value.
                if (!StringUtil.isEqual(localConfig.optString("decode"), remoteDecode)) {
                    configChanged = true;
                    applyDecodeMode(remoteDecode, true, context);
                }
                if (!StringUtil.isEqual(localConfig.optString("auto_decode"), remoteAutoDecode)) {
                    configChanged = true;
                    applyAutoDecode(remoteAutoDecode, true, context);
                }
                if (!StringUtil.isEqual(localConfig.optString("p2p"), remoteP2p)) {
                    configChanged = true;
                    setP2pSupport(context, remoteP2p);
                }
                if (!StringUtil.isEqual(localConfig.optString("cache"), remoteCache)) {
                    configChanged = true;
                    setTvCache(context, remoteCache);
                }
            }
        }
        return configChanged;
    }

    /**
     * Works like applyLiveTvConfig for the livevideo section, with definition in place of p2p and
     * video setters in place of TV ones. Returns false when the remote section is absent.
     */
    private static boolean applyLiveVideoConfig(Context context, JSONObject localConfig,
            JSONObject config) {
        boolean configChanged = false;
        if (config != null) {
            String remoteDecode = config.optString("decode");
            String remoteAutoDecode = config.optString("auto_decode");
            String remoteDefinition = config.optString("definition");
            String remoteCache = config.optString("cache");
            if (localConfig == null) {
                configChanged = true;
                applyDecodeMode(remoteDecode, false, context);
                applyAutoDecode(remoteAutoDecode, false, context);
                setVideoDefinition(context, remoteDefinition);
                setVideoCache(context, remoteCache);
            } else {
                if (!StringUtil.isEqual(localConfig.optString("decode"), remoteDecode)) {
                    configChanged = true;
                    applyDecodeMode(remoteDecode, false, context);
                }
                if (!StringUtil.isEqual(localConfig.optString("auto_decode"), remoteAutoDecode)) {
                    configChanged = true;
                    applyAutoDecode(remoteAutoDecode, false, context);
                }
                if (!StringUtil.isEqual(localConfig.optString("definition"), remoteDefinition)) {
                    configChanged = true;
                    setVideoDefinition(context, remoteDefinition);
                }
                if (!StringUtil.isEqual(localConfig.optString("cache"), remoteCache)) {
                    configChanged = true;
                    setVideoCache(context, remoteCache);
                }
            }
        }
        return configChanged;
    }

    /**
     * Maps software to 0 and hardware to 1 for the TV or video decoder, matched
     * case-insensitively. Software is written only if the player reports soft-decode support.
     * Otherwise, and for any other word, nothing is stored. Example: remote software against local
     * hardware on a device without soft decode is still reported as changed by the caller, yet the
     * decoder setting stays as it was.
     */
    private static void applyDecodeMode(String value, boolean isLiveTv, Context context) {
        if (isLiveTv) {
            Logger.info(TAG, "livetv decode changed to :" + value);
        } else {
            Logger.info(TAG, "livevideo decode changed to :" + value);
        }
        if ("software".equalsIgnoreCase(value)
                && AbsMediaPlayer.isSupportSoftDecode()) {
            if (isLiveTv) {
                LauncherSettings.setTvDecoder(context, 0);
            } else {
                LauncherSettings.setVideoDecoder(context, 0);
            }
        } else if ("hardware".equalsIgnoreCase(value)) {
            if (isLiveTv) {
                LauncherSettings.setTvDecoder(context, 1);
            } else {
                LauncherSettings.setVideoDecoder(context, 1);
            }
        }
    }

    /**
     * Here enable stores 0 and disable stores 1 in the smart-decoder setting. Any other value only
     * produces the log line.
     */
    private static void applyAutoDecode(String value, boolean isLiveTv, Context context) {
        if (isLiveTv) {
            Logger.info(TAG, "livetv autodecode changed to :" + value);
        } else {
            Logger.info(TAG, "livevideo autodecode changed to :" + value);
        }
        if ("enable".equalsIgnoreCase(value)) {
            if (isLiveTv) {
                LauncherSettings.setTvSmartDecoder(context, 0);
            } else {
                LauncherSettings.setVideoSmartDecoder(context, 0);
            }
        } else if ("disable".equalsIgnoreCase(value)) {
            if (isLiveTv) {
                LauncherSettings.setTvSmartDecoder(context, 1);
            } else {
                LauncherSettings.setVideoSmartDecoder(context, 1);
            }
        }
    }

    /**
     * Uses the same codes, enable as 0 and disable as 1. The log line runs for every value,
     * including unrecognised ones that change nothing.
     */
    private static void setP2pSupport(Context context, String value) {
        if ("enable".equalsIgnoreCase(value)) {
            LauncherSettings.setP2pMode(context, 0);
        } else if ("disable".equalsIgnoreCase(value)) {
            LauncherSettings.setP2pMode(context, 1);
        }
        Logger.info(TAG, "live tv p2p support changed to :" + value);
    }

    /**
     * Sets the video caching flag with the enable-0, disable-1 codes. It is called only from the
     * livevideo path.
     */
    private static void setVideoCache(Context context, String value) {
        if ("enable".equalsIgnoreCase(value)) {
            LauncherSettings.setSupportVideoCaching(context, 0);
        } else if ("disable".equalsIgnoreCase(value)) {
            LauncherSettings.setSupportVideoCaching(context, 1);
        }
        Logger.info(TAG, "video cache changed to :" + value);
    }

    /**
     * Sets the TV caching flag with the same codes. It is called only from the livetv path.
     */
    private static void setTvCache(Context context, String value) {
        if ("enable".equalsIgnoreCase(value)) {
            LauncherSettings.setSupportTvCaching(context, 0);
        } else if ("disable".equalsIgnoreCase(value)) {
            LauncherSettings.setSupportTvCaching(context, 1);
        }
        Logger.info(TAG, "tv cache changed to :" + value);
    }

    /**
     * Definition levels map in rising order: default 0, sd 1, hd 2, super 3, real 4. For example,
     * HD stores 2. Anything else, including an empty string, leaves the setting untouched.
     */
    private static void setVideoDefinition(Context context, String value) {
        if ("default".equalsIgnoreCase(value)) {
            LauncherSettings.setVideoSmartDefinition(context, 0);
        } else if ("sd".equalsIgnoreCase(value)) {
            LauncherSettings.setVideoSmartDefinition(context, 1);
        } else if ("hd".equalsIgnoreCase(value)) {
            LauncherSettings.setVideoSmartDefinition(context, 2);
        } else if ("super".equalsIgnoreCase(value)) {
            LauncherSettings.setVideoSmartDefinition(context, 3);
        } else if ("real".equalsIgnoreCase(value)) {
            LauncherSettings.setVideoSmartDefinition(context, 4);
        }
        Logger.info(TAG, "video definition changed to :" + value);
    }
}

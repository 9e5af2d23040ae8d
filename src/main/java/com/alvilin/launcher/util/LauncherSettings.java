/*
 * Reads and writes launcher and playback preferences, mostly as integers and strings in the
 * system-wide Settings.System table, a few in SharedPreferences, and the metro layout as a
 * serialized object in an app-private file. Each setter has a matching getter on the same key, so
 * a value written through one is read back through the other. Getters that have no stored value
 * compute a default at read time from the remote switch JSON in AppSettings.switchProviderConfig,
 * from AbsMediaPlayer device checks, from Build.MODEL or from the SIM state. The metro layout name
 * is stored per account and chooses which layout file loadMetroLayout and saveMetroLayout use.
 */
package com.alvilin.launcher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.model.Layout;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public final class LauncherSettings {

    /**
     * Key names shared by the getters and setters below; most are Settings.System keys, so any
     * process that can read that table sees the same values.
     */
    public interface Desktop {
        public static final String SETTINGS_LEFT_RIGHT_KEY_SETTING = "left_right_key_setting";
        public static final String SETTINGS_UP_DOWN_KEY_SETTING = "up_down_key_setting";
        public static final String SETTINGS_AUTOBOOT = "autoboot";
        public static final String SETTINGS_TV_DECODE = "tv_decoder"; // 电视解码
        public static final String SETTINGS_VIDEO_DECODE = "video_decoder"; // 视频解码
        public static final String SETTINGS_SSL_TOKEN = "SSL_TOKEN";
        public static final String SETTINGS_METRO_LAYOUT_FILE_NAME = "metro_layout_file_name";
        public static final String SETTINGS_IS_CLOUD_STORE_INIT = "cloud_store_init";
        public static final String SETTINGS_LAST_CHANNEL_ID = "last_channel_id";
        public static final String SETTINGS_SKIP_CONFIG = "skip_config";
        /** local config string */
        public static final String LOCAL_CONFIG_STRING = "local_config_string";

        public static final String SETTINGS_P2P_MODE = "p2p_mode";

        public static final String PLUGIN_SO_FILE_UPDATE = "plugin_so_file_update";
        /** 直播宽高比 */
        public static final String LIVEVIDEO_RATIO = "livevideo_ratio";

        public static final String TV_SMART_DECODER = "tv_smart_decoder";
        public static final String TV_SMART_CHANGE_SOURCE = "tv_smart_change_source";

        public static final String VIDEO_SMART_DECODER = "video_smart_decoder";
        public static final String VIDEO_SMART_CHANGE_SOURCE = "video_smart_change_source";
        public static final String VIDEO_SMART_DEFINITION = "video_smart_definition";

    }

    /**
     * Default for the up/down key setting, computed on every getUpDownKeySetting call because Java
     * evaluates the default argument even when a stored value exists.
     */
    private static int defaultUpDownKey() {
        boolean defaultUpDownKey = false;
        String controlSwitchConfig = AppSettings.switchProviderConfig;
        if (!StringUtil.isEmpty(controlSwitchConfig)) {
            try {
                JSONObject config = new JSONObject(controlSwitchConfig);
                // Example: {"video_up_down_key_select_episode":1} with no not_support_model gives
                // 1; any other value or a missing key gives 0.
                defaultUpDownKey = config.optInt("video_up_down_key_select_episode") == 1;
                if (defaultUpDownKey) {
                    String not_support_models_str = config.optString("not_support_model");
                    if (!StringUtil.isEmpty(not_support_models_str)) {
                        // A non-empty not_support_model string can only turn an enabled default
                        // off, when AbsMediaPlayer.findFeature returns true for it.
                        defaultUpDownKey = !AbsMediaPlayer.findFeature(not_support_models_str);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON lands here and forces the default to 0, the same result as an
                // empty config.
                e.printStackTrace();
                defaultUpDownKey = false;
            }
        }
        return defaultUpDownKey ? 1 : 0;
    }

    /**
     * Same logic as defaultUpDownKey, but driven by the tv_left_right_key_switch_source flag; both
     * share the not_support_model check.
     */
    private static final int defaultLeftRightKey() {
        boolean defaultLeftRightKey = false;
        String controlSwitchConfig = AppSettings.switchProviderConfig;
        if (!StringUtil.isEmpty(controlSwitchConfig)) {
            try {
                JSONObject config = new JSONObject(controlSwitchConfig);
                defaultLeftRightKey = config.optInt("tv_left_right_key_switch_source") == 1;
                if (defaultLeftRightKey) {
                    String not_support_models_str = config.optString("not_support_model");
                    if (!StringUtil.isEmpty(not_support_models_str)) {
                        defaultLeftRightKey = !AbsMediaPlayer.findFeature(not_support_models_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                defaultLeftRightKey = false;
            }
        }
        return defaultLeftRightKey ? 1 : 0;
    }

    /**
     * 保存当前的背景图片
     */
    public static final void saveBackground(final Context context, final String background) {
        // The commit runs on a new thread so the caller never blocks on the disk write; a
        // getBackground call made right afterwards can still see the old value.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The file name matches the one PreferenceManager uses for default preferences;
                // MODE_MULTI_PROCESS asks the framework to reload it when another process has
                // written it.
                SharedPreferences pref = context.getSharedPreferences(getPrefsName(context),
                        Context.MODE_MULTI_PROCESS);
                pref.edit().putString("background", background).commit();

            }
        }).start();
    }

    /**
     * 获取当前的背景图片
     */
    public static final String getBackground(Context context) {
        // Returns an empty string when no background has been saved yet.
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(context),
                Context.MODE_MULTI_PROCESS);
        return pref.getString("background", "");

    }

    /**
     * 设置开机自启动配置
     */
    public static final void setAutoBoot(Context context, int autoBoot) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_AUTOBOOT,
                autoBoot);
    }

    /**
     * 判断开机自启动配置
     */
    public static final int getAutoBoot(Context context) {
        // Defaults to 0 when the key has never been written.
        return Settings.System.getInt(context.getContentResolver(), Desktop.SETTINGS_AUTOBOOT, 0);
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public static final Layout loadMetroLayout(Context context, String layoutFileName) {
        // Reads the layout from "metro" + name + ".obj"; for name "home" the file is
        // metrohome.obj.
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(context.openFileInput("metro" + layoutFileName + ".obj"));
            Layout newLayout = (Layout) stream.readObject();
            return newLayout;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (missing file, unknown class, corrupt data) deletes the file and returns
            // null, so the caller must build a fresh layout.
            context.deleteFile("metro" + layoutFileName + ".obj");
            return null;
        } finally {
            FileUtils.closeQuietly(stream);
        }
    }

    /**
     * Writes to the same file name that loadMetroLayout reads, replacing any previous content.
     */
    public static final void saveMetroLayout(Context context, Layout layout, String layoutFileName) {
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(context.openFileOutput("metro" + layoutFileName
                    + ".obj", Context.MODE_PRIVATE));
            stream.writeObject(layout);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file so a later load does not read half-written
            // data.
            context.deleteFile("metro" + layoutFileName + ".obj");
        } finally {
            FileUtils.closeQuietly(stream);
        }
    }

    /**
     * Returns null when no name was stored for this key.
     */
    public static final String getMetroLayoutName(Context context, String accountName) {
        ContentResolver resolver = context.getContentResolver();
        String key = Desktop.SETTINGS_METRO_LAYOUT_FILE_NAME;
        // A non-empty account gets its own key, e.g. account "acc1" uses
        // metro_layout_file_name_acc1; null or empty falls back to the shared key.
        if (!StringUtil.isEmpty(accountName)) {
            key = Desktop.SETTINGS_METRO_LAYOUT_FILE_NAME + "_" + accountName;
        }
        return Settings.System.getString(resolver, key);
    }

    public static final void setMetroLayoutFileName(Context context, String layoutFileName,
            String accountName) {
        ContentResolver resolver = context.getContentResolver();
        String key = Desktop.SETTINGS_METRO_LAYOUT_FILE_NAME;
        if (!StringUtil.isEmpty(accountName)) {
            key = Desktop.SETTINGS_METRO_LAYOUT_FILE_NAME + "_" + accountName;
        }
        // Uses the same key rule as getMetroLayoutName, so the two must stay in step.
        Settings.System.putString(resolver, key, layoutFileName);
    }

    public static final void setTvDecoder(Context context, int decoderFlag) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_TV_DECODE,
                decoderFlag);
    }

    public static final int getTvDecoder(Context context) {
        // Default is 1 when soft decoding is unsupported or hardware decoding is the device
        // default, otherwise 0; a stored value always wins.
        ContentResolver resolver = context.getContentResolver();
        // Default use softdecode when supported
        int defaultValue = !AbsMediaPlayer.isSupportSoftDecode()
                || AbsMediaPlayer.isDefaultUseHardwareDecode() ? 1 : 0;

        return Settings.System.getInt(resolver, Desktop.SETTINGS_TV_DECODE, defaultValue);
    }

    public static final int getPushMessageRecordTimes(Context context) {
        // Unlike the Settings.System values, this and getShowEcdemicChannel live in the app's
        // default SharedPreferences, with defaults 0 and 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "push_message_record_times", 0);
    }

    public static final int getShowEcdemicChannel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "show_ecdemic_channel", 1);
    }

    /**
     * Yields "<package>_preferences", the file read by saveBackground and getBackground.
     */
    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static final void setUpDownKeySetting(Context context, int flag) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_UP_DOWN_KEY_SETTING,
                flag);
    }

    public static final int getUpDownKeySetting(Context context) {
        // Falls back to the JSON-derived default only when the key is absent.
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.SETTINGS_UP_DOWN_KEY_SETTING, defaultUpDownKey());
    }

    public static final void setLeftRightKeySetting(Context context, int flag) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_LEFT_RIGHT_KEY_SETTING,
                flag);
    }

    public static final int getLeftRightKeySetting(Context context) {
        // Falls back to the JSON-derived left/right default only when the key is absent.
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.SETTINGS_LEFT_RIGHT_KEY_SETTING, defaultLeftRightKey());
    }

    public static final void setSupportVideoCaching(Context context, int enabled) {
        Settings.System.putInt(context.getContentResolver(),
                "support_video_caching", enabled);
    }

    public static final int getSupportVideoCaching(Context context) {
        ContentResolver resolver = context.getContentResolver();
        boolean defaultValue = false;

        // Only this one Build.MODEL value gets video caching on by default; every other model
        // defaults to 0.
        if (Build.MODEL.equals("HIMEDIA_Q12")) {
            defaultValue = true;
        }

        return Settings.System.getInt(resolver,
                "support_video_caching", defaultValue ? 1 : 0);
    }

    public static final void setSupportTvCaching(Context context, int enabled) {
        Settings.System.putInt(context.getContentResolver(),
                "support_tv_caching", enabled);
    }

    public static final int getSupportTvCaching(Context context) {
        ContentResolver resolver = context.getContentResolver();
        boolean defaultValue = false;

        // The default here is always 0, since defaultValue is never changed.
        return Settings.System.getInt(resolver,
                "support_tv_caching", defaultValue ? 1 : 0);
    }

    public static final void setVideoDecoder(Context context, int decoderFlag) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_VIDEO_DECODE,
                decoderFlag);
    }

    public static final int getSimBasedVideoDecoder(Context context) {
        ContentResolver resolver = context.getContentResolver();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than SIM_STATE_UNKNOWN counts as having a SIM card.
        boolean hasSimCard = telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;

        // Reads the key setVideoDecoder writes; without a stored value it returns 0 with a SIM
        // card and 1 without.
        return Settings.System.getInt(resolver, Desktop.SETTINGS_VIDEO_DECODE, hasSimCard ? 0 : 1);
    }

    /**
     * Set cloud store init status
     * 
     * @param context
     * @param flag
     */
    public static void setCloudStoreInit(Context context, boolean flag) {
        Settings.System.putInt(context.getContentResolver(),
                Desktop.SETTINGS_IS_CLOUD_STORE_INIT, flag ? 1 : 0);
    }

    /**
     * Determine whether cloud store has been initialized
     * 
     * @param context
     * @return flag of <code>true</code> if the cloud store has been initialized, and
     *         <code>false</code> if it hasn't.
     */
    public static boolean isCloudStoreInit(Context context) {
        // Only a stored 1 counts as initialized; a missing key or any other value yields false.
        return 1 == Settings.System.getInt(context.getContentResolver(),
                Desktop.SETTINGS_IS_CLOUD_STORE_INIT, 0);
    }

    public static final String getLastChannelId(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Null until setLastChannelId has stored a channel.
        return Settings.System.getString(resolver, Desktop.SETTINGS_LAST_CHANNEL_ID);
    }

    public static final void setLastChannelId(Context context, String channelId) {
        ContentResolver resolver = context.getContentResolver();

        Settings.System.putString(resolver, Desktop.SETTINGS_LAST_CHANNEL_ID, channelId);
    }

    public static final String getLocalRegion(Context context) {
        ContentResolver resolver = context.getContentResolver();

        return Settings.System.getString(resolver, "key_local_region");
    }

    public static final int getOpenPreparatoryCaching(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Preparatory caching defaults to on (1) except on devices where
        // AbsMediaPlayer.isWeboxDevice returns true.
        boolean defaultValue = true;
        if (AbsMediaPlayer.isWeboxDevice()) {
            defaultValue = false;
        }

        return Settings.System.getInt(resolver, "open_preparatory_caching",
                defaultValue ? 1 : 0);
    }

    public static final int getSkipConfig(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Defaults to 1 when the key is absent.
        return Settings.System.getInt(resolver, Desktop.SETTINGS_SKIP_CONFIG, 1);
    }

    public static final void setP2pMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), Desktop.SETTINGS_P2P_MODE, mode);
    }

    public static final int getP2pMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Desktop.SETTINGS_P2P_MODE, 0);
    }

    public static final void setLocalConfigString(Context context, String config) {
        // A null config is ignored, so the previously stored string is kept.
        if (config != null) {
            ContentResolver resolver = context.getContentResolver();

            Settings.System.putString(resolver, Desktop.LOCAL_CONFIG_STRING, config);
        }

    }

    public static final boolean isPluginSoFileUpdated(Context context) {
        // True only when the stored flag is exactly 1.
        return 1 == Settings.System.getInt(context.getContentResolver(),
                Desktop.PLUGIN_SO_FILE_UPDATE, 0);
    }

    public static final boolean setSslToken(Context context, String ssl_token) {
        // Returns whether the system settings write succeeded.
        return Settings.System.putString(context.getContentResolver(), Desktop.SETTINGS_SSL_TOKEN,
                ssl_token);
    }

    /**
     * 直播宽高比
     */
    public static final int getLivevideoRatio(Context context) {
        // Defaults to 1 when no ratio has been stored.
        return Settings.System.getInt(context.getContentResolver(), Desktop.LIVEVIDEO_RATIO, 1);
    }

    public static final int getTvSmartDecoder(Context context) {
        // The smart decoder, source change and definition flags below all default to 0 when
        // absent.
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.TV_SMART_DECODER, 0);
    }

    public static final void setTvSmartDecoder(Context context, int flag) {
        Settings.System.putInt(context.getContentResolver(),
                Desktop.TV_SMART_DECODER, flag);
    }

    public static final int getTvSmartChangeSource(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.TV_SMART_CHANGE_SOURCE, 0);
    }

    public static final int getVideoSmartDecoder(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.VIDEO_SMART_DECODER, 0);
    }

    public static final void setVideoSmartDecoder(Context context, int flag) {
        Settings.System.putInt(context.getContentResolver(),
                Desktop.VIDEO_SMART_DECODER, flag);
    }

    public static final int getVideoSmartChangeSource(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.VIDEO_SMART_CHANGE_SOURCE, 0);
    }

    public static final int getVideoSmartDefinition(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Desktop.VIDEO_SMART_DEFINITION, 0);
    }

    public static final void setVideoSmartDefinition(Context context, int flag) {
        Settings.System.putInt(context.getContentResolver(),
                Desktop.VIDEO_SMART_DEFINITION, flag);
    }

    public static final void clearFirstSignIn(final Context context) {
        // Runs off the caller's thread; any Throwable is caught and printed so a write failure
        // cannot crash the app.
        new Thread() {

            @Override
            public void run() {
                try {
                    // Uses its own private preferences file, separate from the one getPrefsName
                    // names.
                    context.getSharedPreferences("first_sign_app_pref",
                            Context.MODE_PRIVATE)
                            .edit().putBoolean("key_first_sign_in", false).commit();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    public static final boolean hasUploaded(Context context, String mac) {
        // The key is the given mac string followed by "_upload"; only a stored 1 returns true.
        return 1 == Settings.System.getInt(context.getContentResolver(), mac + "_upload", 0) ? true
                : false;
    }
    
    public static final boolean markUploaded(Context context, String mac) {
        // Stores 1 under the same key hasUploaded reads and returns whether the write succeeded.
        return Settings.System.putInt(context.getContentResolver(), mac + "_upload", 1);
    }
}

/*
 * Stand-in for the Umeng analytics SDK (not served by any registry): only the members the app
 * calls. Events are written to the log. Online config, the app's own settings source, is read from
 * a local JSON object file named by the system property "umeng.onlineconfig" (key -> value), so a
 * run can point the server settings at this machine.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class MobclickAgent {

    public static final String CONFIG_FILE_PROPERTY = "umeng.onlineconfig";

    private static final String TAG = "MobclickAgent";

    private static UmengOnlineConfigureListener listener;

    /** Values fetched by updateOnlineConfig and not yet handed to a listener. */
    private static JSONObject pending;

    private static JSONObject readConfig() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "unreadable online config " + path + ": " + e);
            return new JSONObject();
        }
    }

    /** The online value of key, or null when it has none. */
    public static String getConfigParams(Context context, String key) {
        JSONObject config = readConfig();
        return config.has(key) ? config.optString(key) : null;
    }

    public static synchronized void updateOnlineConfig(Context context) {
        pending = readConfig();
        deliver();
    }

    public static synchronized void setOnlineConfigureListener(
            UmengOnlineConfigureListener onlineConfigureListener) {
        listener = onlineConfigureListener;
        deliver();
    }

    private static void deliver() {
        if (listener != null && pending != null) {
            JSONObject data = pending;
            pending = null;
            listener.onDataReceived(data);
        }
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onResume(Context context) {
        Log.v(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.v(TAG, "pause " + context.getClass().getName());
    }

    public static void flush(Context context) {
    }

    public static void onKillProcess(Context context) {
        Log.v(TAG, "kill process");
    }

    public static void onEvent(Context context, String eventId) {
        Log.v(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.v(TAG, "event " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId) {
        Log.v(TAG, "event begin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        Log.v(TAG, "event end " + eventId);
    }
}

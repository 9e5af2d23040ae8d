/*
 * Stores objects as Gson JSON in a SharedPreferences file named by prefsName and reads them back
 * into a given class. Each putObject write runs on its own new thread, so a getObject right after
 * it may still see the old value. Preferences come from Launcher.appContext; if that fails,
 * getPrefs returns null, reads return null and writes are lost inside the catches.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alvilin.common.Launcher;
import com.alvilin.common.image.util.StringChecker;

/**
 * 对象缓存类
 */
public final class ObjectCache {
    /**
     * 存储文件名
     */
    private static String prefsName = "objects";

    /**
     * 获取对象, 可能返回null对象
     */
    public static <T> T getObject(String key, Class<T> dataClass) {
        Object cacheObj = null;
        try {
            String objJson = null;
            try {
                // A missing key gives null, and a null prefs object throws here and is caught,
                // leaving cacheObj null.
                objJson = getPrefs().getString(key, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringChecker.isEmpty(objJson)) {
                // JSON that does not fit dataClass throws, and the outer catch returns null.
                cacheObj = (T)new Gson().fromJson(objJson, dataClass);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return (T)cacheObj;
    }

    /**
     * 异步保存对象数据
     */
    public static void putObject(final String key, final Object value) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    // A null value stores nothing and leaves any earlier entry for key in place.
                    if (null == value) {
                        return;
                    }

                    String objJson = null;
                    try {
                        Gson gson = new Gson();
                        objJson = gson.toJson(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!StringChecker.isEmpty(objJson)) {
                        // commit writes synchronously on this background thread. Separate
                        // putObject calls for one key run in no fixed order, so whichever thread
                        // commits last wins.
                        getPrefs().edit().putString(key, objJson).commit();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    private static SharedPreferences getPrefs() {
        SharedPreferences pref = null;
        try {
            // MODE_MULTI_PROCESS makes the file reload on each getSharedPreferences call, so
            // writes from other processes can be seen.
            pref = Launcher.appContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return pref;
    }
}

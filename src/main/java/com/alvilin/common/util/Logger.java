/*
 * Wraps android.util.Log, with each level guarded by its own static flag. All flags start true and
 * nothing here changes them, so each level logs. The extra verbose method is gated by
 * Launcher.debugMode instead.
 */
package com.alvilin.common.util;

import android.util.Log;

import com.alvilin.common.Launcher;

public final class Logger {

    private static boolean verboseEnabled = true;
    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;

    /**
     * The Launcher flag is read on every call, so changing it takes effect on the next log line.
     */
    public static void verboseIfLauncherDebug(String tag, String msg) {
        if (Launcher.debugMode) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }
}

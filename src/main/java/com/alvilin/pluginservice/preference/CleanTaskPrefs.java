/*
 * Stores a per-task enabled flag in the private "clean_task" shared preferences, keyed by task id.
 * A task counts as enabled until disableTask writes false for its id.
 */
package com.alvilin.pluginservice.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvilin.common.util.StringUtil;

public final class CleanTaskPrefs {
	private static final String PREFERENCE_CLEAN_TASK = "clean_task";
	
	public static boolean isTaskEnabled(Context context, String taskId) {
		if (context == null || StringUtil.isEmpty(taskId)) {
			// A null context or an empty id is reported as enabled rather than blocked.
			return true;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CLEAN_TASK, Context.MODE_PRIVATE);
		if (prefs != null) {
	        return prefs.getBoolean(taskId, true);
		}
		return true;
	}

	public static void disableTask(Context context, String taskId) {
		try {
			if (!StringUtil.isEmpty(taskId)) {
				SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CLEAN_TASK, Context.MODE_PRIVATE);
				// commit writes synchronously, so the flag is persisted before the caller moves
				// on. Any failure here is printed and swallowed.
				prefs.edit().putBoolean(taskId, false).commit();
			} 
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

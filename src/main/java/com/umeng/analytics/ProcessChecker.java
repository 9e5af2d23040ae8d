/*
 * Tells whether the calling process is the app's main process. It finds the running process with
 * this pid and compares that process's name with the package name.
 */
package com.umeng.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class ProcessChecker {
	/**
	 * 检查当前进程是否为主进程
	 * 
	 * @param context
	 *            Context类
	 * @return true：当前进程是主进程，false：当前进程是子进程
	 */
	public static boolean isMainProcess(Context context) {
		String processName = null;
		try {
			// 获取当前进程的进程号
			int pid = Process.myPid();
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo activityRunningAppProcessInfo : manager
					.getRunningAppProcesses()) {
				if (activityRunningAppProcessInfo.pid == pid) {
					processName = activityRunningAppProcessInfo.processName
							.trim();
				}
			}

		} catch (Exception e) {
			// Any failure while listing processes leaves the name null, and the check below then
			// reports the main process, as it also does for an empty name.
			processName = null;
		}

		// 主进程名与包名相等
		if (TextUtils.isEmpty(processName)
				|| context.getPackageName().equals(processName)) {
			return true;
		}
		return false;
	}
}

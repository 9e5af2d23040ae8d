/*
 * Deletes files or directories named by clean tasks, at most once per task id. Each item with a
 * non-empty id and path is checked for existence, against its own match rules, and against a
 * stored enabled flag in CleanTaskPrefs.
 */
package com.alvilin.pluginservice.cleaner;

import android.content.Context;

import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.pluginservice.config.ClearConfigItem;
import com.alvilin.pluginservice.preference.CleanTaskPrefs;

import java.io.File;
import java.util.List;

public final class DataCleaner {
	private Context context;
	public DataCleaner(Context context) {
		this.context = context;
	}

	public final void clean(List<ClearConfigItem> cleanTasks) {
		if (CollectionUtil.isEmpty(cleanTasks)) {
			return;
		}
		for (ClearConfigItem task : cleanTasks) {
			if (task != null) {
				if (task == null || StringUtil.isEmpty(task.getTaskId()) || StringUtil.isEmpty(task.getPath())) {
					Logger.debug("DataCleaner", "ClearConfigItem is null or illegal, do nothing and return.");
					continue;
				}
				File file = new File(task.getPath());
				// All three conditions must hold before anything is deleted. The preference is
				// read last, so a missing file or a failed match skips deletion without consulting
				// it.
				if (file.exists() && task.shouldClean(file) && CleanTaskPrefs.isTaskEnabled(context, task.getTaskId())) {
					FileUtils.deleteFile(file);
				}
				// each task runs at most once
				CleanTaskPrefs.disableTask(context, task.getTaskId());
			}
		}
	}
}

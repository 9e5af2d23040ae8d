/*
 * Describes one clean task parsed from JSON and decides whether a given file or directory matches
 * it. Directories match on client version alone. Files must also pass an optional MD5 check and a
 * modification-date check, which is either an exact formatted date or a start/end window.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.Launcher;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.TimeFormatter;

import java.io.File;

public final class ClearConfigItem {
	@SerializedName("task_id")
	private String taskId;
	@SerializedName("path")
	private String path;
	@SerializedName("md5")
	private String md5;
	@SerializedName("last_modify")
	private String lastModify;
	@SerializedName("modify_start_time")
	private String modifyStartTime;
	@SerializedName("modify_end_time")
	private String modifyEndTime;
	@SerializedName("min_client_version")
    private int minClientVersion;
	@SerializedName("max_client_version")
    private int maxClientVersion;

	public final String getTaskId() {
		return taskId;
	}
	
	public final boolean shouldClean(File file) {
		boolean shouldClean = false;		
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			shouldClean = isClientVersionValid();
		} else {
			// An empty md5 skips hashing entirely; otherwise the file hash is compared ignoring
			// case.
			boolean matchMd5 = StringUtil.isEmpty(md5) || md5.equalsIgnoreCase(HashUtils.hashFile(file));
			if (matchMd5) {
				if (file == null || !file.exists()) {
					return false;
				}
				long modify = file.lastModified();
				boolean matchDate = false;
				// The file's modification time, formatted by TimeFormatter, is first compared with
				// lastModify; only on a mismatch is the start/end window used.
				if (TimeFormatter.formatDate(modify).equalsIgnoreCase(lastModify)) {
					matchDate = true;
				} else {
					long start = !StringUtil.isEmpty(modifyStartTime) ? TimeFormatter.parseDate(modifyStartTime).getTime() : 0;
					long end = !StringUtil.isEmpty(modifyEndTime) ? TimeFormatter.parseDate(modifyEndTime).getTime() : 0;
					// An empty start gives 0, meaning no lower bound, and an end of 0 means no
					// upper bound. Example: start 1000 and end 0 accept any modify value of 1000
					// or more, while start 1000 and end 2000 reject 2500.
					matchDate = modify >= start && (end == 0 || modify <= end);
				}
				shouldClean = matchDate && isClientVersionValid();
			}
		}
		return shouldClean;
	}

	public final String getPath() {
		return path;
	}

	private boolean isClientVersionValid() {
		// A maxClientVersion of 0, the value when the key is absent, removes the upper limit. The
		// default minimum of 0 accepts any non-negative version code.
		return Launcher.versionCodeNumber >= minClientVersion && (maxClientVersion == 0 || Launcher.versionCodeNumber <= maxClientVersion);
	}
	
	@Override
	public final String toString() {
		return "ClearConfigItem [taskId=" + taskId
				+ ", path=" + path
				+ ", md5=" + md5 
				+ ", lastModify=" + lastModify
				+ ", modifyStartTime=" + modifyStartTime
				+ ", modifyEndTime=" + modifyEndTime
				+ ", minClientVersion=" + minClientVersion
				+ ", maxClientVersion=" + maxClientVersion
				+ "]";
	}
}

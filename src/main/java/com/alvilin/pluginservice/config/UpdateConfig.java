/*
 * Gson model grouping two plugin configurations, the one under "update_plugin" and the one under
 * "bt_downloader". Each is null when its key is missing from the parsed JSON.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.model.PluginConfig;

public class UpdateConfig {
	@SerializedName("update_plugin")
	private PluginConfig updatePlugin;

	@SerializedName("bt_downloader")
	private PluginConfig btDownloader;

	public final PluginConfig getUpdatePlugin() {
		return updatePlugin;
	}

	public final PluginConfig getBtDownloader() {
		return btDownloader;
	}
	
	@Override
	public String toString() {
		return "UpdateConfig ["
				+ "updatePlugin=" + updatePlugin
				+ ", btDownloader=" + btDownloader
				+ "]";
	}
}

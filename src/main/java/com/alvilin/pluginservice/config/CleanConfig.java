/*
 * Holds the clean configuration parsed by Gson. The "clean_task" array becomes ClearConfigItem
 * entries and "clean_plugin" becomes a PluginConfig; either field stays null when its key is
 * absent.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.model.PluginConfig;

import java.util.List;

public class CleanConfig {
	@SerializedName("clean_task")
	private List<ClearConfigItem> cleanTasks;

	@SerializedName("clean_plugin")
	private PluginConfig cleanPlugin;
	
	public final List<ClearConfigItem> getCleanTasks() {
		return cleanTasks;
	}

	public final PluginConfig getCleanPlugin() {
		return cleanPlugin;
	}

	@Override
	public String toString() {
		return "CleanConfig ["
				+ "cleanTasks=" + cleanTasks
				+ ", cleanPlugin=" + cleanPlugin
				+ "]";
	}
}

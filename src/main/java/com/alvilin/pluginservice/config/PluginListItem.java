/*
 * Gson model of one plugin list entry, holding a name, an integer version and an optional nested
 * DefaultPlugin. toString labels the version as minVersion.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

public final class PluginListItem {

	@SerializedName("name")
	private String name;

	/**
	 * A primitive int, so it reads 0 when the key is absent.
	 */
	@SerializedName("version")
	private int version;

	@SerializedName("default")
	private DefaultPlugin defaultPlugin;

	public final String getName() {
		return name;
	}

	public final int getVersion() {
		return version;
	}

	public final DefaultPlugin getDefaultPlugin() {
		return defaultPlugin;
	}

	@Override
	public final String toString() {
		return "PluginListItem [name=" + name + ", minVersion=" + version
				+ ", defaultPlugin=" + defaultPlugin + "]";
	}
}

/*
 * Gson model of a plugin's default entry. It holds a name, a directory and file, a class name, and
 * a free-form string property map read through getProperty.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class DefaultPlugin {
	@SerializedName("name")
	private String name;

	@SerializedName("dir")
	private String dir;

	@SerializedName("file")
	private String file;

	@SerializedName("class")
	private String className;

	@SerializedName("properties")
	private Map<String, String> properties;

	public final String getName() {
		return name;
	}

	/**
	 * Returns null both when the key is missing and when no "properties" object was present in the
	 * JSON.
	 */
	public final String getProperty(String key) {
		if (properties != null) {
			return properties.get(key);
		}
		return null;
	}

	public final String getDir() {
		return dir;
	}

	public final String getFile() {
		return file;
	}

	public final String getClassName() {
		return className;
	}

	@Override
	public final String toString() {
		return "DefaultPlugin [name=" + name
				+ ", dir=" + dir
				+ ", file=" + file
				+ ", className=" + className
				+ ", properties=" + properties
				+ "]";
	}
}

/*
 * Gson model of local settings: an update domain, a download method, and two lists of names to
 * ignore, one for config files and one for single files. Keys absent from the JSON leave the
 * matching fields null.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalConfig {
	@SerializedName("update_domain")
	private String updateDomain;

	/**
	 * Has no getter; it is read only by toString, which prints it under the label "method".
	 */
	@SerializedName("download_method")
	private String downloadMethod;
	
	@SerializedName("config_file_ignore_list")
	private List<String> configFileIgnoreList;

	@SerializedName("single_file_ignore_list")
    private List<String> singleFileIgnoreList;
	

	public final String getUpdateDomain() {
		return updateDomain;
	}

	public final List<String> getConfigFileIgnoreList() {
        return configFileIgnoreList;
    }

    public final List<String> getSingleFileIgnoreList() {
        return singleFileIgnoreList;
    }

    @Override
	public String toString() {
		return "LocalConfig ["
				+ "domain=" + updateDomain
				+ ", method=" + downloadMethod
				+ ", configFileIgnoreList=" + configFileIgnoreList
				+ ", singleFileIgnoreList=" + singleFileIgnoreList
				+ "]";
	}
}

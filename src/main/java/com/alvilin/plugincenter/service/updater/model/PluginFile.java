package com.alvilin.plugincenter.service.updater.model;

import com.google.gson.annotations.SerializedName;

/**
 * One file of a plugin: where to fetch it, its md5 and version, whether the BT downloader may
 * fetch it, and its local path once its config is set up.
 */
public class PluginFile {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("md5")
    private String md5;
    @SerializedName("version")
    private int version;
    @SerializedName("bt")
    private boolean bt;
    @SerializedName("path")
    private String path;

    private transient PluginConfig config;
    private transient boolean downloaded;
    private transient boolean downloading;

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }

    public final String getMd5() {
        return md5;
    }

    public final String getPath() {
        return path;
    }

    public final int getVersion() {
        return version;
    }

    public final PluginConfig getConfig() {
        return config;
    }

    public final boolean supportsBt() {
        return bt;
    }

    public final boolean isDownloaded() {
        return downloaded;
    }

    public final boolean isDownloading() {
        return downloading;
    }

    public final void onDownloaded() {
        downloaded = true;
    }

    public final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    final void attachTo(PluginConfig config, String path) {
        this.config = config;
        this.path = path;
    }

    @Override
    public String toString() {
        return "PluginFile [name=" + name + ", md5=" + md5 + ", version=" + version + "]";
    }
}

package com.alvilin.plugincenter.service.updater.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plugin as the plugin server describes it (clean_plugin, update_plugin, bt_downloader ...)
 * and as it is kept once installed (SharedPreferences "plugin_info", by name): its files and its
 * properties (class_name the entry class). While files of a newer version are still to be
 * fetched the config is complete: it needs work; it is no longer complete once all are there.
 */
public class PluginConfig {
    @SerializedName("name")
    private String name;
    @SerializedName("version")
    private int version;
    @SerializedName("files")
    private List<PluginFile> files;
    @SerializedName("properties")
    private Map<String, String> properties;

    public final String getName() {
        return name;
    }

    public final List<PluginFile> getFiles() {
        return files;
    }

    /** The main file, the first one. */
    public final PluginFile getFile() {
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    public final PluginFile getJarFile() {
        return fileEndingWith("jar");
    }

    public final PluginFile getSoFile() {
        return fileEndingWith("so");
    }

    public final String getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Gives each file its local path, in the app's folder named by dir, and its config. */
    public final void setup(Context context, String dir) {
        if (files != null) {
            File folder = context.getDir(dir, Context.MODE_PRIVATE);
            for (PluginFile file : files) {
                file.attachTo(this, new File(folder, file.getName()).getAbsolutePath());
            }
        }
    }

    /** Files that the installed config already holds in the same version need no download. */
    public final void attach(PluginConfig installed) {
        if (files == null || installed == null || installed.files == null) {
            return;
        }
        for (PluginFile file : files) {
            for (PluginFile old : installed.files) {
                if (file.getName() != null && file.getName().equals(old.getName())
                        && file.getMd5() != null && file.getMd5().equalsIgnoreCase(old.getMd5())
                        && new File(old.getPath()).exists()) {
                    file.attachTo(this, old.getPath());
                    file.onDownloaded();
                }
            }
        }
    }

    /** Whether files are still to be fetched. */
    public final boolean isComplete() {
        if (files == null) {
            return false;
        }
        for (PluginFile file : files) {
            if (!file.isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    /** All files are there: the config becomes the installed one. */
    public final void clean(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
        prefs.edit().putString(name, new Gson().toJson(this)).commit();
    }

    private PluginFile fileEndingWith(String suffix) {
        if (files != null) {
            for (PluginFile file : files) {
                if (file.getName() != null && file.getName().endsWith(suffix)) {
                    return file;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PluginConfig [name=" + name + ", version=" + version + ", files=" + files + "]";
    }
}

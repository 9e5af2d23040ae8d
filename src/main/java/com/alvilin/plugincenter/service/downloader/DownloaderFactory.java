package com.alvilin.plugincenter.service.downloader;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;

/**
 * The BT downloader plugin ("bt_downloader"), or null without one.
 */
public final class DownloaderFactory {

    private DownloaderFactory() {
    }

    public static AbstractDownloader create(Context context) {
        return (AbstractDownloader) PluginUtil.createPlugin(context, "bt_downloader",
                new Class<?>[] {Context.class}, context);
    }
}

package com.alvilin.plugincenter.service.updater;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.pluginservice.PluginController;

/**
 * The update plugin ("update_plugin"), given the controller and its two downloaders; null
 * without one.
 */
public final class UpdaterFactory {

    private UpdaterFactory() {
    }

    public static AbstractUpdater create(Context context, PluginController controller,
            AbstractDownloader downloader, AbstractDownloader btDownloader) {
        return (AbstractUpdater) PluginUtil.createPlugin(context, "update_plugin",
                new Class<?>[] {Context.class, PluginController.class, AbstractDownloader.class,
                        AbstractDownloader.class}, context, controller, downloader, btDownloader);
    }
}

package com.alvilin.plugincenter.service.cleaner;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;

/**
 * The clean plugin ("clean_plugin"), or null without one.
 */
public final class CleanerFactory {

    private CleanerFactory() {
    }

    public static AbstractCleaner create(Context context) {
        return (AbstractCleaner) PluginUtil.createPlugin(context, "clean_plugin",
                new Class<?>[] {Context.class}, context);
    }
}

package com.alvilin.plugincenter.misc.init;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;

/**
 * The initializer plugin ("initializer"), or null without one.
 */
public final class InitializerLoader {

    private InitializerLoader() {
    }

    public static AbstractInitializer load(Context context) {
        return (AbstractInitializer) PluginUtil.createPlugin(context, "initializer", new Class<?>[0]);
    }
}

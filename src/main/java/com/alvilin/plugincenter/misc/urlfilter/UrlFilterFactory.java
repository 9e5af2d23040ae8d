package com.alvilin.plugincenter.misc.urlfilter;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;

/**
 * The live TV URL filter plugin ("url_filter"), or null without one: plain URL rules apply.
 */
public final class UrlFilterFactory {

    private UrlFilterFactory() {
    }

    public static LivetvUrlFilter getLivetvUrlFilter(Context context) {
        return (LivetvUrlFilter) PluginUtil.createPlugin(context, "url_filter", new Class<?>[0]);
    }
}

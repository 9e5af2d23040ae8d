package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import com.alvilin.plugincenter.PluginUtil;

/**
 * The statistic agent plugin ("statistic_agent"), or null without one: events are dropped.
 */
public final class StatisticAgentFactory {

    private StatisticAgentFactory() {
    }

    public static AbsStatisticAgent create(Context context) {
        return (AbsStatisticAgent) PluginUtil.createPlugin(context, "statistic_agent",
                new Class<?>[] {Context.class}, context);
    }
}

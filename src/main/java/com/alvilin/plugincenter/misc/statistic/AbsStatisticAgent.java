package com.alvilin.plugincenter.misc.statistic;

import java.util.Map;

/**
 * A statistic agent plugin: takes the session events of the app.
 */
public abstract class AbsStatisticAgent {
    public abstract void onSessionEvent(Map<String, Object> event);

    public abstract void flush();

    public abstract void exit();
}

package com.alvilin.plugincenter.service.updater;

/**
 * An update plugin: checks and updates the other plugins, every duration ms.
 */
public abstract class AbstractUpdater {

    protected static int duration;

    public static void setDuration(int durationMs) {
        duration = durationMs;
    }

    public abstract void start();

    /** Updates the plugin of this key now. */
    public abstract void start(String key);

    public abstract void pause();

    public abstract void resume();

    public abstract void destory();
}

package com.alvilin.plugincenter.service.cleaner;

/**
 * A clean plugin: removes what the plugin server's clean task names.
 */
public abstract class AbstractCleaner {
    public abstract void clean();
}

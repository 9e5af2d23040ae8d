package com.alvilin.common.context;

import android.content.Context;

/**
 * Holds the process's application context for code that has none at hand.
 */
public final class ContextHolder {

    private static final ContextHolder instance = new ContextHolder();

    private Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

package com.alvilin.plugincenter.misc.init;

import android.content.Context;

/**
 * An initializer plugin, run once when the app starts.
 */
public abstract class AbstractInitializer {
    public abstract void initialize(Context context);
}

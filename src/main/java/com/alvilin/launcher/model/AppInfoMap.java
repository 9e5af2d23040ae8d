/*
 * Maps each ComponentName to its AppInfo; put is routed through putAppInfo, so a key or value of
 * any other type fails with ClassCastException.
 */
package com.alvilin.launcher.model;

import android.content.ComponentName;

import java.util.HashMap;

public final class AppInfoMap extends HashMap {
    public final AppInfo putAppInfo(ComponentName componentname, AppInfo appinfo)
    {
        return (AppInfo)super.put(componentname, appinfo);
    }

    @Override
    public final Object put(Object obj, Object obj1)
    {
        return putAppInfo((ComponentName)obj, (AppInfo)obj1);
    }
}

package com.alvilin.launcher.model;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the launchable apps of each package group that a tile shows. A group id is a
 * comma-separated list of package names; an empty id stands for every launchable app. Listeners
 * hear the whole group when they register and the apps added or removed when packages change.
 */
public final class AppsManager {

    public interface AppsListener {
        void onAttached();

        void onUpdateApps(String pkgsId, ArrayList<AppInfo> removed, ArrayList<AppInfo> added);

        void onUpdateAllApps(String pkgsId, ArrayList<AppInfo> all);

        void onDetached();
    }

    private static AppsManager instance;

    private final Context context;
    private final Map<String, List<AppsListener>> listeners = new HashMap<String, List<AppsListener>>();
    private final Map<String, ArrayList<AppInfo>> groups = new HashMap<String, ArrayList<AppInfo>>();

    private AppsManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGroups();
            }
        }, filter);
    }

    public static synchronized AppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppsManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void register(String pkgsId, AppsListener listener) {
        List<AppsListener> list = listeners.get(pkgsId);
        if (list == null) {
            list = new ArrayList<AppsListener>();
            listeners.put(pkgsId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        ArrayList<AppInfo> apps = groups.get(pkgsId);
        if (apps == null) {
            apps = loadGroup(pkgsId);
            groups.put(pkgsId, apps);
        }
        listener.onAttached();
        listener.onUpdateAllApps(pkgsId, new ArrayList<AppInfo>(apps));
    }

    public synchronized void unregister(String pkgsId, AppsListener listener) {
        List<AppsListener> list = listeners.get(pkgsId);
        if (list != null && list.remove(listener)) {
            listener.onDetached();
            if (list.isEmpty()) {
                listeners.remove(pkgsId);
                groups.remove(pkgsId);
            }
        }
    }

    private synchronized void refreshGroups() {
        for (Map.Entry<String, ArrayList<AppInfo>> group : groups.entrySet()) {
            ArrayList<AppInfo> old = group.getValue();
            ArrayList<AppInfo> now = loadGroup(group.getKey());
            ArrayList<AppInfo> removed = new ArrayList<AppInfo>(old);
            removed.removeAll(now);
            ArrayList<AppInfo> added = new ArrayList<AppInfo>(now);
            added.removeAll(old);
            group.setValue(now);
            if (!removed.isEmpty() || !added.isEmpty()) {
                for (AppsListener listener : listeners.get(group.getKey())) {
                    listener.onUpdateApps(group.getKey(), removed, added);
                }
            }
        }
    }

    private ArrayList<AppInfo> loadGroup(String pkgsId) {
        List<String> packages = pkgsId == null || pkgsId.trim().length() == 0 ? null
                : Arrays.asList(pkgsId.replace(" ", "").split(","));
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            if (packages == null || packages.contains(ri.activityInfo.packageName)) {
                AppInfo app = AppInfo.fromResolveInfo(context, pm, ri);
                app.componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                app.intent = new Intent(main).setComponent(app.componentName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                apps.add(app);
            }
        }
        return apps;
    }
}

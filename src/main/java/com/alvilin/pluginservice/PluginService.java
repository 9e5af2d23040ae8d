package com.alvilin.pluginservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the plugin controller (plugin cleaning, updates and downloads) and lets the screens and
 * the backend steer it.
 */
public class PluginService extends Service {

    private PluginController controller;

    private final IPluginService.Stub binder = new IPluginService.Stub() {
        /** Checks for cleaning and plugin updates now. */
        @Override
        public void startAll() {
            controller.requestCheck();
        }

        /** Plugin updates wait while a video plays. */
        @Override
        public void stopAll() {
            controller.pauseUpdate();
        }

        @Override
        public void clearCache() {
            controller.resumeUpdate();
        }

        /** A plugin failed to load: it is updated at once. */
        @Override
        public void loadPlugin(String tag) {
            controller.startUpdate(tag);
        }

        @Override
        public void checkUpdate(String key, IPluginUpdateCallback callback) {
            controller.addCallback(key, callback);
        }

        @Override
        public void updatePlugin(String key, IPluginUpdateCallback callback) {
            controller.removeCallback(key, callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new PluginController(this);
    }

    @Override
    public void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

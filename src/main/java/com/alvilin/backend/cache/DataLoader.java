package com.alvilin.backend.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IInterface;
import android.os.PowerManager;
import android.os.RemoteException;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.ISystemCallback;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network and the screen for the backend: tells the managers that listen, the
 * screens' ISystemCallbacks (network only) and, on Webox, pauses or resumes the video pre-cache.
 */
public final class DataLoader {

    private static final String TAG = "DataLoader";

    public interface NotificationListener {
        void onNetworkStateChanged(boolean connected);

        void onScreenStateChanged(boolean screenOn);
    }

    public interface LoadListener extends NotificationListener {
        void onVersion(String version);
    }

    private final BackendService service;
    private final List<LoadListener> listeners = new CopyOnWriteArrayList<LoadListener>();
    private final List<NotificationListener> networkListeners = new CopyOnWriteArrayList<NotificationListener>();
    private final CallbackList systemCallbacks = new CallbackList();
    private VideoPlayerCacheManager cacheManager;
    private boolean networkConnected;
    private boolean screenOn = true;
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                setNetworkConnected(SystemUtil.isNetworkConnected(context));
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                setScreenOn(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setScreenOn(false);
            }
        }
    };

    public DataLoader(BackendService service) {
        this.service = service;
    }

    public void start() {
        networkConnected = SystemUtil.isNetworkConnected(service);
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        screenOn = power == null || power.isInteractive();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        service.registerReceiver(receiver, filter);
        started = true;
    }

    public void stop() {
        if (started) {
            started = false;
            service.unregisterReceiver(receiver);
        }
    }

    public void setCacheManager(VideoPlayerCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void addSystemCallback(ISystemCallback callback) {
        if (systemCallbacks.register(callback)) {
            notifySystemCallback(callback);
        }
    }

    public void removeSystemCallback(ISystemCallback callback) {
        systemCallbacks.unregister(callback);
    }

    public void addListener(LoadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    /** A new listener hears the current states at once. */
    public void addNetworkListener(NotificationListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
            listener.onNetworkStateChanged(networkConnected);
            listener.onScreenStateChanged(screenOn);
        }
    }

    public void removeNetworkListener(NotificationListener listener) {
        networkListeners.remove(listener);
    }

    /** Tells the load listeners the current network and screen states again. */
    public void requestUpdate() {
        for (LoadListener listener : listeners) {
            listener.onNetworkStateChanged(networkConnected);
            listener.onScreenStateChanged(screenOn);
        }
    }

    private void setNetworkConnected(boolean connected) {
        if (connected == networkConnected) {
            return;
        }
        networkConnected = connected;
        Logger.info(TAG, "network connected: " + connected);
        for (LoadListener listener : listeners) {
            listener.onNetworkStateChanged(connected);
        }
        for (NotificationListener listener : networkListeners) {
            listener.onNetworkStateChanged(connected);
        }
        for (IInterface callback : systemCallbacks.getCallbacks()) {
            notifySystemCallback((ISystemCallback) callback);
        }
        if (cacheManager != null) {
            if (connected) {
                cacheManager.startDownloadCache();
            } else {
                cacheManager.pauseDownload();
            }
        }
    }

    private void setScreenOn(boolean on) {
        if (on == screenOn) {
            return;
        }
        screenOn = on;
        for (LoadListener listener : listeners) {
            listener.onScreenStateChanged(on);
        }
        for (NotificationListener listener : networkListeners) {
            listener.onScreenStateChanged(on);
        }
    }

    private void notifySystemCallback(ISystemCallback callback) {
        try {
            callback.onSystemChanged(networkConnected);
        } catch (RemoteException e) {
            systemCallbacks.unregister(callback);
        }
    }
}

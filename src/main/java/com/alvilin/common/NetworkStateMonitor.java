/*
 * Binds an activity to the backend service and, once connected, registers a callback that passes
 * network-state changes to the listener on that activity's UI thread. release ends the link. The
 * released flag stops a connection that completes late from registering the callback and drops
 * callbacks that arrive after teardown.
 */
package com.alvilin.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.backend.ISystemCallback;

public final class NetworkStateMonitor {
    
    private Activity activity = null;
    private NetworkStateListener listener = null;
    private BookmarkStore backend = null;
    
    /**
     * Set once by release and read by the connection and the callback, both of which may run after
     * it.
     */
    private boolean released = false;
    
    public NetworkStateMonitor(Activity activity, NetworkStateListener listener) {
        this.activity = activity;
        this.listener = listener;

        try {
            Intent service = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
            service.setPackage(this.activity.getPackageName());
            this.activity.bindService(service, serviceConnection, 0x01);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks released before unregistering and unbinding, then drops every reference, so the object
     * cannot be reused afterwards.
     */
    public final void release() {
        released = true;
        if (backend != null) {
            try {
                backend.removeSearchListener(backendCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.unbindService(serviceConnection);

        activity = null;
        listener = null;
        backend = null;
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            backend = BookmarkStore.Stub.asInterface(service);
            // A connection that completes after release does not register the callback.
            if (!released && backend != null) {
                try {
                    backend.addSearchListener(backendCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            backend = null;
        }
    };
    
    private ISystemCallback.Stub backendCallback = new ISystemCallback.Stub() {
        @Override
        public void onSystemChanged(final boolean connected)
                throws RemoteException {
            // The callback arrives on a binder thread, so the listener is reached only through
            // runOnUiThread.
            if (released) {
                return;
            }
            if (activity != null && listener != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread, since release may have cleared listener
                        // after the runnable was posted.
                        if (listener != null) listener.onNetworkStateChanged(connected);
                    }
                });
            }
        }
    };
    
    /**
     * Receives the connected value as the backend reports it, always on the activity's UI thread.
     */
    public static interface NetworkStateListener {
        public void onNetworkStateChanged(boolean connected);
    }

}

package com.alvilin.backend;

import android.os.IInterface;

import java.util.ArrayList;

/**
 * The binder callbacks a manager reports to. A callback counts once per binder, so a client that
 * registers again through a new proxy is not added twice, and unregisters by either proxy.
 */
public class CallbackList {
    private final ArrayList<IInterface> callbacks = new ArrayList<IInterface>();

    public synchronized boolean register(IInterface callback) {
        return callback != null && !contains(callback) && callbacks.add(callback);
    }

    public synchronized boolean unregister(IInterface callback) {
        int index = indexOf(callback);
        if (index < 0) {
            return false;
        }
        callbacks.remove(index);
        return true;
    }

    public synchronized boolean contains(IInterface callback) {
        return indexOf(callback) >= 0;
    }

    public synchronized int size() {
        return callbacks.size();
    }

    public synchronized boolean isEmpty() {
        return callbacks.isEmpty();
    }

    /** A copy, so callbacks may register or unregister while the caller walks it. */
    public synchronized IInterface[] getCallbacks() {
        return callbacks.toArray(new IInterface[callbacks.size()]);
    }

    private int indexOf(IInterface callback) {
        for (int i = 0; callback != null && i < callbacks.size(); i++) {
            if (callbacks.get(i).asBinder() == callback.asBinder()) {
                return i;
            }
        }
        return -1;
    }
}

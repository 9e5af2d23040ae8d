package com.alvilin.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The plugin service binder (PluginService): starts, updates and reloads the player plugins.
 */
public interface IPluginService extends IInterface {
    void startAll() throws RemoteException;
    void stopAll() throws RemoteException;
    void clearCache() throws RemoteException;
    void loadPlugin(String tag) throws RemoteException;
    void checkUpdate(String packageName, IPluginUpdateCallback callback) throws RemoteException;
    void updatePlugin(String packageName, IPluginUpdateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPluginService {
        static final String DESCRIPTOR = "com.alvilin.pluginservice.IPluginService";
        static final int TRANSACTION_startAll = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_stopAll = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_loadPlugin = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkUpdate = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updatePlugin = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for null, the local object in the same process, else a Proxy that marshals the calls.
         */
        public static IPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginService) {
                return (IPluginService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startAll: {
                    _data.enforceInterface(DESCRIPTOR);
                    startAll();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAll: {
                    _data.enforceInterface(DESCRIPTOR);
                    stopAll();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCache: {
                    _data.enforceInterface(DESCRIPTOR);
                    clearCache();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadPlugin: {
                    _data.enforceInterface(DESCRIPTOR);
                    String tag = _data.readString();
                    loadPlugin(tag);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkUpdate: {
                    _data.enforceInterface(DESCRIPTOR);
                    String packageName = _data.readString();
                    IPluginUpdateCallback callback = IPluginUpdateCallback.Stub.asInterface(_data.readStrongBinder());
                    checkUpdate(packageName, callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePlugin: {
                    _data.enforceInterface(DESCRIPTOR);
                    String packageName = _data.readString();
                    IPluginUpdateCallback callback = IPluginUpdateCallback.Stub.asInterface(_data.readStrongBinder());
                    updatePlugin(packageName, callback);
                    _reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, _data, _reply, flags);
        }

        private static class Proxy implements IPluginService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearCache() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearCache, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadPlugin(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    remote.transact(TRANSACTION_loadPlugin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkUpdate(String packageName, IPluginUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_checkUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePlugin(String packageName, IPluginUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_updatePlugin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

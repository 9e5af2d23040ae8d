package com.alvilin.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears that a plugin was checked or updated.
 */
public interface IPluginUpdateCallback extends IInterface {
    void onUpdate() throws RemoteException;

    abstract class Stub extends Binder implements IPluginUpdateCallback {
        static final String DESCRIPTOR = "com.alvilin.pluginservice.IPluginUpdateCallback";
        static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for null, the local object in the same process, else a Proxy that marshals the calls.
         */
        public static IPluginUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginUpdateCallback) {
                return (IPluginUpdateCallback) local;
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
                case TRANSACTION_onUpdate: {
                    _data.enforceInterface(DESCRIPTOR);
                    onUpdate();
                    _reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, _data, _reply, flags);
        }

        private static class Proxy implements IPluginUpdateCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

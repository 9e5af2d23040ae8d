package com.alvilin.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears of an upgrade on offer: the key of the registration, the version, its notes, whether to show
 * the dialog (at most once a week) and the package md5.
 */
public interface UpgradeCallback extends IInterface {
    void notifyUpdate(int bindId, String version, String info, boolean showDialog, String md5) throws RemoteException;

    abstract class UpgradeCallbackStub extends Binder implements UpgradeCallback {
        static final String DESCRIPTOR = "com.alvilin.upgrade.UpgradeCallback";
        static final int TRANSACTION_notifyUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;

        public UpgradeCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for null, the local object in the same process, else a Proxy that marshals the calls.
         */
        public static UpgradeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UpgradeCallback) {
                return (UpgradeCallback) local;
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
                case TRANSACTION_notifyUpdate: {
                    _data.enforceInterface(DESCRIPTOR);
                    int bindId = _data.readInt();
                    String version = _data.readString();
                    String info = _data.readString();
                    boolean showDialog = _data.readInt() != 0;
                    String md5 = _data.readString();
                    notifyUpdate(bindId, version, info, showDialog, md5);
                    _reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, _data, _reply, flags);
        }

        private static class Proxy implements UpgradeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyUpdate(int bindId, String version, String info, boolean showDialog, String md5) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bindId);
                    _data.writeString(version);
                    _data.writeString(info);
                    _data.writeInt(showDialog ? 1 : 0);
                    _data.writeString(md5);
                    remote.transact(TRANSACTION_notifyUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

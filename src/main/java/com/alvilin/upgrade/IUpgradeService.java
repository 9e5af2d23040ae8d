package com.alvilin.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The upgrade service binder (UpgradeService, action alvilin.intent.action.MEDIATUBE.UPGRADESERVER).
 * getUpgradeInfo holds "version", "upgradeInfo" and "md5".
 */
public interface IUpgradeService extends IInterface {
    int registerCallback(UpgradeCallback callback) throws RemoteException;
    void unregisterCallback(UpgradeCallback callback) throws RemoteException;
    void pauseUpgrade() throws RemoteException;
    void resumeUpgrade() throws RemoteException;
    boolean isDownloading() throws RemoteException;
    boolean isUpgrading() throws RemoteException;
    Map getUpgradeInfo() throws RemoteException;
    void checkDownloadState() throws RemoteException;
    void onLauncherExit() throws RemoteException;
    void onBackendBound() throws RemoteException;
    void onBackendUnbound() throws RemoteException;

    abstract class IUpgradeServiceStub extends Binder implements IUpgradeService {
        static final String DESCRIPTOR = "com.alvilin.upgrade.IUpgradeService";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseUpgrade = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resumeUpgrade = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isDownloading = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isUpgrading = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUpgradeInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_checkDownloadState = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onLauncherExit = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onBackendBound = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onBackendUnbound = IBinder.FIRST_CALL_TRANSACTION + 10;

        public IUpgradeServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for null, the local object in the same process, else a Proxy that marshals the calls.
         */
        public static IUpgradeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpgradeService) {
                return (IUpgradeService) local;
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
                case TRANSACTION_registerCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    UpgradeCallback callback = UpgradeCallback.UpgradeCallbackStub.asInterface(_data.readStrongBinder());
                    int _result = registerCallback(callback);
                    _reply.writeNoException();
                    _reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    _data.enforceInterface(DESCRIPTOR);
                    UpgradeCallback callback = UpgradeCallback.UpgradeCallbackStub.asInterface(_data.readStrongBinder());
                    unregisterCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseUpgrade: {
                    _data.enforceInterface(DESCRIPTOR);
                    pauseUpgrade();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeUpgrade: {
                    _data.enforceInterface(DESCRIPTOR);
                    resumeUpgrade();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDownloading: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDownloading();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isUpgrading: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = isUpgrading();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUpgradeInfo: {
                    _data.enforceInterface(DESCRIPTOR);
                    Map _result = getUpgradeInfo();
                    _reply.writeNoException();
                    _reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_checkDownloadState: {
                    _data.enforceInterface(DESCRIPTOR);
                    checkDownloadState();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLauncherExit: {
                    _data.enforceInterface(DESCRIPTOR);
                    onLauncherExit();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBackendBound: {
                    _data.enforceInterface(DESCRIPTOR);
                    onBackendBound();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBackendUnbound: {
                    _data.enforceInterface(DESCRIPTOR);
                    onBackendUnbound();
                    _reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, _data, _reply, flags);
        }

        private static class Proxy implements IUpgradeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int registerCallback(UpgradeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(UpgradeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseUpgrade() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pauseUpgrade, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeUpgrade() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resumeUpgrade, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDownloading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isDownloading, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isUpgrading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isUpgrading, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getUpgradeInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUpgradeInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readHashMap(IUpgradeService.class.getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkDownloadState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_checkDownloadState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLauncherExit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onLauncherExit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBackendBound() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onBackendBound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBackendUnbound() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onBackendUnbound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Passes a string and an optional Bundle from one process to another through a single Binder
 * method. Stub.asInterface hands back either the in-process implementation or a Proxy. The Proxy
 * writes the token, the string, a 1/0 presence int and the Bundle when present. Stub.onTransact
 * reads them back in that order before calling onNotification.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationCallback extends IInterface {
    void onNotification(String tag, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements INotificationCallback {
        /**
         * This is the only transaction code, and Proxy and Stub must use the same value.
         */
        static final int TRANSACTION_onNotification = 1;

        public Stub() { attachInterface(this, "com.alvilin.backend.INotificationCallback"); }

        /**
         * Returns null for a null binder, the attached local object for an in-process binder, and
         * otherwise a Proxy that marshals the call.
         */
        public static INotificationCallback asInterface(IBinder binder){
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface("com.alvilin.backend.INotificationCallback");
            if ((iin != null) && (iin instanceof INotificationCallback))  return (INotificationCallback)iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code){
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.alvilin.backend.INotificationCallback");
                    return true;
                }
                case TRANSACTION_onNotification:{
                    data.enforceInterface("com.alvilin.backend.INotificationCallback");
                    // The string is read before the marker because the Proxy writes it first. A
                    // nonzero marker means a Bundle follows and Bundle.CREATOR rebuilds it, and
                    // zero means the sender passed null.
                    String name = data.readString();
                    Bundle bundle;
                    if (data.readInt() != 0) {
                        bundle = (Bundle)Bundle.CREATOR.createFromParcel(data);
                    }else{
                        bundle = null;
                    }
                    onNotification(name, bundle);
                    // This is written only after onNotification returns normally, so the Proxy's
                    // readException finds no error.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements INotificationCallback{
            private IBinder remote;

            Proxy(IBinder paramIBinder){ this.remote = paramIBinder; }

            @Override
            public final IBinder asBinder(){ return this.remote; }

            @Override
            public final void onNotification(String name, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.INotificationCallback");
                    data.writeString(name);
                    // For a null bundle only 0 is written, so the receiver's marker check yields
                    // null without reading any Bundle data.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes transact wait for the receiver, and readException then rethrows
                    // any exception that side reported.
                    remote.transact(TRANSACTION_onNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both pooled Parcels even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

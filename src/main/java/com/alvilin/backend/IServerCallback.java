/*
 * Forwards a pair of strings from one process to another through a single Binder method.
 * Stub.asInterface returns the in-process implementation when one is attached, and otherwise a
 * Proxy. The Proxy writes the token and both strings in order and waits for the reply.
 * Stub.onTransact verifies the token, reads the two strings back and calls onServerEvent.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServerCallback extends IInterface {
    void onServerEvent(String paramString1, String paramString2) throws RemoteException;

    abstract class Stub extends Binder implements IServerCallback {
        /**
         * Both sides must use this same code, because onTransact dispatches on it.
         */
        static final int TRANSACTION_onServerEvent = 1;

        public Stub() { attachInterface(this, "com.alvilin.backend.IServerCallback"); }

        public static IServerCallback asInterface(IBinder paramIBinder){
            if (paramIBinder == null) return null;

            // This is non-null only when the binder belongs to this process and has this
            // descriptor attached.
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.alvilin.backend.IServerCallback");

            if (localIInterface != null && localIInterface instanceof IServerCallback)
                return (IServerCallback)localIInterface;

            return new Proxy(paramIBinder);
        }

        @Override
        public IBinder asBinder(){  return this;  }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
            switch (paramInt1) {
                case INTERFACE_TRANSACTION:{
                    paramParcel2.writeString("com.alvilin.backend.IServerCallback");
                    return true;
                }
                case TRANSACTION_onServerEvent:{
                    paramParcel1.enforceInterface("com.alvilin.backend.IServerCallback");
                    // Java evaluates the two readString calls left to right, so the first string
                    // read fills paramString1, matching the Proxy's write order.
                    onServerEvent(paramParcel1.readString(), paramParcel1.readString());
                    paramParcel2.writeNoException();
                    return true;
                 }
            }
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        
        private static class Proxy implements IServerCallback{
            private IBinder remote;

            Proxy(IBinder paramIBinder){ this.remote = paramIBinder; }

            @Override
            public final IBinder asBinder(){ return this.remote; }

            @Override
            public final void onServerEvent(String paramString1, String paramString2) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.alvilin.backend.IServerCallback");
                    // The write order fixes which argument the receiver sees first, so swapping
                    // these two lines would swap the strings on the other side.
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    // Flag 0 makes this a blocking two-way call, and readException then rethrows
                    // any exception the receiver wrote.
                    this.remote.transact(TRANSACTION_onServerEvent, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even if transact
                    // throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }
}

/*
 * Delivers one boolean from one process to another through a single Binder method.
 * Stub.asInterface returns the local implementation for an in-process binder, and otherwise
 * returns a Proxy. The Proxy encodes the boolean as an int after the interface token, and
 * Stub.onTransact decodes it before calling onSystemChanged.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemCallback extends IInterface {
    void onSystemChanged(boolean paramBoolean) throws RemoteException;

    abstract class Stub extends Binder implements ISystemCallback {
        /**
         * This is the only transaction code, and it must match on the Proxy and the Stub.
         */
        static final int TRANSACTION_onSystemChanged = 1;

        public Stub() { attachInterface(this, "com.alvilin.backend.ISystemCallback"); }

        /**
         * Returns null for a null binder, the attached object when the binder is local, and
         * otherwise a Proxy.
         */
        public static ISystemCallback asInterface(IBinder binder){
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface("com.alvilin.backend.ISystemCallback");
            if ((iin != null) && ((iin instanceof ISystemCallback))) return (ISystemCallback)iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {   return this;   }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
            switch (paramInt1) {
                case INTERFACE_TRANSACTION:{
                    paramParcel2.writeString("com.alvilin.backend.ISystemCallback");
                    return true;
                }
                case TRANSACTION_onSystemChanged:{
                    paramParcel1.enforceInterface("com.alvilin.backend.ISystemCallback");
                    boolean systemCallback;
                    // Any nonzero int is read as true. The Proxy sends 1 for true and 0 for false.
                    if (paramParcel1.readInt() != 0) systemCallback = true;
                    else systemCallback = false;
                    onSystemChanged(systemCallback);
                    paramParcel2.writeNoException();
                    return true;
                }
            }
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        
        private static class Proxy implements ISystemCallback{
            private IBinder remote;

            Proxy(IBinder paramIBinder){ this.remote = paramIBinder;   }

            @Override
            public final IBinder asBinder(){    return this.remote; }

            @Override
            public final void onSystemChanged(boolean paramBoolean) throws RemoteException {
                // i holds 1, which is written for true, while false writes a literal 0. For
                // example, onSystemChanged(true) sends the token followed by 1.
                int i = 1;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.ISystemCallback");
                    if (paramBoolean) data.writeInt(i);
                    else data.writeInt(0);

                    // Flag 0 waits for the receiver to finish, and readException rethrows any
                    // exception it reported.
                    remote.transact(TRANSACTION_onSystemChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they return to the pool on every
                    // path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

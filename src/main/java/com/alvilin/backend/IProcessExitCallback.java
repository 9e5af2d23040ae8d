/*
 * Signals a single event with no arguments from one process to another over Binder.
 * Stub.asInterface returns the local implementation when the binder is in this process, and
 * otherwise wraps it in a Proxy. The Proxy sends only the interface token under
 * TRANSACTION_onProcessExit and waits for the reply. Stub.onTransact checks the token and calls
 * onProcessExit.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProcessExitCallback extends IInterface {
    void onProcessExit() throws RemoteException;

    abstract class Stub extends Binder implements IProcessExitCallback {
        /**
         * This is the only transaction code, and the Proxy and the Stub must agree on it.
         */
        static final int TRANSACTION_onProcessExit = 1;

        /**
         * Attaching under the descriptor lets asInterface find this object through
         * queryLocalInterface within the same process.
         */
        public Stub() { attachInterface(this, "com.alvilin.backend.IProcessExitCallback"); }

        public static IProcessExitCallback asInterface(IBinder binder){
            if ((binder == null)) return null;

            IInterface iin = binder.queryLocalInterface("com.alvilin.backend.IProcessExitCallback");
            if ((iin != null) && ((iin instanceof IProcessExitCallback))) return (IProcessExitCallback)iin;

            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder(){ return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code){
                case INTERFACE_TRANSACTION:{
                    reply.writeString("com.alvilin.backend.IProcessExitCallback");
                    return true;
                }
                case TRANSACTION_onProcessExit:{
                    // After the token check there is nothing more to read, because the call
                    // carries no arguments.
                    data.enforceInterface("com.alvilin.backend.IProcessExitCallback");
                    onProcessExit();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IProcessExitCallback{
            private IBinder remote;
            Proxy(IBinder paramIBinder){ this.remote = paramIBinder; }

            @Override
            public final IBinder asBinder() { return this.remote; }

            @Override
            public final void onProcessExit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is the whole payload, and the Stub's enforceInterface rejects any
                    // other descriptor.
                    data.writeInterfaceToken("com.alvilin.backend.IProcessExitCallback");
                    // Flag 0 blocks until the receiver has handled the call, and readException
                    // rethrows any exception it reported.
                    remote.transact(TRANSACTION_onProcessExit, data, reply, 0);
                    reply.readException();
                }
                finally{
                    // Both Parcels go back to the pool on every path out of the try block.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

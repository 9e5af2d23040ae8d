/*
 * Carries calls of four kinds between processes over Binder: an int level, a tag string, a line
 * string, and a line string paired with a boolean flag. A caller wraps a received IBinder with
 * Stub.asInterface and calls the methods. Each Proxy method writes the interface token and then
 * its arguments into a Parcel, and calls transact with the code from the matching TRANSACTION
 * constant. On the receiving side, Stub.onTransact checks the token, reads the arguments back in
 * the same order and calls the subclass's method. The two sides agree only through the descriptor
 * string, the codes and the write/read order, so all three must change together.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICatchLogcatCallback extends IInterface {
    void onLogLevel(int paramInt) throws RemoteException;

    void onLogLine(String paramString) throws RemoteException;

    void onLogLineWithFlag(String paramString, boolean flag) throws RemoteException;

    void onLogTag(String paramString) throws RemoteException;

    abstract class Stub extends Binder implements ICatchLogcatCallback {
        /**
         * Transaction codes shared by Stub.onTransact and Proxy. A code must name the same method
         * on both ends, so renumbering one side breaks calls from a peer still using the old
         * value.
         */
        static final int TRANSACTION_onLogLevel = 1;
        static final int TRANSACTION_onLogLine = 2;
        static final int TRANSACTION_onLogLineWithFlag = 3;
        static final int TRANSACTION_onLogTag = 4;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it when the caller and the implementation share a process.
         */
        public Stub() { attachInterface(this, "com.alvilin.backend.ICatchLogcatCallback"); }

        /**
         * Returns null for a null binder. If the binder lives in this process, it returns the
         * local implementation, so calls skip marshalling. Otherwise it returns a Proxy that turns
         * each call into a transact.
         */
        public static ICatchLogcatCallback asInterface(IBinder binder){
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface("com.alvilin.backend.ICatchLogcatCallback");
            if ((iin != null) && (iin instanceof ICatchLogcatCallback)) return (ICatchLogcatCallback)iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() { return this; }

        /**
         * INTERFACE_TRANSACTION answers with the descriptor. A known code verifies the token,
         * unpacks the arguments and invokes the implementation. Any other code falls through to
         * Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code){
                case INTERFACE_TRANSACTION:{
                    reply.writeString("com.alvilin.backend.ICatchLogcatCallback");
                    return true;
                }
                case TRANSACTION_onLogLevel:{
                    // enforceInterface throws if the caller's token is not this descriptor, and it
                    // steps past the token so the argument reads that follow line up with what
                    // Proxy wrote.
                    data.enforceInterface("com.alvilin.backend.ICatchLogcatCallback");
                    onLogLevel(data.readInt());
                    // This line is reached only when the implementation returns normally. It marks
                    // the reply as carrying no exception, which is what the Proxy's readException
                    // expects.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogTag:{
                    data.enforceInterface("com.alvilin.backend.ICatchLogcatCallback");
                    onLogTag(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogLine:{
                    data.enforceInterface("com.alvilin.backend.ICatchLogcatCallback");
                    onLogLine(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogLineWithFlag:{
                    data.enforceInterface("com.alvilin.backend.ICatchLogcatCallback");
                    // The string is read before the int because Proxy writes them in that order.
                    // Any nonzero int becomes true, although Proxy writes only 1 or 0.
                    String str = data.readString();
                    boolean flag;
                    if (data.readInt() != 0) flag = true;
                    else flag = false;
                    onLogLineWithFlag(str, flag);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Used when the binder belongs to another process. It holds the remote binder and turns
         * each method call into one transact carrying the token and the arguments.
         */
        private static class Proxy implements ICatchLogcatCallback{
            private IBinder remote;

            Proxy(IBinder paramIBinder){ this.remote = paramIBinder; }

            @Override
            public final IBinder asBinder() { return this.remote; }

            @Override
            public final void onLogLevel(int paramInt) throws RemoteException {
                // Two pooled Parcels are used per call: data carries the token and the arguments,
                // and reply receives the receiver's exception status.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.ICatchLogcatCallback");
                    data.writeInt(paramInt);
                    // Flag 0 makes this a two-way call, so transact returns only after the
                    // receiver has run onTransact and filled reply.
                    remote.transact(TRANSACTION_onLogLevel, data, reply, 0);
                    // Rethrows on this side any exception the receiver recorded in reply.
                    reply.readException();
                }
                finally{
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onLogTag(String paramString) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.ICatchLogcatCallback");
                    data.writeString(paramString);
                    remote.transact(TRANSACTION_onLogTag, data, reply, 0);
                    reply.readException();
                }
                finally{
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onLogLine(String paramString) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.ICatchLogcatCallback");
                    data.writeString(paramString);
                    remote.transact(TRANSACTION_onLogLine, data, reply, 0);
                    reply.readException();
                }
                finally{
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onLogLineWithFlag(String paramString, boolean flag) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.ICatchLogcatCallback");
                    data.writeString(paramString);
                    // Booleans travel as an int: flag true writes 1, which the Stub's nonzero test
                    // turns back into true, and false leaves i at 0.
                    if (flag) i = 1;
                    data.writeInt(i);
                    remote.transact(TRANSACTION_onLogLineWithFlag, data, reply, 0);
                    reply.readException();
                }
                finally{
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

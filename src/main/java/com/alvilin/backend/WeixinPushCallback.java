/*
 * Defines a Binder interface for delivering chat push events (an enabled flag, single chats,
 * batches of chat data and a sync start), plus a handleMessage query that returns a boolean. Stub
 * receives transactions and calls the abstract methods, and the nested proxy marshals calls to a
 * remote binder. Codes 1 to 5 map, in declaration order, to onEnabledChanged, onChatReceived,
 * onChatDatasReceived, onSyncStarted and handleMessage. The proxy and the stub must keep the same
 * codes and field order.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

public interface WeixinPushCallback extends IInterface {
    void onEnabledChanged(boolean enabled) throws RemoteException;

    void onChatReceived(WeixinChat weixinChat) throws RemoteException;

    void onChatDatasReceived(WeixinChatDatas weixinChatDatas) throws RemoteException;

    void onSyncStarted() throws RemoteException;
    
    boolean handleMessage(String type, boolean debug) throws RemoteException;

    public static abstract class Stub extends Binder implements WeixinPushCallback {
        
        /**
         * Used when the callback lives in another process. Every method makes a blocking transact
         * and rethrows any exception reported back by the receiver.
         */
        private static class WeixinPushCallbackProxy implements WeixinPushCallback {
            private IBinder remote;
            
            WeixinPushCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public final void onEnabledChanged(boolean enabled) throws RemoteException {
                // Starts as 1 and drops to 0 for false, giving the usual int encoding of a
                // boolean.
                int i = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.IWeixinPushCallback");
                    if (!enabled) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onChatReceived(WeixinChat weixinChat) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.IWeixinPushCallback");
                    // The 1 or 0 flag lets the receiver tell a null chat from a marshalled one.
                    if (weixinChat != null) {
                        _data.writeInt(1);
                        weixinChat.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onChatDatasReceived(WeixinChatDatas chatDatas) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.IWeixinPushCallback");
                    if (chatDatas != null) {
                        _data.writeInt(1);
                        chatDatas.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public final void onSyncStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.IWeixinPushCallback");
                    // Carries no arguments; only the descriptor token is sent.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * The only method with a reply value: the receiver writes its exception status and
             * then an int, so the int is read after readException. A 0 gives false and any other
             * value gives true.
             */
            public final boolean handleMessage(String type, boolean debug) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.backend.IWeixinPushCallback");
                    // A null type is carried as a null string.
                    data.writeString(type);
                    data.writeInt(debug ? 1 : 0);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public final IBinder asBinder() {
                return this.remote;
            }
        }

        /**
         * Registers under the descriptor so that a same-process asInterface returns this object
         * directly.
         */
        public Stub() {
            attachInterface(this, "com.alvilin.backend.IWeixinPushCallback");
        }

        /**
         * A null binder gives null. A local Stub is returned as is, which avoids marshalling, and
         * any other binder gets a proxy.
         */
        public static WeixinPushCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.alvilin.backend.IWeixinPushCallback");
            if (iInterface == null || !(iInterface instanceof WeixinPushCallback)) {
                return new WeixinPushCallbackProxy(iBinder);
            }
            return (WeixinPushCallback) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Cases read fields in the proxy's write order after enforceInterface checks the
         * descriptor token.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case 1:
                    data.enforceInterface("com.alvilin.backend.IWeixinPushCallback");
                    boolean enabled;
                    if (data.readInt() != 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    onEnabledChanged(enabled);
                    reply.writeNoException();
                    return true;
                case 2:
                    WeixinChat weixinChat;
                    data.enforceInterface("com.alvilin.backend.IWeixinPushCallback");
                    // A 0 flag yields a null chat, which is passed on to onChatReceived as null.
                    if (data.readInt() != 0) {
                        weixinChat = (WeixinChat) WeixinChat.CREATOR.createFromParcel(data);
                    } else {
                        weixinChat = null;
                    }
                    onChatReceived(weixinChat);
                    reply.writeNoException();
                    return true;
                case 3:
                    WeixinChatDatas weixinChatDatas;
                    data.enforceInterface("com.alvilin.backend.IWeixinPushCallback");
                    if (data.readInt() != 0) {
                        weixinChatDatas = (WeixinChatDatas) WeixinChatDatas.CREATOR.createFromParcel(data);
                    } else {
                        weixinChatDatas = null;
                    }
                    onChatDatasReceived(weixinChatDatas);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.alvilin.backend.IWeixinPushCallback");
                    onSyncStarted();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.alvilin.backend.IWeixinPushCallback");
                    String type = data.readString();
                    // Any nonzero int counts as true.
                    boolean debug = data.readInt() != 0;
                    boolean handle = handleMessage(type,debug);
                    reply.writeNoException();
                    // Written after writeNoException because the proxy's readException consumes
                    // the status first.
                    reply.writeInt(handle?1:0);
                    return true;
                // Answers a descriptor query with the interface name.
                case 1598968902:
                    reply.writeString("com.alvilin.backend.IWeixinPushCallback");
                    return true;
                default:
                    // Returns whatever Binder's default handler reports, which is false for codes
                    // it does not know.
                    if(!super.onTransact(code, data, reply, flags)){
                        result = false;
                    }
                    return result;
            }
        }
    }
}

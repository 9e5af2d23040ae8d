/*
 * Defines a Binder interface through which position, current channel, category and channel-list
 * changes are reported across processes. Stub is the receiving side: onTransact checks the
 * descriptor token, unmarshals the arguments and calls the abstract methods. The nested proxy does
 * the reverse for a remote binder. Both sides rely on the same transaction codes (1 channel, 2
 * position, 3 categories, 4 channels) and the same write order, so a change to one side must be
 * mirrored in the other.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;

import java.util.List;

public interface TvChannelCallback extends IInterface {
    
    void onPositionChanged(int position) throws RemoteException;
    
    void onChannelChanged(Channel channel) throws RemoteException;
    
    void onCategoriesChanged(List<ChannelCategory> categories) throws RemoteException;
    
    void onChannelsChanged(List<Channel> channels,boolean getChannels) throws RemoteException;

    public abstract static class Stub extends Binder implements TvChannelCallback {
        
        /**
         * Sending side, used when the binder lives in another process. Each call writes the
         * descriptor and arguments, makes a blocking transact and rethrows any exception the
         * receiver reported.
         */
        private static class TvChannelCallbackProxy implements TvChannelCallback {
            private IBinder remote;
            
            TvChannelCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public final void onPositionChanged(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.ITvChannelCallback");
                    _data.writeInt(index);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onChannelChanged(Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.ITvChannelCallback");
                    // A leading 1 or 0 tells the receiver whether a Channel follows, which is how
                    // a null channel is carried.
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onCategoriesChanged(List<ChannelCategory> categories) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.ITvChannelCallback");
                    // A null list is written as a length of -1 and arrives as null.
                    _data.writeTypedList(categories);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public final void onChannelsChanged(List<Channel> channels,boolean getChannels) throws RemoteException { 
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                	_data.writeInterfaceToken("com.alvilin.backend.ITvChannelCallback");
                	_data.writeTypedList(channels);
                	// Booleans travel as an int of 1 or 0.
                	_data.writeInt(getChannels?1:0);
                	this.remote.transact(4, _data, _reply, 0);
                	_reply.readException();
                } finally { 
                	_reply.recycle(); 
                	_data.recycle(); 
                }
            }
            
            public final IBinder asBinder() {
                return this.remote;
            }
        }

        /**
         * Registers this object under the descriptor so that asInterface in the same process finds
         * it.
         */
        public Stub() {
            attachInterface(this, "com.alvilin.backend.ITvChannelCallback");
        }

        /**
         * A null binder gives null. A binder from this process returns its own Stub, so calls skip
         * marshalling; anything else is wrapped in a proxy.
         */
        public static TvChannelCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.alvilin.backend.ITvChannelCallback");
            if (iInterface == null || !(iInterface instanceof TvChannelCallback)) {
                return new TvChannelCallbackProxy(iBinder);
            }
            return (TvChannelCallback) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read fields in the order the proxy wrote them; enforceInterface rejects
         * parcels that carry another descriptor.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Channel channel = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.alvilin.backend.ITvChannelCallback");
                    if (data.readInt() != 0) {
                        channel = (Channel) Channel.CREATOR.createFromParcel(data);
                    } 
                    onChannelChanged(channel);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.alvilin.backend.ITvChannelCallback");
                    onPositionChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.alvilin.backend.ITvChannelCallback");
                    onCategoriesChanged(data.createTypedArrayList(ChannelCategory.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                	data.enforceInterface("com.alvilin.backend.ITvChannelCallback");
                	List<Channel> list = data.createTypedArrayList(Channel.CREATOR);
                	boolean getChannels = data.readInt() != 0;
                	onChannelsChanged(list,getChannels);
                	reply.writeNoException();
                	return true;
                // Answers a descriptor query with the interface name instead of dispatching a
                // method.
                case 1598968902:
                    reply.writeString("com.alvilin.backend.ITvChannelCallback");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

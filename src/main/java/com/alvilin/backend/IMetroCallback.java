/*
 * Sends page-list change notifications between processes over Binder. The notifications are a
 * reload signal, a current page id, a loaded list of ids, a single-page insert, move or update
 * with an index, an appended page list, and whole Pages replacements or updates. Stub.asInterface
 * returns either the in-process implementation or a Proxy. The Proxy writes the interface token
 * and then the arguments into a Parcel and calls transact with a fixed code. Stub.onTransact
 * verifies the token, rebuilds the arguments in the same order and calls the subclass's method.
 * Page and Pages values may be null and travel behind a 1/0 presence int, and every call waits for
 * the reply.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;

import java.util.List;

public interface IMetroCallback extends IInterface {
    void onPageIdChanged(String paramString) throws RemoteException;

    void onPageIdsLoaded(List<String> paramList)
            throws RemoteException;

    /**
     * The index and the page are sent as separate fields. The page may be null, and it then
     * reaches the receiver as null through the presence marker.
     */
    void onPageInserted(int paramInt, Page paramPage)
            throws RemoteException;

    void onPageMoved(int paramInt, Page paramPage)
            throws RemoteException;

    void onPageUpdated(int paramInt, Page paramPage)
            throws RemoteException;

    void onPagesAppended(List<Page> paramList)
            throws RemoteException;

    /**
     * Carries no arguments, so its Parcel holds only the interface token.
     */
    void onReload() throws RemoteException;

    void onPagesReplaced(Pages paramPages)
            throws RemoteException;

    void onPagesUpdated(Pages paramPages)
            throws RemoteException;

    abstract class Stub extends Binder
            implements IMetroCallback
    {
        /**
         * Codes shared by onTransact and Proxy. Each must map to the same method on both ends, and
         * the numbering here is independent of the order in which the interface declares its
         * methods.
         */
        static final int TRANSACTION_onReload = 1;
        static final int TRANSACTION_onPagesReplaced = 2;
        static final int TRANSACTION_onPageIdChanged = 3;
        static final int TRANSACTION_onPageIdsLoaded = 4;
        static final int TRANSACTION_onPagesUpdated = 5;
        static final int TRANSACTION_onPageInserted = 6;
        static final int TRANSACTION_onPagesAppended = 7;
        static final int TRANSACTION_onPageUpdated = 8;
        static final int TRANSACTION_onPageMoved = 9;

        public Stub()
        {
            // Attaching under the descriptor lets queryLocalInterface find this object, so
            // same-process callers call it directly instead of through a Proxy.
            attachInterface(this,
                    "com.alvilin.backend.IMetroCallback");
        }

        /**
         * Returns null for a null binder, the local implementation when one is attached, and
         * otherwise a new Proxy around the binder.
         */
        public static IMetroCallback asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            // queryLocalInterface returns an attached object only for a binder that lives in this
            // process. A binder from another process yields null here and gets wrapped in a Proxy.
            IInterface ifc = paramIBinder
                    .queryLocalInterface("com.alvilin.backend.IMetroCallback");
            if ((ifc != null) && ((ifc instanceof IMetroCallback))) {
                return (IMetroCallback) ifc;
            }
            return new Proxy(paramIBinder);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the token, reads its arguments in the Proxy's write order, calls
         * the implementation and writes a no-exception header before returning true.
         */
        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1,
                                  Parcel paramParcel2, int paramInt2) throws RemoteException
        {
            // ret collects the outcome so every case breaks to a single return. Known codes set it
            // to true, and the default case takes Binder's own answer.
            boolean ret;
            switch (paramInt1) {
                case INTERFACE_TRANSACTION:
                    // This answers the descriptor query with no token check and calls no method.
                    paramParcel2.writeString("com.alvilin.backend.IMetroCallback");
                    ret = true;
                    break;
                case TRANSACTION_onReload:
                    // enforceInterface throws when the token in the data is not this descriptor,
                    // and it advances past the token so the reads that follow start at the
                    // arguments.
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    onReload();
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPagesReplaced:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    Pages localPages3;
                    // This reads the presence marker written by Proxy.onPagesReplaced. A nonzero
                    // value means a Pages follows and is rebuilt through Pages.CREATOR. Zero means
                    // the caller passed null and nothing else was written.
                    if (paramParcel1.readInt() != 0)
                        localPages3 = (Pages)Pages.CREATOR.createFromParcel(paramParcel1);
                    else
                        localPages3 = null;


                    onPagesReplaced(localPages3);
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPageIdChanged:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    onPageIdChanged(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPageIdsLoaded:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    // createStringArrayList reads back what writeStringList produced. A null list
                    // sent by the Proxy arrives here as null.
                    onPageIdsLoaded(paramParcel1.createStringArrayList());
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPagesUpdated:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    Pages localPages2;
                    // The marker is read the same way as for onPagesReplaced, because
                    // Proxy.onPagesUpdated writes the same 1/0-then-object layout.
                    if (paramParcel1.readInt() != 0)
                        localPages2 = (Pages)Pages.CREATOR.createFromParcel(paramParcel1);
                    else
                        localPages2 = null;
                    onPagesUpdated(localPages2);
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPageInserted:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    // The index comes first, then the marker and the page, mirroring
                    // Proxy.onPageInserted. For example, onPageInserted(2, null) sends the token,
                    // 2 and 0, so index is 2 and pages1 is null.
                    int index = paramParcel1.readInt();

                    Page pages1;
                    if (paramParcel1.readInt() != 0)
                        pages1 = (Page)Page.CREATOR.createFromParcel(paramParcel1);
                    else
                        pages1 = null;
                    onPageInserted(index, pages1);
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPagesAppended:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    // Each element is rebuilt with Page.CREATOR from the layout that
                    // writeTypedList produced on the sending side.
                    onPagesAppended(paramParcel1.createTypedArrayList(Page.CREATOR));
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPageUpdated:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    // The index is read before the page marker, matching Proxy.onPageUpdated,
                    // which writes the int first.
                    int i4 = paramParcel1.readInt();

                    Page localPage1;
                    if (paramParcel1.readInt() != 0)
                        localPage1 = (Page)Page.CREATOR.createFromParcel(paramParcel1);
                    else
                        localPage1 = null;

                    onPageUpdated(i4, localPage1);
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                case TRANSACTION_onPageMoved:
                    paramParcel1.enforceInterface("com.alvilin.backend.IMetroCallback");
                    // i2 holds the presence marker as 0 or 1 before the page is rebuilt. The
                    // result is the same as in the other single-page cases: a nonzero marker
                    // yields a Page, and zero yields null.
                    int i3 = paramParcel1.readInt();
                    int i2;
                    if (paramParcel1.readInt() != 0)
                        i2 = 1;
                    else
                        i2 = 0;
                    Page localPage;
                    if (i2 != 0)
                        localPage = (Page)Page.CREATOR.createFromParcel(paramParcel1);
                    else
                        localPage = null;
                    onPageMoved(i3, localPage);
                    paramParcel2.writeNoException();
                    ret = true;
                    break;
                default:
                    // Unknown codes go to Binder, which handles its own built-in transactions and
                    // otherwise reports the code as not handled.
                    ret = super.onTransact(paramInt1,
                            paramParcel1, paramParcel2, paramInt2);
            }
            return ret;
        }
        /**
         * Used for a binder in another process. Each method marshals its arguments and blocks in
         * transact until the receiver replies.
         */
        private static class Proxy
                implements IMetroCallback
        {
            private IBinder remote;

            Proxy(IBinder paramIBinder)
            {
                this.remote = paramIBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onPageIdChanged(String pageId)
                    throws RemoteException
            {
                // The first Parcel carries the token and the arguments, and the second receives
                // the reply header that readException inspects.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    localParcel1.writeString(pageId);
                    // Flag 0 requests a two-way call, so this returns only after the receiver's
                    // onTransact has finished.
                    this.remote.transact(
                            TRANSACTION_onPageIdChanged, localParcel1,
                            localParcel2, 0);
                    // Rethrows on this side an exception that the receiving side wrote into the
                    // reply.
                    localParcel2.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool on every path,
                    // including when transact throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPageIdsLoaded(List<String> pageIds)
                    throws RemoteException
            {

                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // writeStringList also encodes null, which createStringArrayList in the Stub
                    // turns back into null.
                    localParcel1.writeStringList(pageIds);
                    this.remote.transact(
                            TRANSACTION_onPageIdsLoaded, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPageInserted(int index, Page page)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // Writes the index, then either 1 followed by the page's own writeToParcel
                    // output, or 0 alone for a null page. For example, onPageInserted(3, page)
                    // writes 3, then 1, then the page's fields.
                    localParcel1.writeInt(index);
                    if (page != null) {
                        localParcel1.writeInt(1);
                        page.writeToParcel(localParcel1, 0);
                    }else{
                        localParcel1.writeInt(0);
                    }
                    this.remote.transact(
                            TRANSACTION_onPageInserted,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
            @Override
            public final void onPageMoved(int paramInt, Page paramPage)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    localParcel1.writeInt(paramInt);
                    // i serves both as the marker that is written and as the guard for writing the
                    // page, so a null page contributes only the 0.
                    int i;
                    if (paramPage != null) {
                        i = 1;
                    }else{
                        i = 0;
                    }
                    localParcel1.writeInt(i);
                    if (i != 0) {
                        paramPage.writeToParcel(localParcel1, 0);
                    }
                    this.remote.transact(
                            TRANSACTION_onPageMoved, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPageUpdated(int paramInt, Page paramPage)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // The layout is the same as onPageInserted: the index, then the 1/0 marker,
                    // then the page when present. The Stub's onPageUpdated case reads it back in
                    // that order.
                    localParcel1.writeInt(paramInt);
                    if (paramPage != null) {
                        localParcel1.writeInt(1);
                        paramPage.writeToParcel(localParcel1, 0);
                    }else{
                        localParcel1.writeInt(0);
                    }
                    this.remote.transact(
                            TRANSACTION_onPageUpdated, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPagesAppended(List<Page> paramList)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // writeTypedList writes the list size and each element, so
                    // createTypedArrayList in the Stub can rebuild the list with Page.CREATOR.
                    localParcel1.writeTypedList(paramList);
                    this.remote.transact(
                            TRANSACTION_onPagesAppended,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPagesReplaced(Pages paramPages)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // A null Pages is sent as a lone 0, and a present one as 1 followed by its
                    // writeToParcel output. Stub.onTransact tests the same marker before calling
                    // Pages.CREATOR.
                    if ( paramPages != null) {
                        localParcel1.writeInt(1);
                        paramPages.writeToParcel(localParcel1, 0);
                    }else{
                        localParcel1.writeInt(0);
                    }

                    this.remote.transact(
                            TRANSACTION_onPagesReplaced,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final void onPagesUpdated(Pages paramPages)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    // This is the same nullable layout as onPagesReplaced, so the Stub's
                    // onPagesUpdated case can share the reading pattern.
                    if (paramPages != null) {
                        localParcel1.writeInt(1);
                        paramPages.writeToParcel(localParcel1, 0);
                    }else{
                        localParcel1.writeInt(0);
                    }

                    this.remote.transact(
                            TRANSACTION_onPagesUpdated,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


            @Override
            public final void onReload()
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    // Only the token is written, which matches the Stub's onReload case reading
                    // nothing after enforceInterface.
                    localParcel1
                            .writeInterfaceToken("com.alvilin.backend.IMetroCallback");
                    this.remote.transact(
                            TRANSACTION_onReload,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }
}

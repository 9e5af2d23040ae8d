package com.alvilin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackListTest {

    /** Another object for the same binder, as a second Proxy of one client would be. */
    static IInterface proxyOf(final IBinder binder) {
        return new IInterface() {
            public IBinder asBinder() {
                return binder;
            }
        };
    }

    @Test
    public void aClientCountsOncePerBinder() {
        CallbackList list = new CallbackList();
        IBinder client = new Binder();
        assertTrue(list.register(proxyOf(client)));
        assertFalse(list.register(proxyOf(client)));
        assertTrue(list.register(proxyOf(new Binder())));
        assertEquals(2, list.size());

        IInterface[] snapshot = list.getCallbacks();
        assertTrue(list.unregister(proxyOf(client)));
        assertFalse(list.unregister(proxyOf(client)));
        assertEquals(1, list.size());
        assertEquals(2, snapshot.length);
        assertFalse(list.register(null));
    }
}

package com.alvilin.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The upgrade binder across a process boundary: every call goes through a Proxy, a Parcel and
 * the Stub's onTransact, with the callback travelling as a binder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeBinderTest {

    /** A binder without a local interface, so asInterface hands out the marshalling Proxy. */
    public static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    static class Service extends IUpgradeService.IUpgradeServiceStub {
        UpgradeCallback callback;

        public int registerCallback(UpgradeCallback callback) throws RemoteException {
            this.callback = callback;
            callback.notifyUpdate(7, "2.1", "notes", true, "a1b2");
            return 7;
        }

        public void unregisterCallback(UpgradeCallback callback) {
            if (this.callback != null && this.callback.asBinder() == callback.asBinder()) {
                this.callback = null;
            }
        }

        public void pauseUpgrade() {
        }

        public void resumeUpgrade() {
        }

        public boolean isDownloading() {
            return true;
        }

        public boolean isUpgrading() {
            return false;
        }

        public Map getUpgradeInfo() {
            Map<String, String> info = new HashMap<String, String>();
            info.put("version", "2.1");
            info.put("md5", "a1b2");
            return info;
        }

        public void checkDownloadState() {
        }

        public void onLauncherExit() {
        }

        public void onBackendBound() {
        }

        public void onBackendUnbound() {
        }
    }

    @Test
    public void callsAndTheCallbackCrossTheParcel() throws Exception {
        Service service = new Service();
        IUpgradeService proxy = IUpgradeService.IUpgradeServiceStub.asInterface(remote(service));
        assertFalse(proxy instanceof Service);

        final String[] heard = new String[1];
        UpgradeCallback.UpgradeCallbackStub callback = new UpgradeCallback.UpgradeCallbackStub() {
            public void notifyUpdate(int bindId, String version, String info, boolean showDialog,
                    String md5) {
                heard[0] = bindId + " " + version + " " + info + " " + showDialog + " " + md5;
            }
        };
        assertEquals(7, proxy.registerCallback(callback));
        assertEquals("7 2.1 notes true a1b2", heard[0]);

        assertTrue(proxy.isDownloading());
        assertFalse(proxy.isUpgrading());
        Map info = proxy.getUpgradeInfo();
        assertEquals("2.1", info.get("version"));
        assertEquals("a1b2", info.get("md5"));

        proxy.unregisterCallback(callback);
        assertEquals(null, service.callback);
    }
}

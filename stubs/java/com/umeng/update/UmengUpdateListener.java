/*
 * Stand-in for the Umeng update SDK's listener type (the SDK is not served by any registry).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** status UpdateStatus.Yes with the offer, or UpdateStatus.No with null. */
    void onUpdateReturned(int status, UpdateResponse response);
}

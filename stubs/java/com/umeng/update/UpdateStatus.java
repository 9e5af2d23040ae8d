/*
 * Stand-in for the Umeng update SDK's answer codes (the SDK is not served by any registry).
 */
package com.umeng.update;

public final class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;

    private UpdateStatus() {
    }
}

/*
 * Callback that receives a notification name and its bundle from NotificationDispatcher.
 */
package com.alvilin.common.notify;

import android.os.Bundle;

public interface NotifyListener {
    void onNotify(String name, Bundle bundle);
}

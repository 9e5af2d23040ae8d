package com.alvilin.upgrade;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Hands an update the Umeng check offers to the manager, under the key of the check.
 */
final class UpdateListener implements UmengUpdateListener {

    private final UpgradeManager manager;
    private final int key;

    UpdateListener(UpgradeManager manager, int key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void onUpdateReturned(int status, UpdateResponse response) {
        if (status == UpdateStatus.Yes && response != null) {
            manager.onHasUpdate(response, key);
        }
    }
}

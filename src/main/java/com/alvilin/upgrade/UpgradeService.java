package com.alvilin.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

/**
 * Runs the upgrade manager (version check, APK download, install) for the screens, which bind
 * with the action alvilin.intent.action.MEDIATUBE.UPGRADESERVER.
 */
public class UpgradeService extends Service {

    private UpgradeManager manager;

    private final IUpgradeService.IUpgradeServiceStub binder = new IUpgradeService.IUpgradeServiceStub() {
        /** The callback hears of an offered upgrade; the key names this registration. */
        @Override
        public int registerCallback(UpgradeCallback callback) {
            return manager.addListener(callback);
        }

        @Override
        public void unregisterCallback(UpgradeCallback callback) {
            manager.removeListener(callback);
        }

        /** "Upgrade now": the package is downloaded, or installed when it is there already. */
        @Override
        public void pauseUpgrade() {
            manager.startUpdate();
        }

        /** "A week later": the offer is not shown again for a week. */
        @Override
        public void resumeUpgrade() {
            manager.scheduleWeekNotify();
        }

        @Override
        public boolean isDownloading() {
            return manager.isDownloading();
        }

        @Override
        public boolean isUpgrading() {
            return manager.isDownloading();
        }

        @Override
        public Map getUpgradeInfo() {
            return manager.getUpgradeInfo();
        }

        /** A download that was paused goes on. */
        @Override
        public void checkDownloadState() {
            manager.continueDownload();
        }

        @Override
        public void onLauncherExit() {
            manager.pauseDownload();
        }

        /** A player starts: the download waits, so playback has the network. */
        @Override
        public void onBackendBound() {
            manager.pauseDownload();
        }

        @Override
        public void onBackendUnbound() {
            manager.resumeDownload();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new UpgradeManager(this);
        manager.start();
    }

    @Override
    public void onDestroy() {
        manager.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

package com.alvilin.plugincenter.service.downloader;

import com.alvilin.plugincenter.service.updater.model.PluginFile;

/**
 * Fetches plugin files: the app's own HTTP downloader, or a downloader plugin (BT).
 */
public abstract class AbstractDownloader {

    /** Hears how a download ended; id is the file's name. */
    public interface DownloadCallback {
        void onDownloadSuccess(String id);

        void onDownloadFailed(String id, int error);
    }

    /** Whether the downloader can work now. */
    public abstract boolean isAvailable();

    /** Starts fetching the file to its path; false when it can't start, with no callback then. */
    public abstract boolean start(PluginFile file, DownloadCallback callback);
}

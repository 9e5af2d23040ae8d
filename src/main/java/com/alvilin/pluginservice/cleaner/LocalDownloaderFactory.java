package com.alvilin.pluginservice.cleaner;

import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.model.PluginFile;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own downloader of plugin files: a plain HTTP download, one thread per file, kept
 * only when its md5 is the one the plugin server gave.
 */
public final class LocalDownloaderFactory {

    private LocalDownloaderFactory() {
    }

    public static AbstractDownloader create() {
        return new AbstractDownloader() {
            @Override
            public boolean isAvailable() {
                return true;
            }

            @Override
            public boolean start(final PluginFile file, final DownloadCallback callback) {
                if (file.getUrl() == null || file.getPath() == null) {
                    return false;
                }
                file.setDownloading(true);
                new Thread("plugin_download_" + file.getName()) {
                    @Override
                    public void run() {
                        if (download(file)) {
                            callback.onDownloadSuccess(file.getName());
                        } else {
                            callback.onDownloadFailed(file.getName(), -1);
                        }
                    }
                }.start();
                return true;
            }
        };
    }

    static boolean download(PluginFile file) {
        File target = new File(file.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            target.getParentFile().mkdirs();
            if (FileUtils.copyStream(connection.getInputStream(), new FileOutputStream(target))
                    && (file.getMd5() == null || file.getMd5().equalsIgnoreCase(HashUtils.hashFile(target)))) {
                return true;
            }
        } catch (Exception e) {
            Logger.warn("LocalDownloader", "download failed: " + file.getName());
        }
        target.delete();
        return false;
    }
}

package com.alvilin.common.image.cache;

import com.alvilin.common.image.download.ImageDownloader;

/**
 * Decides whether a DiskCache keeps a file it downloaded: only a whole image.
 */
public class CacheCallback {

    public boolean onDownloaded(String path) {
        return ImageDownloader.download(path);
    }
}

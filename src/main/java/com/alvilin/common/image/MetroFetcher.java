package com.alvilin.common.image;

import android.content.Context;

/**
 * The home screen's tile images: kept on disk under the cache name and in memory.
 */
public class MetroFetcher extends ImageFetcher {

    public MetroFetcher(Context context, String name) {
        super(context, 600);
        CacheConfig config = new CacheConfig(name);
        config.diskCacheCount = 300;
        configure(config, 0x06);
    }
}

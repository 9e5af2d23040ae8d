/*
 * Bundles a category list with the type id, the backing file and the key it was cached under. It
 * also has a listener slot that the constructor always sets to null.
 */
package com.alvilin.common.entity.livetv;

import com.alvilin.backend.channel.CategoryListener;

import java.io.File;
import java.util.List;

/**
 * Holds cached channel categories for a given category type
 */
public final class ChannelCategoryCache {
    public int categoryId;
    public File cacheFile;
    public List<ChannelCategory> categories;
    public CategoryListener loadState;
    /** Cache key */
    public String cacheKey;

    public ChannelCategoryCache(int type, File file, String key, List<ChannelCategory> list) {
        categoryId = type;
        cacheFile = file;
        cacheKey = key;
        categories = list;
        loadState = null;
    }
}

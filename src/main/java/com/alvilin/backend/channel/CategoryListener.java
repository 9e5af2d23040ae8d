package com.alvilin.backend.channel;

import com.alvilin.common.entity.livetv.ChannelCategoryCache;

/**
 * Hears that a loaded set of channel categories was stored.
 */
public interface CategoryListener {
    void onCategoryInserted(ChannelCategoryCache cache);
}

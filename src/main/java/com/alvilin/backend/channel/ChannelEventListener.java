package com.alvilin.backend.channel;

import com.alvilin.common.entity.livetv.ChannelGroup;

/**
 * Hears that a loaded group of channels was stored.
 */
public interface ChannelEventListener {
    void onChannelUpdated(ChannelGroup group);
}

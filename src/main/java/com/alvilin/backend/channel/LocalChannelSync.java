package com.alvilin.backend.channel;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.cache.CloudStoreManager;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelGroup;

/**
 * Mirrors the channels the user marked on this device (favourites, those watched) to the cloud
 * store, whenever the channel store is loaded or a group of channels is saved.
 */
public final class LocalChannelSync implements ChannelEventListener {

    private final CloudStoreManager cloudStore;
    private ChannelDatabase database;

    public LocalChannelSync(BackendService service, CloudStoreManager cloudStore) {
        this.cloudStore = cloudStore;
    }

    public void bind(ChannelDatabase database) {
        this.database = database;
        database.addListener(this);
    }

    public void release() {
        if (database != null) {
            database.removeListener(this);
            database = null;
        }
    }

    /** Queues the favourite and the watched channels of the store for the cloud. */
    public void syncWith(ChannelDatabase database) {
        for (Channel channel : database.queryAllChannels()) {
            if (channel.channelVisible) {
                cloudStore.cacheChannel("tv_favorite", "add", channel);
            }
            if (channel.channelRank > 0) {
                cloudStore.cacheChannel("tv_common_use", "add", channel);
            }
        }
    }

    @Override
    public void onChannelUpdated(ChannelGroup group) {
        if (database != null) {
            syncWith(database);
        }
    }
}

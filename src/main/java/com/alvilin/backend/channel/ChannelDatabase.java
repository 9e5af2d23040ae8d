package com.alvilin.backend.channel;

import android.content.Context;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelCategoryCache;
import com.alvilin.common.entity.livetv.ChannelGroup;
import com.alvilin.common.entity.livetv.ChannelUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel store as the backend sees it: the live TV database (livetv.db.ChannelDatabase)
 * under the backend's names, telling a stored group's own listener and the store's listeners
 * when channels or categories were saved.
 */
public final class ChannelDatabase {

    private static ChannelDatabase instance;

    private final com.alvilin.livetv.db.ChannelDatabase db;
    private final List<ChannelEventListener> listeners = new CopyOnWriteArrayList<ChannelEventListener>();

    private ChannelDatabase(Context context) {
        db = com.alvilin.livetv.db.ChannelDatabase.getInstance(context);
    }

    public static synchronized ChannelDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(ChannelEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelEventListener listener) {
        listeners.remove(listener);
    }

    public boolean isUnavailable() {
        return db.isUnavailable();
    }

    // ---- channels

    public boolean isChannelEmpty() {
        return db.isChannelTableEmpty();
    }

    /** A store without channels has nothing to merge a server list with. */
    public boolean hasPendingUpdate() {
        return db.isChannelTableEmpty();
    }

    public List<Channel> queryAllChannels() {
        List<Channel> channels = new ArrayList<Channel>(db.getNormalChannels());
        channels.addAll(db.getCustomChannels());
        return channels;
    }

    public List<Channel> loadDefaultChannels() {
        return db.getNormalChannels();
    }

    public List<Channel> loadCustomChannels() {
        return db.getCustomChannels();
    }

    public boolean isCustomChannelsEmpty() {
        return db.getCustomChannels().isEmpty();
    }

    public int countCustomChannels() {
        return db.getCustomChannels().size();
    }

    public Channel findChannel(String channelCode) {
        return db.getChannel(channelCode);
    }

    public Channel findDefaultChannel(boolean exclude) {
        return db.getLastAccessedChannel(exclude);
    }

    public Channel findChannelByRegion(String province) {
        return db.getChannelByProvince(province);
    }

    public void updateChannel(Channel channel) {
        db.updateChannelStats(channel);
    }

    public synchronized void insertGroup(ChannelGroup group) {
        updateGroup(group);
    }

    /** Stores the group's channels, new ones added and known ones updated. */
    public synchronized void updateGroup(ChannelGroup group) {
        if (group.channels != null && db.updateChannels(group.channels)) {
            if (group.groupInfo != null) {
                group.groupInfo.onChannelUpdated(group);
            }
            for (ChannelEventListener listener : listeners) {
                listener.onChannelUpdated(group);
            }
        }
    }

    /** Stores the bundled list in a store that has no channels yet; the server's stay as they are. */
    public synchronized void saveChannelGroup(ChannelGroup group) {
        if (db.isChannelTableEmpty()) {
            updateGroup(group);
        }
    }

    public int deleteUselessChannels() {
        return db.deleteInactiveChannels();
    }

    public int deleteCustomChannels(ChannelGroup group) {
        return db.deleteCustomChannels();
    }

    public int clearCustomChannels() {
        return db.deleteCustomChannels();
    }

    /** The sources of the group's (custom) channels go with them. */
    public int deleteChannels(ChannelGroup group) {
        return db.deleteCustomChannelUrls();
    }

    public int deleteFavoriteChannels() {
        return db.clearFavorites();
    }

    public int deleteCommonUseChannels() {
        return db.resetUsage();
    }

    // ---- sources

    public ChannelUrl queryChannelUrl(String url) {
        return db.getUrl(url);
    }

    public int countChannelUrls() {
        return db.getAllUrls().size();
    }

    public boolean insertChannelUrl(ChannelUrl url) {
        return db.insertUrl(url);
    }

    public boolean updateChannelUrl(ChannelUrl url) {
        return db.updateUrlCodec(url);
    }

    public int deleteAllCustomChannelUrls() {
        return db.deleteCustomChannelUrls();
    }

    public int deleteAllChannelUrls() {
        return db.deleteAllUrls();
    }

    public List<String> getSourceUrls(Channel channel) {
        List<String> sources = new ArrayList<String>();
        List<ChannelUrl> urls = com.alvilin.livetv.db.ChannelDatabase.channelToUrls(channel);
        if (urls != null) {
            for (ChannelUrl url : urls) {
                sources.add(url.url);
            }
        }
        return sources;
    }

    public int removeSource(String url) {
        return db.deleteUrl(url);
    }

    public int removeSources(List<String> sources) {
        List<ChannelUrl> urls = new ArrayList<ChannelUrl>();
        for (String source : sources) {
            ChannelUrl url = new ChannelUrl();
            url.url = source;
            urls.add(url);
        }
        return db.deleteUrls(urls);
    }

    // ---- categories (type 0 the default ones, 1 the account's)

    public boolean isCategoryEmpty(int type) {
        return db.isCategoryTableEmpty(type);
    }

    public boolean hasCategoryCache(int type) {
        return !db.isCategoryTableEmpty(type);
    }

    public List<ChannelCategory> getCategories(int type) {
        return db.getCategories(type);
    }

    public List<ChannelCategory> queryAllCategories() {
        List<ChannelCategory> categories = new ArrayList<ChannelCategory>(db.getCategories(0));
        List<Integer> numbers = new ArrayList<Integer>();
        for (ChannelCategory common : categories) {
            numbers.add(common.category);
        }
        // The account's categories number on from the common ones (the screens key their lists by
        // index); a category the common list has already (the leading entry, My channels) is listed once.
        for (ChannelCategory custom : db.getCategories(1)) {
            if (!numbers.contains(custom.category)) {
                custom.index = categories.size();
                categories.add(custom);
            }
        }
        return categories;
    }

    public int countCategories() {
        return db.getCategories(0).size() + db.getCategories(1).size();
    }

    public int deleteCategories(int type) {
        return db.clearCategories(type);
    }

    /** Replaces the categories of the cache's type, then tells its listener. */
    public void insertCategory(ChannelCategoryCache cache) {
        if (db.replaceCategories(cache.categoryId, cache.categories) && cache.loadState != null) {
            cache.loadState.onCategoryInserted(cache);
        }
    }
}

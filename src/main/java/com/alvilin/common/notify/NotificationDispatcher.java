/*
 * Relays app notifications in two ways: as Android broadcasts, and in-process to listeners keyed
 * by a name string. putBundle stores the latest bundle for a name in bundleCache and then calls
 * each listener registered for that name. register replays any stored bundle to a new listener at
 * once, so late subscribers still get the last value. The show methods build a one-item NFInfo
 * list for a notification slot and pass it to updateNotification. updateNotification keeps the
 * last list for each action in nfInfoCache and sends a sticky broadcast only when the list has
 * changed.
 */
package com.alvilin.common.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.model.nf.NFHistoryInfo;
import com.alvilin.launcher.model.nf.NFInfo;
import com.alvilin.launcher.model.nf.NFTvInfo;
import com.alvilin.launcher.model.nf.NFVodInfo;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationDispatcher {
    /**
     * Sends a normal, non-sticky broadcast with state false, both as a top-level extra and inside
     * a fresh "custom" bundle. A null action sends nothing.
     */
    public static final void broadcastFromClient(Context context, String intentType) {
        if (intentType != null) {
            Logger.verbose("NotificationDispatcher", "&&&&&&&&&&&&& broadcastFromClient: " + intentType);
            Intent intent = new Intent(intentType);
            Bundle bundle = new Bundle();
            bundle.putBoolean("state", false);
            intent.putExtra("custom", bundle);
            intent.putExtra("state", false);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Unlike broadcastFromClient, this sends a sticky broadcast and marks state true. A bundle
     * passed in by the caller is itself changed: state true is written into it before it is
     * attached.
     */
    public static final void broadcastFromServer(Context context, String intentType, Bundle custom) {
        if (intentType != null) {
            Logger.verbose("NotificationDispatcher", "&&&&&&&&&&&&& broadcastFromServer: " + intentType);
            Intent intent = new Intent(intentType);
            if (custom == null) {
                custom = new Bundle();
            }
            custom.putBoolean("state", true);
            intent.putExtra("custom", custom);
            intent.putExtra("state", true);
            context.sendStickyBroadcast(intent);
        }
    }

    /**
     * Listeners for each notification name. register appends to these lists and dispatch walks
     * them in insertion order.
     */
    private static final Map<String, List<NotifyListener>> listeners = new HashMap();

    /**
     * The last NFInfo list sent for each of the three slot actions. It is pre-filled with empty
     * lists, so updateNotification can read these keys without a null check.
     */
    private static final HashMap<String, ArrayList<NFInfo>> nfInfoCache = new HashMap();
    static {
        nfInfoCache.put("alvilin.intent.action.NF_INFO_TV", new ArrayList());
        nfInfoCache.put("alvilin.intent.action.NF_INFO_VOD", new ArrayList());
        nfInfoCache.put("alvilin.intent.action.NF_INFO_HISTORY", new ArrayList());
    }

    /**
     * The latest bundle for each name, kept so register can hand it to listeners that subscribe
     * after putBundle.
     */
    private static final HashMap<String, Bundle> bundleCache = new HashMap();

    /**
     * A null bundle is replaced by an empty one, so both the cache and the listeners receive a
     * non-null bundle. The cache is written before any listener is called.
     */
    public static void putBundle(String which, Bundle intent) {
        Bundle custom;
        if (intent == null) {
            custom = new Bundle();
        } else {
            custom = intent;
        }
        bundleCache.put(which, custom);
        dispatch(which, custom);
    }

    private static void dispatch(String which, Bundle custom) {
        List<NotifyListener> list = listeners.get(which);
        if (list != null) {
            for (NotifyListener notify : list) {
                Logger.verbose("NotificationDispatcher", new StringBuilder("notify object: ").append(notify).append(", action: ").append(which).toString());
                notify.onNotify(which, custom);
            }
        }
    }

    /**
     * The stored bundle is delivered before the receiver is added, so a receiver that was already
     * registered still gets the current value again. A receiver already in the list is not added
     * twice. A null name or receiver is ignored.
     */
    public static final void register(String which, NotifyListener receiver) {
        if (which != null && receiver != null) {
            if (bundleCache.containsKey(which)) {
                receiver.onNotify(which, bundleCache.get(which));
            }
            List<NotifyListener> list = listeners.get(which);
            if (list == null) {
                list = new ArrayList(2);
                listeners.put(which, list);
                list.add(receiver);
            } else if (!list.contains(receiver)) {
                list.add(receiver);
            }
        }
    }

    /**
     * Removing an unknown receiver or name does nothing. A list that becomes empty stays in the
     * map.
     */
    public static final void unregister(String which, NotifyListener receiver) {
        List<NotifyListener> list = listeners.get(which);
        if (list != null) {
            list.remove(receiver);
        }
    }

    public static boolean showTvNotification(Context context, int updateCount) {
        try {
            // Counts below 10 clear the TV slot by passing null. Larger counts are coarsened, so
            // 37 is shown as 30 and 256 as 200. Any exception, such as one from a resource lookup,
            // makes the method return false.
            if (updateCount < 10) {
                return updateNotification(context, "alvilin.intent.action.NF_INFO_TV", null);
            }
            // Round the count down to whole tens, or whole hundreds from 100 on
            int update;
            if (updateCount < 100) {
                update = (updateCount / 10) * 10;
            } else {
                update = (updateCount / 100) * 100;
            }
            ArrayList<NFInfo> list = new ArrayList(1);
            list.add(new NFTvInfo(context.getString(R.string.notify_info_tv_title), context.getString(R.string.notify_info_tv_description, update)));
            Collections.sort(list);
            return updateNotification(context, "alvilin.intent.action.NF_INFO_TV", list);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean showHistoryNotification(Context context, Bookmark bookmark) {
        boolean b;
        // A missing bookmark, or one with an empty title, clears the history slot. Otherwise the
        // slot shows the bookmark's title.
        if (bookmark == null || StringUtil.isEmpty(bookmark.title)) {
            b = updateNotification(context, "alvilin.intent.action.NF_INFO_HISTORY", null);
        } else {
            ArrayList<NFInfo> list = new ArrayList(1);
            list.add(new NFHistoryInfo(context.getString(R.string.notify_info_history_title), context.getString(R.string.notify_info_history_description, bookmark.title)));
            Collections.sort(list);
            b = updateNotification(context, "alvilin.intent.action.NF_INFO_HISTORY", list);
        }
        return b;
    }

    /**
     * Broadcasts only when the new list differs from the cached one, and skips the case where both
     * are empty or null. With an empty cache, a null list sends nothing. A null list after a
     * non-empty one clears the cache and sends a sticky broadcast whose extra is null. The cached
     * list is updated in place, and the method returns true in every case.
     */
    private static boolean updateNotification(Context context, String action, ArrayList<NFInfo> list) {
        ArrayList<NFInfo> array = nfInfoCache.get(action);
        if ((!array.isEmpty() || list != null) && !array.equals(list)) {
            array.clear();
            if (list != null) {
                array.addAll(list);
            }
            Intent intent = new Intent(action);
            intent.putParcelableArrayListExtra("alvilin.intent.extra.NF_INFO", list);
            context.sendStickyBroadcast(intent);
        }
        return true;
    }

    /**
     * Fetches the categories synchronously through VideoHttpApi and sums each Category count into
     * one total; for example, counts 3, 5 and 12 give 20. If the fetch throws or returns no
     * categories, the method returns false and leaves the slot untouched.
     */
    public static boolean showVodNotification(Context context) {
        EpisodeList list = null;
        try {
            list = VideoHttpApi.getInstance().getCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null || list.size() <= 0) {
            return false;
        }
        int total = 0;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            total += ((Category) list.get(i)).count;
        }
        ArrayList<NFInfo> array = new ArrayList(count);
        array.add(new NFVodInfo(context.getString(R.string.notify_info_vod_title), context.getString(R.string.notify_info_vod_description, total)));
        Collections.sort(array);
        return updateNotification(context, "alvilin.intent.action.NF_INFO_VOD", array);
    }
}

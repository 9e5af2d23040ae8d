/*
 * Filters, sorts and deletes a user's bookmarks by category tab for the favorites activity. reload
 * reads the cached type list at once, sorts it, and starts a LoadTypesTask that fetches fresh
 * types, replaces the list and passes the tab titles to the TypeDataListener. reloadBookmarks
 * fills the bookmark list from the BookmarkStore. getBookmarksForType and deleteBookmarkAtType
 * then use a tab index into the sorted type list to pick the filter or delete rule. Those four
 * methods lock on the string literal "DataHelper", which Java interns, so every instance shares
 * that one lock.
 */
package com.alvilin.livevideo.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.api.impl.types.Action;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.cache.FavorTypeCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.StringUtil;
import com.alvilin.livevideo.MyFavorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class FavorManager {
    private Context context;
    /**
     * Filled only by reloadBookmarks. Deletes take entries out of this list in place, so earlier
     * results from getBookmarksForType keep the removed objects.
     */
    private List<Bookmark> bookmarks = new LinkedList();
    /**
     * Kept sorted by typeComparator, so a tab index means the same entry here, in getType and in
     * the filter and delete methods.
     */
    private List<Action> types = new ArrayList();
    private LoadTypesTask loadTypesTask;
    private FavorTypeCache typeRepository;
    private BookmarkStore bookmarkStore;
    private TypeDataListener listener;
    /**
     * This is the constructor's context cast to MyFavorActivity, so the context passed in must be
     * that activity or construction throws ClassCastException. Cloud deletes go through it.
     */
    private MyFavorActivity favorActivity;

    /**
     * Orders bookmarks by posWeight, newest first; comparing the sign of the difference avoids
     * truncating a long to int.
     */
    private static final Comparator<Bookmark> bookmarkRecencyComparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            long diff = ((Bookmark) second).posWeight - ((Bookmark) first).posWeight;
            if (diff > 0L)
                return 1;
            if (diff < 0L)
                return -1;
            return 0;
        }
    };

    /**
     * Orders by duration, largest first, and is the sort reloadBookmarks uses. For example,
     * durations 300 and 500 give a diff of 200, which is above 0, so the 500 bookmark comes first.
     */
    private static final Comparator<Bookmark> bookmarkOrderComparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            Bookmark firstBookmark = (Bookmark) first;
            Bookmark secondBookmark = (Bookmark) second;
            long diff = secondBookmark.duration - firstBookmark.duration;
            if (diff > 0L)
                return 1;
            if (diff < 0L)
                return -1;
            return 0;
        }
    };

    /**
     * Sorts by ascending sortOrder, then by typeId. For example, sortOrder 2 against 5 returns -3,
     * so the sortOrder 2 entry becomes tab 0.
     */
    Comparator<Action> typeComparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            Action firstAction = (Action) first;
            Action secondAction = (Action) second;
            if (firstAction.sortOrder != secondAction.sortOrder)
                return firstAction.sortOrder - secondAction.sortOrder;
            if (firstAction.typeId != secondAction.typeId)
                return firstAction.typeId - secondAction.typeId;
            return 1;
        }
    };

    /**
     * Fetches types off the main thread. onPostExecute runs back on the main thread to notify the
     * listener.
     */
    private class LoadTypesTask extends AsyncTask<Void, Void, List<Action>> {
        private LoadTypesTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final List<Action> doInBackground(Void... params) {
            return loadTypes();
        }

        private List<Action> loadTypes() {
            try {
                List<Action> list;
                // The network fetch runs first so that getTypes reads the refreshed cache. Any
                // exception is printed and the task yields null.
                FavorManager.this.typeRepository.fetchFromNet(FavorManager.this.context);
                list = FavorManager.this.typeRepository.getTypes(FavorManager.this.context);

                // A null or empty result leaves the previous types in place and returns null, and
                // onPostExecute then notifies no one.
                if (list != null && !list.isEmpty()) {
                    FavorManager.this.types = list;
                    Collections.sort(FavorManager.this.types, FavorManager.this.typeComparator);
                    return FavorManager.this.types;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(List<Action> result) {
            notifyTypeDataUpdate(result);
        }
    }

    public FavorManager(Context context, TypeDataListener listener,
                        BookmarkStore bookmarkStore) {
        this.context = context;
        this.bookmarkStore = bookmarkStore;
        // typeRepository is the shared FavorTypeCache instance, not one owned by this manager.
        this.typeRepository = FavorTypeCache.getInstance();
        this.listener = listener;
        this.favorActivity = (MyFavorActivity) context;
    }

    /**
     * Applies the delete rule for the tab's key. Store exceptions are swallowed, so the cloud call
     * and the list change stand even when the local store fails. Keys such as "type" match no
     * branch, so nothing happens for them, and the method returns true either way.
     */
    private boolean deleteBookmarkForType(Bookmark bookmark, Action action) {
        String type = action.key;

        if ("all".equals(type)) {
            // 全部历史一定是删除
            favorActivity.deleteDataInCloud(bookmark);
            removeBookmark(bookmark.id, bookmarks);
            try {
                bookmarkStore.deleteBookmark(bookmark.id);
            } catch (Exception ignored) {
            }
        } else if ("chase_drama".equals(type) ||
                "fav".equals(type) ||
                "fav_chase_drama".equals(type)) {
            // 删除追剧记录
            favorActivity.deleteFavInCloud(bookmark);
            bookmark.isFav = 0;
            // A favorite with no playback position (-1) or one already marked deleted has nothing
            // left to show, so it leaves the list. Any other favorite stays as a history entry.
            if (bookmark.lastPosition == -1 || bookmark.isDeleted()) {
                removeBookmark(bookmark.id, bookmarks);
            }
            try {
                bookmarkStore.removeFavorite(bookmark.id);
            } catch (Exception ignored) {
            }
        } else if ("history".equals(type) ||
                "like".equals(type)) {
            // 删除历史记录
            if (bookmark.isFav != 1) {
                // 非全集删除，真删除
                favorActivity.deleteHistoryInCloud(bookmark);
                removeBookmark(bookmark.id, bookmarks);
                try {
                    bookmarkStore.deleteBookmark(bookmark.id);
                } catch (Exception ignored) {
                }
            } else {
                // 记录全集，仅仅标识记录为删除
                bookmark.clearLastPosition = 1;
                try {
                    bookmarkStore.markDeleted(bookmark);
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Removes only the first bookmark whose id matches. The break is needed because continuing the
     * for-each after remove would throw ConcurrentModificationException. programId must be
     * non-null.
     */
    private static void removeBookmark(String programId,
                                       List<Bookmark> bookmarkList) {
        for (Bookmark tmp : bookmarkList) {
            if (programId.equals(tmp.id)) {
                bookmarkList.remove(tmp);
                break;
            }
        }
    }

    /**
     * The names come from the types field, not from the list passed in, which only gates the call.
     * An empty name list sends nothing.
     */
    private void notifyTypeDataUpdate(List<Action> list) {
        if (listener != null && list != null) {
            List<String> typeNames = getTypeNames();
            if (!typeNames.isEmpty()) {
                listener.onTypeDataUpdate(typeNames);
            }
        }
    }

    /**
     * 获取对应具体类型列表的数据源。
     *
     * @param index 历史记录分类列表的索引。
     *
     * @return 书签记录列表。
     */
    public final List<Bookmark> getBookmarksForType(int index) {
        synchronized ("DataHelper") {
            if (index >= 0 && index < types.size()) {
                Action action = types.get(index);
                List<Bookmark> bookmarkList = new LinkedList<Bookmark>();
                // Each call builds a new list of the same shared Bookmark objects. An out-of-range
                // index returns null rather than an empty list.
                for (Bookmark bookmark : bookmarks) {
                    boolean add = false;
                    if (action.key.equals("all")) {
                        add = true;
                    } else if (action.key.equals("history")) {
                        if (bookmark.lastPosition != -1 && !bookmark.isDeleted()) {
                            add = true;
                        }
                    } else if (action.key.equals("fav")) {
                        // "fav" and "chase_drama" split favorites by whether the category is among
                        // CategoryCache's visible ids, while "fav_chase_drama" takes every
                        // favorite. A key that no branch matches adds nothing.
                        if (bookmark.isFav == 1 &&
                                CategoryCache.getInstance().getVisibleIds(context).contains(bookmark.category)) {
                            add = true;
                        }
                    } else if (action.key.equals("chase_drama")) {
                        if (bookmark.isFav == 1 &&
                                !CategoryCache.getInstance().getVisibleIds(context).contains(bookmark.category)){
                            add = true;
                        }
                    } else if (action.key.equals("type")) {
                        if (bookmark.type == action.typeId) {
                            add = true;
                        }
                    } else if (action.key.equals("fav_chase_drama")) {
                        if (bookmark.isFav == 1) {
                            add = true;
                        }
                    } else if (action.key.equals("like")) {
                        if (bookmark.isRecommend == 1) {
                            add = true;
                        }
                    }
                    if (add) {
                        bookmarkList.add(bookmark);
                    }
                }
                return bookmarkList;
            }

            return null;
        }
    }

    public final void reload() {
        synchronized ("DataHelper") {
            // The cached list is loaded synchronously so that tab indices are valid before the
            // network task finishes.
            types = typeRepository.getTypes(context);
            Collections.sort(types, typeComparator);
            // The checks short-circuit: cancel(true) is tried only on a task that exists and is
            // not finished. If cancel fails and the task is not cancelled, no new task starts.
            if (loadTypesTask == null
                    || loadTypesTask.getStatus() == AsyncTask.Status.FINISHED
                    || loadTypesTask.cancel(true)
                    || loadTypesTask.isCancelled()) {
                loadTypesTask = (LoadTypesTask) new LoadTypesTask().execute();
            }
        }
    }

    /**
     * A null bookmark, a null action or an out-of-range index does nothing. The result is false on
     * every path.
     */
    public final boolean deleteBookmarkAtType(Bookmark bookmark, int index) {
        synchronized("DataHelper") {
            if (index >= 0 && index < types.size()) {
                Action action = types.get(index);

                if (bookmark != null && action != null) {
                    deleteBookmarkForType(bookmark, action);
                }
            }
        }
        return false;
    }

    public static boolean isLikeType(Action action) {
        return StringUtil.isEqual(action.key, "like");
    }

    public final Action getType(int index) {
        // Returns null for a null or empty list or an out-of-range index, instead of throwing.
        return (types == null || types.size() == 0 || index < 0 || index >= types.size()) ? null : types.get(index);
    }

    public final void reloadBookmarks() {
        synchronized ("DataHelper") {
            if (bookmarks != null) {
                // The old list is emptied first. If loadBookmarks throws, the field keeps that
                // emptied list, and sorting it leaves it empty.
                bookmarks.clear();
            }
            try {
                bookmarks = bookmarkStore.loadBookmarks();
            } catch (Exception ignored) {
            }
            Collections.sort(bookmarks, bookmarkOrderComparator);
        }
    }

    public interface TypeDataListener {
        public void onTypeDataUpdate(List<String> typeList);
    }

    /**
     * Null actions and empty titles are skipped. A skipped entry shifts every later title's
     * position compared with its index in types.
     */
    public final List<String> getTypeNames() {
        List<String> tmpList = new LinkedList<String>();
        if (types != null && !types.isEmpty()) {
            for (Action action : types) {
                if (action != null && !StringUtil.isEmpty(action.title)) {
                    tmpList.add(action.title);
                }
            }
        }
        return tmpList;
    }
}

/*
 * Carries a list of bookmarks, optionally with a VideoUpdateListener and an untyped payload. The
 * one-argument constructor leaves both of these null.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.database.PlaybackDatabase.VideoUpdateListener;

import java.util.List;

public final class BookmarkList {
    public List<Bookmark> bookmarks;
    public VideoUpdateListener syncInfo;
    public Object payload;

    public BookmarkList(List<Bookmark> list) {
        bookmarks = list;
        syncInfo = null;
    }

    public BookmarkList(List<Bookmark> list, VideoUpdateListener info, Object data) {
        bookmarks = list;
        syncInfo = info;
        payload = data;
    }
}

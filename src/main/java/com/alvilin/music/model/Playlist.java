/*
 * Holds one album's songs as they arrive page by page, plus a shuffle that plays each song once
 * before any song repeats. appendPage merges the next page and advances currentPage. hasNextPage
 * compares currentPage with a page count derived from totalCount and getPageSize. nextRandomSong
 * moves songs back and forth between songs and playedSongs, so songs shrinks as playback goes on,
 * and setSongs resets that shuffle state. appendPage, removeSong and nextRandomSong lock on the
 * instance.
 */
package com.alvilin.music.model;

import android.text.TextUtils;

import com.alvilin.common.config.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

public final class Playlist implements Comparable {
    /**
     * 0 means not yet read. getPageSize fills it in the first time it is called.
     */
    private int pageSize;
    /**
     * Computed by hasNextPage and then cached. It is not recomputed if totalCount changes later.
     */
    private int pageCount;
    /**
     * Counts one more than the pages appended so far, so after two appended pages it is 3.
     */
    private int currentPage = 1;
    public String albumId;
    public int sortIndex;
    public ArrayList<Song> songs;
    public String poster;
    public String title;
    public String action;
    public int totalCount;
    public int definition;
    /**
     * Songs that nextRandomSong has taken out of songs during the current pass.
     */
    private ArrayList<Song> playedSongs = new ArrayList<Song>();
    /**
     * False while drawing from songs into playedSongs, true while drawing back the other way.
     */
    private boolean cycled = false;
    public int category;
    public String source;

    /**
     * 合并分页数据
     *
     * @param page 后页
     */
    public final void appendPage(Playlist page) {
        synchronized (this) {
            // An empty or null page changes nothing, not even currentPage.
            if (page != null && page.songs != null && !page.songs.isEmpty()) {
                totalCount = page.totalCount;
                currentPage++;
                if (songs != null) {
                    for (Song song : page.songs) {
                        // contains uses Song.equals (songId plus albumId), so a song repeated
                        // across pages is added only once.
                        if (!songs.contains(song)) {
                            songs.add(song);
                        }
                    }
                } else {
                    // The page's own list object is adopted rather than copied.
                    songs = page.songs;
                }
            }
        }
    }

    public final void removeSong(String songId) {
        synchronized (this) {
            removeSongFromList(songs, songId);
            removeSongFromList(playedSongs, songId);
        }
    }

    private void removeSongFromList(ArrayList<Song> list, String songId) {
        synchronized (this) {
            try {
                if (list != null && !list.isEmpty() && !TextUtils.isEmpty(songId)) {
                    Iterator<Song> it = list.iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            Song song = it.next();
                            // Only the first matching song in each list is removed.
                            if (TextUtils.equals(songId, song.songId)) {
                                it.remove();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setSongs(ArrayList<Song> list) {
        playedSongs.clear();
        cycled = false;
        if (list != null) {
            // The list is stored as given, so later nextRandomSong calls remove items from the
            // caller's list too.
            songs = list;
            totalCount = songs.size();
        } else {
            songs.clear();
            totalCount = 0;
        }
    }

    public final boolean isValid() {
        // Needs a title and an albumId, and at least one of action or source.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(albumId) && !(TextUtils.isEmpty(action) && TextUtils.isEmpty(source));
    }

    /**
     * Returns null when either list is null or both are empty. Example with songs A, B and C: the
     * first three calls move all three into playedSongs in random order. The fourth call sets
     * cycled and draws back from playedSongs, and each pass in either direction visits every song
     * once.
     */
    public final Song nextRandomSong() {
        Song song = null;
        synchronized (this) {
            if (songs != null && playedSongs != null) {
                Random random = new Random();
                if (!cycled) {
                    if (!songs.isEmpty()) {
                        song = songs.remove(random.nextInt(songs.size()));
                        playedSongs.add(song);
                    } else if (!playedSongs.isEmpty()) {
                        cycled = true;
                        song = playedSongs.remove(random.nextInt(playedSongs.size()));
                        songs.add(song);
                    }
                } else if (!playedSongs.isEmpty()) {
                    song = playedSongs.remove(random.nextInt(playedSongs.size()));
                    songs.add(song);
                } else if (!songs.isEmpty()) {
                    cycled = false;
                    song = songs.remove(random.nextInt(songs.size()));
                    playedSongs.add(song);
                }
            }
        }
        return song;
    }

    public final boolean isLiked() {
        return "like".equals(action);
    }

    @Override
    public final int compareTo(Object object) {
        // Orders by ascending sortIndex. A null argument sorts this playlist after it.
        Playlist playlist = (Playlist) object;
        if (playlist != null) {
            return sortIndex - playlist.sortIndex;
        } else {
            return 1;
        }
    }

    public final int getPageSize() {
        if (pageSize <= 0) {
            try {
                if (!TextUtils.isEmpty(AppSettings.musicConfig)) {
                    // Reads page_size from the JSON in AppSettings.musicConfig. A missing key
                    // gives 500, and a non-positive value or bad JSON leaves the fallback below.
                    // Once a positive size is cached, later config changes are not seen.
                    int i = new JSONObject(AppSettings.musicConfig).optInt("page_size", 500);
                    if (i > 0) {
                        pageSize = i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pageSize <= 0) {
                pageSize = 500;
            }
        }
        return pageSize;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final boolean hasNextPage() {
        boolean hasPage = true;
        int count = -1;
        if (pageCount > 0) {
            count = pageCount;
        } else if (totalCount > 0) {
            int pageSize = getPageSize();
            // Rounds up. For example, totalCount 1200 with pageSize 500 gives 2 full pages plus a
            // remainder, so 3 pages, and hasNextPage turns false once currentPage reaches 4.
            pageCount = (totalCount % pageSize == 0) ? totalCount / pageSize : totalCount / pageSize + 1;
            count = pageCount;
        }
        // An unknown page count is treated as having more pages
        if (count > 0 && currentPage > count) {
            hasPage = false;
        }
        return hasPage;
    }

    public final boolean isFirstPage() {
        // Stays true until the first non-empty page is appended.
        return currentPage == 1;
    }
}

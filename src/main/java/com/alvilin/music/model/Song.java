/*
 * Holds one song's data as stored in a row of the album table. String fields start empty rather
 * than null. equals treats two songs as the same when both songId and albumId match, which mirrors
 * the table's primary key and drives Playlist's duplicate and contains checks.
 */
package com.alvilin.music.model;

import android.text.TextUtils;

public final class Song {
    public String songId = "";
    public String artist = "";
    public int definition = 1;
    public String intro = "";
    public String poster = "";
    public String rate = "";
    public String site = "";
    public String source = "";
    public String songTitle = "";
    public String area = "";
    public String year = "";
    public String albumId = "";
    public String action = "";
    public String albumTitle = "";
    public int category = 8;
    public int decoder = 1;
    public int state = 0;
    public int lastPosition = 0;
    public int duration = 0;
    public long updateTime = 0;

    public final boolean isComplete() {
        // A song counts as complete only with a song id, a site and a source.
        return !TextUtils.isEmpty(songId) && !TextUtils.isEmpty(site) && !TextUtils.isEmpty(source);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean flag = true;
        if (this != obj) {
            if (obj instanceof Song) {
                Song song = (Song) obj;
                // All other fields are ignored, so two copies of a song with different progress or
                // state are still equal.
                if (!TextUtils.equals(songId, song.songId) || !TextUtils.equals(albumId, song.albumId)) {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }
}

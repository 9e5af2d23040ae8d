/*
 * A titled group of playlists. hasPlaylists is false when the list is null or empty.
 */
package com.alvilin.music.model;

import java.util.ArrayList;

public final class SongGroup {
    public String title;
    public ArrayList<Playlist> playlists;

    public final boolean hasPlaylists() {
        return playlists != null && !playlists.isEmpty();
    }
}

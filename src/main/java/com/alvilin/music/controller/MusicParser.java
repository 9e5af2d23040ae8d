package com.alvilin.music.controller;

import com.alvilin.json.GsonObjectParser;
import com.alvilin.music.model.Playlist;
import com.alvilin.music.model.Song;
import com.alvilin.music.model.SongGroup;

/**
 * Reads the music server's answers: a label list ({title, playlists}) and a page of a playlist
 * ({totalCount, songs}). Unreadable text gives null.
 */
public final class MusicParser {

    private MusicParser() {
    }

    /** A page of the album's songs; each song is marked with the album it was played from. */
    public static Playlist parseSongs(String json, Playlist album) {
        Playlist page = new GsonObjectParser<Playlist>(Playlist.class).parse(json);
        if (page != null && page.songs != null && album != null) {
            for (Song song : page.songs) {
                song.albumId = album.albumId;
                song.albumTitle = album.title;
                song.category = album.category;
            }
        }
        return page;
    }

    /** The labels, or null when there are none. */
    public static SongGroup parseLabels(String json) {
        SongGroup group = new GsonObjectParser<SongGroup>(SongGroup.class).parse(json);
        return group != null && group.hasPlaylists() ? group : null;
    }
}

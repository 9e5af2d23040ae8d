package com.alvilin.music.controller;

import android.content.Context;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.music.model.Playlist;
import com.alvilin.music.model.Song;

import java.util.HashMap;
import java.util.Map;

/**
 * The music screen's statistics, sent through the backend as the app's other screens send theirs
 * (sendStatistic): a session per label with the time it played, and the songs' start, preparing,
 * end, errors, state changes and likes.
 */
public final class MusicStatistic {

    private final Context context;
    private BookmarkStore backend;
    private String labelSession;
    private String songSession;
    private long playedMillis;
    private long resumedAt;
    private boolean labelPlayed;

    public MusicStatistic(Context context) {
        this.context = context;
    }

    public void init() {
        labelSession = null;
        songSession = null;
        playedMillis = 0;
        resumedAt = 0;
        labelPlayed = false;
    }

    public void setBackendService(BookmarkStore backend) {
        this.backend = backend;
    }

    public void markLabelPlay(Playlist label) {
        labelPlayed = label != null;
    }

    public void resumeTiming(Playlist label) {
        if (label != null && resumedAt == 0) {
            resumedAt = SystemUtil.getCurrentTime();
        }
    }

    public void pauseTiming(Playlist label) {
        if (label != null && resumedAt != 0) {
            playedMillis += SystemUtil.getCurrentTime() - resumedAt;
            resumedAt = 0;
        }
    }

    public void reportLabelStart(BookmarkStore backend, Playlist label) {
        if (label != null) {
            init();
            labelSession = label.albumId + SystemUtil.getCurrentTime();
            send(backend, event("music_label", labelSession, "event_session_start", label, null));
        }
    }

    public void reportLabelEnd(BookmarkStore backend, Playlist label) {
        if (label != null && labelSession != null) {
            pauseTiming(label);
            Map<String, Object> event = event("music_label", labelSession, "event_session_end", label, null);
            event.put("played", labelPlayed);
            event.put("duration", playedMillis);
            send(backend, event);
            labelSession = null;
        }
    }

    public void reportSongStart(BookmarkStore backend, Song song, int decoder) {
        if (song != null) {
            songSession = song.songId + SystemUtil.getCurrentTime();
            Map<String, Object> event = song(song, "event_session_start");
            event.put("decoder", decoder);
            send(backend, event);
        }
    }

    public void reportSongPrepared(BookmarkStore backend, Song song, int duration) {
        Map<String, Object> event = song(song, "event_prepared");
        if (event != null) {
            event.put("duration", duration);
            send(backend, event);
        }
    }

    public void reportSongEnd(BookmarkStore backend, Song song) {
        send(backend, song(song, "event_session_end"));
        songSession = null;
    }

    public void reportPlayError(BookmarkStore backend, Song song, int what) {
        Map<String, Object> event = song(song, "event_error");
        if (event != null) {
            event.put("error", what);
            send(backend, event);
        }
    }

    public void reportStateChange(BookmarkStore backend, Song song, Map<String, Object> state) {
        Map<String, Object> event = song(song, "event_state");
        if (event != null && state != null) {
            event.putAll(state);
            send(backend, event);
        }
    }

    public void reportFavorite(BookmarkStore backend, Song song) {
        Map<String, Object> event = song(song, song != null && song.state == 1 ? "event_like" : "event_unlike");
        send(backend, event);
    }

    /** An event of the song now playing, or null when none plays. */
    private Map<String, Object> song(Song song, String type) {
        if (song == null || songSession == null) {
            return null;
        }
        Map<String, Object> event = event("music_play", songSession, type, null, song);
        event.put("song_id", song.songId);
        event.put("song_title", song.songTitle);
        event.put("site", song.site);
        return event;
    }

    private Map<String, Object> event(String type, String session, String eventType, Playlist label, Song song) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("session_id", session);
        event.put("session_type", type);
        event.put("event_type", eventType);
        event.put("device_id", AccountApi.getUuid(context));
        event.put("album_id", label != null ? label.albumId : song.albumId);
        event.put("time_stamp", SystemUtil.getCurrentTime());
        return event;
    }

    private void send(BookmarkStore backend, Map<String, Object> event) {
        BookmarkStore target = backend != null ? backend : this.backend;
        if (target != null && event != null) {
            try {
                target.sendStatistic(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.alvilin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The playback database (alvilin_video.db): bookmarks, the favourite and history lists, the
 * player cache, the play log and the upgrade of an older database.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test is a fresh install: the process-wide instances start again. */
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> cls : new Class<?>[] {PlaybackDatabase.class, VideoDatabaseHelper.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static Bookmark bookmark(String id, int isFav, long lastPosition) {
        Bookmark bookmark = new Bookmark();
        bookmark.id = id;
        bookmark.category = 1;
        bookmark.title = "Title " + id;
        bookmark.imgUrl = "http://posters/" + id;
        bookmark.episodeTitle = "Episode 3";
        bookmark.episodesIndex = 2;
        bookmark.duration = 2400000L;
        bookmark.lastPosition = lastPosition;
        bookmark.isFav = isFav;
        bookmark.posWeight = 7;
        bookmark.updateTime = System.currentTimeMillis();
        return bookmark;
    }

    @Test
    public void bookmarkRoundTripKeepsEveryField() {
        PlaybackDatabase db = PlaybackDatabase.getInstance(context);
        db.insertRecord(bookmark("p1", 1, 60000L));
        Bookmark read = db.getBookmark("p1");
        assertEquals("Title p1", read.title);
        assertEquals("http://posters/p1", read.imgUrl);
        assertEquals("Episode 3", read.episodeTitle);
        assertEquals(2, read.episodesIndex);
        assertEquals(2400000L, read.duration);
        assertEquals(60000L, read.lastPosition);
        assertEquals(7L, read.posWeight);
        assertTrue(read.isCompleted());

        read.lastPosition = 90000L;
        db.updateBookmark(read);
        assertEquals(90000L, db.getBookmark("p1").lastPosition);
        db.deleteBookmark("p1");
        assertNull(db.getBookmark("p1"));
    }

    @Test
    public void favouritesAndHistoryAreSeparateLists() {
        PlaybackDatabase db = PlaybackDatabase.getInstance(context);
        db.insertRecord(bookmark("fav", 1, -1L));
        db.insertRecord(bookmark("watched", 0, 5000L));
        List<Bookmark> favourites = db.getFavoriteRecords();
        List<Bookmark> history = db.getHistoryRecords();
        assertEquals(1, favourites.size());
        assertEquals("fav", favourites.get(0).id);
        assertEquals(1, history.size());
        assertEquals("watched", history.get(0).id);
    }

    @Test
    public void playerCacheIsCreatedUpdatedAndDeleted() {
        PlaybackDatabase db = PlaybackDatabase.getInstance(context);
        VideoPlayerCacheData cache = new VideoPlayerCacheData();
        cache.programId = "p2";
        cache.episodesIndex = 4;
        cache.storePath = "/cache/p2-4";
        db.insertCacheData(cache);
        assertEquals("/cache/p2-4", db.getCacheData("p2", 4).storePath);

        cache.priority = 3;
        db.updateCacheData(cache);
        assertEquals(3, db.getCacheData("p2", 4).priority);
        db.deleteCacheData(cache);
        assertNull(db.getCacheData("p2", 4));
    }

    @Test
    public void playLogKeepsOnlyTheNewestRows() {
        PlaybackDatabase db = PlaybackDatabase.getInstance(context);
        for (int i = 0; i < 5; i++) {
            db.insertPlayLog(new VideoPlayLog("p" + i, 1, "site", 1000L * i));
        }
        db.deleteOutdatedLogs(3);
        assertEquals(3, db.countPlayLogs());
    }

    @Test
    public void upgradeFromVersion13KeepsOldRows() {
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "alvilin_video.db", null, 13) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE record(id TEXT PRIMARY KEY, img_url TEXT, lastposition LONG, score FLOAT,"
                        + " category INT, title TEXT, decription TEXT, update_time LONG, is_new INT,"
                        + " episodes_index INT, duration LONG, ratio INT, provider TEXT, decoder INT,"
                        + " definition INT, type INT, type_id TEXT, name TEXT, avatar_url TEXT, is_fav INT,"
                        + " is_recommend INT DEFAULT 0, is_like INT DEFAULT 1, episode_title TEXT, episode_num INT,"
                        + " episodes_update_num INT, cumulative_player_time LONG, clear_last_position INT DEFAULT 0,"
                        + " wx_openid TEXT)");
                db.execSQL("INSERT INTO record(id, title, lastposition, is_fav, category) VALUES ('old', 'Old show', 1200, 1, 2)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        Bookmark kept = PlaybackDatabase.getInstance(context).getBookmark("old");
        assertEquals("Old show", kept.title);
        assertEquals(1200L, kept.lastPosition);
        assertTrue(kept.isVisible());
        assertEquals(0L, kept.posWeight);
    }
}

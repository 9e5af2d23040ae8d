/*
 * Stores Song rows in the album table of a SQLite database and reads them back, all through one
 * shared AlbumDao. getInstance builds that object on first use, and its constructor opens a
 * writable connection from MusicDatabaseHelper that every data method then uses. insertSong and
 * deleteBySongId hold a static lock while they write, but hasSong and getAllAlbums read without
 * it. Each data method catches any Throwable, calls reopenDatabase to close and reopen the
 * connection, and returns a fallback value instead of throwing.
 */
package com.alvilin.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.common.util.StringUtil;
import com.alvilin.music.model.Song;

import java.util.ArrayList;

public final class AlbumDao {
    /**
     * Guards only the insert and delete paths. Reads run without it.
     */
    private static final Object lock = new Object();
    private static AlbumDao instance = null;

    private Context context;
    private MusicDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The Context from the first call is kept for the life of the process. Contexts passed in
     * later calls are ignored.
     */
    public static AlbumDao getInstance(Context context) {
        synchronized (AlbumDao.class) {
            if (instance == null) {
                instance = new AlbumDao(context);
            }
            return instance;
        }
    }

    /**
     * Closes the current connection before opening a new one. The helper is fetched only if none
     * is held yet. Failures are logged and swallowed, so callers still return their fallback
     * value.
     */
    private void reopenDatabase() {
        try {
            if (this.database != null) {
                this.database.close();
            }
            if (this.dbHelper == null) {
                this.dbHelper = MusicDatabaseHelper.getInstance(this.context);
            }
            if (this.dbHelper != null) {
                this.database = this.dbHelper.getWritableDatabase();
                return;
            }
            Log.i("DbIO", "get dabase helper failed ?????????");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i("DbIO", "create db filaied >>>>>>>>>> %%%%%%%%%%%%");
        }
    }

    /**
     * If the helper or the database cannot be obtained, database stays null. The first data call
     * then throws, lands in its catch block and tries reopenDatabase.
     */
    private AlbumDao(Context context) {
        this.context = context;
        try {
            this.dbHelper = MusicDatabaseHelper.getInstance(context);
            if (this.dbHelper != null) {
                this.database = this.dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when execSQL completes without throwing.
     */
    public final boolean insertSong(Song song) {
        boolean flag = true;
        synchronized (lock) {
            try {
                // Every error below, a duplicate key included, makes the method return false and
                // reopens the database connection.
                // The value order must match the column order in the CREATE TABLE statement,
                // because the insert names no columns.
                Object[] values = new Object[20];
                values[0] = song.albumId;
                values[1] = song.albumTitle;
                values[2] = song.action;
                values[3] = song.category;
                values[4] = song.songId;
                values[5] = song.artist;
                values[6] = song.definition;
                values[7] = song.intro;
                values[8] = song.poster;
                values[9] = song.rate;
                values[10] = song.site;
                values[11] = song.source;
                values[12] = song.songTitle;
                values[13] = song.area;
                values[14] = song.year;
                values[15] = song.decoder;
                values[16] = song.state;
                values[17] = song.lastPosition;
                values[18] = song.duration;
                values[19] = song.updateTime;
                // The primary key is (album_id, song_id), so the same song under another album id
                // becomes a new row, while repeating both ids fails the insert.
                database.execSQL("INSERT INTO album VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns -1 for a null or empty id without touching the database, and 0 when nothing matches
     * or an error occurs. Otherwise it returns the number of rows removed, which can be more than
     * one because song_id alone is not unique across albums.
     */
    public final int deleteBySongId(String songId) {
        int i = 0;
        if (StringUtil.isEmpty(songId)) {
            i = -1;
        } else {
            synchronized (lock) {
                try {
                    i = database.delete("album", "song_id = ?", new String[]{songId});
                } catch (Throwable e) {
                    e.printStackTrace();
                    reopenDatabase();
                }
            }
        }
        return i;
    }

    /**
     * True only when at least one row with this song id has state 1. An empty id, rows in other
     * states, or a failed query all give false.
     */
    public final boolean hasSong(String songId) {
        boolean flag = false;
        int i = 0;
        if (!StringUtil.isEmpty(songId)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select count(*) from album where song_id = ? and state = ? ", new String[]{songId, String.valueOf(1)});
                cursor.moveToFirst();
                i = cursor.getInt(0);
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
            if (i != 0) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns only rows with state 1, newest update_time first. If reading fails partway, the
     * songs built before the error are still returned.
     */
    public final ArrayList<Song> getAllAlbums() {
        ArrayList<Song> arrayList = new ArrayList();
        try {
            Cursor cursor = database.query("album", null, "state=1", null, null, null, "update_time desc", null);
            while (cursor.moveToNext()) {
                Song song = new Song();
                if (cursor != null) {
                    // Columns are looked up by name, so this read does not depend on the column
                    // order that insertSong relies on.
                    song.albumId = cursor.getString(cursor.getColumnIndex("album_id"));
                    song.albumTitle = cursor.getString(cursor.getColumnIndex("album_title"));
                    song.action = cursor.getString(cursor.getColumnIndex("action"));
                    song.category = cursor.getInt(cursor.getColumnIndex("category"));
                    song.songId = cursor.getString(cursor.getColumnIndex("song_id"));
                    song.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    song.definition = cursor.getInt(cursor.getColumnIndex("definition"));
                    song.intro = cursor.getString(cursor.getColumnIndex("intro"));
                    song.poster = cursor.getString(cursor.getColumnIndex("poster"));
                    song.rate = cursor.getString(cursor.getColumnIndex("rate"));
                    song.site = cursor.getString(cursor.getColumnIndex("site"));
                    song.source = cursor.getString(cursor.getColumnIndex("source"));
                    song.songTitle = cursor.getString(cursor.getColumnIndex("song_title"));
                    song.area = cursor.getString(cursor.getColumnIndex("area"));
                    song.year = cursor.getString(cursor.getColumnIndex("year"));
                    song.decoder = cursor.getInt(cursor.getColumnIndex("decoder"));
                    song.state = cursor.getInt(cursor.getColumnIndex("state"));
                    song.lastPosition = cursor.getInt(cursor.getColumnIndex("last_position"));
                    song.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    // update_time is declared LONG in the schema and holds a long, so it is read
                    // with getLong.
                    song.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                }
                arrayList.add(song);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }
        return arrayList;
    }
}

package com.alvilin.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.common.util.StringUtil;
import com.alvilin.music.model.Song;

import java.util.ArrayList;

public final class AlbumDao {
    private static final Object lock = new Object();
    private static AlbumDao instance = null;

    private Context context;
    private MusicDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public static AlbumDao getInstance(Context paramContext) {
        synchronized (AlbumDao.class) {
            if (instance == null) {
                instance = new AlbumDao(paramContext);
            }
            return instance;
        }
    }

    /**
     * Closes the current connection and opens a writable one again, building the helper only if
     * none is held. Failures are logged and swallowed, so the field may stay pointing at a closed
     * database.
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
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            Log.i("DbIO", "create db filaied >>>>>>>>>> %%%%%%%%%%%%");
        }
    }

    /**
     * A failure here leaves database null, so the first call that uses it throws, is caught, and
     * then calls reopenDatabase.
     */
    private AlbumDao(Context paramContext) {
        this.context = paramContext;
        try {
            this.dbHelper = MusicDatabaseHelper.getInstance(paramContext);
            if (this.dbHelper != null) {
                this.database = this.dbHelper.getWritableDatabase();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public final boolean insertSong(Song paramSong) {
        boolean flag = true;
        synchronized (lock) {
            try {
                // Every error below, a duplicate key included, makes the method return false and
                // reopens the database connection.
                SQLiteDatabase localSQLiteDatabase = database;
                // The value order must match the column order in the CREATE TABLE statement,
                // because the insert names no columns.
                Object[] arrayOfObject = new Object[20];
                arrayOfObject[0] = paramSong.albumId;
                arrayOfObject[1] = paramSong.albumTitle;
                arrayOfObject[2] = paramSong.action;
                arrayOfObject[3] = paramSong.category;
                arrayOfObject[4] = paramSong.songId;
                arrayOfObject[5] = paramSong.artist;
                arrayOfObject[6] = paramSong.definition;
                arrayOfObject[7] = paramSong.intro;
                arrayOfObject[8] = paramSong.poster;
                arrayOfObject[9] = paramSong.rate;
                arrayOfObject[10] = paramSong.site;
                arrayOfObject[11] = paramSong.source;
                arrayOfObject[12] = paramSong.songTitle;
                arrayOfObject[13] = paramSong.area;
                arrayOfObject[14] = paramSong.year;
                arrayOfObject[15] = paramSong.decoder;
                arrayOfObject[16] = paramSong.state;
                arrayOfObject[17] = paramSong.lastPosition;
                arrayOfObject[18] = paramSong.duration;
                arrayOfObject[19] = paramSong.updateTime;
                localSQLiteDatabase.execSQL("INSERT INTO album VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arrayOfObject);
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
                reopenDatabase();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns -1 for a null or empty id, 0 when nothing matched or the delete failed, and
     * otherwise the number of rows removed across all albums.
     */
    public final int deleteBySongId(String paramString) {
        int i = 0;
        if (StringUtil.isEmpty(paramString)) {
            i = -1;
        } else {
            synchronized (lock) {
                try {
                    i = database.delete("album", "song_id = ?", new String[]{paramString});
                } catch (Throwable localThrowable) {
                    localThrowable.printStackTrace();
                    reopenDatabase();
                }
            }
        }
        return i;
    }

    /**
     * True only when some row with this song id has state 1. An empty id or a failed query gives
     * false.
     */
    public final boolean hasSong(String poi) {
        boolean flag = false;
        int i = 0;
        if (!StringUtil.isEmpty(poi)) {
            Cursor localCursor = null;
            try {
                // Runs without the lock, unlike insert and delete.
                localCursor = database.rawQuery("select count(*) from album where song_id = ? and state = ? ", new String[]{poi, String.valueOf(1)});
                localCursor.moveToFirst();
                i = localCursor.getInt(0);
                localCursor.close();
            } catch (Throwable localThrowable2) {
                localThrowable2.printStackTrace();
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
     * Lists only rows with state 1, newest update_time first. On failure it returns whatever was
     * read before the error, which may be an empty list.
     */
    public final ArrayList<Song> getAllAlbums() {
        ArrayList<Song> arrayList = new ArrayList();
        try {
            // The cursor is closed only on the normal path.
            Cursor localCursor = database.query("album", null, "state=1", null, null, null, "update_time desc", null);
            while (localCursor.moveToNext()) {
                Song localSong = new Song();
                if (localCursor != null) {
                    localSong.albumId = localCursor.getString(localCursor.getColumnIndex("album_id"));
                    localSong.albumTitle = localCursor.getString(localCursor.getColumnIndex("album_title"));
                    localSong.action = localCursor.getString(localCursor.getColumnIndex("action"));
                    localSong.category = localCursor.getInt(localCursor.getColumnIndex("category"));
                    localSong.songId = localCursor.getString(localCursor.getColumnIndex("song_id"));
                    localSong.artist = localCursor.getString(localCursor.getColumnIndex("artist"));
                    localSong.definition = localCursor.getInt(localCursor.getColumnIndex("definition"));
                    localSong.intro = localCursor.getString(localCursor.getColumnIndex("intro"));
                    localSong.poster = localCursor.getString(localCursor.getColumnIndex("poster"));
                    localSong.rate = localCursor.getString(localCursor.getColumnIndex("rate"));
                    localSong.site = localCursor.getString(localCursor.getColumnIndex("site"));
                    localSong.source = localCursor.getString(localCursor.getColumnIndex("source"));
                    localSong.songTitle = localCursor.getString(localCursor.getColumnIndex("song_title"));
                    localSong.area = localCursor.getString(localCursor.getColumnIndex("area"));
                    localSong.year = localCursor.getString(localCursor.getColumnIndex("year"));
                    localSong.decoder = localCursor.getInt(localCursor.getColumnIndex("decoder"));
                    localSong.state = localCursor.getInt(localCursor.getColumnIndex("state"));
                    localSong.lastPosition = localCursor.getInt(localCursor.getColumnIndex("last_position"));
                    localSong.duration = localCursor.getInt(localCursor.getColumnIndex("duration"));
                    localSong.updateTime = localCursor.getLong(localCursor.getColumnIndex("update_time"));
                }
                arrayList.add(localSong);
            }
            localCursor.close();
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            reopenDatabase();
        }
        return arrayList;
    }
}

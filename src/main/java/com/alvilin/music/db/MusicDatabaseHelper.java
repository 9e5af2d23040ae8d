/*
 * Creates and opens "music.db", schema version 1, whose only table is album. getInstance builds a
 * new helper on every call that has a non-null context, and returns the last one built when the
 * context is null. onUpgrade and onDowngrade have empty bodies, so a version change never alters
 * the schema. The empty onDowngrade also stops the base class from throwing on a downgrade.
 */
package com.alvilin.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MusicDatabaseHelper extends SQLiteOpenHelper {
    private static MusicDatabaseHelper instance;

    public static MusicDatabaseHelper getInstance(Context context) {
        if (context != null) {
            instance = new MusicDatabaseHelper(context);
        }
        return instance;
    }

    private MusicDatabaseHelper(Context context) {
        super(context, "music.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase db) {
        // The composite key (album_id, song_id) lets one song appear under several albums but only
        // once per album.
        db.execSQL("CREATE TABLE IF NOT EXISTS album(album_id VARCHAR, album_title VARCHAR, action VARCHAR, category INTEGER, song_id VARCHAR, artist VARCHAR, definition INTEGER, intro VARCHAR, poster VARCHAR, rate VARCHAR, site VARCHAR, source VARCHAR, song_title VARCHAR, area VARCHAR, year VARCHAR, decoder INTEGER, state INTEGER, last_position INTEGER, duration INTEGER, update_time LONG, PRIMARY KEY (album_id, song_id))");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Opens region.db at version 1 and creates the encode table, which maps an integer code to a name.
 * getInstance shares one helper per process and uses the first caller's context. Upgrades and
 * downgrades change nothing.
 */
package com.alvilin.region.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RegionDbHelper extends SQLiteOpenHelper {
    private static RegionDbHelper mInstance;
    public static RegionDbHelper getInstance(Context context) {
        synchronized (RegionDbHelper.class) {
            if (mInstance == null) {
            	mInstance = new RegionDbHelper(context);
            }
            return mInstance;
        }
    }
    private RegionDbHelper(Context context) {
        super(context,"region.db",null,1);
    }

    public final void onCreate(SQLiteDatabase db) {
    	String sql = null;

		// encode_num is the primary key, so each code can be stored only once.
		sql = "CREATE TABLE IF NOT EXISTS encode(encode_num INT PRIMARY KEY, name TEXT)";
		db.execSQL(sql);
		
    }

    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        
    }

    public final void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
    }

}

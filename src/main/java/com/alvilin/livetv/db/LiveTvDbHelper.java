/*
 * Creates and upgrades the SQLite file livetv.db at schema version 4, holding a channel table, a
 * channel address table and two category tables, and can delete the whole file. One helper is
 * shared per process through getInstance. The open helper calls onCreate for a new file and
 * onUpgrade when the stored version is below 4. deleteDb closes that shared helper before removing
 * the file.
 */
package com.alvilin.livetv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.common.util.Logger;

public final class LiveTvDbHelper extends SQLiteOpenHelper {
    /**
     * Application context, used only by deleteDb to find and remove the database file.
     */
    private Context mContext;
    private static LiveTvDbHelper mInstance;
    /**
     * Lazily builds the single helper under a class lock; the context from the first call is the
     * one used, and later contexts are ignored.
     */
    public static LiveTvDbHelper getInstance(Context context) {
        synchronized (LiveTvDbHelper.class) {
            if (mInstance == null) {
                mInstance = new LiveTvDbHelper(context);
            }
            return mInstance;
        }
    }
    private LiveTvDbHelper(Context context) {
        // Raising the version 4 here makes the next open run onUpgrade with the stored and new
        // numbers.
        super(context, "livetv.db", null, 4);
        mContext = context.getApplicationContext();
    }

    public final void onCreate(SQLiteDatabase db) {
        String sql = null;

		// Every table is created with IF NOT EXISTS, so running this against a file that already
		// has them leaves their rows untouched.
		sql = "CREATE TABLE IF NOT EXISTS tvchannels(id VARCHAR PRIMARY KEY, oid INTEGER, num INTEGER, " +
        		"title VARCHAR, icon VARCHAR, resolution VARCHAR,category VARCHAR, urls VARCHAR, province VARCHAR, " +
        		"status BOOLEAN, favorite BOOLEAN, prior_url VARCHAR,codec INTEGER, ratio INTEGER, access_count INTEGER, " +
        		"access_time LONG, used_time LONG, create_time LONG,update_time LONG)";
		db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, " +
                "channel_title VARCHAR, channel_category VARCHAR,codec INTEGER, ratio INTEGER, volume INTEGER, " +
                "access_count INTEGER, access_time LONG, used_time LONG,create_time LONG, update_time LONG)";
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS tvchannelcategories(ordinal INTEGER PRIMARY KEY, category INTEGER, " +
                "title VARCHAR, model VARCHAR)";
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS tvcustomchannelcategories(ordinal INTEGER PRIMARY KEY, category INTEGER, " +
                "title VARCHAR, model VARCHAR)";
        db.execSQL(sql);
    }

    /**
     * Re-runs the CREATE IF NOT EXISTS for the three tables other than tvchannels, whatever oldV
     * and newV are, so repeating it is harmless; it adds no columns to tables that already exist.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        String sql = null;
        //添加渠道地址表
        sql = "CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, " +
                "channel_title VARCHAR, channel_category VARCHAR,codec INTEGER, ratio INTEGER, volume INTEGER, " +
                "access_count INTEGER, access_time LONG, used_time LONG,create_time LONG, update_time LONG)";
        db.execSQL(sql);
        
        //添加频道分类
        sql = "CREATE TABLE IF NOT EXISTS tvchannelcategories(ordinal INTEGER PRIMARY KEY, category INTEGER, " +
                "title VARCHAR, model VARCHAR)";
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS tvcustomchannelcategories(ordinal INTEGER PRIMARY KEY, category INTEGER, " +
        		"title VARCHAR, model VARCHAR)";
        db.execSQL(sql);
        
    }

    /**
     * An empty body means a file whose stored version is above 4 opens without change, instead of
     * getting SQLiteOpenHelper's default downgrade exception.
     */
    public final void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
    }

    public final void deleteDb() {
        try {
            // Closes this helper's connection first, then removes the file where the context keeps
            // it, with its journal; false when nothing is removed.
            close();
            boolean isDelete = mContext.deleteDatabase(getDatabaseName());
            Logger.verbose("DBHelper", new StringBuilder("deleteDB isDelete = ").append(isDelete).toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}

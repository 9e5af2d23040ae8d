/*
 * Creates alvilin_weixin.db through one helper per process, built with the first caller's context;
 * onCreate builds both tables with IF NOT EXISTS.
 */
package com.alvilin.weixin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns "alvilin_weixin.db" at version 1 with the medias and users tables.
 */
public final class WeixinDbHelper extends SQLiteOpenHelper {

	private static WeixinDbHelper mInstance;
	// 获取实例
	public static WeixinDbHelper getInstance(Context context) {
		synchronized (WeixinDbHelper.class) {
			if (mInstance == null) {
				mInstance = new WeixinDbHelper(context);
			}
			return mInstance;
		}
	}

	private WeixinDbHelper(Context context) {
		super(context, "alvilin_weixin.db", null, 1);
	}
	
	public void onCreate(SQLiteDatabase db) {
		// medias
		String sql = "CREATE TABLE IF NOT EXISTS medias(media_id TEXT PRIMARY KEY, media_type TEXT, weixin_id TEXT, device_id TEXT, "
				+ "create_time LONG, media_url TEXT, media_path TEXT, msg_id TEXT, expire LONG);";
		// media_id and open_id are primary keys, so a second insert with the same id fails instead
		// of adding a row.
		db.execSQL(sql);

		// user
		sql = "CREATE TABLE IF NOT EXISTS users(open_id TEXT PRIMARY KEY, nike_name TEXT, user_img TEXT, bind_status INTEGER);";
		db.execSQL(sql);
	}

	/**
	 * Empty, so raising the version number would leave both tables unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

	}
}

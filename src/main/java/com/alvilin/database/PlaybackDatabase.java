/*
 * Stores playback bookmarks, download-cache entries and play logs in three SQLite tables: record,
 * video_player_cache and video_play_log. A single instance holds one database handle, which is
 * taken from VideoDatabaseHelper. Writes to each table are serialized by that table's own static
 * lock, and reads take no lock. Every operation catches Throwable, and most failures lead into
 * reopenDatabase, which replaces the handle. Most record writes end by posting a history
 * notification that carries the newest visible record from getLatestBookmark. Category filters
 * come from CategoryCache's hidden and visible id lists, which CollectionUtil.toSqlList inlines
 * into the SQL.
 */
package com.alvilin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.backend.data.record.StorageHelper;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkList;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.livevideo.ads.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance; every caller
 * therefore shares the handle and locks declared below.
 */
public final class PlaybackDatabase {

	/**
	 * Created lazily inside getInstance under the class lock, and never cleared afterwards.
	 */
	private static PlaybackDatabase instance = null;

	/**
	 * Opened by the constructor and replaced by reopenDatabase. It stays null if the first open
	 * failed; calls made then throw, the catch blocks absorb the error, and reopenDatabase tries
	 * to open it again.
	 */
	private SQLiteDatabase database;

	private VideoDatabaseHelper dbHelper;

	/**
	 * The application context passed in by getInstance. It is used for the database path, the
	 * category lookups and the notifications.
	 */
	private Context context;

	/**
	 * Guards writes to the record table. Java monitors are reentrant, so updateBookmark can call
	 * insertBookmark while it already holds this lock.
	 */
	private static final Object writeLock = new Object();

	/**
	 * Guards writes to video_player_cache. updateCacheData holds it while calling insertCacheData,
	 * which takes it again.
	 */
	private static final Object cacheLock = new Object();

	/**
	 * Only insertPlayLog takes this lock; the other log methods run without it.
	 */
	private static final Object logLock = new Object();

	private PlaybackDatabase(Context context) {
		this.context = context;
		// If opening the writable database throws, the helper deletes the database and the field
		// stays null until reopenDatabase succeeds.
		try {
			dbHelper = VideoDatabaseHelper.getInstance(context);
			if (dbHelper!=null) {
				database = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dbHelper!=null) {
				dbHelper.deleteDatabase();
			}
		}
	}

	/**
	 * Hears that a batch of bookmarks was written by notifyVideoUpdate.
	 */
	public interface VideoUpdateListener {
		void onVideoRecordUpdate(BookmarkList bookmarks);
	}

	/**
	 * Writes the bookmarks of the list, then tells the list's listener.
	 */
	public void notifyVideoUpdate(BookmarkList list) {
		// Each bookmark is merged with hasNotify false, so no history notification is posted for
		// any item in the batch. list.bookmarks must not be null.
		for (Bookmark bookmark : list.bookmarks) {
			updateBookmark(bookmark, false);
		}
		// The listener is optional, and it is called only after every bookmark in the list has
		// been written.
		if (list.syncInfo != null) {
			list.syncInfo.onVideoRecordUpdate(list);
		}
	}

	public static PlaybackDatabase getInstance(Context context) {
		// The class lock makes the null check and the construction atomic, so two threads cannot
		// build two instances. After the first call, the context argument is ignored.
		synchronized (PlaybackDatabase.class) {
			if (instance == null) {
				// Only the application context is stored, so the singleton does not keep the
				// caller's context alive.
				instance = new PlaybackDatabase(context.getApplicationContext());
			}
			return instance;
		}
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 * Columns are looked up by name here, so their order does not matter, unlike in
	 * insertBookmark. A null cursor yields a Bookmark with default field values.
	 */
	private static Bookmark readBookmark(Cursor cursor) {
		Bookmark bookmark = new Bookmark();
		if (cursor != null) {
			bookmark.id = cursor.getString(cursor.getColumnIndex("id"));
			bookmark.category = cursor.getInt(cursor.getColumnIndex("category"));
			bookmark.title = cursor.getString(cursor.getColumnIndex("title"));
			bookmark.imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
			bookmark.description = cursor.getString(cursor
					.getColumnIndex("decription"));
			bookmark.lastPosition = cursor.getLong(cursor.getColumnIndex("lastposition"));
			bookmark.score = cursor.getFloat(cursor.getColumnIndex("score"));
			// is_new is stored as 1 or 0, and any value other than 1 reads as false.
			bookmark.isNew = cursor
					.getInt(cursor.getColumnIndex("is_new")) == 1;
			bookmark.updateTime = cursor
					.getLong(cursor.getColumnIndex("update_time"));
			bookmark.duration = cursor.getLong(cursor.getColumnIndex("duration"));
			bookmark.episodesIndex = cursor.getInt(cursor
					.getColumnIndex("episodes_index"));
			bookmark.ratio = cursor.getInt(cursor.getColumnIndex("ratio"));
			bookmark.provider = cursor.getString(cursor.getColumnIndex("provider"));
			bookmark.decoder = cursor.getInt(cursor.getColumnIndex("decoder"));
			bookmark.definition = cursor.getInt(cursor.getColumnIndex("definition"));
			bookmark.type = cursor.getInt(cursor.getColumnIndex("type"));
			bookmark.typeId = cursor.getString(cursor.getColumnIndex("type_id"));
			bookmark.name = cursor.getString(cursor.getColumnIndex("name"));
			bookmark.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
			bookmark.isFav = cursor.getInt(cursor.getColumnIndex("is_fav"));
			bookmark.isRecommend = cursor.getInt(cursor.getColumnIndex("is_recommend"));
			bookmark.isLike = cursor.getInt(cursor.getColumnIndex("is_like"));
			bookmark.episodeNum = cursor.getInt(cursor.getColumnIndex("episode_num"));
			bookmark.episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
			bookmark.episodesUpdateNum = cursor.getInt(cursor.getColumnIndex("episodes_update_num"));
			bookmark.cumulativePlayerTime = cursor.getLong(cursor.getColumnIndex("cumulative_player_time"));
			bookmark.clearLastPosition = cursor.getInt(cursor.getColumnIndex("clear_last_position"));
			bookmark.wxOpenId = cursor.getString(cursor.getColumnIndex("wx_openid"));
			bookmark.status = cursor.getInt(cursor.getColumnIndex("status"));
			bookmark.posWeight = cursor.getLong(cursor.getColumnIndex("pos_weight"));
			
		}
		return bookmark;
	}

	/**
	 * The same row-to-object mapping as readBookmark, applied to the video_player_cache table. The
	 * caller positions the cursor, and a null cursor gives default field values.
	 */
	private static VideoPlayerCacheData readCacheData(Cursor cursor) {
		VideoPlayerCacheData  cacheData= new VideoPlayerCacheData();
		if (cursor != null) {
			cacheData.programId = cursor.getString(cursor.getColumnIndex("program_id"));
			cacheData.episodesIndex = cursor.getInt(cursor.getColumnIndex("episodes_index"));
			cacheData.definition = cursor.getInt(cursor.getColumnIndex("definition"));
			cacheData.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
			cacheData.doneTime = cursor.getLong(cursor.getColumnIndex("done_time"));
			cacheData.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
			cacheData.fileSize = cursor.getFloat(cursor.getColumnIndex("file_size"));
			cacheData.provider = cursor.getString(cursor.getColumnIndex("provider"));
			cacheData.storePath = cursor.getString(cursor.getColumnIndex("store_path"));
			cacheData.priority = cursor.getInt(cursor.getColumnIndex("priority"));
			cacheData.providerUrl = cursor.getString(cursor.getColumnIndex("provider_url"));
			cacheData.providerPlayerUrl = cursor.getString(cursor.getColumnIndex("provider_player_url"));
			cacheData.providerParseMethod = cursor.getInt(cursor.getColumnIndex("provider_parse_method"));
			cacheData.qqVid = cursor.getString(cursor.getColumnIndex("qq_vid"));
			cacheData.qqDefinition = cursor.getInt(cursor.getColumnIndex("qq_definition"));
			cacheData.downloadState = cursor.getInt(cursor.getColumnIndex("download_state"));
			cacheData.downloadType = cursor.getInt(cursor.getColumnIndex("download_type"));
		}
		return cacheData;
	}

	// ************************ record **********************************
	/**
	 * Saves the bookmark: an existing row (a history that becomes a favourite) is updated, a new
	 * one inserted.
	 */
	public boolean insertRecord(Bookmark bookmark) {
		// A public entry point that always notifies; updateBookmark decides between update and
		// insert.
		return updateBookmark(bookmark, true);
	}

	/**
	 * Uses a positional INSERT with no column list, so the 30 values must follow the table's
	 * column order exactly. An id that already exists, or a changed schema, throws, and the method
	 * then returns false.
	 */
	private boolean insertBookmark(Bookmark bookmark, boolean hasNotify) {
		synchronized (writeLock) {
			try {
				database.execSQL(
						"INSERT INTO record VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { bookmark.id,
								bookmark.imgUrl, bookmark.lastPosition, bookmark.score,
								bookmark.category, bookmark.title, bookmark.description, 
								bookmark.updateTime,
								bookmark.isNew ? 1 : 0, bookmark.episodesIndex,
								bookmark.duration, bookmark.ratio,
								bookmark.provider, bookmark.decoder,
								bookmark.definition, bookmark.type, bookmark.typeId, bookmark.name,
								bookmark.avatarUrl, bookmark.isFav, bookmark.isRecommend, bookmark.isLike,
								bookmark.episodeTitle, bookmark.episodeNum, bookmark.episodesUpdateNum, bookmark.cumulativePlayerTime,
								bookmark.clearLastPosition, bookmark.wxOpenId, bookmark.status, bookmark.posWeight});
				if( hasNotify ){
					// 通知收藏变更
					NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
				}
				return true;
			} catch (Throwable exception) {
				exception.printStackTrace();
				// The handle is not reopened while a transaction is open. During an
				// insertBookmarks batch, reopening would close the handle under that transaction;
				// returning false instead lets the batch roll back through endTransaction.
				if (database == null || !database.inTransaction()) {
					reopenDatabase();
				}
				return false;
			}
		}

	}

	public boolean updateBookmark(Bookmark bookmark) {
		return updateBookmark(bookmark, true);
	}

	/**
	 * Merges one bookmark into record. The existing row is looked up while writeLock is held, so
	 * no other writer using this lock can insert the same id between the check and the write.
	 * Nearly every column is overwritten with the incoming value.
	 */
	public boolean updateBookmark(Bookmark bookmark, boolean hasNotify) {
		if (bookmark == null) {
			return false;
		}
		int updateSize = 0;
		synchronized (writeLock) {
			try {
				Bookmark tempBookmark = getBookmark(bookmark.id);
				if (tempBookmark != null) {
					ContentValues values = new ContentValues();
					values.put("lastposition", bookmark.lastPosition);
					values.put("duration", bookmark.duration);
					values.put("episodes_index", bookmark.episodesIndex);
					// Keeps the larger of the two update_time values. For example, a stored 2000
					// and an incoming 1500 leave 2000, so a stale copy cannot move the record back
					// in the update_time ordering.
					values.put("update_time", bookmark.updateTime > tempBookmark.updateTime ? bookmark.updateTime : tempBookmark.updateTime);
					values.put("is_new", bookmark.isNew ? 1 : 0);
					values.put("ratio", bookmark.ratio);
					values.put("provider", bookmark.provider);
					values.put("decoder", bookmark.decoder);
					values.put("decription", bookmark.description);
					values.put("title", bookmark.title);
					values.put("definition", bookmark.definition);
					values.put("is_recommend", bookmark.isRecommend);
					values.put("is_like", bookmark.isLike);
					values.put("is_fav", bookmark.isFav);
					values.put("type", bookmark.type);
					values.put("type_id", bookmark.typeId);
					values.put("name", bookmark.name);
					values.put("avatar_url", bookmark.avatarUrl);
					values.put("episode_title", bookmark.episodeTitle);
					values.put("episode_num", bookmark.episodeNum);
					values.put("episodes_update_num", bookmark.episodesUpdateNum);
					values.put("cumulative_player_time", bookmark.cumulativePlayerTime);
					values.put("clear_last_position", bookmark.clearLastPosition);
					values.put("wx_openid", bookmark.wxOpenId);
					values.put("status", bookmark.status);
					// pos_weight follows the same rule as update_time: the larger value wins.
					values.put("pos_weight", bookmark.posWeight > tempBookmark.posWeight ? bookmark.posWeight : tempBookmark.posWeight);
					updateSize = database.update("record", values, "id = ?", new String[] { bookmark.id });
				} else {
					// With no row for this id, a new row is added through insertBookmark.
					insertBookmark(bookmark, true);
				}
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}

		// The notification is posted after the lock is released, and getLatestBookmark reads
		// without the lock.
		if (updateSize > 0 && hasNotify) {
			// 通知收藏变更
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return updateSize != 0;
	}

	public int deleteAllHistoryRecords() {
		// Clears the history without losing favourites. Favourites that have progress keep their
		// row but get clear_last_position set to 1, non-favourites with progress are deleted, and
		// rows with lastposition -1 are left alone. The result is the number updated plus the
		// number deleted; for example, 2 marked and 3 deleted return 5.
		int result = 0;
		ContentValues values = new ContentValues();
		values.put("clear_last_position", 1);
		synchronized (writeLock) {
			try {
				result += database.update(
						"record",
						values,
						"lastposition != ? and is_fav = ? and clear_last_position=?",
						new String[] { "-1", "1", String.valueOf(0)});
				result += database.delete(
						"record",
						"lastposition != ? and is_fav = ?",
						new String[] { "-1", "0"});
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		// 通知收藏变更
		if( result > 0 ){
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return result;

	}

	public int deleteAllChaseDramaRecords() {
		// Removes favourites in categories that are not visible, in three steps that mirror
		// deleteAllFavoriteRecords. The returned value is the sum of the rows updated and deleted.
		int result = 0;
		List<Integer> acceptedCategories = CategoryCache.getInstance().getVisibleIds(context);
		ContentValues values = new ContentValues();
		values.put("is_fav", 0);
		synchronized (writeLock) {
			try {
				// Favourites that have progress and a history that has not been cleared only lose
				// the favourite flag, so they stay as history rows.
				result += database.update(
						"record",
						values,
						"lastposition != ? and category not in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ? and clear_last_position=?",
						new String[] { "-1", "1", String.valueOf(0)});
				// Favourites with lastposition -1 have no playback progress, so nothing would
				// remain of them and their rows are deleted.
				result += database.delete(
						"record",
						"lastposition = ? and category not in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ?",
						new String[] { "-1", "1"});
				// Favourites whose history was already cleared are deleted. The first step touched
				// only rows with clear_last_position 0, so it cannot change which rows this step
				// matches.
				result += database.delete(
						"record",
						"lastposition != ? and category not in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ? and clear_last_position=?",
						new String[] { "-1", "1", String.valueOf(1)});
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		// 通知收藏变更
		if( result > 0 ){
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return result;
	}

	public int deleteAllFavoriteRecords() {
		// The same three steps as deleteAllChaseDramaRecords, limited to categories that are
		// visible. For example, one favourite with progress, one without, and one with its history
		// cleared give 1 update plus 2 deletes, which returns 3.
		int result = 0;
		List<Integer> acceptedCategories = CategoryCache.getInstance().getVisibleIds(context);
		ContentValues values = new ContentValues();
		values.put("is_fav", 0);
		synchronized (writeLock) {
			try {
				result += database.update(
						"record",
						values,
						"lastposition != ? and category in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ? and clear_last_position=?",
						new String[] { "-1", "1", String.valueOf(0)});
				result += database.delete(
						"record",
						"lastposition = ? and category in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ?",
						new String[] { "-1", "1"});
				result += database.delete(
						"record",
						"lastposition != ? and category in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = ? and clear_last_position=?",
						new String[] { "-1", "1", String.valueOf(1)});
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		// 通知收藏变更
		if( result > 0 ){
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return result;
	}

	/**
	 * The public delete always notifies, while internal callers pass false and post their own
	 * notification.
	 */
	public int deleteBookmark(String id) {
		// 通知收藏变更
		return deleteRecord(id, true);
	}

	private int deleteRecord(String id, boolean hasNotify) {
		// An empty id returns -1, which callers can tell apart from 0, meaning no matching row.
		if (StringUtil.isEmpty(id)) {
			return -1;
		}

		int result = 0;
		synchronized (writeLock) {
			try {
				result = database.delete("record", "id = ?",
						new String[] { id });
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		// 通知收藏变更
		if( result > 0 && hasNotify ){
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return result;
	}

	public void insertBookmarks(List<Bookmark> bookmarkList) {
		// Runs the whole batch in one transaction. writeLock is taken once per row inside
		// insertBookmark, not around the whole loop. On the first failed insert, the early return
		// skips setTransactionSuccessful, and the finally block's endTransaction then rolls back
		// every row of the batch.
		try {
			database.beginTransaction();

			for (Bookmark bookmark : bookmarkList) {
				if (!insertBookmark(bookmark, false)) {
					return;
				}
			}
			database.setTransactionSuccessful();
			// 通知收藏变更
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		finally {
			try {
				// endTransaction commits when the transaction was marked successful and rolls back
				// otherwise. If it throws, the handle is rebuilt.
				database.endTransaction();
			} catch (Throwable exception) {
				// 事务没成功结束，重建database
				reopenDatabase();
			}
		}
	}
	
	public boolean insertRecords(List<Bookmark> bookmarkList) {
		// A null or empty list returns true without touching the database. Otherwise writeLock is
		// held for the whole transaction, each bookmark is merged through updateBookmark without
		// notification, and a single notification follows.
		boolean result = true;
		if( bookmarkList==null || bookmarkList.isEmpty()){
			return result;
		}
		synchronized (writeLock) {
		try {
			// 通知失败时不影响返回结果
			result = false;
			database.beginTransaction();
				for (Bookmark bookmark : bookmarkList) {
					updateBookmark(bookmark, false);
				}
			database.setTransactionSuccessful();
			// The result becomes true only after the transaction has been marked successful; an
			// exception before this point leaves it false.
			result = true;
				// 通知收藏变更
				NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		finally {
			try {
				database.endTransaction();
			} catch (Throwable exception) {
				// 事务没成功结束，重建database
				reopenDatabase();				
			}
		}
		}
		return result;
	}

	public Bookmark getBookmark(String bookmarkID) {
		// Returns null for an empty id, for an id with no row, or on error. updateBookmark relies
		// on this to choose between update and insert.
		if (StringUtil.isEmpty(bookmarkID)) {
			return null;
		}

		Bookmark bookmark = null;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM record where id = ?",
					new String[] { bookmarkID });
			if (cursor.moveToFirst()) {
				bookmark = readBookmark(cursor);
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return bookmark;
	}

	public List<Bookmark> getAllBookmarks() {
		// Returns every row in no particular order, or whatever was read before an error.
		List<Bookmark> result = new ArrayList<Bookmark>();
		try {
			Cursor cursor = database.query("record", null, null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				result.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return result;
	}

	public List<Bookmark> getBookmarks(List<Integer> categoryIds, boolean favoritesOnly) {
		// Keeps the rows whose category is in categoryIds. The ids are inlined into the SQL
		// through toSqlList rather than bound as arguments.
		List<Bookmark> result = new ArrayList<Bookmark>();
		String conditionSQL = favoritesOnly ? "and is_fav == 1" : "";
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM record where category in " + CollectionUtil.toSqlList(categoryIds) + conditionSQL, null);
			while (cursor.moveToNext()) {
				result.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return result;
	}

	public List<Bookmark> getBookmarksNotInCategory() {
		// Keeps the rows outside CategoryCache's hidden categories, newest update_time first.
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		List<Integer> blockedCategories = CategoryCache.getInstance().getHiddenIds(context);
		String selection = "category not in " + CollectionUtil.toSqlList(blockedCategories);
		try {
			Cursor cursor = database.query("record", null, selection, null, null, null, "update_time desc", null);
			while (cursor.moveToNext()) {
				bookmarks.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return bookmarks;
	}

	public List<Bookmark> getBookmarkList(List<Integer> categoryIds, boolean favoritesOnly) {
		// Keeps the rows whose category is not in categoryIds, newest update_time first.
		List<Bookmark> result = new ArrayList<Bookmark>();
		String conditionSQL = favoritesOnly ? "and is_fav == 1" : "";
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM record where category not in " + CollectionUtil.toSqlList(categoryIds) + conditionSQL + " order by update_time desc", null);
			while (cursor.moveToNext()) {
				result.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return result;
	}

	public List<Bookmark> getFavoriteRecords() {
		// Returns favourites of every category, newest first. On failure the error is only
		// printed, and the handle is not reopened here.
		List<Bookmark> result = new ArrayList<Bookmark>();
		try {
			Cursor cursor = database.query("record", null, "is_fav = ?", new String[] { "1" }, null,
					null, "update_time desc", null);
			while (cursor.moveToNext()) {
				result.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
		return result;
	}

	public List<Bookmark> getHistoryRecords() {
		// History means any row with playback progress, favourites included, newest first.
		List<Bookmark> result = new ArrayList<Bookmark>();
		try {
			Cursor cursor = database.query("record", null,
					"lastposition != ?", new String[] { "-1" }, null, null,
					"update_time desc", null);
			while (cursor.moveToNext()) {
				result.add(readBookmark(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return result;
	}

	// 刷新收藏数据
	public boolean deleteOrUpdateFavoriteRecord(Bookmark item) {
		// A null item counts as success and posts no notification.
		if ( item == null ){
			return true;
		}
		boolean result = true;
		// A lastposition of -1 means the row holds no progress, so the row is removed. Otherwise
		// the favourite flag is cleared, the device fields from PlayerUtils are written onto the
		// item, and the row is kept as history.
		if (item.lastPosition == -1 ) {
			result = deleteRecord(item.id, false) > 0;
		} else {
			item.isFav = 0;
			item.type = PlayerUtils.getDeviceType();
			item.avatarUrl = PlayerUtils.getDeviceName();
			item.typeId = PlayerUtils.getDeviceCode();
			item.name = PlayerUtils.getWeboxLabel();

			result = updateBookmark(item, false);
		}
		
		if( result ){
			// 通知收藏变更
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return result;

	}

	// 根据id删除收藏（有播放进度时只取消收藏，否则删除记录）
	public boolean deleteFavoriteRecord(String id) {
		// An empty id returns false with no database access.
		if (StringUtil.isEmpty(id)) {
			return false;
		}
		int result = 0;
		Bookmark item = null;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM record where id = ?", new String[] { id });
			if (cursor != null) {
				if ( cursor.moveToFirst()) {
					item = readBookmark(cursor);
				}
				cursor.close();
				
			}
			if (item != null) {
				// A row without progress, or one that item.isDeleted() reports, is removed
				// outright.
				if (item.lastPosition == -1 || item.isDeleted()) {
					result = deleteRecord(id, false);
					// Maps the count of deleted rows to 0 or 1, so the result is only ever 0 or 1,
					// as in the update branch.
					result = result == 0 ? 0 : 1;
				} else {
					item.isFav = 0;
					item.isNew = false;
					result = updateBookmark(item, false) ? 1 : 0;
				}
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		
		boolean favRemoveRes = result > 0;
		// 通知收藏变更
		if (favRemoveRes) {
			NotificationDispatcher.showHistoryNotification(context, getLatestBookmark());
		}
		return favRemoveRes;
	}

	/**
	 * 获取最近一条收藏
	 */
	public Bookmark getLatestBookmark() {
		// Picks the row with the newest update_time outside the hidden categories, favourite or
		// not, and returns null when there is none. Every history notification in this class
		// carries this value.
		Bookmark item = null;
		List<Integer> blockedCategories = CategoryCache.getInstance().getHiddenIds(context);
		String sql = "SELECT * FROM record where category not in " + CollectionUtil.toSqlList(blockedCategories) + " order by update_time desc limit 1";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				item = readBookmark(cursor);
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return item;
	}

	/**
	 * 获得当前最大的 pos_weight，最小为1
	 */
	public long getMaxPosWeight() {
		// Starts at 1, and any result below 1 is raised to 1. For example, a maximum of 0 gives 1,
		// while a maximum of 7 gives 7.
		long result = 1;
		try {
			String sql = "SELECT MAX(pos_weight) AS pos_weight FROM record";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				result = cursor.getLong(cursor.getColumnIndex("pos_weight"));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return result>=1?result:1;
	}
	
	// 更新收藏的剧集索引
	public boolean updateEpisodeIndex(Bookmark bookmark) {
		// A null bookmark or a negative index is rejected. Only episodes_index is written. A true
		// result means the update did not throw; the number of rows changed is not checked.
		if (bookmark == null || bookmark.episodesIndex < 0) {
			return false;
		}

		boolean result = false;
		synchronized (writeLock) {
			try {
				ContentValues values = new ContentValues();
				values.put("episodes_index", bookmark.episodesIndex);
				database.update("record", values, "id = ?",
						new String[] { bookmark.id });
				result = true;
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
				result = false;
			}
		}
		return result;
	}

	// 将记录标记为非新
	public boolean removeNewFlag(String id) {
		if (StringUtil.isEmpty(id)) {
			return false;
		}
		Cursor cursor = null;
		int count;
		synchronized (writeLock) {
			try {
				// The count is the number of rows the update changed.
				cursor = database.rawQuery("UPDATE record SET is_new = 0 WHERE id = ? ", new String[] { id });
				// rawQuery returns a cursor, and the statement runs only when the cursor is moved,
				// so this call is what applies the update before changes() is read.
				cursor.moveToFirst();
				count = (int) DatabaseUtils.longForQuery(database, "SELECT changes()", null);
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
				count = 0;
			}
		}
		// The cursor is closed outside the lock, and it is still null if rawQuery threw.
		if (cursor != null) {
			cursor.close();
		}
		return count != 0;
	}

	// 将记录标记为非推荐
	public boolean removeRecommendFlag(String id) {
		if (StringUtil.isEmpty(id)) {
			return false;
		}
		Cursor cursor = null;
		int count;
		synchronized (writeLock) {
			try {
				// Works like removeNewFlag, but clears is_recommend instead: moving the cursor
				// runs the UPDATE, and changes() gives the row count.
				cursor = database.rawQuery("UPDATE record SET is_recommend = 0 WHERE id = ? ", new String[] { id });
				cursor.moveToFirst();
				count = (int) DatabaseUtils.longForQuery(database, "SELECT changes()", null);
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
				count = 0;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return count != 0;
	}

	/**
	 * 统计不在隐藏分类中的记录条数
	 */
	public int getHistoryCount() {
		// Counts every row outside the hidden categories, whatever its progress or favourite
		// state. The full rows are loaded only to count them.
		List<Integer> blockedCategories = CategoryCache.getInstance().getHiddenIds(context);
		String selection = "category not in " + CollectionUtil.toSqlList(blockedCategories);
		try {
			Cursor cursor = database.query("record", null, selection, null, null, null, null);
			int result = cursor.getCount();
			cursor.close();
			return result;
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return 0;
	}
	
	public int getRecordCount() {
		// Counts only the rows with progress whose history has not been cleared, which are the
		// rows deleteAllHistoryRecords would mark or delete.
		List<Integer> blockedCategories = CategoryCache.getInstance().getHiddenIds(context);
        String selection = "category not in " + CollectionUtil.toSqlList(blockedCategories) + " and lastposition != ? and clear_last_position =?";

		try {
			Cursor cursor  =database.query("record", null, selection, new String[] { "-1", String.valueOf(0)}, null, null, null);
			int result = cursor.getCount();
			cursor.close();
			return result;
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return 0;
	}
	
	/**
	 * 统计数据库有几条收藏在可见的分类中
	 */
	public int getFavoriteCount() {
		// Counts favourites in visible categories. getChaseDramaCount counts the complement, so
		// the two counts together cover every favourite.
		List<Integer> acceptedCategories = CategoryCache.getInstance().getVisibleIds(context);
		String sql = "SELECT * FROM record where category in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = 1";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			int outsize = cursor.getCount();
			cursor.close();
			return outsize;
		} catch (Throwable exception) {
			Log.d("sql", exception.getMessage());
			exception.printStackTrace();
			reopenDatabase();
		}
		return 0;
	}

	/**
	 * 统计数据库有几条收藏在不可见的分类中
	 */
	public int getChaseDramaCount() {
		// Counts favourites in categories outside the visible list.
		List<Integer> acceptedCategories = CategoryCache.getInstance().getVisibleIds(context);
		String sql = "SELECT * FROM record where category not in " + CollectionUtil.toSqlList(acceptedCategories) + " and is_fav = 1";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			int outsize = cursor.getCount();
			cursor.close();
			return outsize;
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return 0;
	}
	
	// 更新解码器
	public boolean updateDecodeMode(int decoderType) {
		// Sets the decoder column of every row in record, inside one transaction under writeLock.
		boolean result = true;
		synchronized (writeLock) {
		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("decoder", decoderType);
			database.update("record", values, null, null);
			database.setTransactionSuccessful();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
			result = false;
		} finally {
			try {
				database.endTransaction();
			} catch (Throwable exception) {
				reopenDatabase();				
			}
		}
		}
		return result;
	}

	// *********************缓存*****************************************
	public boolean insertCacheData(VideoPlayerCacheData cacheData) {
		// Entries are keyed by program_id and episodes_index. If the pair already exists, the call
		// only logs and returns false; the stored entry is not overwritten.
		if (cacheData == null) {
			return false;
		}
		boolean result = false;
		synchronized (cacheLock) {
			try {
				if (hasCacheRecord(cacheData.programId,
						String.valueOf(cacheData.episodesIndex))) {
					Logger.info("DbIO", "insertVideoPlayerCacheData CacheRecord Exist : data.program_id = "
							+ cacheData.programId + "; data.episodes_index"
							+ cacheData.episodesIndex);
				} else {
					// A positional INSERT: the 17 values must follow the column order of
					// video_player_cache.
					database.execSQL(
							"INSERT INTO video_player_cache VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { cacheData.programId, cacheData.episodesIndex,
									cacheData.provider, cacheData.definition, cacheData.startTime,
									cacheData.doneTime, cacheData.updateTime, cacheData.fileSize,
									cacheData.providerUrl, cacheData.storePath, cacheData.priority, cacheData.providerPlayerUrl,
									cacheData.providerParseMethod, cacheData.qqVid, cacheData.qqDefinition, cacheData.downloadState, cacheData.downloadType });
					result = true;
				}
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		return result;
	}

	public boolean updateCacheData(VideoPlayerCacheData cacheData) {
		// When the key exists, every column is overwritten in place. Otherwise insertCacheData
		// runs under the same reentrant cacheLock.
		if (cacheData == null) {
			return false;
		}
		boolean result = false;
		int updateCount = 0;
		synchronized (cacheLock) {
			try {
				if (hasCacheRecord(cacheData.programId,
						String.valueOf(cacheData.episodesIndex))) {
					ContentValues values = new ContentValues();
					values.put("program_id", cacheData.programId);
					values.put("episodes_index", cacheData.episodesIndex);
					values.put("update_time", cacheData.updateTime);
					values.put("provider", cacheData.provider);
					values.put("definition", cacheData.definition);
					values.put("provider_url", cacheData.providerUrl);
					values.put("store_path", cacheData.storePath);
					values.put("done_time", cacheData.doneTime);
					values.put("start_time", cacheData.startTime);
					values.put("file_size", cacheData.fileSize);
					values.put("priority", cacheData.priority);
					values.put("provider_player_url", cacheData.providerPlayerUrl);
					values.put("provider_parse_method", cacheData.providerParseMethod);
					values.put("qq_vid", cacheData.qqVid);
					values.put("qq_definition", cacheData.qqDefinition);
					values.put("download_state", cacheData.downloadState);
					values.put("download_type", cacheData.downloadType);
					updateCount = database.update(
							"video_player_cache",
							values,
							"program_id = ? and episodes_index = ? ",
							new String[] { cacheData.programId,
									String.valueOf(cacheData.episodesIndex) });
				} else {
					insertCacheData(cacheData);
				}
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		result = updateCount != 0;
		return result;
	}

	/**
	 * Returns the number of rows removed for the entry's key, or 0 for null or on error.
	 */
	public int deleteCacheData(VideoPlayerCacheData cacheData) {
		if (cacheData == null) {
			return 0;
		}
		int count = 0;
		synchronized (cacheLock) {
			try {
				count = database.delete(
						"video_player_cache",
						"program_id = ? and episodes_index = ? ",
						new String[] { cacheData.programId,
								String.valueOf(cacheData.episodesIndex) });
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		return count;
	}

	public boolean insertCacheDataList(List<VideoPlayerCacheData> tempCacheDatas) {
		// Inserts the whole list in one transaction. Pairs that already exist are skipped by
		// insertCacheData without failing the batch. A null or empty list returns false, unlike
		// insertRecords, which returns true for an empty list.
		boolean result = true;
		if (tempCacheDatas != null && tempCacheDatas.size() != 0) {
			try {
				database.beginTransaction();
				for (VideoPlayerCacheData item : tempCacheDatas) {
					insertCacheData(item);
				}
				database.setTransactionSuccessful();
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
				result = false;
			}
			finally {
				try {
					database.endTransaction();
				} catch (Throwable exception) {
					// 事务没成功结束，重建database
					reopenDatabase();				
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	public int deleteCacheDataList(List<VideoPlayerCacheData> tempCacheDatas) {
		// Returns the total number of rows removed across the list, all in one transaction. Each
		// delete takes cacheLock on its own.
		int count = 0;
		if (tempCacheDatas != null && tempCacheDatas.size() != 0) {
			try {
				database.beginTransaction();
				for (VideoPlayerCacheData item : tempCacheDatas) {
					count += deleteCacheData(item);
				}
				database.setTransactionSuccessful();
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
			finally {
				try {
					database.endTransaction();
				} catch (Throwable exception) {
					// 事务没成功结束，重建database
					reopenDatabase();				
				}
			}
		}
		return count;
	}

	public VideoPlayerCacheData getCacheData(String programId,
			int episodesIndex) {
		VideoPlayerCacheData cacheData = null;
		// An empty programId returns null without running a query.
		if (StringUtil.isEmpty(programId)) {
			return cacheData;
		}
		try {
			String query = "SELECT * FROM video_player_cache where program_id = ? and episodes_index = ? ";
			Cursor cursor = database.rawQuery(query,
					new String[] { programId, String.valueOf(episodesIndex) });
			if (cursor.moveToFirst()) {
				cacheData = readCacheData(cursor);
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return cacheData;
	}

	public List<VideoPlayerCacheData> getAllCacheData() {
		List<VideoPlayerCacheData> cacheDataList = new ArrayList<VideoPlayerCacheData>();
		try {
			String query = "SELECT * FROM video_player_cache";
			Cursor cursor = database.rawQuery(query, null);
			while (cursor.moveToNext()) {
				cacheDataList.add(readCacheData(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return cacheDataList;
	}

	public List<VideoPlayerCacheData> getIncompleteCacheData() {
		// Incomplete means started but not finished: start_time above 0 and done_time 0 or less.
		// Rows come lowest priority value first.
		List<VideoPlayerCacheData> cacheDataList = new ArrayList<VideoPlayerCacheData>();
		try {
			String query = "SELECT * FROM video_player_cache where start_time > ? and done_time <= ?  order by priority asc";
			Cursor cursor = database.rawQuery(query, new String[] { "0", "0" });
			while (cursor.moveToNext()) {
				cacheDataList.add(readCacheData(cursor));

			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return cacheDataList;
	}

	public List<VideoPlayerCacheData> getNotStartedCacheData() {
		// Not started means start_time is 0 or less; these rows are ordered the same way as in
		// getIncompleteCacheData.
		List<VideoPlayerCacheData> cacheDataList = new ArrayList<VideoPlayerCacheData>();
		try {
			String query = "SELECT * FROM video_player_cache where start_time <= ? order by priority asc";
			Cursor cursor = database.rawQuery(query, new String[] { "0" });
			while (cursor.moveToNext()) {
				cacheDataList.add(readCacheData(cursor));
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return cacheDataList;
	}

	public VideoPlayerCacheData getNextCacheData(
			VideoPlayerCacheData tempCacheData) {
		VideoPlayerCacheData cacheData = null;
		// tempCacheData must not be null, because its programId is read before the try block.
		if (StringUtil.isEmpty(tempCacheData.programId)) {
			return cacheData;
		}
		try {
			// Picks one finished entry other than the given pair, highest priority first; ties go
			// to the entry finished earliest.
			String query = "SELECT * FROM video_player_cache where done_time > 0 and not (program_id == ? and episodes_index == ?) order by priority desc,done_time asc limit 1";
			Cursor cursor = database.rawQuery(
					query,
					new String[] { tempCacheData.programId,
							String.valueOf(tempCacheData.episodesIndex) });
			if (cursor.moveToFirst()) {
				cacheData = readCacheData(cursor);
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
		return cacheData;
	}

	private boolean hasCacheRecord(String program_id, String episodes_index) {
		// The episode index arrives as the output of String.valueOf(int), so in practice the empty
		// check only matters for program_id. An error leaves the count at 0, which reads as
		// absent.
		if (StringUtil.isEmpty(program_id) || StringUtil.isEmpty(episodes_index)) {
			return false;
		}
		int insertCount = 0;
		try {
			Cursor cursor = database.rawQuery(
					"select count(*) from video_player_cache where program_id = ? and episodes_index = ? ",
					new String[] { program_id, episodes_index });
			cursor.moveToFirst();
			insertCount = cursor.getInt(0);
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}

		return insertCount != 0;
	}

	// ******************************日志****************************************
	public boolean insertPlayLog(VideoPlayLog log) {
		// log_id is not supplied here; deleteOutdatedLogs selects rows by that column.
		if (log == null) {
			return false;
		}

		synchronized (logLock) {
			try {
				ContentValues values = new ContentValues();
				values.put("program_id", log.getProgramId());
				values.put("definition", log.getDefinition());
				values.put("site_name", log.getSiteName());
				values.put("start_time", log.getStartTime());
				values.put("duration", log.getDuration());
				database.insert("video_play_log", null, values);
				return true;
			} catch (Throwable exception) {
				exception.printStackTrace();
				reopenDatabase();
			}
		}
		return false;

	}

	/**
	 * Keeps the maxCount rows with the newest start_time and deletes the rest. For example, 200
	 * rows with maxCount 50 delete 150. A maxCount of 0 deletes every row, and a negative value
	 * means no limit in SQLite, so nothing is deleted.
	 */
	public void deleteOutdatedLogs(int maxCount) {
		try {
			String sql = "delete from video_play_log where log_id not in (select log_id from video_play_log order by start_time desc limit "
					+ maxCount + ");";
			database.execSQL(sql);
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		}
	}

	/**
	 * The map holds ranks, not counts. For example, sites with 9, 4 and 4 plays get ranks 1, 2 and
	 * 3, and the order of the tied sites is left to SQLite. The result is null when there are no
	 * logs or on error.
	 */
	public Map<String, Integer> getSitePlayCounts() {
		Map<String, Integer> result = null;
		Cursor cursor = null;
		try {
			String query = "select site_name, count(1) total_times from video_play_log group by site_name order by total_times desc;";

			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = new HashMap<String, Integer>();
				int rank = 1;
				while (true) {
					String siteName = cursor.getString(0);
					result.put(siteName, rank++);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Ranks sites by their summed duration the same way, with rank 1 for the largest total; the
	 * totals themselves are not returned.
	 */
	public Map<String, Integer> getSiteDurations() {
		Map<String, Integer> result = null;
		Cursor cursor = null;
		try {
			String query = "select site_name, sum(duration) total_duration from video_play_log group by site_name order by total_duration desc;";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = new HashMap<String, Integer>();
				int rank = 1;
				while (true) {
					String siteName = cursor.getString(0);
					result.put(siteName, rank++);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns 0 both when the query yields no row and when it fails.
	 */
	public int countPlayLogs() {
		Cursor cursor = null;
		try {
			String query = "select count(1) from video_play_log;";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				int result = cursor.getInt(0);
				cursor.close();
				return result;
			}
			cursor.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			reopenDatabase();
		} finally {
			if (cursor != null) cursor.close();
		}
		return 0;
	}

	// ***************************** OTHER ************************************
	private void reopenDatabase() {
		// Rebuilds the handle after a failure. It notes whether the database file is missing,
		// closes the old handle, gets a new writable one from the helper, and resets the storage
		// module when the file was gone.
		boolean reset = false;
		try {
			File databasePath = context.getDatabasePath("alvilin_video.db");
			// The existence check runs before reopening, so the flag reflects the state of the
			// file at the time of the failure.
			if (databasePath != null && !databasePath.exists()) {
				reset = true;
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
			// If the path lookup itself throws, the method returns without touching the handle.
			return;
		}
		try {
			if (database != null) {
				database.close();
			}
			if (dbHelper==null) {
				dbHelper = VideoDatabaseHelper.getInstance(context);
			}
			if (dbHelper!=null) {
				database = dbHelper.getWritableDatabase();
			}else{
				Log.i("DbIO", "get dabase helper failed ?????????");
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
			Log.i("DbIO", "create db filaied >>>>>>>>>> %%%%%%%%%%%%");
		}
		// A failure in StorageHelper.reset returns early, so the closing log line is skipped.
		if (reset) {
			// 数据库文件丢失时重置存储模块
			try {
				StorageHelper.reset(context);
			} catch (Throwable exception) {
				exception.printStackTrace();
				return;
			}
		}
		Log.i("DbIO", "on data base exception occur >>>>");
	}
	
}

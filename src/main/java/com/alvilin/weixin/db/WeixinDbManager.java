/*
 * Stores and reads media records and user records in alvilin_weixin.db through one shared writable
 * connection. getInstance builds a single manager from the application context, and each public
 * method runs one query or statement, mapping rows with cursorToMedia or cursorToUser. Most
 * writers and several readers hold the instance lock, and syncUsers holds it across a whole
 * reconcile of stored users against a given list. A thrown error is printed, the connection is
 * reopened, and the method returns its default (false, 0, null or an empty list).
 */
package com.alvilin.weixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.common.util.StringUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.ArrayList;
import java.util.List;

public final class WeixinDbManager {
	private SQLiteDatabase database;
	private WeixinDbHelper helper;
	private Context context;
	/**
	 * Because the manager is a singleton, this lock serializes every locked method across threads;
	 * Java monitors are reentrant, so syncUsers can call locked helpers while holding it.
	 */
	private final Object lock = new Object();
	private static WeixinDbManager instance = null;

	// 获取实例
	public static WeixinDbManager getInstance(Context context) {
		synchronized (WeixinDbManager.class) {
			// No manager is built for a null or restricted context, so this returns null until a
			// usable context has been passed once.
			if (instance == null && context != null && !context.isRestricted()) {
				instance = new WeixinDbManager(context.getApplicationContext());
			}
			return instance;
		}
	}

	private WeixinDbManager(Context context) {
		// 初始化数据库
		try {
			this.context = context;
			helper = WeixinDbHelper.getInstance(context);
			if (helper != null){
				database = helper.getWritableDatabase();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns are read by name, so column order does not matter; a null cursor yields a user with
	 * default fields rather than null.
	 */
	private static WeixinUser cursorToUser(Cursor cursor){
		WeixinUser user = new WeixinUser();
		if(cursor != null){
			user.openId = cursor.getString(cursor.getColumnIndex("open_id"));
			user.nickName = cursor.getString(cursor.getColumnIndex("nike_name"));
			user.userImg = cursor.getString(cursor.getColumnIndex("user_img"));
			user.bindStatus = cursor.getInt(cursor.getColumnIndex("bind_status"));
		}
		return user;
	}
	
	private static WeixinMediaData cursorToMedia(Cursor cursor){
		WeixinMediaData mediaData = new WeixinMediaData();
		if(cursor != null){
			mediaData.mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
			mediaData.mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
			mediaData.weixinId = cursor.getString(cursor.getColumnIndex("weixin_id"));
			mediaData.deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
			mediaData.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			mediaData.mediaUrl = cursor.getString(cursor.getColumnIndex("media_url"));
			mediaData.mediaPath = cursor.getString(cursor.getColumnIndex("media_path"));
			mediaData.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
			mediaData.expire = cursor.getLong(cursor.getColumnIndex("expire"));
		}
		return mediaData;
	}
	
	/**
	 * The same close-and-reopen recovery runs after every failed statement; an existing helper is
	 * reused, and a new one is fetched only when it is missing.
	 */
	private void reopenDatabase(){
		try{
			if (database != null) {
				database.close();
			}
			if (helper == null) {
				helper = WeixinDbHelper.getInstance(context);
			}
			if(helper != null){
				database = helper.getWritableDatabase();
			}
		} catch (Throwable e) {
			try{
				e.printStackTrace();
				 Log.i("DbIO", "create dabase failed ????????????");
			}catch(Throwable e1){
				e1.printStackTrace();
				return;
			}
		}
		try{
			 Log.i("DbIO", "on data base exception occur >>>>");
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public List<WeixinMediaData> getAllMedias() {
		List<WeixinMediaData> result = new ArrayList<WeixinMediaData>();
		try {
			synchronized (lock) {
				// Newest first by create_time.
				Cursor cursor = database.rawQuery("SELECT * FROM medias ORDER BY create_time DESC", null);
				while (cursor.moveToNext()) {
					WeixinMediaData mediadata = cursorToMedia(cursor);
					if (mediadata != null){
						result.add(mediadata);
					}
				}
				cursor.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			 reopenDatabase();
		}
		return result;
	}
	
    public final List<WeixinUser> getAllUsers() {
        List<WeixinUser> weUserList = new ArrayList<WeixinUser>();
        try{
	        // Takes no lock itself; syncUsers calls it while holding the lock.
	        Cursor cursor = database.rawQuery("SELECT * FROM users", null);
	        while (cursor.moveToNext()) {
	        	WeixinUser user = cursorToUser(cursor);
	        	weUserList.add(user);
	        }
	        cursor.close();
        }catch(Throwable e){
            e.printStackTrace();
            reopenDatabase();
        }
        return weUserList;
    }
	
	/**
	 * Reconciles stored users with list under one lock, treating list as the bound set. Example:
	 * stored A (bound) and B (unbound), list B and C. In pass one, A is absent from list, so it is
	 * set unbound, and B matches while unbound, so it is bound with list's nickname and image. In
	 * pass two, B matches again in the snapshot and is updated a second time, and C is absent, so
	 * it is inserted.
	 */
	public final void syncUsers(List<WeixinUser> list) {
		if (list != null) {

			synchronized (lock) {
				// Taken before any update, so both passes see bind statuses from before this call.
				List<WeixinUser> localList = getAllUsers();
				int i,j;

				for (i = 0; i < localList.size(); i++) {
					for (j = 0; j < list.size(); j++) {
						if (localList.get(i).openId.equals(list.get(j).openId)) {
							if (localList.get(i).bindStatus == 0) {
								updateUserBindStatus(localList.get(i).openId, true, list.get(j));
							}
							break;
						}
					}

					// The inner loop breaks on a match, so j reaching list.size() means this
					// stored user is absent from list.
					if (j == list.size()) {
						if (localList.get(i).bindStatus == 1) {
							updateUserBindStatus(localList.get(i).openId, false, null);
						}
					}
				}

				for (i = 0; i < list.size(); i++) {
					for (j = 0; j < localList.size(); j++) {
						if (list.get(i).openId.equals(localList.get(j).openId)) {
							if (localList.get(j).bindStatus == 0) {
								updateUserBindStatus(list.get(i).openId, true, list.get(i));
							}
							break;
						}
					}

					if (j == localList.size()) {
						// Inserted with the bindStatus the user carries; it is not forced to 1.
						insertUser(list.get(i));
					}
				}
			}
			
		}
	}

	private boolean insertUser(WeixinUser user) {
		boolean insert = false;
		if (user != null){
			synchronized (lock) {
				try{
					database.execSQL("INSERT INTO users VALUES(?,?,?,?)", new Object[]{user.openId, user.nickName,
	                    user.userImg, user.bindStatus});
					insert = true;
				}catch(Throwable e){
					e.printStackTrace();
					 reopenDatabase();
				}
			}
		}   													  
		return insert;
	}
	
    /**
     * Takes no lock. With a null user only bind_status changes; the result is true whenever the
     * update runs without error, even if no row has openId.
     */
    public final boolean updateUserBindStatus(String openId, boolean status, WeixinUser user){
    	boolean result = false;
        try{
            ContentValues values = new ContentValues();
            if(user != null){
                values.put("nike_name", user.nickName);
                values.put("user_img", user.userImg);
            }
            values.put("bind_status", (status?1:0));
            database.update("users", values, "open_id = ?", new String[]{openId});
            result = true;
        }catch(Throwable e){
        	e.printStackTrace();
            reopenDatabase();
        }
        return result;
    }
	
	public boolean saveMedia(WeixinMediaData mediaData) {
		boolean saved = false;
		if (mediaData != null) {
			synchronized (lock) {
				try {
					// An id that is already stored makes this return false without writing; an
					// empty id skips the check and goes straight to the insert.
					if (!hasMedia(mediaData.mediaId)) {
						database.execSQL("INSERT INTO medias VALUES(?,?,?,?,?,?,?,?,?)", 
								new Object[] {
										mediaData.mediaId, mediaData.mediaType,
										mediaData.weixinId, mediaData.deviceId,
										mediaData.createTime, mediaData.mediaUrl,
										mediaData.mediaPath, mediaData.msgId,
										mediaData.expire });
						saved = true;
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					reopenDatabase();
				}
			}
		}
		return saved;
	}

	public boolean updateMediaPath(String mediaPath, String mediaId) {
		synchronized (lock) {
			boolean update = false;
			try {
				ContentValues values = new ContentValues();
				values.put("media_path", mediaPath);
				// Returns true even when no row has mediaId, since the count of changed rows is
				// not checked.
				database.update("medias", values, "media_id = ?",
						new String[] { mediaId });
				update = true;
			} catch (Throwable ex) {
				ex.printStackTrace();
				reopenDatabase();
			}
			return update;
		}
	}

	private boolean hasMedia(String mediaId) {
		boolean exists = false;
		if (!StringUtil.isEmpty(mediaId)) {
			try {
				Cursor cursor = database.rawQuery("SELECT * FROM medias WHERE media_id =?",
						new String[] { mediaId });
				cursor.moveToFirst();
				// At most one row can match because media_id is the primary key; an error leaves
				// exists false.
				boolean found = cursor.getCount() != 0;
				cursor.close();
				exists = found;
			} catch (Throwable ex) {
				ex.printStackTrace();
				reopenDatabase();
			}
		}
		return exists;
	}

	public boolean deleteAllMedias() {
		synchronized (lock) {
			boolean delete = false;
			try {
				// A null where clause deletes every row of medias.
				database.delete("medias", null, null);
				delete = true;
			} catch (Throwable ex) {
				ex.printStackTrace();
				reopenDatabase();
			}
			return delete;
		}
	}

	public void deleteMedia(String mediaId) {
		synchronized (lock) {
			try {
				database.delete("medias", "media_id = ?",
						new String[] { mediaId });
			} catch (Throwable ex) {
				ex.printStackTrace();
				reopenDatabase();
			}
		}
	}

	public int getMediaCount() {
		 int count = 0;
		 try{
			 // Counts by loading every row; the cursor is closed after counting.
			 Cursor cursor = database.rawQuery("SELECT * FROM medias", null);
			 count = cursor.getCount();
			 cursor.close();
		 }catch(Throwable e){
			 e.printStackTrace();
			 reopenDatabase();
		 }
		 return count;
	}
    
    /**
     * Null when no row matches or the query fails.
     */
    public WeixinMediaData getMedia(String media_id) {
        WeixinMediaData mediadata = null;
        synchronized(lock){
            try{
                Cursor cursor = database.rawQuery("SELECT * FROM medias WHERE media_id = ?", new String[]{media_id});
                if(cursor != null && cursor.moveToFirst()){
                	mediadata = cursorToMedia(cursor);
                }
                cursor.close();
            } catch(Throwable e){
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return mediadata;
    }
    
    
    /**
     * The user with this open id, or null.
     */
    public WeixinUser getUser(String openId) {
        WeixinUser user = null;
        synchronized (lock) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM users WHERE open_id = ?", new String[]{openId});
                if (cursor.moveToFirst()) {
                    user = cursorToUser(cursor);
                }
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return user;
    }

    public final List<WeixinUser> getBoundUsers() {
        List<WeixinUser> boundList = new ArrayList<WeixinUser>();
        
        try{
        	synchronized (lock) {
	            // Only rows with bind_status exactly 1 count as bound, so users inserted by
	            // syncUsers with any other value are left out.
	            Cursor cursor = database.rawQuery("SELECT * FROM users WHERE bind_status = 1", null);
	            while (cursor.moveToNext()) {
	            	WeixinUser user = cursorToUser(cursor);
	            	boundList.add(user);
	            }
	            cursor.close();
        	}
        }catch(Throwable e){
            e.printStackTrace();
            reopenDatabase();
        }
        return boundList;
    }    
}

/*
 * Stores live TV channels (tvchannels), their source URLs (tvchannelurls) and two category tables
 * in one SQLite database, and converts rows to and from Channel, ChannelUrl and ChannelCategory
 * objects. Callers share one instance from getInstance, and every query goes through the single
 * mDb handle. Most public methods catch failures themselves: they print the error, call
 * recoverDatabase to close and reopen mDb, and return a fallback value (false, null, 0, -1 or an
 * empty list) instead of throwing. Multi-row writes run in a transaction that commits only if
 * setTransactionSuccessful is reached. Channel writes synchronize on sLockObj, and most URL-table
 * writes synchronize on sUrlLockObj.
 */
package com.alvilin.livetv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ChannelDatabase {
	
	/**
	 * Created lazily by getInstance and never replaced, so the Context passed on the first call is
	 * the one kept.
	 */
	private static ChannelDatabase sInstance = null;
	
	/**
	 * Used by recoverDatabase to find the database file and preferences, and by the update methods
	 * to post the channel-count notification.
	 */
	private Context mContext;
	/**
	 * Shared handle for every query. It is null when opening failed in the constructor or after
	 * recoverDatabase hit a locked database; isUnavailable reports exactly that state.
	 */
	private SQLiteDatabase mDb;
	private LiveTvDbHelper mDbHelper;
	
	/**
	 * Guards creation of the singleton, and is also the lock that every tvchannels write method
	 * holds around its transaction. A channel write can therefore block getInstance, and the
	 * reverse.
	 */
	private static Object sLockObj = new Object();
    /**
     * Separate lock for writes to tvchannelurls, so URL and channel updates do not wait on each
     * other. insertUrl and deleteUrl do not take it.
     */
    private static Object sUrlLockObj = new Object();
	
	/**
	 * If opening the writable database throws, the helper is asked to delete the database and mDb
	 * is left null. The instance is still created, so callers should check isUnavailable.
	 */
	private ChannelDatabase(Context context) {
		this.mContext = context;
		try {
			mDbHelper = LiveTvDbHelper.getInstance(context);
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			if (mDbHelper != null) {
				mDbHelper.deleteDb();
			}
		}
	}
	
	/**
	 * Double use of sLockObj makes creation thread-safe. The returned field is read outside the
	 * block, which is fine because it is never reset once set.
	 */
	public static ChannelDatabase getInstance(Context context) {
		synchronized (sLockObj) {
			if (sInstance == null) {
				sInstance = new ChannelDatabase(context);
			}
		}
		return sInstance;
	}
	
	/** Whether the database could not be opened. */
	public final boolean isUnavailable() {
		return mDb == null;
	}

	/**
	 * Any exception while reading columns is swallowed, so a channel with only its first few
	 * fields filled can be returned. Several fields are read from columns whose names differ from
	 * the field names: channelModifyTime comes from access_time, channelCreateTime from used_time
	 * and channelStartTime from create_time. The write methods use the same pairing;
	 * updateChannelStats, for example, writes channelCreateTime back into used_time.
	 */
	private static Channel cursorToChannel(Cursor cursor) {
        Channel channel = new Channel();
        try {
            channel.channelCode = cursor.getString(cursor
                    .getColumnIndex("id"));
            channel.channelIndex = cursor.getInt(cursor
                    .getColumnIndex("oid"));
            channel.channelName = cursor.getString(cursor
                    .getColumnIndex("title"));
            channel.channelType = cursor.getInt(cursor
                    .getColumnIndex("num"));
            channel.channelLogo = cursor
                    .getString(cursor
                            .getColumnIndex("icon"));
            channel.channelSources = StringUtil.splitToList(cursor
                    .getString(cursor
                            .getColumnIndex("urls")));
            channel.channelAlias = cursor.getString(cursor
                    .getColumnIndex("resolution"));
            channel.channelTags = StringUtil.splitToList(cursor
                    .getString(cursor
                            .getColumnIndex("category")));
            channel.channelGroupId = cursor.getString(cursor
                    .getColumnIndex("province"));
            channel.channelVisible = cursor.getInt(cursor
                    .getColumnIndex("favorite")) > 0;
            // prior_url is copied only for channels whose num is 1000 or more. For lower-numbered
            // channels channelProgramId keeps the default set by the Channel constructor.
            if (channel.channelType >= 1000) {
                channel.channelProgramId = cursor.getString(cursor
                    .getColumnIndex("prior_url"));
            }
            channel.channelRank = cursor.getInt(cursor
                    .getColumnIndex("access_count"));
            channel.channelModifyTime = cursor.getLong(cursor
                    .getColumnIndex("access_time"));
            channel.channelCreateTime = cursor.getLong(cursor
                    .getColumnIndex("used_time"));
            channel.channelStartTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            channel.channelActive = cursor.getInt(cursor
                    .getColumnIndex("status")) > 0;
        } catch (Exception e) {
        }
        return channel;
    }
	
	/**
     * insert category
     * @param customCategory 1 for the custom category table
     * @param category
     */
    private boolean insertCategory(int customCategory, ChannelCategory category) 
    {
        boolean success = false;
        if (category != null) 
        {
            try
            {
            	if (customCategory == 1) {
            		mDb.execSQL("INSERT INTO tvcustomchannelcategories VALUES(?, ?, ?, ?)",
		                new Object[] {
		        		category.ordinal, category.category, category.title, category.model });
            	} else {
            		mDb.execSQL("INSERT INTO tvchannelcategories VALUES(?, ?, ?, ?)",
    		                new Object[] {
    		        		category.ordinal, category.category, category.title, category.model });
            	}
                success = true;
            }
            catch (Exception e) {
                // The exception is not rethrown. Inside replaceCategories this means one failed
                // insert neither stops the loop nor makes that method report failure.
                e.printStackTrace();
                
                recoverDatabase();
            }
        }
        
        return success;
    }
    
    /**
     * insert channel
     * @param channel
     */
    private boolean insertChannel(Channel channel) 
    {
        boolean success = false;
        try 
        {
            long curTime = SystemUtil.getCurrentTime();
            mDb.execSQL("INSERT INTO tvchannels VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {
                    channel.channelCode,
                    channel.channelIndex,
                    channel.channelType,
                    channel.channelName,
                    channel.channelLogo,
                    channel.channelAlias,
                    StringUtil.join(channel.channelTags), 
                    StringUtil.join(channel.channelSources),
                    channel.channelGroupId, 
                    channel.channelActive,
                    0,
                    "",
                    0,
                    0,
                    0,
                    0,
                    0,
                    curTime, 
                    curTime });
            success = true;
        } 
        catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        
        return success;
    }
    
    /**
     * <br>method: hasCustomCategory<br>
     * <br>description: contains user customized category<br>
     */
    private static boolean hasCustomCategory(List<String> tags) {
        boolean hasCustomCategory = false;
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                if (tag != null && tag.contains(String.valueOf(5))) {
                    hasCustomCategory = true;
                    break;
                }
            }
        }
        return hasCustomCategory;
    }
    
    /**
     * Called from nearly every catch block, so it must not throw. It first clears the recovery
     * preferences if the database file no longer exists. Then it closes the current handle and
     * reopens a writable one through the helper, creating the helper again if it is missing.
     */
    private void recoverDatabase()
    {
        File dbFile = mContext.getDatabasePath("livetv.db");
        // Preferences are cleared only when the file is truly missing. A file that exists but
        // failed to open keeps its stored values.
        boolean isCleanIndex = dbFile != null && !dbFile.exists();
        if (isCleanIndex)
        {
            // db file is lost, clean recovery index tag
            try
            {
                mContext.getSharedPreferences("live_tv_recovery_index_pref", 0).edit().clear().commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        try
        {
            if (mDb != null)
            {
                mDb.close();
            }
            if (mDbHelper == null)
            {
                mDbHelper = LiveTvDbHelper.getInstance(mContext);
            }
            if (mDbHelper != null)
            {
                // Reassigns the shared handle. Any transaction or cursor that a caller still holds
                // on the old handle belongs to a closed database after this point.
                mDb = mDbHelper.getWritableDatabase();
            }
        }
        catch (SQLiteDatabaseLockedException e) 
        {
            // A locked database leaves mDb null, so isUnavailable turns true until a later call
            // reopens it successfully.
            Log.e("DbIO", "SQLiteDatabaseLockedException occur, exit self");
            mDb.close();
            mDb = null;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Log.w("DbIO", "create dabase failed ????????????");
        }
        
        Log.w("DbIO", "on data base exception occur >>>>");
    }

	
    /**
     * <br>method: deleteUrl<br>
     * <br>description: delete live source url by url<br>
     * <br>param: @param url
     */
    public final int deleteUrl(String url) {
        int effected = -1;
        try {
            effected = mDb.delete("tvchannelurls", "url = ?",
                    new String[] { url });
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return effected;
    }
    
    /**
     * <br>method: deleteUrls<br>
     * <br>description: delete live source urls<br>
     * <br>param: @param urls
     */
    public final int deleteUrls(List<ChannelUrl> urls) {
        int effected = 0;
        if (urls != null && urls.size() > 0) {
            final int size = urls.size();
            synchronized (sUrlLockObj) {
                try {
                    mDb.beginTransaction();
                    for (int i = 0; i < size; i ++) {
                        String url = urls.get(i).url;
                        if (urlExists(url)) {
                            mDb.delete("tvchannelurls", "url = ?",
                                    new String[] { url });
                        }
                    }
                    mDb.setTransactionSuccessful();
                    effected = size;
                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                    effected = -1;
                } finally {
                    try {
                        // Runs on both paths. Without a preceding setTransactionSuccessful,
                        // endTransaction rolls back every delete made in the loop.
                        mDb.endTransaction();
                    } catch (Throwable e) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return effected;
    }
    
    /**
     * <br>method: getLastAccessedChannel<br>
     * <br>description: get the last accessed channel<br>
     * <br>param: @param exclude true: only channels with an access time<br>
     */
    public final Channel getLastAccessedChannel(boolean exclude) {
        String sql = "SELECT * FROM tvchannels WHERE status = 1";
        if (exclude) {
            sql += " and access_time > 0";
        } else {
            sql += " and access_time >= 0";
        }
        
        sql += " order by access_time desc limit 1";
        
        Cursor cursor = null;
        Channel channel = null;
        try {
            cursor = mDb.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // Only the first row is read, because the query is limited to one row.
                channel =cursorToChannel(cursor);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channel;
    }
    
    /**
     * If the query throws, count stays 0, so a failed read reports the table as empty.
     */
    public final boolean isUrlTableEmpty() {
        int count = 0;
        try
        {
            Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM tvchannelurls", null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        catch (Throwable e) 
        {
            e.printStackTrace();
            
            recoverDatabase();
        }
        
        return count == 0 ? true : false;
    }
    
    /**
     * is channel category table empty
     */
    public final boolean isCategoryTableEmpty(int customCategory) {

        String sql = null;
        if (customCategory == 1) {
            sql = "SELECT COUNT(*) FROM tvcustomchannelcategories";
        } else {
            sql = "SELECT COUNT(*) FROM tvchannelcategories";
        }
        
        int count = 0;
        try
        {
            Cursor cursor = mDb.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        catch (Throwable e) 
        {
            e.printStackTrace();
            
            recoverDatabase();
        }
        
        return count == 0 ? true : false;
    }
    
    /**
     * <br>method: replaceCategories<br>
     * <br>description: replace channel categories<br>
     */
    public final boolean replaceCategories(int isCustom, List<ChannelCategory> categories)
    {
        boolean success = false;
        if (categories.size() > 0)
        {
            // The transaction is begun outside the try, so a failure to begin propagates to the
            // caller instead of returning false.
            mDb.beginTransaction();
            try 
            {
                // clearCategories uses the same mDb, so its delete becomes part of this
                // transaction and is undone if the transaction does not commit.
                clearCategories(isCustom);
                for (ChannelCategory category : categories)
                {
                    if (ChannelCategory.isSupportedModel(category.model))
                    {
                        insertCategory(isCustom, category);
                    }
                    else
                    {
                        Log.v("DbIO", "category model: " + category.model + " is not support");
                    }
                }
                mDb.setTransactionSuccessful();
                success = true;
            }
            catch (Throwable e) 
            {
                e.printStackTrace();
                
                recoverDatabase();
            } 
            finally 
            {
                try
                {
                    mDb.endTransaction();
                }
                catch (Exception e) 
                {
                    
                    recoverDatabase();
                }
            }
        }
        return success;
    }
    
    /**
     * insert a channel url<br>
     * @param url
     */
    public final boolean insertUrl(ChannelUrl url) {
        boolean success = false;
        if (url != null) {
            try {
                        long curTime = SystemUtil.getCurrentTime();
                        mDb.execSQL("INSERT INTO tvchannelurls VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                new Object[] { url.url, url.channelId, url.channelNum,
                                        url.channelTitle, StringUtil.join(url.categories), url.codec, 3,
                                        0,
                                        0,
                                        0,
                                        0,
                                        curTime, curTime });
                
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            }
        }
        return success;
    }
	
    /**
     * <br>method: setFavorite<br>
     * <br>description: favorite a channel<br>
     * <br>param: @param favorite true: favorite, false: unfavorite it<br>
     */
    public final boolean setFavorite(boolean favorite, String channelCode) {
        boolean success = false;
        synchronized (sLockObj) {
            try {
                mDb.beginTransaction();
                if (channelExists(channelCode)) {
                    ContentValues values = new ContentValues();
                    values.put("favorite", favorite);
                    mDb.update("tvchannels", values, "id = ?", new String[]{channelCode});
                }
                mDb.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e) {
                    
                    recoverDatabase();
                }
            }
        }
        return success;
    }
    
    /**
     * <br>method: deleteCustomChannelUrls<br>
     * <br>description: delete all custom channel urls<br>
     */
    public final int deleteCustomChannelUrls() {
        int effected = 0;
        synchronized (sUrlLockObj) {
            try {
                mDb.beginTransaction();
                mDb.execSQL("DELETE FROM tvchannelurls WHERE channel_category like '%5%'");
                mDb.setTransactionSuccessful();
                Log.v("DbIO", "delete all custom channel urls success");
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
                effected = -1;
                
                Log.v("DbIO", "delete all custom channels urls failed");
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e2) {
                    
                    recoverDatabase();
                }
            }
        }
        return effected;
    }
    
    /**
     * clear channel category table
     */
    public final int clearCategories(int isCustom) {
    	try {
    		if (isCustom == 1) {
    			return mDb.delete("tvcustomchannelcategories", null, null);
    		} else {
    			return mDb.delete("tvchannelcategories", null, null);
    		}
    	} catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
    	return 0;
    }
    
    /**
     * <br>method: updateChannelStats<br>
     * <br>description: update channel usage<br>
     * <br>param: @param channel<br>
     */
    public final boolean updateChannelStats(Channel channel) {
        boolean success = false;
        synchronized (sLockObj) {
            try {
                mDb.beginTransaction();
                if (channelExists(channel.channelCode)) {
                    long curTime = SystemUtil.getCurrentTime();
                    
                    ContentValues values = new ContentValues();
                    values.put("favorite", channel.channelVisible);
                    values.put("access_count", channel.channelRank);
                    values.put("access_time", curTime);
                    values.put("prior_url", channel.channelProgramId);
                    values.put("create_time", curTime);
                    values.put("used_time", channel.channelCreateTime);
                    values.put("update_time", curTime);
                    
                    mDb.update("tvchannels", values, "id = ?", new String[]{channel.channelCode});
                }
                mDb.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e) {
                    
                    recoverDatabase();
                }
            }
        }
        return success;
    }
    
    /**
     * <br>method: updateUrlCodec<br>
     * <br>description: update codec<br>
     * <br>param: @param urlInstance<br>
     */
    public final boolean updateUrlCodec(ChannelUrl urlInstance) {
        boolean success = false;
        if (urlInstance != null) {
            synchronized (sUrlLockObj) {
                try {
                    mDb.beginTransaction();
                    if (urlExists(urlInstance.url)) {
                        ContentValues values = new ContentValues();
                        values.put("codec", urlInstance.codec);
                        values.put("update_time", SystemUtil.getCurrentTime());
                        
                        mDb.update("tvchannelurls", values, "url = ?", new String[]{urlInstance.url});
                    }
                    mDb.setTransactionSuccessful();
                    success = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Throwable e) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return success;
    }
	
	/**
	 * Null or empty input returns false without querying. On a query error it also returns false,
	 * so callers that treat false as absent may insert or skip incorrectly after an error.
	 */
	public final boolean urlExists(String url) {
	    boolean exists = false;
	    if (!StringUtil.isEmpty(url)) {
    	    try {
                String sql = "SELECT * FROM tvchannelurls WHERE url = ?";
                Cursor cursor = mDb.rawQuery(sql, new String[] { url });
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            }
	    }
	    return exists;
	}
	
    
    /**
     * <br>method: updateUrls<br>
     * <br>description: update remote channel urls<br>
     * <br>param: @param urls<br>
     */
    public final boolean updateUrls(List<ChannelUrl> urls) {
        boolean success = false;
        if (urls.size() > 0) {
            synchronized (sUrlLockObj) {
                try {
                    mDb.beginTransaction();
                    // One ContentValues object is reused for every row and cleared after each
                    // update, so values from one URL cannot leak into the next.
                    ContentValues cv = new ContentValues();
                    for (ChannelUrl url : urls) {
                        if (url != null && urlExists(url.url) && !hasCustomCategory(url.categories)) {
                            cv.put("channel_id", url.channelId);
                            cv.put("channel_title", url.channelTitle);
                            cv.put("channel_num", url.channelNum);
                            cv.put("channel_category", StringUtil.join(url.categories));
                            
                            cv.put("update_time", SystemUtil.getCurrentTime());
                            
                            mDb.update("tvchannelurls", cv, "url = ?", 
                                new String[]{url.url});
                            cv.clear();
                        }
                    }
                    mDb.setTransactionSuccessful();
                    success = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                    Log.v("DbIO", "update remote channel list failed");
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Throwable e2) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return success;
    }
	
    /**
     * delete all channel urls
     */
    public final int deleteAllUrls() {
        int effected = 0;
        synchronized (sUrlLockObj) {
            try {
                effected = mDb.delete("tvchannelurls", null, null);
            } catch (Throwable e) {
                e.printStackTrace();
                recoverDatabase();
            }
        }
        return effected;
    }
	
	/**
	 * <br>method: getUrl<br>
	 * <br>description: get a channel url<br>
	 * <br>param: @param url<br>
	 */
	public final ChannelUrl getUrl(String url) {
	    ChannelUrl channelUrl = null;
	    if (!StringUtil.isEmpty(url)) {
	        try {
	            String sql = "SELECT * FROM tvchannelurls WHERE url = ?";
                Cursor cursor = mDb.rawQuery(sql, new String[] { url });
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    channelUrl = new ChannelUrl();
                    channelUrl.url = cursor.getString(cursor.getColumnIndex("url"));
                    channelUrl.channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    channelUrl.channelNum = cursor.getInt(cursor.getColumnIndex("channel_num"));
                    channelUrl.channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
                    channelUrl.codec = cursor.getInt(cursor.getColumnIndex("codec"));
                    channelUrl.ratio = cursor.getInt(cursor.getColumnIndex("ratio"));
                    channelUrl.volume = cursor.getInt(cursor.getColumnIndex("volume"));
                    channelUrl.accessCount = cursor.getInt(cursor.getColumnIndex("access_count"));
                    channelUrl.usedTime = cursor.getLong(cursor.getColumnIndex("used_time"));
                }
                cursor.close();
	        } catch (Throwable e) {
	            e.printStackTrace();
	            
                recoverDatabase();
	        }
	    }
	    return channelUrl;
	}
	
	/**
	 * <br>method: getCategories<br>
	 * <br>description: get channel categories, led by the "my channel" entry<br>
	 */
	public final List<ChannelCategory> getCategories(int isCustom) {
	    List<ChannelCategory> categories = new ArrayList<ChannelCategory>();
	    String sql = null;
        if (isCustom == 1) {
            sql = "SELECT * FROM tvcustomchannelcategories order by ordinal asc";
        } else {
            sql = "SELECT * FROM tvchannelcategories order by ordinal asc";
        }
        try {
            ChannelCategory origin = new ChannelCategory();
            origin.index = 0;
            origin.category = -1;
            categories.add(origin);
            Cursor cursor = mDb.rawQuery(sql, null);
            int index = 1;
            while (cursor.moveToNext()) {
                ChannelCategory category = new ChannelCategory();
                category.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
                category.category = cursor.getInt(cursor.getColumnIndex("category"));
                category.title = cursor.getString(cursor.getColumnIndex("title"));
                category.model = cursor.getString(cursor.getColumnIndex("model"));
                category.index = index ++;
                categories.add(category);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
	    
        return categories;
	}
	
	/**
     * update channels<br>
     * @param channels
     */
    public final boolean updateChannels(List<Channel> channels) {
        boolean success = false;
        if (channels.size() > 0) {
            synchronized (sLockObj) {
                try {
                    mDb.beginTransaction();
                    ContentValues cv = new ContentValues();
                    for (Channel channel : channels) {
                        // getChannel runs on the same handle inside this transaction, so a channel
                        // inserted earlier in the same list is already visible to later entries
                        // with the same code.
                        Channel old = getChannel(channel.channelCode);
                        if (old != null && old.channelCode != null 
                                && old.channelCode.equals(channel.channelCode)) {
                            long curTime = SystemUtil.getCurrentTime();
                            cv.put("oid", channel.channelIndex);
                            cv.put("num", channel.channelType);
                            cv.put("title", channel.channelName);
                            cv.put("icon", channel.channelLogo);
                            cv.put("resolution", channel.channelAlias);
                            cv.put("category", StringUtil.join(channel.channelTags));
                            cv.put("urls", StringUtil.join(channel.channelSources));
                            cv.put("province", channel.channelGroupId);
                            cv.put("status", channel.channelActive);
                            
                            cv.put("update_time", curTime);
                            
                            mDb.update("tvchannels", cv, "id = ?", 
                                    new String[] { channel.channelCode });
                            cv.clear();
                        } else {
                            if (channel != null && channel.channelActive) {
                            	insertChannel(channel);
                            }
                        }
                    }
                    mDb.setTransactionSuccessful();
                    success = true;
                    
                    // Called before endTransaction on the same connection, so the count it reads
                    // already includes this batch's changes.
                    NotificationDispatcher.showTvNotification(mContext, getActiveChannelCount());
                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                    Log.v("DbIO", "update remote channel list failed");
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Throwable e2) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return success;
    }
	
	/**
	 * <br>method: getAllUrls<br>
	 * <br>description: get all channel urls<br>
	 */
	public final List<ChannelUrl> getAllUrls() {
	    Cursor cursor = null;
	    List<ChannelUrl> urls = new ArrayList<ChannelUrl>();
	    try {
            cursor = mDb.rawQuery("SELECT * FROM tvchannelurls", null);
            while (cursor.moveToNext()) {
                ChannelUrl url = new ChannelUrl();
                url.url = cursor.getString(cursor.getColumnIndex("url"));
                url.channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                url.codec = cursor.getInt(cursor.getColumnIndex("codec"));
                urls.add(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return urls;
	}
	
	/**
	 * Counts the rows with this id. Null or empty input returns false, and so does a failed query,
	 * because count stays 0.
	 */
	public final boolean channelExists(String id) {
	    boolean exists = false;
	    if (!StringUtil.isEmpty(id)) {
	        String sql = "SELECT count(*) FROM tvchannels WHERE id = ?";
	        int count = 0;
    	    try {
                Cursor cursor = mDb.rawQuery(sql, new String[] { id });
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
    	    } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            }
    	    exists = count != 0 ? true : false;
	    }
	    return exists;
	}
	
	/**
     * update favorites<br>
     * @param channels
     */
    public final boolean updateFavorites(List<Channel> channels) {
        boolean success = false;
        if (channels.size() > 0) {
            synchronized (sLockObj) {
                try {
                    mDb.beginTransaction();
                    ContentValues cv = new ContentValues();
                    for (Channel channel : channels) {
                        Channel old = getChannel(channel.channelCode);
                        if (old != null && old.channelCode != null 
                                && old.channelCode.equals(channel.channelCode)) {
                            cv.put("favorite", channel.channelVisible);
                            mDb.update("tvchannels", cv, "id = ?", new String[] { channel.channelCode });
                            cv.clear();
                        }
                    }
                    mDb.setTransactionSuccessful();
                    success = true;
                    
                    NotificationDispatcher.showTvNotification(mContext, getActiveChannelCount());

                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                    Log.v("DbIO", "update remote channel list failed");
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Throwable e2) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return success;
    }
	
	/**
	 * Returns the active channel with the lowest num whose province equals the argument and whose
	 * category text contains 2. Empty input, no match or an error all return null.
	 */
	public final Channel getChannelByProvince(String province) {
	    Channel channel = null;
	    try {
	        if (!StringUtil.isEmpty(province)) {
	            String sql = "SELECT * FROM tvchannels WHERE status = 1 and category like '%2%'"
                        + " and province = ?"
    	                + " order by num asc limit 1";
	            Cursor cursor = mDb.rawQuery(sql, new String[] { province });
	            if (cursor.moveToNext()) {
	            	channel = cursorToChannel(cursor);
	            }
	            cursor.close();
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
	        
            recoverDatabase();
	    }
	    return channel;
	}
	
	/**
	 * Counts only channels with status 1, so a table holding only inactive rows is reported as
	 * empty.
	 */
	public final boolean isChannelTableEmpty() {
	    return getActiveChannelCount() == 0 ? true : false;
	}
	
	/**
     * update usage<br>
     * @param channels
     */
    public final boolean updateUsage(List<Channel> channels) {
        boolean success = false;
        if (channels.size() > 0) {
            synchronized (sLockObj) {
                try {
                    mDb.beginTransaction();
                    ContentValues cv = new ContentValues();
                    for (Channel channel : channels) {
                        Channel old = getChannel(channel.channelCode);
                        if (old != null && old.channelCode != null 
                                && old.channelCode.equals(channel.channelCode)) {
                        	if (channel.channelVisible) {
                        		cv.put("favorite", channel.channelVisible);
                        	} else {
                        		// old.channelModifyTime holds the stored access_time (see
                        		// cursorToChannel), so an existing access time is never
                        		// overwritten here.
                        		if (old.channelModifyTime <= 0) {
                        			cv.put("access_time", SystemUtil.getCurrentTime());
                        		}
                            	cv.put("used_time", channel.channelCreateTime);
                            }
                            Logger.info("CloudStore", "favorite :" + channel.channelVisible 
                      		     + " used_time:" + channel.channelCreateTime);
                            mDb.update("tvchannels", cv, "id = ?", new String[] {
                                    channel.channelCode });
                            cv.clear();
                        }
                    }
                    mDb.setTransactionSuccessful();
                    success = true;
                    
                    NotificationDispatcher.showTvNotification(mContext, getActiveChannelCount());
                } catch (Throwable e) {
                    e.printStackTrace();
                    
                    recoverDatabase();
                    Log.v("DbIO", "update remote channel list failed");
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Throwable e2) {
                        
                        recoverDatabase();
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * delete all inactive channels
     */
    public final int deleteInactiveChannels() {
        int effected = 0;
        synchronized (sLockObj) {
            try {
                mDb.beginTransaction();
                mDb.execSQL("DELETE FROM tvchannels WHERE status <> 1");
                mDb.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
                effected = -1;
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e2) {
                    
                    recoverDatabase();
                }
            }
        }
        return effected;
    }
    
    /**
     * <br>method: getChannel<br>
     * <br>description: get a channel by its code<br>
     * <br>param: @param channelCode<br>
     */
    public final Channel getChannel(String channelCode) {
        Channel channel = null;
        try {
            if (!StringUtil.isEmpty(channelCode)) {
                String sql = "SELECT * FROM tvchannels WHERE id = ?";
                Cursor cursor = mDb.rawQuery(sql, new String[] { channelCode });
                if (cursor.moveToNext()) {
                    channel = cursorToChannel(cursor);
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return channel;
    }
    
    /**
     * delete inactive custom channels below number 1000
     */
    public final int deleteHiddenCustomChannels() {
        int effected = 0;
        synchronized (sLockObj) {
            try {
                String sql = "DELETE FROM tvchannels WHERE status <> 1"
                        + " and category like '%5%'";

                sql += " and num < '1000'";
                
                mDb.beginTransaction();
                mDb.execSQL(sql);
                mDb.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
                effected = -1;
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e2) {
                    
                    recoverDatabase();
                }
            }
        }
        return effected;
    }
    
    /**
     * delete all custom channels
     */
    public final int deleteCustomChannels() {
        int effected = 0;
        synchronized (sLockObj) {
            try {
                mDb.beginTransaction();
                mDb.execSQL("DELETE FROM tvchannels WHERE category like '%5%'");
                mDb.setTransactionSuccessful();
                Log.v("DbIO", "delete all custom channels success");
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
                effected = -1;
                Log.v("DbIO", "delete all custom channels failed");
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Throwable e2) {
                    
                    recoverDatabase();
                }
            }
        }
        return effected;
    }
    
    /**
     * Sets favorite to false on every row, active or not, and returns the count of rows updated,
     * or 0 on error.
     */
    public final int clearFavorites() {
        ContentValues cv = new ContentValues();
        cv.put("favorite", false);
        
        int effected = 0;
        synchronized (sLockObj) {
            try {
                effected += mDb.update("tvchannels", cv, null, null);
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            }
        }
        return effected;
    }
    
    /**
     * Zeroes access_time and used_time on every row. That empties getRecentlyUsedChannels and lets
     * the next updateUsage set a fresh access_time.
     */
    public final int resetUsage() {
        ContentValues cv = new ContentValues();
        cv.put("access_time", 0);
        cv.put("used_time", 0);

        int effected = 0;
        synchronized (sLockObj) {
            try {
                effected += mDb.update("tvchannels", cv, null, null);
            } catch (Throwable e) {
                e.printStackTrace();
                
                recoverDatabase();
            }
        }
        return effected;
    }
    
    /**
     * <br>method: hasPriorCustomChannel<br>
     * <br>description: whether an active custom channel numbered 1000 or above exists<br>
     */
     public final boolean hasPriorCustomChannel() {
        boolean hasPriorCustom = false;
        try {
            final String sql = "SELECT id FROM tvchannels WHERE status = 1 "
                    + " and category like '%"
                    // should not add space around the channel categories
                    + 5 + "%'" + " and num >= '"
                    + 1000 + "'";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                hasPriorCustom = cursor.moveToNext();
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return hasPriorCustom;
    }
    
    /**
     * Returns true when at least one active channel has category text without 5, despite the local
     * variable's name. Errors return false.
     */
    public final boolean hasNonCustomChannels() {
        boolean noOtherChannels = false;
        try {
            final String sql = "SELECT id FROM tvchannels WHERE status = 1 "
                    + " and category not like '%" +
                    // should not add space around the channel categories
                    5 + "%'";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                noOtherChannels = cursor.moveToNext();
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return noOtherChannels;
    }
    
    /**
     * If the query fails, it returns 0 right away and does not close the cursor. Otherwise the
     * cursor is closed in a separate step, so a failure while closing still returns the count
     * already read.
     */
    public final int getActiveChannelCount() {
        String sql = "SELECT COUNT(*) FROM tvchannels WHERE status = 1";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mDb.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
            return count;
        }
        try {
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return count;
    }
    
    /**
     * Same structure as getActiveChannelCount, limited to active channels with favorite set to 1.
     */
    public final int getFavoriteChannelCount() {
        String sql = "SELECT COUNT(*) FROM tvchannels WHERE status = 1 and favorite = 1 ";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mDb.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
            return count;
        }
        try {
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return count;
    }
    
    /**
     * Runs the full recent-channel query and builds every Channel just to count them, so the
     * result is at most 20.
     */
    public final int getRecentChannelCount() {
        return getRecentlyUsedChannels().size();
    }
    
    /**
     * Active channels numbered below 1000 of any category, in ascending num order. Unlike
     * getCustomChannels, no category filter is applied.
     */
    public final List<Channel> getNormalChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        try {
            String sql = "SELECT * FROM tvchannels WHERE status = 1";
            sql += " and num < '1000'";
            sql += " order by num asc";

            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                channels.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return channels;
    }

    /**
     * Active channels with 5 in their category text and num of 1000 or more. These are the only
     * rows for which cursorToChannel fills channelProgramId.
     */
    public final List<Channel> getCustomChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        try {
            String sql = "SELECT * FROM tvchannels WHERE status = 1"
                    + " and category like '%5%'";
            sql += " and num >= '1000'";

            sql += " order by num asc";

            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                channels.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return channels;
    }
    
    /**
     * <br>method: getFavoriteChannels<br>
     * <br>description: get all favorite channels<br>
     */
    public final List<Channel> getFavoriteChannels() {
        List<Channel> cards = new ArrayList<Channel>();
        try {
            String sql = "SELECT * FROM tvchannels WHERE status = 1 " +
                    "and favorite = 1 order by num asc";
            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cards.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            recoverDatabase();
        }
        return cards;
    }
    
    /**
     * Same number range as getNormalChannels, limited to favorites.
     */
    public final List<Channel> getNormalFavoriteChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        try {
            String sql = "SELECT * FROM tvchannels WHERE status = 1";
            sql += " and num < '1000'";
            sql += " and favorite = 1";
            sql += " order by num asc";

            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                channels.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return channels;
    }
    
    /**
     * Same filters as getCustomChannels, limited to favorites.
     */
    public final List<Channel> getCustomFavoriteChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        try {
            String sql = "SELECT * FROM tvchannels WHERE status = 1"
                    + " and category like '%5%'";
            sql += " and num >= '1000'";
            sql += " and favorite = 1";
            sql += " order by num asc";

            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                channels.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return channels;
    }
    
    /**
     * <br>method: getRecentlyUsedChannels<br>
     * <br>description: get recently used channels<br>
     */
    public final List<Channel> getRecentlyUsedChannels() {
        // recently for 30 days
        long recently = SystemUtil.getCurrentTime() - 2592000000L;

        List<Channel> cards = new ArrayList<Channel>();
        try {
            // The cutoff is concatenated into the SQL as a number instead of being bound. The
            // result holds at most 20 active channels with used_time above 30, highest used_time
            // first.
            String sql = "SELECT * FROM tvchannels WHERE status = 1"
                    + " and access_time > " + recently
                    + " and used_time > 30"
                    + " order by used_time desc"
                    + " limit 20";
            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cards.add(cursorToChannel(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            
            recoverDatabase();
        }
        return cards;
    }

	/**
	 * Builds one ChannelUrl for each entry in channelSources, copying the channel's code, type (as
	 * the URL's channel number), name and tags into each. A null channel returns null. A channel
	 * without sources returns an empty list.
	 */
	public static List<ChannelUrl> channelToUrls(Channel channel) {
		if (channel == null)
			return null;
		
		List<ChannelUrl> urls = new ArrayList<ChannelUrl>();
		if (channel.channelSources != null && channel.channelSources.size() > 0) {
			int size = channel.channelSources.size();
			for (int i = 0; i < size; i++) {
				urls.add(new ChannelUrl(channel.channelSources.get(i), channel.channelCode, channel.channelType,
						channel.channelName, channel.channelTags));
			}
		}
		// The cast always succeeds because the list was created as an ArrayList; the declared
		// return type is still List.
		return (ArrayList<ChannelUrl>) urls;
	}

}

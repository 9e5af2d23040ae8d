/*
 * Keeps one shared SQLiteOpenHelper for the file alvilin_video.db at schema version 15, holding
 * three tables: record (one row per id, with playback progress and saved details),
 * video_player_cache (one row per program and episode) and video_play_log. A new database goes
 * through onCreate, which builds every table at its current shape. An existing one goes through
 * onUpgrade, which falls through switch cases from its old version onward and adds each column
 * only when columnExists reports it missing. From versions up to 6, rows in the history and
 * bookmark tables are merged into record through mergeBookmarks, and a notification is then shown
 * for the newest record. Most helpers catch and print their own exceptions rather than passing
 * them up, so a failed helper step is logged and the upgrade goes on.
 */
package com.alvilin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.alvilin.common.Launcher;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.BookmarkJson;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class VideoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Stored as the application context, since the singleton outlives any caller that passes a
     * context in. It supplies the package name in deleteDatabase and the decoder setting used in
     * onUpgrade.
     */
    private Context appContext;
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static VideoDatabaseHelper instance;

    private VideoDatabaseHelper(Context context) {
        // Version 15 is what triggers onUpgrade for older files. Raising it needs a matching new
        // case at the end of onUpgrade and the same column added to the create statement, so new
        // and upgraded databases stay alike.
        super(context, "alvilin_video.db", null, 15);
        this.appContext = context.getApplicationContext();
    }

    /**
     * The class lock stops two threads from each building a helper. Only the context from the
     * first call is used; contexts passed later are ignored.
     */
    public static VideoDatabaseHelper getInstance(Context context) {
        synchronized (VideoDatabaseHelper.class) {
            if (instance == null) {
                instance = new VideoDatabaseHelper(context);
            }

            return instance;
        }
    }

    /**
     * The create statements already contain every column the upgrade cases add, so a fresh
     * database needs no upgrade step.
     */
    public final void onCreate(SQLiteDatabase db) {
        createRecordTable(db);
        createVideoCacheTable(db);
        createVideoPlayLogTable(db);
    }

    /**
     * Overriding with an empty body leaves the schema untouched when a lower version opens the
     * file, instead of the platform's default failure.
     */
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("-----------------------", String.format("onUpgrade from v%d to v%d", oldVersion,
        newVersion));

        // Only cases 1 to 5 read hasHistory, so the lookup runs only for versions below 6. For
        // version 6 and above it stays false. For example, an old version of 3 with a history
        // table runs the column patches in cases 3, 4 and 5 and then the decoder update.
        boolean hasHistory = false;
        if (oldVersion < 6) {
            hasHistory = tableExists(db, "history");
        }
        //各 case 依次贯穿执行，逐版本升级
        switch (oldVersion) {
            // The existence check turns a repeat of this step into a no-op instead of a
            // duplicate-column error.
            case 1:
                if (tableExists(db, "bookmark") && !columnExists(db, "bookmark", "is_new")) {
                    db.execSQL("alter table bookmark add column is_new INT;");
                }
            case 2:
                if (hasHistory && !columnExists(db, "history", "ratio")) {
                    db.execSQL("alter table history add column ratio INT;");
                }
            case 3:
                if (hasHistory && !columnExists(db, "history", "provider")) {
                    db.execSQL("alter table history add column provider TEXT;");
                }
                if (hasHistory && !columnExists(db, "history", "decoder")) {
                    db.execSQL("alter table history add column decoder INT;");
                }
            case 4:
                if (hasHistory && !columnExists(db, "history", "definition")) {
                    db.execSQL("alter table history add column definition INT;");
                }
            case 5:
                if (hasHistory) {
                    // Every history row gets the same decoder value, taken from LauncherSettings
                    // for this context and joined into the SQL as an int.
                    int defaultDecoder = LauncherSettings.getSimBasedVideoDecoder(appContext);
                    db.execSQL("update history set decoder = " + defaultDecoder + ";");
                }
            case 6:
                // Builds record with all current columns, so the column checks in later cases find
                // them and skip. History is merged first with progress fields; bookmark follows
                // with detail fields. An id found in both is inserted from history, and its
                // bookmark row then only updates the detail columns of that record.
                boolean shouldUpdateNotify = false;
                createRecordTable(db);
                try {
                    if(tableExists(db, "history")){//判断表是否存在
                        List<Bookmark> bookmarks = queryHistory(db);
                        mergeBookmarks(db, bookmarks, true, false);
                        // The rows are deleted but the table stays. A later upgrade that starts at
                        // 6 reads empty lists here, yet still sets shouldUpdateNotify.
                        db.delete("history", null, null);
                        shouldUpdateNotify = true;
                    }
                    if(tableExists(db, "bookmark")){
                        List<Bookmark> bookmarks = queryBookmarks(db);
                        mergeBookmarks(db, bookmarks, false, true);
                        db.delete("bookmark", null, null);
                        shouldUpdateNotify = true;
                    }
                    if(shouldUpdateNotify){
                        // Uses Launcher.appContext rather than this helper's context.
                        // queryLatestRecord returns null when record is empty or its query fails.
                        NotificationDispatcher.showHistoryNotification(Launcher.appContext, queryLatestRecord(db));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
            case 7:
                // ALTER TABLE with a DEFAULT fills the new column with that value for existing
                // rows, which matches the create statement.
                if (!columnExists(db, "record", "is_recommend")) {
                    db.execSQL("alter table record add column is_recommend INT DEFAULT 0;");
                }
                if (!columnExists(db, "record", "is_like")) {
                    db.execSQL("alter table record add column is_like INT DEFAULT 1;");
                }
            case 8:
                if (!columnExists(db, "record", "episode_title")) {
                    db.execSQL("alter table record add column episode_title TEXT;");
                }
                if (!columnExists(db, "record", "episode_num")) {
                    db.execSQL("alter table record add column episode_num INT;");//剧集总集数
                }
                if (!columnExists(db, "record", "episodes_update_num")) {
                    db.execSQL("alter table record add column episodes_update_num INT;");//剧集最近更新集偏移
                }
                // Reads every record, lets BookmarkJson.normalizeBookmarks set the episode fields
                // on each Bookmark, then writes title and those fields back by id.
                try{
                    if(tableExists(db, "record")) {//判断表是否存在
                        List<Bookmark> bookmarks = queryRecords(db);
                        BookmarkJson.normalizeBookmarks(bookmarks);
                        updateEpisodes(db, bookmarks);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }
                // Placed at the end of case 8, so any database older than 9 gets the cache table
                // with all its columns and the checks in cases 9 and 10 then skip.
                createVideoCacheTable(db);
            case 9:
                if (!columnExists(db, "video_player_cache", "provider_parse_method")) {
                    db.execSQL("alter table video_player_cache add column provider_parse_method INT;");
                }
                if (!columnExists(db, "video_player_cache", "qq_vid")) {
                    db.execSQL("alter table video_player_cache add column qq_vid TEXT;");
                }
                if (!columnExists(db, "video_player_cache", "qq_definition")) {
                    db.execSQL("alter table video_player_cache add column qq_definition INT;");
                }
                // cumulative_player_time is added without a default, so existing record rows hold
                // NULL in it.
                if (!columnExists(db, "record", "cumulative_player_time")) {
                    db.execSQL("alter table record add column cumulative_player_time LONG;");//剧集累计播放时长
                }
            case 10:
                if (!columnExists(db, "video_player_cache", "download_state")) {
                    db.execSQL("alter table video_player_cache add column download_state INT;");
                }
                if (!columnExists(db, "video_player_cache", "download_type")) {
                    db.execSQL("alter table video_player_cache add column download_type INT;");
                }
            case 11:
                // The column is added without a default, so existing rows would hold NULL. The
                // update sets 0 on every row to match the DEFAULT 0 in the create statement, and
                // it runs only when the column was just added.
                if (!columnExists(db, "record", "clear_last_position")) {
                    db.execSQL("alter table record add column clear_last_position INT;");
                    ContentValues insertValues = new ContentValues();//更新
                    insertValues.put("clear_last_position", 0);
                    db.update("record", insertValues, null, null);
                }
                if (!columnExists(db, "record", "wx_openid")) {
                    db.execSQL("alter table record add column wx_openid TEXT;");
                }
            case 12:
                // IF NOT EXISTS inside the helper makes this a no-op when onCreate already built
                // the table.
                createVideoPlayLogTable(db);
            case 13:
                // Existing rows are set to status 1, the same default the create statement gives
                // new rows.
                if (!columnExists(db, "record", "status")) {
                    db.execSQL("alter table record add column status INT;");
                    ContentValues insertValues = new ContentValues();//更新
                    insertValues.put("status", 1);
                    db.update("record", insertValues, null, null);
                }
            case 14:
                // As in the steps above, pos_weight on existing rows is set to 0 to match the
                // default for new rows.
                if (!columnExists(db, "record", "pos_weight")) {
                    db.execSQL("alter table record add column pos_weight LONG;");
                    ContentValues insertValues = new ContentValues();//更新
                    insertValues.put("pos_weight", 0);
                    db.update("record", insertValues, null, null);
                }
        }
    }

    public final void deleteDatabase() {
        try {
            // The path is built from the data directory and package name. File.delete reports
            // failure as false rather than throwing, and that result is only logged.
            String path = Environment.getDataDirectory() + "/data/" + appContext.getPackageName() + "/databases/alvilin_video.db";
            boolean isDelete = new File(path).delete();
            Logger.debug("DBHelper", "deleteDB isDelete = " + isDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IF NOT EXISTS lets both onCreate and upgrade case 6 call this. Column names such as
     * decription must match exactly the names used by the readers and writers below.
     */
    private static void createRecordTable(SQLiteDatabase db) {
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS record("
                    + "id TEXT PRIMARY KEY, "
                    + "img_url TEXT, "
                    + "lastposition LONG, "
                    + "score FLOAT, "
                    + "category INT, "
                    + "title TEXT, "
                    + "decription TEXT,"
                    + "update_time LONG,"
                    + "is_new INT,"
                    + "episodes_index INT, "
                    + "duration LONG, "
                    + "ratio INT,"
                    + "provider TEXT,"
                    + "decoder INT,"
                    + "definition INT,"
                    + "type INT,"
                    + "type_id TEXT,"
                    + "name TEXT,"
                    + "avatar_url TEXT,"
                    + "is_fav INT,"
                    + "is_recommend INT DEFAULT 0,"
                    + "is_like INT DEFAULT 1,"
                    + "episode_title TEXT,"
                    + "episode_num INT,"//剧集总集数
                    + "episodes_update_num INT,"//剧集最近更新集偏移
                    + "cumulative_player_time LONG,"//剧集累计播放时长
                    + "clear_last_position INT DEFAULT 0,"
                    + "wx_openid TEXT,"
                    + "status INT DEFAULT 1,"
                    + "pos_weight LONG DEFAULT 0"
                    + ");");
            // The index on update_time serves the newest-first query in queryLatestRecord.
            db.execSQL(String.format("CREATE INDEX IF NOT EXISTS updatetime_idx ON %s(%s);", "record", "update_time"));
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * The composite key allows one cache row per program and episode index; a second insert for
     * the same pair conflicts.
     */
    private static void createVideoCacheTable(SQLiteDatabase db) {
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS video_player_cache("
                    + "program_id TEXT, "
                    + "episodes_index INT, "
                    + "provider TEXT, "
                    + "definition INT, "
                    + "start_time LONG, "//视频起始播放时间
                    + "done_time LONG, "//视频已缓存完成时间
                    + "update_time LONG, "//视频更新时间
                    + "file_size FLOAT, "//视频文件总大小
                    + "provider_url TEXT, "
                    + "store_path TEXT, "//视频缓存文件存储路径
                    + "priority INT, "
                    + "provider_player_url TEXT, "
                    + "provider_parse_method INT, "
                    + "qq_vid TEXT, "
                    + "qq_definition INT, "
                    + "download_state INT, "
                    + "download_type INT, "
                    + "primary key (program_id,episodes_index) "
                    + ");");
            Logger.debug("DBHelper", "createVideoCacheTable ---");
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * AUTOINCREMENT assigns log_id. Per the column comments, each row records one playback's start
     * time and duration.
     */
    private static void createVideoPlayLogTable(SQLiteDatabase db) {
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS video_play_log("
                    + "log_id INTEGER PRIMARY KEY AUTOINCREMENT, "//日志主键
                    + "program_id TEXT, "//视频编号
                    + "definition INT, "//当前清晰度级别
                    + "site_name TEXT, "//站点名称
                    + "start_time LONG, "//一次播放开始时间
                    + "duration LONG "//一次播放时长
                    + ")");
            Logger.debug("DBHelper", "createVideoPlayLogTable ---");
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Rows are read through readBookmarkSummary, so progress fields such as provider and decoder
     * are left unset. An empty table gives an empty list.
     */
    private static List<Bookmark> queryRecords(SQLiteDatabase db) {
        List<Bookmark> items = new ArrayList<Bookmark>();
        Cursor c = db.rawQuery("SELECT * FROM record", null);
        while (c.moveToNext()) {
            Bookmark item = readBookmarkSummary(c);
            items.add(item);
        }
        c.close();
        return items;
    }

    /**
     * History rows are read with readBookmark because they carry the progress columns that
     * mergeBookmarks writes with insertProgress.
     */
    private static List<Bookmark> queryHistory(SQLiteDatabase db) {
        List<Bookmark> items = new ArrayList<Bookmark>();
        Cursor c = db.rawQuery("SELECT * FROM history", null);
        while (c.moveToNext()) {
            Bookmark item = readBookmark(c);
            items.add(item);
        }
        c.close();
        return items;
    }

    /**
     * Every row read from bookmark is marked as a favourite (isFav 1) before it is merged.
     */
    private static List<Bookmark> queryBookmarks(SQLiteDatabase db) {
        List<Bookmark> items = new ArrayList<Bookmark>();
        Cursor c = db.rawQuery("SELECT * FROM bookmark", null);
        while (c.moveToNext()) {
            Bookmark item = readBookmarkSummary(c);
            item.isFav = 1;
            items.add(item);
        }
        c.close();
        return items;
    }

    /**
     * Returns the row with the largest update_time, or null when the table is empty or the query
     * fails.
     */
    private static Bookmark queryLatestRecord(SQLiteDatabase db) {
        Bookmark item = null;
        Cursor c = null;
        try{
            c = db.rawQuery("SELECT * FROM record order by update_time desc limit 1", null);
            if (c.moveToNext()) {
                item = readBookmark(c);
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return item;
    }

    /**
     * A LIMIT 0 query returns no rows, but the cursor still lists the table's column names;
     * getColumnIndex gives -1 for an absent column. A missing table makes rawQuery throw, which is
     * caught and reported as false. The table name is joined into the SQL, so callers pass fixed
     * names.
     */
    private static boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor c = null;
        boolean exist = false;
        try {
            c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (c != null) {
                int i = c.getColumnIndex(column);
                exist = (i != -1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        Log.d("alvilin_video.db", "column " + column + (exist ? "" : " is not") + " exists in table " + table);
        return exist;
    }

    /**
     * Counts matching entries in the schema table for the trimmed name; a null name, a zero count
     * or a failed query all give false.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        boolean exist = false;
        try {
            if (tableName == null) {
                return false;
            }

            c = db.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name = ?",
                    new String[]{tableName.trim()});
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    exist = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return exist;
    }

    /**
     * An empty or null id gives false without a query. count(*) always returns exactly one row, so
     * the cursor is read at its first row without a check.
     */
    private static boolean recordExists(SQLiteDatabase db, String itemId) {
        boolean exists = false;
        try{
            if (StringUtil.isEmpty(itemId)) {
                return false;
            }
            int count = 0;
            String sql = "select count(*) from record where id = ?";
            Cursor c = db.rawQuery(sql, new String[]{itemId});
            c.moveToFirst();
            count = c.getInt(0);
            exists = (count != 0);
            c.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Values are bound to the columns named, in their order; the record table's other columns
     * keep their defaults. Any failure returns false instead of throwing.
     */
    private static boolean insertRecord(SQLiteDatabase db, Bookmark item) {
        boolean success = true;
        try {
            // Logs each id before the insert, so a failing id can be traced in the log.
            Log.d("DBHelper", "item.id:" + item.id);
            db.execSQL(
                    "INSERT INTO record(id, img_url, lastposition, score, category, title, decription,"
                            + " update_time, is_new, episodes_index, duration, ratio, provider, decoder,"
                            + " definition, type, type_id, name, avatar_url, is_fav)"
                            + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            item.id,
                            item.imgUrl,
                            item.lastPosition,
                            item.score,
                            item.category,
                            item.title,
                            item.description,
                            item.updateTime,
                            item.isNew ? 1 : 0,
                            item.episodesIndex,
                            item.duration,
                            item.ratio,
                            item.provider,
                            item.decoder,
                            item.definition,
                            item.type,
                            item.typeId,
                            item.name,
                            item.avatarUrl,
                            item.isFav
                    });
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * All items are written in one transaction. An exception rolls back every change and returns
     * false, while a null or empty list returns true with nothing written. When updateTime is 0
     * or less, update_time falls back to the current time.
     */
    private static boolean mergeBookmarks(SQLiteDatabase db, List<Bookmark> bookmarks, boolean insertProgress, boolean insertDetails) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            try {
                db.beginTransaction();
                for (Bookmark item : bookmarks) {
                    // An existing id gets in-place updates; a new id gets a fresh row. The flags
                    // pick which field group is written, and the callers here set one flag at a
                    // time.
                    if (recordExists(db, item.id)) {
                        if (insertProgress && item != null) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("lastposition", item.lastPosition);
                            insertValues.put("duration", item.duration);
                            insertValues.put("episodes_index", item.episodesIndex);
                            // A stored time of 0 or less is replaced by the current time, so
                            // merged rows still sort by update_time.
                            insertValues.put("update_time", item.updateTime > 0 ? item.updateTime : SystemUtil.getCurrentTime());
                            insertValues.put("ratio", item.ratio);
                            insertValues.put("provider", item.provider);
                            insertValues.put("decoder", item.decoder);
                            insertValues.put("decription", item.description);
                            insertValues.put("title", item.title);
                            insertValues.put("definition", item.definition);
                            insertValues.put("cumulative_player_time", item.cumulativePlayerTime);
                            db.update("record", insertValues, "id = ?", new String[]{item.id});//更新
                        }
                        if (insertDetails && item != null) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("decription", item.description);
                            insertValues.put("update_time", item.updateTime > 0 ? item.updateTime : SystemUtil.getCurrentTime());
                            insertValues.put("is_new", item.isNew ? 1 : 0);
                            insertValues.put("is_fav", item.isFav);
                            insertValues.put("type", item.type);
                            insertValues.put("type_id", item.typeId);
                            insertValues.put("name", item.name);
                            insertValues.put("avatar_url", item.avatarUrl);
                            db.update("record", insertValues, "id = ?", new String[]{item.id});//更新
                        }

                    } else {
                        // The progress copy leaves isFav, type and the other detail fields unset;
                        // only the listed fields reach insertRecord.
                        if (insertProgress) {
                            Bookmark progress = new Bookmark();
                            progress.id = item.id;
                            progress.imgUrl = item.imgUrl;
                            progress.category = item.category;
                            progress.lastPosition = item.lastPosition;
                            progress.duration = item.duration;
                            progress.episodesIndex = item.episodesIndex;
                            progress.updateTime = item.updateTime > 0 ? item.updateTime : SystemUtil.getCurrentTime();
                            progress.ratio = item.ratio;
                            progress.provider = item.provider;
                            progress.decoder = item.decoder;
                            progress.description = item.description;
                            progress.title = item.title;
                            progress.definition = item.definition;
                            insertRecord(db, progress);
                        }

                        // The details copy carries no position, duration or decoder. A
                        // bookmark-only id therefore starts with whatever defaults Bookmark and
                        // the table give those columns.
                        if (insertDetails) {
                            Bookmark details = new Bookmark();
                            details.id = item.id;
                            details.category = item.category;
                            details.title = item.title;
                            details.ratio = item.ratio;
                            details.description = item.description;
                            details.imgUrl = item.imgUrl;
                            details.isNew = item.isNew;
                            details.isFav = item.isFav;
                            details.type = item.type;
                            details.typeId = item.typeId;
                            details.name = item.name;
                            details.avatarUrl = item.avatarUrl;
                            details.updateTime = item.updateTime > 0 ? item.updateTime : SystemUtil.getCurrentTime();
                            details.description = item.description;
                            insertRecord(db, details);
                        }
                    }
                }

                // Reached only when the loop finishes. endTransaction in finally then commits, or
                // rolls back if an exception skipped this line.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * Each update has its own try, so one failing row is logged and the rest of the batch still
     * commits in the shared transaction. An id with no matching row updates nothing.
     */
    private static void updateEpisodes(SQLiteDatabase db, List<Bookmark> bookmarks) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            try {
                db.beginTransaction();
                for (Bookmark bookmark : bookmarks) {
                    if(bookmark != null){
                        try {
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("title", bookmark.title);
                            updateValues.put("episode_title", bookmark.episodeTitle);
                            updateValues.put("episode_num", bookmark.episodeNum);//剧集总集数
                            updateValues.put("episodes_update_num", bookmark.episodesUpdateNum);//剧集最近更新集偏移

                            db.update("record", updateValues, "id = ?", new String[]{bookmark.id});//更新
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Expects every listed column to be present in the cursor. Only cumulative_player_time is
     * checked first, since history rows lack it while record rows have it.
     */
    private static Bookmark readBookmark(Cursor cr) {
        Bookmark bookmark = new Bookmark();
        if(cr != null){
            bookmark.id = cr.getString(cr.getColumnIndex("id"));
            bookmark.category = cr.getInt(cr.getColumnIndex("category"));
            bookmark.title = cr.getString(cr.getColumnIndex("title"));
            bookmark.imgUrl = cr.getString(cr.getColumnIndex("img_url"));
            bookmark.score = cr.getFloat(cr.getColumnIndex("score"));
            bookmark.description = cr.getString(cr.getColumnIndex("decription"));
            bookmark.lastPosition = cr.getLong(cr.getColumnIndex("lastposition"));
            bookmark.duration = cr.getLong(cr.getColumnIndex("duration"));
            bookmark.episodesIndex = cr.getInt(cr.getColumnIndex("episodes_index"));
            bookmark.ratio = cr.getInt(cr.getColumnIndex("ratio"));
            bookmark.provider = cr.getString(cr.getColumnIndex("provider"));
            bookmark.decoder = cr.getInt(cr.getColumnIndex("decoder"));
            bookmark.definition = cr.getInt(cr.getColumnIndex("definition"));
            bookmark.updateTime = cr.getLong(cr.getColumnIndex("update_time"));
            int timeIndex = cr.getColumnIndex("cumulative_player_time");
            if (timeIndex != -1) {
                bookmark.cumulativePlayerTime = cr.getLong(timeIndex);
            }
        }
        return bookmark;
    }

    /**
     * Reads is_new, which record and bookmark both have, and skips the progress columns. Only a
     * stored 1 maps to isNew true; any other value gives false.
     */
    private static Bookmark readBookmarkSummary(Cursor cr) {
        Bookmark bookmark = new Bookmark();
        if(cr != null){
            bookmark.id = cr.getString(cr.getColumnIndex("id"));
            bookmark.category = cr.getInt(cr.getColumnIndex("category"));
            bookmark.title = cr.getString(cr.getColumnIndex("title"));
            bookmark.imgUrl = cr.getString(cr.getColumnIndex("img_url"));
            bookmark.description = cr.getString(cr.getColumnIndex("decription"));
            bookmark.lastPosition = cr.getLong(cr.getColumnIndex("lastposition"));
            bookmark.score = cr.getFloat(cr.getColumnIndex("score"));
            bookmark.isNew = cr.getInt(cr.getColumnIndex("is_new")) == 1;
            bookmark.updateTime = cr.getLong(cr.getColumnIndex("update_time"));
            int timeIndex = cr.getColumnIndex("cumulative_player_time");
            if (timeIndex != -1) {
                bookmark.cumulativePlayerTime = cr.getLong(timeIndex);
            }
        }
        return bookmark;
    }
}

/*
 * Looks up a numeric region code by name in the encode table of region.db. The first time that
 * table is found empty, it is seeded from the asset region_encode.txt. getInstance builds one
 * manager, whose constructor opens a writable connection through RegionDbHelper and then runs the
 * seeding. A database error is printed and followed by reopenDatabase, so callers get a default
 * value instead of an exception.
 */
package com.alvilin.region.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public final class RegionDbManager {
    private Context context;
    private SQLiteDatabase database;
    private RegionDbHelper helper;
    private static RegionDbManager instance = null;
    /**
     * Guards the singleton and also serializes the seeding transaction in insertEncodes.
     */
    private static Object lock = new Object();

    public static RegionDbManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new RegionDbManager(context);
            }
            return instance;
        }
    }
    
    private RegionDbManager(Context context) {
        try {
        	this.context = context;
            helper = RegionDbHelper.getInstance(context);
            if(helper != null) database = helper.getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs even if opening failed; a null database then makes the count query throw, which
        // reopens the connection and treats the table as empty.
        loadEncodesFromAssets();
    }
    
    /**
     * Closes the current connection, fetches the helper only if it is missing, and opens a new
     * writable connection; a failure is logged, and the final log line is written in either case.
     */
    private void reopenDatabase() {
        try {
            if(database != null) database.close();
            if(helper == null) helper = RegionDbHelper.getInstance(context);
            if(helper != null) database = helper.getWritableDatabase();
        } catch (Throwable e) {
            try{
                e.printStackTrace();
                Log.i("RegionDbIO", "create dabase failed ????????????");
            }catch(Throwable e1) {
                e1.printStackTrace();
                return;
            }
        }
        try{
            Log.i("RegionDbIO", "on data base exception occur >>>>");
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    private boolean isEncodeTableEmpty(){
        boolean bEmpty = false;
        Cursor cursor = null;
        int nCount = 0;
        try{
            cursor = database.rawQuery("SELECT COUNT(*) FROM encode", null);
            if(cursor != null){
                cursor.moveToFirst();
                nCount = cursor.getInt(0);
                cursor.close();
            }
        }catch(Throwable e){
            e.printStackTrace();
            reopenDatabase();
        }
        // Any query failure leaves nCount at 0, so an unreadable table counts as empty and
        // triggers seeding.
        bEmpty = (nCount == 0);
        return bEmpty;
    }
    
    private void loadEncodesFromAssets() {
        if(isEncodeTableEmpty()){
            BufferedReader reader = null;
            try {
                String line = null;
                String[] items = null;
                ArrayList<String[]> encodeslist = new ArrayList<String[]>();
                // Each line is split on ':' into code then name, for example 5:abc becomes
                // {"5","abc"}; any other part count is skipped, including 5: with an empty name,
                // because split drops trailing empty strings.
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("region_encode.txt", AssetManager.ACCESS_STREAMING)));
                while ((line = reader.readLine()) != null) {
                    if(line.length() > 0){
                        items = line.split(":");
                        if(items.length == 2) encodeslist.add(items);
                    }
                }
                // All lines are read before any insert, so a read error leaves the table empty and
                // seeding runs again the next time a manager is built.
                insertEncodes(encodeslist);
            } catch(Throwable e){
                e.printStackTrace();
                reopenDatabase();
            } finally {
                if (reader != null) FileUtils.closeQuietly(reader);
            }
        }
    }
    
    /**
     * Inserts the whole list in one transaction. A row that fails, such as a repeated encode_num,
     * is skipped by insertEncode without aborting the loop. The transaction is still marked
     * successful, so the other rows are committed.
     */
    private boolean insertEncodes(ArrayList<String[]> encodes) {
        boolean result = false;
        if(encodes != null && encodes.size() > 0){
            synchronized(lock){
                database.beginTransaction();
                try {
                    Iterator<String[]> iterator = encodes.iterator();
                    while(iterator.hasNext()){
                        String[] item = iterator.next();
                        insertEncode(item);
                    }
                    database.setTransactionSuccessful();
                    result = true;
                }catch(Throwable e){
                    e.printStackTrace();
                    result = false;
                    reopenDatabase();
                }finally{
                    try{
                        database.endTransaction();
                    }catch(Exception e){
                        // a failed end of the transaction does not change the result
                    }
                }
            }
        }
        return result;
    }
    
    private boolean insertEncode(String[] item){
        boolean result = false;
        try{
            // SQLite's integer affinity stores the numeric text of item[0] as an integer in
            // encode_num.
            database.execSQL("INSERT INTO encode VALUES(?, ?)", new Object[]{item[0], item[1]});
            result = true;
        }catch(Throwable e){
            e.printStackTrace();
            result = false;
            // Inside a transaction the connection is kept open, so earlier rows of the batch stay
            // in it; outside one, a failure reopens the connection.
            if(!database.inTransaction()) reopenDatabase();
        }
        return result;
    }
    
    public final int getEncodeNum(String name){
        // 1000 is returned for an empty name, an unknown name or any query error; otherwise the
        // result is the first matching row's encode_num.
        int result = 1000;
        if(!StringUtil.isEmpty(name)){
            Cursor cursor = null;
            try{
                String sql = "SELECT * FROM encode WHERE name=?";
                cursor = database.rawQuery(sql, new String[]{name});
                if(cursor != null && cursor.moveToNext()){
                    result = cursor.getInt(cursor.getColumnIndex("encode_num"));
                }
            }catch(Throwable e){
                e.printStackTrace();
                reopenDatabase();
            }finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }
}

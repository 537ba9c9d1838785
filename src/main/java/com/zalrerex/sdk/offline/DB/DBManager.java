/*
 * Keeps download records in the DBHelper table, one row per playBackId, behind a single manager
 * built from the application context. Each operation asks the helper for a database and stores it
 * in the shared db field, which closeDatabase closes and clears. Inserts and updates run inside a
 * transaction that is committed only when the call does not return -1. Queries turn rows into a
 * FileInfo or a list of ids. The five-argument add looks the id up first and writes nothing when a
 * row already exists.
 */
package com.zalrerex.sdk.offline.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrerex.sdk.log.ZalreRexLogger;

import java.util.ArrayList;

/**
 * 数据库管理类.
 */
public class DBManager {
    private DBHelper helper;
    /**
     * Last database handle obtained by any operation; every call replaces it, and closeDatabase
     * closes it.
     */
    private SQLiteDatabase db;
    /**
     * destroy sets this to null, so the next getInstance builds a new manager with a new helper.
     */
    public static DBManager instance;

    private DBManager(Context context) {
        helper = new DBHelper(context);
    }


    /**
     * Only the context of the call that creates the instance is used; later contexts are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Inserts values as a new row and returns the new row id cast to int, or -1 when the insert
     * fails; in that case the transaction is not marked successful, so endTransaction rolls it
     * back.
     */
    public int addDownLoadInfo(String playbackId, ContentValues values) {
        db = helper.getWritableDatabase();
        db.beginTransaction();
        int result = (int) db.insert(DBHelper.TABLE_NAME, null, values);
        if (result != -1) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }

    /**
     * Returns -1 without writing when getDownInfos already finds a row for id. The state column is
     * not set here.
     */
    public int addDownLoadInfo(String id, String token, String responseList, String title, String thumbnailImageUrl) {
        if (getDownInfos(id) != null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("playBackId", id);
        values.put("token", token);
        values.put("responseList", responseList);
        values.put("title", title);
        values.put("thumbnailImageUrl", thumbnailImageUrl);
        // Both progress columns start at 0; the columns are varchar, so SQLite stores the value as
        // the text "0".
        values.put("finishNum", 0);
        values.put("finishSize", 0);
        return addDownLoadInfo(id, values);

    }

    /**
     * 关闭数据库的实例.
     */
    public synchronized void closeDatabase() {
        // The null check lets this be called repeatedly; the next operation opens a database again
        // through the helper.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Removes every row with this playBackId; nothing happens when none matches.
     */
    public void deleteData(String playbackId) {
        db = helper.getWritableDatabase();
        db.delete(DBHelper.TABLE_NAME, "playBackId=?", new String[]{playbackId});
    }

    /**
     * Only drops the static reference; it does not close the database.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * 查询所有数据库记录里的playbackID
     */
    public ArrayList<String> getAllId() {
        ArrayList<String> ids = new ArrayList<String>();
        db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select playBackId  from " + DBHelper.TABLE_NAME, null);
        try {
            if (db.isOpen()) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The id is read as text, so ids that are not numbers or too long for an
                        // int come back as stored.
                        ids.add(cursor.getString(cursor.getColumnIndex("playBackId")));
                    }
                }
            }
        } catch (Exception e) {
            ZalreRexLogger.e("", e);
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Empty when the table has no rows or the query throws.
        return ids;
    }

    /**
     * 查询数据库里信息
     */
    public FileInfo getDownInfos(String playbackId) {
        // Stays null when no row matches; the five-argument addDownLoadInfo relies on this to
        // detect a duplicate id.
        FileInfo info = null;
        db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DBHelper.TABLE_NAME + " where playBackId  = ?",
                new String[]{playbackId});
        try {
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                String responseList = cursor.getString(cursor.getColumnIndex("responseList"));
                String finishNum = cursor.getString(cursor.getColumnIndex("finishNum"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String finishSize = cursor.getString(cursor.getColumnIndex("finishSize"));
                String thumbnailImageUrl = cursor.getString(cursor.getColumnIndex("thumbnailImageUrl"));
                // The FileInfo gets the playbackId argument, not the stored column value.
                info = new FileInfo(playbackId, finishNum, responseList, token, state, title, finishSize, thumbnailImageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        } finally {
            cursor.close();
        }

        return info;
    }

    public int updateDownLoadInfo(String playbackId, ContentValues values) {
        db = helper.getWritableDatabase();
        db.beginTransaction();

        // update returns the number of rows changed, so it is 0 when no row has this id and the
        // empty change is still committed.
        int result = db.update(DBHelper.TABLE_NAME, values, "playBackId = ?", new String[]{playbackId});
        if (result != -1) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }

    /**
     * Writes the progress values and the state code into the row for id.
     */
    public int updateDownLoadInfo(String id, String finishNum, String finishSize, int downloadStatus) {
        ContentValues values = new ContentValues();
        values.put("finishNum", finishNum);
        values.put("finishSize", finishSize);
        values.put("state", downloadStatus);
        return updateDownLoadInfo(id, values);
    }
}

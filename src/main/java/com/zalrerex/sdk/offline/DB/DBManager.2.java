package com.zalrerex.sdk.offline.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrerex.sdk.log.ZalreRexLogger;

import java.util.ArrayList;

/**
 * 文件下载信息表
 * */
public class DBManager {
    //新建
    private DBHelper helper;
    //得到数据库实例
    private SQLiteDatabase database;

    /**
     * Cleared by destroy(); the next getInstance call then builds a new manager and a new helper.
     */
    public static DBManager instance;

    private DBManager(Context context) {
        helper = new DBHelper(context);
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to a
                    // caller's activity.
                    instance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    //添加数据(以ContentValues形式)
    public int addDownLoadInfo(String id, ContentValues values) {
        database = helper.getWritableDatabase();
        int result = -1;
        database.beginTransaction();
        // insert returns the new row id, or -1 on failure; only a non -1 result commits the
        // transaction.
        int id1 = (int) database.insert(helper.TABLE_NAME, null, values);
        if (id1 != -1) {
            database.setTransactionSuccessful();
        }
        result = id1;
        database.endTransaction();
        return result;
    }

    //添加数据
    public int addDownLoadInfo(String id, String token, String response, String title, String img) {
        // Inserts only when no row exists for this id, so repeated calls never create duplicates;
        // -1 means the row already existed or the insert failed.
        if (getDownInfos(id) == null) {
            ContentValues values = new ContentValues();
            values.put("playBackId", id);
            values.put("token", token);
            values.put("responseList", response);
            values.put("title", title);
            values.put("thumbnailImageUrl", img);
            // Progress starts at zero; the columns are text, so the later update stores numbers as
            // strings.
            values.put("finishNum", 0);
            values.put("finishSize", 0);
            return addDownLoadInfo(id, values);
        }
        return -1;
    }

    /**
     * Every read or write method reopens the database through the helper, so closing here only
     * lasts until the next call.
     */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    //删除数据
    public void deleteData(String id) {
        database = helper.getWritableDatabase();
        database.delete(helper.TABLE_NAME, "playBackId=?", new String[]{id});
    }

    public void destroy() {
        instance = null;
    }

    //获取所有id
    public ArrayList<String> getAllId() {
        ArrayList<String> ids = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select playBackId  from " + DBHelper.TABLE_NAME, null);
        try {

            if (database.isOpen() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // playBackId is read as an integer and turned back into a string, so ids are
                    // expected to be numeric.
                    String playBackId = "" + cursor.getInt(cursor.getColumnIndex("playBackId"));
                    ids.add(playBackId);
                }
            }
        } catch (Exception e) {
            ZalreRexLogger.e("", e);
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return ids;
    }

    public FileInfo getDownInfos(String playBackId) {
        database = helper.getReadableDatabase();
        FileInfo fileInfo = null;
        Cursor cursor = database.rawQuery(
                "select * from " + DBHelper.TABLE_NAME + " where playBackId  = ?", new String[]{playBackId});
        try {
            // Only the first matching row is read; null is returned when no row exists or reading
            // throws.
            if (cursor.moveToNext()) {
                String responseList = cursor.getString(cursor.getColumnIndex("responseList"));
                String finishNum = cursor.getString(cursor.getColumnIndex("finishNum"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String size = cursor.getString(cursor.getColumnIndex("finishSize"));
                String thumbnailImageUrl = cursor.getString(cursor.getColumnIndex("thumbnailImageUrl"));
                fileInfo = new FileInfo(playBackId, finishNum, responseList, token, state, title, size, thumbnailImageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        } finally {
            cursor.close();
        }
        return fileInfo;
    }

    public int updateDownLoadInfo(String id, ContentValues values) {
        database = helper.getWritableDatabase();
        int result = -1;
        database.beginTransaction();
        // update returns the number of changed rows, so 0 (no row for this id) still commits and
        // is returned.
        int id1 = database.update(DBHelper.TABLE_NAME, values, "playBackId = ?", new String[]{id});
        if (id1 != -1) {
            database.setTransactionSuccessful();
        }
        result = id1;
        database.endTransaction();
        return result;
    }

    public int updateDownLoadInfo(String id, String finishNum, String finishSize, int state) {
        ContentValues values = new ContentValues();
        values.put("finishNum", finishNum);
        values.put("finishSize", finishSize);
        values.put("state", state);
        return updateDownLoadInfo(id, values);
    }


}

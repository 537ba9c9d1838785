package com.zalrerex.sdk.offline.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite的辅助类，用于创建数据库和升级数据库.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "playback.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "downLoadInfo";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // playBackId has INTEGER affinity: a numeric id such as "0012" is stored as 12, other text
        // as it is; getAllId reads it back as text.
        // finishNum and finishSize are text columns.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playBackId INTEGER, " +
                "responseList TEXT,  " +
                "finishNum varchar(10)," +
                "token TEXT, " +
                "state INTEGER, " +
                "title varchar(20), " +
                "finishSize varchar(20)," +
                "thumbnailImageUrl TEXT" +
                ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so raising DATABASE_VERSION discards every stored
        // download record.
        String sql = "drop table " + TABLE_NAME;
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }

}

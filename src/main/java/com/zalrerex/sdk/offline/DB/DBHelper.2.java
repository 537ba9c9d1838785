package com.zalrerex.sdk.offline.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Version 1 of the local "playback.db" store holding one row per playback download; raising
 * DATABASE_VERSION triggers onUpgrade, which discards all saved rows.
 */
public class DBHelper extends SQLiteOpenHelper {
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "playback.db";
    public static final String TABLE_NAME = "downLoadInfo";//表名

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREAT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playBackId INTEGER, " +
                "responseList TEXT, " +
                " finishNum varchar(10)," +
                "token TEXT, " +
                "state INTEGER, " +
                "title varchar(20), " +
                "finishSize varchar(20)," +
                "thumbnailImageUrl TEXT)";
        db.execSQL(CREAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table outright, so every stored download record is lost on any version change
        // before the schema is recreated.
        db.execSQL("drop table " + TABLE_NAME);
        onCreate(db);
    }
}

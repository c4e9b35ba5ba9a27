/*
 * Base for DAOs that share one SQLite database, which SQLiteOpenHelper opens lazily on the first
 * readable or writable request; creating the database builds the BatchInfoDao table.
 */
package com.nortetia.roav.downloader.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库访问基类，所有表在同一个数据库中
 */
public abstract class AbstractDao<T> {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;

    private final SQLiteOpenHelper mHelper;

    public AbstractDao(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                BatchInfoDao.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the batch table, losing stored progress, and then
                // recreates it empty.
                BatchInfoDao.dropTable(db);
                BatchInfoDao.createTable(db);
            }
        };
    }

    protected SQLiteDatabase getWritableDatabase() {
        return mHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return mHelper.getReadableDatabase();
    }
}

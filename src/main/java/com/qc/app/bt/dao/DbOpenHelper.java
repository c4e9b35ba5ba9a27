/*
 * Opens the database like DevOpenHelper but replaces its upgrade step: it creates only the tables
 * that are missing, so saved rows survive a version change.
 */
package com.qc.app.bt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库升级时保留已保存的设备：只补建缺少的表，不像 DevOpenHelper 那样删表。
 */
public class DbOpenHelper extends DaoMaster.DevOpenHelper {

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves existing tables as they are, including their columns; only absent
        // tables are created.
        DaoMaster.createAllTables(db, true);
    }
}

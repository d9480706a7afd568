/*
 * Opens the database through greenDAO's OpenHelper and handles schema upgrades; an upgrade from
 * version 1 creates the AvgBean and ConfigBean tables, and other upgrade paths change nothing.
 */
package com.biz.app.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.biz.app.dao.AvgBeanDao;
import com.biz.app.dao.ConfigBeanDao;
import com.biz.app.dao.DaoMaster;

public class DbHelper extends DaoMaster.OpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            AvgBeanDao.createTable(db, true);
            ConfigBeanDao.createTable(db, true);
        }

    }
}

/*
 * Opens the app's greenDAO database once and keeps one shared DaoSession in a static field; init
 * must run before getDaoSession, which returns null until then.
 */
package com.biz.app.model.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.biz.app.dao.DaoMaster;
import com.biz.app.dao.DaoSession;

public class DatabaseLoader {

    private static DaoSession daoSession;
    private static final String DATABASE_NAME = "appv1.db";

    public static void init(Application application) {
        DbHelper helper = new DbHelper(application, DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession(){
        return daoSession;
    }
}

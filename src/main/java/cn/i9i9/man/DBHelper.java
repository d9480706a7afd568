/*
 * Creates and opens the SQLite database that holds the upload queue in one table, MAN_TABLE. The
 * table is keyed by an autoincrement MAN_ID and has data, status, para and timestamp columns.
 */
package cn.i9i9.man;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "man_queue.db";
    public static final String TABLE_NAME = "MAN_TABLE";
    public static final String COLUMN_MAN_ID = "MAN_ID";
    public static final String COLUMN_MAN_DATA = "MAN_DATA";
    public static final String COLUMN_MAN_STATUS = "MAN_STATUS";
    public static final String COLUMN_MAN_PARA = "MAN_PARA";
    public static final String COLUMN_MAN_TS = "MAN_TS";

    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_TABLE_MAN = "CREATE TABLE if not exists " +
            TABLE_NAME + " (" +
            COLUMN_MAN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_MAN_DATA + " TEXT, " +
            COLUMN_MAN_STATUS + " INTEGER, " +
            COLUMN_MAN_PARA + " TEXT, " +
            COLUMN_MAN_TS + " INTEGER" + "); ";

    public static final String DROP_TABLE_MAN = "DROP TABLE IF EXISTS  "
            + TABLE_NAME + ";";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        SQLiteDatabase db = getWritableDatabase();
        try {
            DatabaseUtils.longForQuery(db, "PRAGMA wal_autocheckpoint =1", null);
        } catch (Exception e) {
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_MAN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Raising DATABASE_VERSION drops MAN_TABLE together with its queued rows; SQL errors
            // are ignored.
            db.execSQL(DROP_TABLE_MAN);
        } catch (SQLException e) {
        }
    }
}

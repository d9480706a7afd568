/*
 * Reads and writes queued hits in MAN_TABLE through DBHelper. saveMan upserts rows by MAN_ID
 * inside one transaction, getPosManList returns the oldest rows in batches, and deleteMessage
 * removes rows by id. A caller can therefore read a batch, upload it and then delete exactly those
 * rows.
 */
package cn.i9i9.man;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

class ManDao {

    private DBHelper dbHelper;

    public ManDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 保存上报记录
     */
    public void saveMan(List<ManEntity> manList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ManEntity msg : manList) {
            ContentValues cv = new ContentValues();
            cv.put(DBHelper.COLUMN_MAN_ID, msg.manId);
            cv.put(DBHelper.COLUMN_MAN_DATA, msg.manData);
            cv.put(DBHelper.COLUMN_MAN_PARA, msg.manPara);
            cv.put(DBHelper.COLUMN_MAN_STATUS, msg.manStatus);
            cv.put(DBHelper.COLUMN_MAN_TS, msg.manTs);

            // The update runs first and the insert only when no row has this MAN_ID, so saving an
            // existing id replaces its data instead of adding a second row. An empty list just
            // commits an empty transaction.
            if (db.updateWithOnConflict(DBHelper.TABLE_NAME, cv,
                    DBHelper.COLUMN_MAN_ID + "=?", new String[]{String.valueOf(msg.manId)},
                    SQLiteDatabase.CONFLICT_REPLACE) <= 0) {
                db.insertWithOnConflict(DBHelper.TABLE_NAME, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 删除上报记录
     */
    public void deleteMessage(List<ManEntity> manList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement("delete from " + DBHelper.TABLE_NAME
                + " where " + DBHelper.COLUMN_MAN_ID + "=?");
        db.beginTransaction();
        for (ManEntity msg : manList) {
            // One compiled statement is rebound for each id; ids that are not in the table delete
            // nothing.
            statement.bindLong(1, msg.manId);
            statement.executeUpdateDelete();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        statement.close();
    }

    /**
     * 按时间升序查询，单次最多30条
     */
    public List<ManEntity> getPosManList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ManEntity> manList = new ArrayList<>();
        // A closed database yields an empty list.
        if (db.isOpen()) {
            // limit 0,30 means offset 0 and at most 30 rows, so with 45 stored rows one call
            // returns the 30 with the lowest MAN_TS. MAN_STATUS is not filtered.
            Cursor c = db.rawQuery("select * from " + DBHelper.TABLE_NAME + " order by " +
                    DBHelper.COLUMN_MAN_TS + " asc limit 0,30;", null);
            while (c.moveToNext()) {
                ManEntity s = new ManEntity();
                s.manId = c.getLong(c.getColumnIndex(DBHelper.COLUMN_MAN_ID));
                s.manData = c.getString(c.getColumnIndex(DBHelper.COLUMN_MAN_DATA));
                s.manPara = c.getString(c.getColumnIndex(DBHelper.COLUMN_MAN_PARA));
                s.manStatus = c.getInt(c.getColumnIndex(DBHelper.COLUMN_MAN_STATUS));
                s.manTs = c.getLong(c.getColumnIndex(DBHelper.COLUMN_MAN_TS));
                manList.add(s);
            }
            c.close();
        }
        return manList;
    }
}

/*
 * Maps AvgBean objects to the one-column AVG_BEAN table for greenDAO's AbstractDao: createTable
 * builds the table, bindValues writes an entity's id into an insert or update statement, and the
 * read methods rebuild an entity from a cursor row whose columns start at the given offset. The
 * key is the id, and an INTEGER PRIMARY KEY column is SQLite's row id, so a null id lets the
 * database assign one that updateKeyAfterInsert copies back.
 */
package com.biz.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AVG_BEAN".
 */
public class AvgBeanDao extends AbstractDao<AvgBean, Long> {

    public static final String TABLENAME = "AVG_BEAN";

    /**
     * Properties of entity AvgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public AvgBeanDao(DaoConfig config) {
        super(config);
    }

    public AvgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AVG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AvgBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound after clearBindings, so NULL is inserted and SQLite picks the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AvgBean readEntity(Cursor cursor, int offset) {
        AvgBean entity = new AvgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AvgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AvgBean entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, e.g. an insert that gets row 7
        // leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AvgBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

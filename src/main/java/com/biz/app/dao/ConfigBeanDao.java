/*
 * Maps ConfigBean objects to the six-column CONFIG_BEAN table for greenDAO's AbstractDao, keyed by
 * a text id the caller chooses rather than by a row id. createTable builds the table, bindValues
 * turns an entity into the positional parameters of an insert or update, and both readEntity forms
 * read a cursor row whose columns start at offset in the order of Properties. Columns 1 to 5 may
 * hold null; the id may not.
 */
package com.biz.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONFIG_BEAN".
 */
public class ConfigBeanDao extends AbstractDao<ConfigBean, String> {

    public static final String TABLENAME = "CONFIG_BEAN";

    /**
     * Properties of entity ConfigBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable and its cursor offset in the
         * read methods, and is one less than its parameter index in bindValues, so a new column
         * must change all of them together.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Cache = new Property(2, String.class, "cache", false, "CACHE");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        public final static Property Ts = new Property(4, Long.class, "ts", false, "TS");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
    }


    public ConfigBeanDao(DaoConfig config) {
        super(config);
    }

    public ConfigBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"CACHE\" TEXT," + // 2: cache
                "\"KEY\" TEXT," + // 3: key
                "\"TS\" INTEGER," + // 4: ts
                "\"USER_ID\" TEXT);"); // 5: userId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConfigBean entity) {
        // Clearing first means every field skipped below because it is null is bound as NULL, not
        // as a value left from an earlier use of the statement.
        stmt.clearBindings();
        // The id is bound without a null check, and SQLiteStatement.bindString rejects null, so an
        // entity needs its id set before it is saved.
        stmt.bindString(1, entity.getId());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(3, cache);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }

        Long ts = entity.getTs();
        if (ts != null) {
            stmt.bindLong(5, ts);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without an isNull check, since the NOT NULL key column always holds a value.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ConfigBean readEntity(Cursor cursor, int offset) {
        ConfigBean entity = new ConfigBean( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cache
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ts
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // userId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConfigBean entity, int offset) {
        // Fills an existing entity in place, overwriting every field, with null for columns the
        // row holds as null.
        entity.setId(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCache(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTs(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ConfigBean entity, long rowId) {
        // The row id is not used because the key is the text id the entity already carries.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ConfigBean entity) {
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

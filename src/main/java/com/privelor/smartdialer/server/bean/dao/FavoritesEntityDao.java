/*
 * Maps FavoritesEntity objects to rows of the FAVORITES_ENTITY table, with columns _id, NAME and
 * NUMBER, for greenDAO's AbstractDao. The Properties ordinals, the statement bind positions and
 * the cursor offsets all follow the same column order (id, name, number), so they must change
 * together. bindValues fills insert and update statements, the readEntity methods rebuild objects
 * from query cursors, and updateKeyAfterInsert writes the generated row id back into the entity.
 */
package com.privelor.smartdialer.server.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privelor.smartdialer.server.bean.FavoritesEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAVORITES_ENTITY". An entity inserted with its id set keeps that id.
 */
public class FavoritesEntityDao extends AbstractDao<FavoritesEntity, Long> {

    public static final String TABLENAME = "FAVORITES_ENTITY";

    /**
     * Properties of entity FavoritesEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and a primary-key flag of true make this the key column that readKey and
         * getKey work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
    }

    public FavoritesEntityDao(DaoConfig config) {
        super(config);
    }

    public FavoritesEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and inserting with a null id
        // lets SQLite choose the value.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITES_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NUMBER\" TEXT);"); // 2: number
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITES_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoritesEntity entity) {
        // The statement is reused, and a null field is skipped below; clearing first makes that
        // field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the Property ordinal: id is 1, name is 2
            // and number is 3.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; for a plain query it is
        // 0, so id is column 0, name 1 and number 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoritesEntity readEntity(Cursor cursor, int offset) {
        FavoritesEntity entity = new FavoritesEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // number
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoritesEntity entity, int offset) {
        // Overwrites every field of an existing entity, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(FavoritesEntity entity, long rowId) {
        // rowId is the id SQLite assigned. For example, the first insert with a null id into an
        // empty table gets rowid 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoritesEntity entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

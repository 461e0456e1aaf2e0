/*
 * Maps CallLogEntity through greenDAO to an SQLite table with five columns: id, name, number, date
 * and type. Properties, createTable, bindValues and both readEntity methods must agree on one
 * column order, because values are bound and read by position, not by name. A null id is left
 * unbound on insert, so SQLite picks the row id and updateKeyAfterInsert copies it back onto the
 * entity.
 */
package com.privelor.smartdialer.server.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privelor.smartdialer.server.bean.CallLogEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CALL_LOG_ENTITY". An entity inserted with its id set keeps that id.
 */
public class CallLogEntityDao extends AbstractDao<CallLogEntity, Long> {

    public static final String TABLENAME = "CALL_LOG_ENTITY";

    /**
     * Properties of entity CallLogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; it equals the createTable order, the bind
         * index minus one, and the number added to offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
    }

    public CallLogEntityDao(DaoConfig config) {
        super(config);
    }

    public CallLogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can be run repeatedly.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_LOG_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NUMBER\" TEXT," + // 2: number
                "\"DATE\" INTEGER," + // 3: date
                "\"TYPE\" INTEGER NOT NULL );"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_LOG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CallLogEntity entity) {
        // The statement is reused across entities; clearing it first makes every field skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, and an INTEGER PRIMARY KEY column given NULL receives a
            // fresh row id.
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

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
        // Always bound, because type is a primitive and its column is NOT NULL.
        stmt.bindLong(5, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallLogEntity readEntity(Cursor cursor, int offset) {
        // Reads the five columns starting at offset; for a query whose entity columns start at 3,
        // id is at 3 and type at 7. SQL NULL becomes Java null for the boxed fields, while type is
        // read straight with getInt.
        CallLogEntity entity = new CallLogEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // number
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
                cursor.getInt(offset + 4) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallLogEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(CallLogEntity entity, long rowId) {
        // Example: an entity inserted with id null gets row id 7 from SQLite, its id becomes 7,
        // and later updates and deletes find its row by that key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallLogEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the generated key back into entities after insert
        // through updateKeyAfterInsert.
        return true;
    }

}

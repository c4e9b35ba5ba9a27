/*
 * Maps CommonBean objects to the COMMON_BEAN table for greenDAO's AbstractDao. The column order is
 * _id at 0, NAME at 1 and MAC at 2, and the bind parameters are those indexes plus one. Null
 * fields stay unbound on insert and read back as null. After an insert the row id is written into
 * the bean, which getKey and hasKey then report.
 */
package com.qc.app.bt.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMON_BEAN" (greenDAO 3 form).
 */
public class CommonBeanDao extends AbstractDao<CommonBean, Long> {

    public static final String TABLENAME = "COMMON_BEAN";

    /**
     * Properties of entity CommonBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks the primary key; the column is named _id, while the field is id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
    }

    public CommonBeanDao(DaoConfig config) {
        super(config);
    }

    public CommonBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating an existing table raises an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither NAME nor MAC is unique, so inserting the same device again adds another row with
        // a new _id.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MAC\" TEXT);"); // 2: mac
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMON_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonBean entity) {
        // Clearing first leaves every parameter as NULL, so a null name or mac cannot keep a value
        // bound for an earlier bean.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, and SQLite picks the next row id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String mac = entity.getMac();
        if (mac != null) {
            // mac is column 2, so it binds to parameter 3.
            stmt.bindString(3, mac);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; for a plain query of this table
        // it is 0, so _id is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CommonBean readEntity(Cursor cursor, int offset) {
        // NULL checks come first because getLong alone would turn a NULL id into 0.
        CommonBean entity = new CommonBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // mac
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommonBean entity, int offset) {
        // Overwrites every field of the given bean in place, including with null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(CommonBean entity, long rowId) {
        // Storing the new rowId lets later update and delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommonBean entity) {
        // A null bean gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommonBean entity) {
        // There is no null check here, so the bean must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write into bean objects, as updateKeyAfterInsert does.
        return true;
    }

}

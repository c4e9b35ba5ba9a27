/*
 * Maps DeviceProfile objects to the DEVICE_PROFILE table for greenDAO. The static methods create
 * and drop the table. bindValues turns an entity into statement parameters for inserts and
 * updates, and the read methods rebuild entities from cursor columns. Column positions are fixed
 * as _id 0, NAME 1 and ADDRESS 2; the Properties ordinals, the CREATE statement and every bind and
 * read call must keep that order. The key is the row id, which is written back into the entity
 * after insert.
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
 * DAO for table "DEVICE_PROFILE" (greenDAO 3 form).
 */
public class DeviceProfileDao extends AbstractDao<DeviceProfile, Long> {

    public static final String TABLENAME = "DEVICE_PROFILE";

    /**
     * Properties of entity DeviceProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index used by the read methods; the bind position is
         * that index plus one. _id is the primary key column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
    }

    public DeviceProfileDao(DaoConfig config) {
        super(config);
    }

    public DeviceProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, which lets
        // upgrade code call this on an existing database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_PROFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ADDRESS\" TEXT);"); // 2: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceProfile entity) {
        // The statement is reused, and a null field is simply not bound. Clearing first makes that
        // column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1, so column index 0 goes to position 1, and so on.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceProfile entity) {
        // Wraps the Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code works
        // when they do not begin at column 0; offset + 0 is the _id column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceProfile readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as a Java null rather than 0 or an empty value.
        DeviceProfile entity = new DeviceProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // address
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceProfile entity, int offset) {
        // Refills an existing object in place, using the same column order and null handling as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceProfile entity, long rowId) {
        // The generated row id becomes the entity's id. The first row inserted into a new
        // AUTOINCREMENT table gets 1, and the object can then be updated or deleted by that key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceProfile entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceProfile entity) {
        // Unlike getKey, this dereferences the entity without a null check; a null id means the
        // row has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls, which locate the row by its id key.
        return true;
    }

}

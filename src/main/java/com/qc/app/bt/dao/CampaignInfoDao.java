/*
 * Maps CampaignInfo objects to the CAMPAIGN_INFO table for greenDAO's AbstractDao. Properties,
 * createTable, bindValues and both readEntity methods must agree on one column order, from id at 0
 * to device_type at 8. Bind indexes are that order plus one because SQL parameters start at 1.
 * Inserts bind each non-null field, and reads turn SQL NULL back into null. After an insert the
 * new row id is written into the entity, which is how getKey and hasKey see it later.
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
 * DAO for table "CAMPAIGN_INFO" (greenDAO 3 form).
 */
public class CampaignInfoDao extends AbstractDao<CampaignInfo, Long> {

    public static final String TABLENAME = "CAMPAIGN_INFO";

    /**
     * Properties of entity CampaignInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the cursor column index and true marks the primary key; the column
         * is named _id, while the field is id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Campaign_name = new Property(1, String.class, "campaign_name", false, "CAMPAIGN_NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Is_read = new Property(4, String.class, "is_read", false, "IS_READ");
        public final static Property Pic_url = new Property(5, String.class, "pic_url", false, "PIC_URL");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Url_ex = new Property(7, String.class, "url_ex", false, "URL_EX");
        public final static Property Device_type = new Property(8, String.class, "device_type", false, "DEVICE_TYPE");
    }

    public CampaignInfoDao(DaoConfig config) {
        super(config);
    }

    public CampaignInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the id of a deleted row; the other eight
        // columns are all TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"CAMPAIGN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CAMPAIGN_NAME\" TEXT," + // 1: campaign_name
                "\"TITLE\" TEXT," + // 2: title
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"IS_READ\" TEXT," + // 4: is_read
                "\"PIC_URL\" TEXT," + // 5: pic_url
                "\"URL\" TEXT," + // 6: url
                "\"URL_EX\" TEXT," + // 7: url_ex
                "\"DEVICE_TYPE\" TEXT);"); // 8: device_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMPAIGN_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CampaignInfo entity) {
        // Cleared parameters read as NULL, so a field that is null now cannot carry over a value
        // bound for an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String campaign_name = entity.getCampaign_name();
        if (campaign_name != null) {
            // Parameter 2 is column index 1; in the same way, device_type at column 8 binds to
            // parameter 9 below.
            stmt.bindString(2, campaign_name);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String is_read = entity.getIs_read();
        if (is_read != null) {
            stmt.bindString(5, is_read);
        }

        String pic_url = entity.getPic_url();
        if (pic_url != null) {
            stmt.bindString(6, pic_url);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String url_ex = entity.getUrl_ex();
        if (url_ex != null) {
            stmt.bindString(8, url_ex);
        }

        String device_type = entity.getDevice_type();
        if (device_type != null) {
            stmt.bindString(9, device_type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CampaignInfo entity) {
        // The plain SQLiteStatement is wrapped so both overloads share one body.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 for a plain query of this
        // table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CampaignInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, because getLong or getString alone would turn
        // NULL into 0 or null without telling them apart.
        CampaignInfo entity = new CampaignInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // campaign_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // is_read
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pic_url
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url_ex
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // device_type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CampaignInfo entity, int offset) {
        // Refreshes an existing object in place and overwrites every field, setting null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCampaign_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIs_read(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPic_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl_ex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDevice_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(CampaignInfo entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it lets later update, refresh and
        // delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CampaignInfo entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CampaignInfo entity) {
        // Unlike getKey, there is no null check here, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write into entity objects, as updateKeyAfterInsert and the in-place
        // readEntity do.
        return true;
    }

}

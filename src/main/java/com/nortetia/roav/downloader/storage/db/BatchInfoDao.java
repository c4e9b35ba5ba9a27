/*
 * Keeps download batch records in a SQLite table named batch, with one row per key and id holding
 * a url, a start and end range, and a finished count. The static createTable and dropTable calls
 * set up the schema. The instance methods take a database from AbstractDao, run parameterized SQL
 * and turn result rows back into BatchInfo objects through readFromCursor. The autoincrement _id
 * column is never read back; rows are found by key and id. Nothing here stops two rows from
 * sharing a key and id, so exists lets a caller check before inserting.
 */
package com.nortetia.roav.downloader.storage.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortetia.roav.downloader.batch.BatchInfo;

import java.util.ArrayList;
import java.util.List;

public class BatchInfoDao extends AbstractDao<BatchInfo> {

    private static final String TABLE_NAME = "batch";

    private static final String COLUMN_PRIMARY_KEY = "_id";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_START = "start";
    private static final String COLUMN_END = "end";
    private static final String COLUMN_FINISHED = "finished";

    public BatchInfoDao(Context context) {
        super(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // The format arguments fill the placeholders in order, so the column list here must stay
        // aligned with the placeholder list.
        String createSql = String.format(
                "create table %s (%s integer primary key autoincrement, %s integer, %s text, %s text, %s long, %s long, %s long)",
                TABLE_NAME, COLUMN_PRIMARY_KEY, COLUMN_ID, COLUMN_KEY, COLUMN_URL, COLUMN_START, COLUMN_END, COLUMN_FINISHED);
        db.execSQL(createSql);
    }

    public static void dropTable(SQLiteDatabase db) {
        String dropSql = String.format("drop table if exists %s", TABLE_NAME);
        db.execSQL(dropSql);
    }

    public void insert(BatchInfo batchInfo) {
        SQLiteDatabase db = getWritableDatabase();
        String insertSql = String.format("insert into %s(%s,%s,%s,%s,%s,%s) values(?, ?, ?, ?, ?, ?)",
                TABLE_NAME, COLUMN_ID, COLUMN_KEY, COLUMN_URL, COLUMN_START, COLUMN_END, COLUMN_FINISHED);
        // The bound values follow the column order in insertSql (id, key, url, start, end,
        // finished). Reordering one list without the other would store fields in the wrong
        // columns.
        db.execSQL(insertSql, new Object[]{
                batchInfo.getId(),
                batchInfo.getKey(),
                batchInfo.getUrl(),
                batchInfo.getStart(),
                batchInfo.getEnd(),
                batchInfo.getFinished()
        });
    }

    /**
     * Removes every row for the key, covering all ids of that batch at once.
     */
    public void delete(String key) {
        SQLiteDatabase db = getWritableDatabase();
        String deleteSql = String.format("delete from %s where %s = ?", TABLE_NAME, COLUMN_KEY);
        db.execSQL(deleteSql, new Object[]{key});
    }

    /**
     * Changes only the finished column. If no row matches the key and id, the statement affects
     * nothing and raises no error.
     */
    public void update(String key, int id, long finished) {
        SQLiteDatabase db = getWritableDatabase();
        String updateSql = String.format("update %s set %s = ? where %s = ? and %s = ? ",
                TABLE_NAME, COLUMN_FINISHED, COLUMN_KEY, COLUMN_ID);
        // The argument order finished, key, id matches the set placeholder followed by the two
        // where placeholders.
        db.execSQL(updateSql, new Object[]{finished, key, id});
    }

    public List<BatchInfo> getBatchInfoList() {
        SQLiteDatabase db = getReadableDatabase();
        String selectSql = String.format("select * from %s", TABLE_NAME);
        Cursor cursor = db.rawQuery(selectSql, null);
        List<BatchInfo> batchInfos = readFromCursor(cursor);
        cursor.close();
        return batchInfos;
    }

    public List<BatchInfo> getBatchInfoList(String key) {
        SQLiteDatabase db = getReadableDatabase();
        String selectSql = String.format("select * from %s where %s = ?", TABLE_NAME, COLUMN_KEY);
        // Returns an empty list when no row has this key.
        Cursor cursor = db.rawQuery(selectSql, new String[]{key});
        List<BatchInfo> batchInfos = readFromCursor(cursor);
        cursor.close();
        return batchInfos;
    }

    /**
     * Reports whether at least one row has this key and id; duplicate rows still give true.
     */
    public boolean exists(String key, int id) {
        boolean isExists;
        SQLiteDatabase db = getReadableDatabase();
        String selectSql = String.format("select * from %s where %s = ? and %s = ?", TABLE_NAME, COLUMN_KEY, COLUMN_ID);
        // The id is passed as a string because rawQuery only accepts String selection arguments.
        Cursor cursor = db.rawQuery(selectSql, new String[]{key, String.valueOf(id)});
        // moveToNext moves off the before-first position and returns false when the result set is
        // empty.
        isExists = cursor.moveToNext();
        cursor.close();
        return isExists;
    }

    /**
     * Walks the cursor from its start and builds one BatchInfo per row, giving an empty list when
     * there are no rows. Columns are looked up by name on each row, so select * works whatever the
     * table's column order is. The constructor takes key before id, which is the reverse of the
     * table order.
     */
    private List<BatchInfo> readFromCursor(Cursor cursor) {
        List<BatchInfo> batchInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            BatchInfo batchInfo = new BatchInfo(
                    cursor.getString(cursor.getColumnIndex(COLUMN_KEY)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
                    cursor.getLong(cursor.getColumnIndex(COLUMN_START)),
                    cursor.getLong(cursor.getColumnIndex(COLUMN_END)),
                    cursor.getLong(cursor.getColumnIndex(COLUMN_FINISHED)));
            batchInfos.add(batchInfo);
        }
        return batchInfos;
    }

}

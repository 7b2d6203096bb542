/*
 * Shared base for table access: a subclass names its table, tag, columns and id column, and the
 * methods here run insert, delete, update and query on the DBHelper connection. They turn row
 * counts into booleans and log failures under the subclass tag. Queries sort by the id column
 * descending, so the newest row comes first.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.CommonLog;

abstract class DatabaseOperation {

    public abstract String getTag();

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract String getIdString();

    /**
     * Appends each column as "col = ? " plus " AND ", then cuts the last " AND ", so {"a","b"}
     * gives "a = ?  AND b = ? ". An empty array makes the cut index negative, and substring
     * throws.
     */
    public String buildSelection(String[] selectionColumns) {
        StringBuilder keyClause = new StringBuilder();
        for (String column : selectionColumns) {
            keyClause.append(column).append(" = ? ").append(" AND ");
        }

        return new StringBuilder(keyClause.substring(0, keyClause.length() - " AND ".length())).toString();
    }

    private synchronized SQLiteDatabase getDatabase() {
        return DBHelper.getInstance().open();
    }

    public boolean isTableNull() {
        return SQLiteDatabase.findEditTable(getTableName()) == null;
    }

    public boolean insert(ContentValues contentValues) {
        long id = getDatabase().insert(getTableName(), null, contentValues);

        if (0 > id) {
            CommonLog.e(getTag(), "insert error");
        }

        // SQLiteDatabase.insert returns -1 on error, so only that case yields false.
        return 0 <= id;
    }

    public boolean delete(String selectionString, String[] selectionArgs) {
        long deletedRow = getDatabase().delete(getTableName(), selectionString, selectionArgs);

        if (0 > deletedRow) {
            CommonLog.e(getTag(), "delete fail");
        }

        // The result is the count of removed rows, so a call that matched nothing still returns
        // true.
        return 0 <= deletedRow;
    }

    public boolean update(ContentValues contentValues, String selectionString, String[] selectionArgs) {
        long updatedRow = getDatabase().update(getTableName(), contentValues, selectionString, selectionArgs);

        if (0 > updatedRow) {
            CommonLog.e(getTag(), "update fail");
        }

        // As with delete, zero matched rows still returns true.
        return 0 <= updatedRow;
    }

    public Cursor query(String selectionString, String[] selectionArgs) {
        return getDatabase()
                .query(getTableName(), getColumns(), selectionString, selectionArgs, null, null, getIdString() + " DESC");
    }

    public Cursor getAllData() {
        return getDatabase().query(getTableName(), null, null, null, null, null,
                getIdString() + " DESC");
    }

    public boolean deleteAll() {
        // Unlike delete, true here needs at least one removed row.
        return getDatabase().delete(getTableName(), null, null) > 0;
    }
}

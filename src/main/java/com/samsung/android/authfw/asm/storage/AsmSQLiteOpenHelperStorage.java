/*
 * Keeps authenticator records in one SQLite table and supports insert, delete, filtered search and
 * a full listing used for debug logging. Each operation that reaches the database opens it through
 * the nested Helper, runs one statement and closes it again. Delete and search share one WHERE
 * clause built from a record's fields, and a search option becomes GROUP BY, ORDER BY and LIMIT
 * strings. Rows are read back into AsmStorageParcel objects by column position, which relies on
 * the column order set in onCreate.
 */
package com.samsung.android.authfw.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.AsmLog;

import java.util.ArrayList;
import java.util.List;

final class AsmSQLiteOpenHelperStorage implements AsmStorageOperation {
    private static final String TAG = "AsmSQLiteOpenHelperStorage";
    private static final String DATABASE_NAME = "FUA_DB";
    /**
     * The version is 1 and onUpgrade does nothing, and SQLiteOpenHelper runs onCreate only when
     * the database file does not yet exist, so a change to the table layout reaches new databases
     * only.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "FUA_RI_TABLE";

    /**
     * AsmDbStorage makes a new instance for every storage call, so each call also gets a new
     * helper.
     */
    private final Helper mHelper;

    public AsmSQLiteOpenHelperStorage(final Context context) {
        this.mHelper = new Helper(context);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the column to group on, or null for no grouping. A code without a case here throws
     * UnsupportedOperationException, so a new GroupBy constant needs a case here as well as an
     * entry in the option's allowed set.
     */
    private String buildGroupBy(final AsmStorageSearchOption option) {
        Checks.checkArgument("option is NULL", option != null);

        if (option.getOptionGroupBy() == null) {
            return null;
        }

        switch (option.getOptionGroupBy()) {
            case AsmStorageSearchOption.GroupBy.OPTION_GROUP_BY_APPID:
                return AsmStorageParcel.APP_ID;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns an ORDER BY term, or null to leave the row order to SQLite. For example, the
     * timestamp code gives the quoted CURRENT_TIME followed by DESC, and the app-id code gives
     * APP_ID ASC.
     */
    private String buildOrderBy(final AsmStorageSearchOption option) {
        Checks.checkArgument("option is NULL", option != null);

        if (option.getOptionOrderBy() == null) {
            return null;
        }

        switch (option.getOptionOrderBy()) {
            case AsmStorageSearchOption.OrderBy.OPTION_ORDER_BY_TIMESTAMP_DESC: {
                // CURRENT_TIME is an SQL keyword, so the column name is quoted
                return new StringBuffer("\"")
                        .append(AsmStorageParcel.CURRENT_TIME)
                        .append("\" DESC")
                        .toString();
            }
            case AsmStorageSearchOption.OrderBy.OPTION_ORDER_BY_APPID_ASC: {
                return new StringBuffer(AsmStorageParcel.APP_ID)
                        .append(" ASC")
                        .toString();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Authenticator index and caller id are always matched, and app id, key handle and key id each
     * add a term only when non-null. Given an app id and a key id but no key handle, the result is
     * AUTHENTICATOR_INDEX = ? AND CALLER_ID = ? AND APP_ID = ? AND KEY_ID = ?, with four
     * placeholders.
     */
    private String buildSelection(final AsmStorageParcel input) {
        Checks.checkArgument("input is NULL", input != null);

        final StringBuffer sb = new StringBuffer();
        sb.append(AsmStorageParcel.AUTHENTICATOR_INDEX).append(" = ? AND ").append(AsmStorageParcel.CALLER_ID).append(" = ?");
        if (input.getAppId() != null) {
            sb.append(" AND ").append(AsmStorageParcel.APP_ID).append(" = ?");
        }
        if (input.getKeyHandle() != null) {
            sb.append(" AND ").append(AsmStorageParcel.KEY_HANDLE).append(" = ?");
        }
        if (input.getKeyId() != null) {
            sb.append(" AND ").append(AsmStorageParcel.KEY_ID).append(" = ?");
        }
        return sb.toString();
    }

    /**
     * This must skip exactly the fields that buildSelection skips, and add them in the same order,
     * so that each value lands on its placeholder. The index is passed as text; for example, 3
     * becomes "3".
     */
    private String[] buildSelectionArgs(final AsmStorageParcel input) {
        Checks.checkArgument("input is NULL", input != null);

        final List<String> list = new ArrayList<String>();
        list.add(String.valueOf(input.getAuthenticatorIndex()));
        list.add(input.getCallerId());
        if (input.getAppId() != null) {
            list.add(input.getAppId());
        }
        if (input.getKeyHandle() != null) {
            list.add(input.getKeyHandle());
        }
        if (input.getKeyId() != null) {
            list.add(input.getKeyId());
        }

        final String[] s = new String[list.size()];
        int cnt = 0;
        for (final String val : list) {
            s[cnt++] = val;
        }
        return s;
    }

    /**
     * Removes every row that matches the selection, so one call can delete several rows. When app
     * id, key handle and key id are all null, it deletes all rows for the caller and
     * authenticator. Returns true if at least one row was removed, and with debug logging it logs
     * the table before and after.
     */
    @Override
    public boolean delete(final AsmStorageParcel input) {
        if (AsmLog.DEBUG) {
            AsmLog.v(TAG, "before delete");
            final List<AsmStorageParcel> res = this.searchAll();
            if (res != null) {
                for (final AsmStorageParcel data : res) {
                    AsmLog.v(TAG, data.toString());
                }
            }
        }

        AsmLog.v(TAG, "delete : " + input.toString());
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        final String whereClause = buildSelection(input);
        final String[] whereArgs = buildSelectionArgs(input);
        final int res = db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();

        if (AsmLog.DEBUG) {
            AsmLog.v(TAG, "after delete");
            final List<AsmStorageParcel> res2 = this.searchAll();
            if (res2 != null) {
                for (final AsmStorageParcel data : res2) {
                    AsmLog.v(TAG, data.toString());
                }
            }
        }
        return (res != 0);
    }

    /**
     * Adds one row from all six fields, and a null optional field is stored as SQL NULL. The
     * timestamp is stored as TEXT, so ordering by timestamp compares strings.
     */
    @Override
    public boolean insert(final AsmStorageParcel input) {
        if (AsmLog.DEBUG) {
            AsmLog.v(TAG, "before insert");
            final List<AsmStorageParcel> res = this.searchAll();
            if (res != null) {
                for (final AsmStorageParcel data : res) {
                    AsmLog.v(TAG, data.toString());
                }
            }
        }

        AsmLog.v(TAG, "insert : " + input.toString());
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(AsmStorageParcel.AUTHENTICATOR_INDEX, input.getAuthenticatorIndex());
        contentValues.put(AsmStorageParcel.CALLER_ID, input.getCallerId());
        contentValues.put(AsmStorageParcel.APP_ID, input.getAppId());
        contentValues.put(AsmStorageParcel.KEY_HANDLE, input.getKeyHandle());
        contentValues.put(AsmStorageParcel.KEY_ID, input.getKeyId());
        contentValues.put(AsmStorageParcel.CURRENT_TIME, input.getTimestamp());
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the row
        // id alone decides the return value.
        final long rowId = db.insert(TABLE_NAME, null, contentValues);
        if (rowId < 0L) {
            AsmLog.e(TAG, "insert error");
        }
        db.close();

        if (AsmLog.DEBUG) {
            AsmLog.v(TAG, "after insert");
            final List<AsmStorageParcel> res = this.searchAll();
            if (res != null) {
                for (final AsmStorageParcel data : res) {
                    AsmLog.v(TAG, data.toString());
                }
            }
        }
        return (rowId >= 0L);
    }

    /**
     * Applies the selection together with the option's grouping, ordering and limit. Returns null
     * rather than an empty list when the query finds no rows, so callers must check for null.
     */
    @Override
    public List<AsmStorageParcel> search(final AsmStorageParcel input, final AsmStorageSearchOption option) {
        List<AsmStorageParcel> result = new ArrayList<AsmStorageParcel>();

        AsmLog.v(TAG, "search : " + input.toString());
        final String limitStr;
        // A limit of 5 becomes "5", and a null limit leaves the query without a LIMIT clause.
        final Short limitVal = option.getOptionLimit();
        if (limitVal == null) {
            limitStr = null;
        } else {
            limitStr = String.valueOf(limitVal.shortValue());
        }

        try (SQLiteDatabase db = mHelper.getReadableDatabase();
             Cursor c = db.query(TABLE_NAME, null, buildSelection(input), buildSelectionArgs(input), buildGroupBy(option), null,
                                 buildOrderBy(option), limitStr)) {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Column 0 is the unused id column; columns 1 to 6 are index, caller id,
                        // app id, key handle, key id and timestamp, in the order created in
                        // onCreate. build() validates each row.
                        result.add(AsmStorageParcel.newBuilder(c.getInt(1), c.getString(2))
                                                   .setAppId(c.getString(3))
                                                   .setKeyHandle(c.getString(4))
                                                   .setKeyId(c.getString(5))
                                                   .setTimeStamp(c.getString(6))
                                                   .build());
                    } while (c.moveToNext());
                } else {
                    result = null;
                }
            }
        }

        if (result != null) {
            AsmLog.v(TAG, "search result = " + result.toString());
            AsmLog.v(TAG, "search counts = " + result.size());
        }
        return result;
    }

    /**
     * Lists the whole table with the newest timestamp first, and insert and delete use it for
     * their before-and-after logs. Returns null when debug logging is off or the table is empty.
     */
    @Override
    public List<AsmStorageParcel> searchAll() {
        List<AsmStorageParcel> result = new ArrayList<AsmStorageParcel>();

        // Listing all entries is only supported with debug logging enabled
        if (!AsmLog.DEBUG) {
            result = null;
            return result;
        }

        final AsmStorageSearchOption option =
                AsmStorageSearchOption.newBuilder().setOptionOrderBy(AsmStorageSearchOption.OrderBy.OPTION_ORDER_BY_TIMESTAMP_DESC).build();
        final String limitStr;
        // The option built above sets no limit, so limitStr ends up null here.
        final Short limitVal = option.getOptionLimit();
        if (limitVal == null) {
            limitStr = null;
        } else {
            limitStr = String.valueOf(limitVal.shortValue());
        }

        try (SQLiteDatabase db = mHelper.getReadableDatabase();
             Cursor c = db.query(TABLE_NAME, null, null, null, null, null, buildOrderBy(option), limitStr)) {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result.add(AsmStorageParcel.newBuilder(c.getInt(1), c.getString(2))
                                                   .setAppId(c.getString(3))
                                                   .setKeyHandle(c.getString(4))
                                                   .setKeyId(c.getString(5))
                                                   .setTimeStamp(c.getString(6))
                                                   .build());
                    } while (c.moveToNext());
                } else {
                    result = null;
                }
            }
        }

        if (result != null) {
            AsmLog.v(TAG, "search result = " + result.toString());
            AsmLog.v(TAG, "search counts = " + result.size());
        }
        return result;
    }

    public static class Helper extends SQLiteOpenHelper {
        public Helper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            AsmLog.v(getTag(), "onCreate");
            // Apart from the id, the columns must stay in this order, because search and searchAll
            // read them by index.
            final String sql = "CREATE TABLE " + TABLE_NAME + " ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AsmStorageParcel.AUTHENTICATOR_INDEX + " INTEGER, "
                    + AsmStorageParcel.CALLER_ID + " TEXT, "
                    + AsmStorageParcel.APP_ID + " TEXT, "
                    + AsmStorageParcel.KEY_HANDLE + " TEXT, "
                    + AsmStorageParcel.KEY_ID + " TEXT, "
                    + AsmStorageParcel.CURRENT_TIME + " TEXT"
                    + " )";

            // An SQLException here is printed and not rethrown, so onCreate still returns
            // normally.
            try {
                db.execSQL(sql);
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}

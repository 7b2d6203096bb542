/*
 * Read-only ContentProvider that exposes the application-info and key-info tables. query matches
 * the URI path (tableApplicationInfo or tableKeyInfo) to a function that onCreate stored in
 * operationMap. That function queries the matching DB operation singleton, decrypts each stored
 * row with DecryptedV1Cursor and copies it into an in-memory MatrixCursor, closing the database
 * cursor before returning. Projection and sortOrder are ignored, and insert, update and delete
 * change nothing.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class InfoProvider extends ContentProvider {

    private static final String TAG = InfoProvider.class.getSimpleName();

    private static final String AUTHORITY           = "com.samsung.android.authfw.storage";
    private static final int    APPLICATION_INFO    = 1;
    private static final int    KEY_INFO            = 2;

    /**
     * Maps the two table paths under AUTHORITY to APPLICATION_INFO and KEY_INFO; any other URI
     * gives NO_MATCH (-1), which has no entry in operationMap.
     */
    private static final UriMatcher mUriMatcher;

    /**
     * Output column order; appInfoObjectFrom must build its arrays in this same order.
     */
    private static final String[] APPLICATION_INFO_COLUMNS = {"application_id",
                                                              "description",
                                                              "package_name",
                                                              "app_cert_hash",
                                                              "app_group_id",
                                                              "time_stamp"};

    /**
     * Position i here must match row[i] in keyInfoObjectFrom.
     */
    private static final String[] KEY_INFO_COLUMNS         = {KeyInfoColumns.APPLICATION_ID,
            KeyInfoColumns.APP_CERT_HASH,
            KeyInfoColumns.USER_DATA,
            KeyInfoColumns.KEY_HANDLE,
            KeyInfoColumns.TIME_STAMP,
            KeyInfoColumns.AUTH_TOKEN,
            KeyInfoColumns.RESERVED_1,
            KeyInfoColumns.RESERVED_2,
            KeyInfoColumns.RESERVED_3,
            KeyInfoColumns.RESERVED_4
    };

    /**
     * Filled in onCreate and only read afterwards by query; the keys are the UriMatcher codes.
     */
    private final Map<Integer, BiFunction<String, String[], Cursor>> operationMap = new HashMap<>();

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "tableApplicationInfo", APPLICATION_INFO);
        mUriMatcher.addURI(AUTHORITY, "tableKeyInfo", KEY_INFO);
    }

    private Cursor queryApplicationInfo(String selection, String[] selectionArgs) {
        MatrixCursor matrixCursor = new MatrixCursor(APPLICATION_INFO_COLUMNS);
        try {
            try(Cursor cursor = AppInfoDBOperation.getInstance().query(selection, selectionArgs)) {
                // An empty or null result throws here and is caught below, so callers get null
                // rather than an empty cursor.
                Preconditions.checkState((cursor != null && cursor.getCount() > 0), "cursor is null");

                cursor.moveToFirst();
                do {
                    Object[] row = appInfoObjectFrom(cursor);
                    if (row == null) {
                        // A continue in a do-while jumps to the moveToNext condition, so a skipped
                        // row does not end the loop; if every row is skipped, the result is an
                        // empty cursor.
                        continue;
                    }
                    matrixCursor.addRow(row);
                }
                while (cursor.moveToNext());
            }
            return matrixCursor;
        }
        catch (IllegalStateException e) {
            PSLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Rows lacking an application id, description or package name are dropped with a warning; the
     * other three columns may be null.
     */
    private Object[] appInfoObjectFrom(Cursor cursor) {
        DecryptedV1Cursor dcCurcorsor = new DecryptedV1Cursor(cursor);
        String appId = dcCurcorsor.getString("application_id");
        String desc = dcCurcorsor.getString("description");
        String packageName = dcCurcorsor.getString("package_name");

        if (TextUtil.isEmpty(appId) || TextUtil.isEmpty(desc) || TextUtil.isEmpty(packageName)) {
            PSLog.w(TAG, "invalid cursor");
            return null;
        }

        String certHash = dcCurcorsor.getString("app_cert_hash");
        String groupId = dcCurcorsor.getString("app_group_id");
        String updateTime = dcCurcorsor.getString("time_stamp");
        return new Object[]{appId, desc, packageName, certHash, groupId, updateTime};
    }

    /**
     * Key-info rows are written encrypted with encryptV1, so selectionArgs are compared against
     * encrypted text; rows come back newest first by _ID.
     */
    private Cursor queryKeyInfo(String selection, String[] selectionArgs) {
        MatrixCursor matrixCursor = new MatrixCursor(KEY_INFO_COLUMNS);
        try {
            try (Cursor cursor = KeyInfoDBOperation.getInstance().query(selection, selectionArgs)) {
                Preconditions.checkState((cursor != null && cursor.getCount() > 0), "cursor is null");

                cursor.moveToFirst();
                do {
                    // Unlike the application-info path, no row is filtered out; missing values
                    // become null cells.
                    matrixCursor.addRow(keyInfoObjectFrom(cursor));
                }
                while (cursor.moveToNext());
            }
            return matrixCursor;
        }
        catch (IllegalStateException e) {
            PSLog.e(TAG, e.getMessage());
            return null;
        }
    }

    private Object[] keyInfoObjectFrom(Cursor cursor) {
        Object[] row = new Object[10];
        DecryptedV1Cursor dcCurcorsor = new DecryptedV1Cursor(cursor);
        row[0] = dcCurcorsor.getString(KeyInfoColumns.APPLICATION_ID);
        row[1] = dcCurcorsor.getString(KeyInfoColumns.APP_CERT_HASH);
        row[2] = dcCurcorsor.getString(KeyInfoColumns.USER_DATA);
        row[3] = dcCurcorsor.getString(KeyInfoColumns.KEY_HANDLE);
        row[4] = dcCurcorsor.getString(KeyInfoColumns.TIME_STAMP);
        row[5] = dcCurcorsor.getString(KeyInfoColumns.AUTH_TOKEN);
        row[6] = dcCurcorsor.getString(KeyInfoColumns.RESERVED_1);
        row[7] = dcCurcorsor.getString(KeyInfoColumns.RESERVED_2);
        row[8] = dcCurcorsor.getString(KeyInfoColumns.RESERVED_3);
        row[9] = dcCurcorsor.getString(KeyInfoColumns.RESERVED_4);

        return row;
    }

    @Override
    public boolean onCreate() {
        operationMap.put(APPLICATION_INFO, this::queryApplicationInfo);
        operationMap.put(KEY_INFO, this::queryKeyInfo);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        PSLog.i(TAG, "query");
        // getOrDefault builds the fallback function on every call, but that function only throws
        // when applied, which happens only for an unmatched URI.
        return operationMap.getOrDefault(mUriMatcher.match(uri),invalidOperation(uri)).apply(selection, selectionArgs);
    }

    private BiFunction<String, String[], Cursor> invalidOperation(Uri uri) {
        return (selection, selectionArgs) -> throwUnknownUri(uri, selection, selectionArgs);
    }

    /**
     * Declared to return Cursor so it fits the BiFunction; it always throws, and the
     * IllegalArgumentException reaches the caller of query.
     */
    private static Cursor throwUnknownUri(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("query - Unknown URI : " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either path.
        return null;
    }

    /**
     * Writes are refused: insert returns null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PSLog.i(TAG, "insert not support");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        PSLog.i(TAG, "delete not support");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        PSLog.i(TAG, "update not support");
        return 0;
    }
}

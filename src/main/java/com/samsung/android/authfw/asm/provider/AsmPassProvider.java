/*
 * Read-only content provider that answers a single query URI with a fixed one-row table holding a
 * version value and an info string. Every write operation is a no-op that reports nothing changed,
 * and getType gives no MIME type.
 */
package com.samsung.android.authfw.asm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.android.authfw.asm.AsmLog;

public class AsmPassProvider extends ContentProvider {
    private static final String TAG = AsmPassProvider.class.getSimpleName();
    private static final String AUTHORITY = "com.sec.android.fido.uaf.asm.provider";
    private static final String INFO_PATH = "info";
    private static final String COLUMN_1 = "version";
    private static final String COLUMN_2 = "info";

    private static final int INFO_INDEX = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the path info under this authority maps to INFO_INDEX; any other URI gets NO_MATCH
        // and query returns null.
        sUriMatcher.addURI(AUTHORITY, INFO_PATH, INFO_INDEX);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Projection, selection, arguments and sort order are ignored, so every matching query
        // gets both columns and the same single row.
        if (INFO_INDEX != AsmPassProvider.sUriMatcher.match(uri)) {
            AsmLog.e(TAG, "uri is not matched");
            return null;
        }
        String[] columns = new String[2];
        columns[0] = COLUMN_1;
        columns[1] = COLUMN_2;

        MatrixCursor matrixCursor = new MatrixCursor(columns);
        matrixCursor.addRow(new String[] {"1", "r103"});

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

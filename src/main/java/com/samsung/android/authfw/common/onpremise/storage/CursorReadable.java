/*
 * Callback that turns a query Cursor into a list of row objects.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

interface CursorReadable {
    public List<Object> readCursor(Context ctx, Cursor cursor);
}

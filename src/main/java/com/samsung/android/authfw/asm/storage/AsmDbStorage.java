/*
 * Supplies the SQLite-backed storage by building a new AsmSQLiteOpenHelperStorage on each
 * openStorage call.
 */
package com.samsung.android.authfw.asm.storage;

import android.content.Context;

public final class AsmDbStorage extends AsmStorage {
    @Override
    public AsmStorageOperation openStorage(Context context) {
        return new AsmSQLiteOpenHelperStorage(context);
    }
}

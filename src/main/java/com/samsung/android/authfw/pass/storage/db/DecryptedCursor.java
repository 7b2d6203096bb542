/*
 * Reads columns of the cursor's current row by name and returns them decrypted with
 * StorageCrypto.decrypt; an empty or null stored value comes back as null.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.database.Cursor;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.util.TextUtil;

public class DecryptedCursor {

    private final Cursor cursor;

    public DecryptedCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * A missing value reaches Long.parseLong as null, which throws NumberFormatException.
     */
    public long getLong(String key) {
        return Long.parseLong(getString(key));
    }

    public String getString(String key) {
        String encData = cursor.getString(cursor.getColumnIndex(key));

        if (TextUtil.isEmpty(encData)) {
            return null;
        }

        return StorageCrypto.decrypt(encData);
    }
}

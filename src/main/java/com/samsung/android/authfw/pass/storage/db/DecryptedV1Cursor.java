/*
 * Reads columns of the current row by name and decrypts them with StorageCrypto.decryptV1, the
 * counterpart of encryptV1 in EncryptedContentValues; empty stored values come back as null.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.database.Cursor;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.util.TextUtil;

public class DecryptedV1Cursor {

    private final Cursor cursor;

    public DecryptedV1Cursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String key) {
        String encData = cursor.getString(cursor.getColumnIndex(key));

        if (TextUtil.isEmpty(encData)) {
            return null;
        }

        return StorageCrypto.decryptV1(encData);
    }
}

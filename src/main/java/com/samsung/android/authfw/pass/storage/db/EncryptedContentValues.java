/*
 * Builds ContentValues for storage: non-empty strings are encrypted with StorageCrypto.encryptV1,
 * empty or null ones become SQL NULL, and numbers go in as encrypted decimal text.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.content.ContentValues;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.util.TextUtil;

class EncryptedContentValues {
    private final ContentValues cvs;

    public EncryptedContentValues() {
        this.cvs = new ContentValues();
    }

    public void put(String key, String value) {
        if(TextUtil.isEmpty(value)) {
            value = null;
        }
        else {
            value = StorageCrypto.encryptV1(value);
        }
        cvs.put(key, value);
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * Returns the live object, so puts made after this call still change it.
     */
    public ContentValues getContentValues() {
        return cvs;
    }
}

/*
 * Reads a cursor column whose stored text is encrypted, decrypts it with StorageCrypto.decryptV1
 * and returns the plaintext as a long or a string.
 */
package com.samsung.android.authfw.common.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.base.Strings;

public final class CursorCryptoUtil {
    private static final long DEFAULT_LONG_VALUE = -1;

    private CursorCryptoUtil() {
        throw new AssertionError();
    }

    public static long getColumnLongValue(Cursor cursor, String columnName) {
        String value = StorageCrypto.decryptV1(cursor.getString(cursor.getColumnIndex(columnName)));
        // Null or empty plaintext maps to -1, so a stored -1 reads the same as no value;
        // non-numeric text makes Long.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(value)) {
            return DEFAULT_LONG_VALUE;
        }

        return Long.valueOf(value);
    }

    public static String getColumnStringValue(Cursor cursor, String columnName) {
        return Strings.nullToEmpty(StorageCrypto.decryptV1(cursor.getString(cursor.getColumnIndex(columnName))));
    }
}

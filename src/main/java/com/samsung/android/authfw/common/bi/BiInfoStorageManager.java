/*
 * Keeps one branding record per package name in an SQLite table, reached through a shared
 * singleton, and runs every stored column value through StorageCrypto.encrypt on write and decrypt
 * on read. Each public method is synchronized on that single instance. Each one gets a database
 * from BiDataBaseHelper's open(), runs one delete, query, insert or update, and then calls the
 * helper's close(). Rows are found by an equality selection on the package-name column, with the
 * encrypted package name as its argument. Lookups therefore only match when encrypt gives the same
 * output for the same input. Storing is done as delete-then-insert, so a package's new row takes
 * the place of its earlier one.
 */
package com.samsung.android.authfw.common.bi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.StorageCrypto;

/**
 * Lazily created singleton; its synchronized instance methods run database work from different
 * threads one call at a time.
 */
public class BiInfoStorageManager {
    private static final String TAG = BiInfoStorageManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BiInfoStorageManager INSTANCE = null;
    /**
     * Each method overwrites this with the handle returned by open(). Other methods never read it
     * across calls.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Static synchronized, so two threads racing on the first call cannot each build their own
     * instance.
     */
    public static synchronized BiInfoStorageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BiInfoStorageManager();
        }
        return INSTANCE;
    }

    /**
     * Returns true only when at least one row was removed. It returns false for a null BiInfo or
     * package name, a null selection, zero matching rows, or an exception, which is caught and
     * logged.
     */
    public synchronized boolean deleteKeyInfo(Context context, BiInfo biInfo) {
        CommonLog.v(TAG, "dbi");
        if (biInfo == null || biInfo.getPackageName() == null) {
            CommonLog.e(TAG, "Bi Info is wrong");
            return false;
        }

        CommonLog.v(TAG, "Delete biInfo - " + biInfo.toString());
        int nDeletedCount = 0;
        try {
            mDataBase = BiDataBaseHelper.getInstance(context).open();

            final String[] columns = {
                    BiInfoColumns.PACKAGE_NAME
            };
            // The selection is built from the package-name column alone. If the helper returns
            // null, the method returns false before any delete runs.
            final String selectionString = BiDataBaseHelper.getInstance(context).buildSelection(columns);

            if (selectionString == null) {
                CommonLog.e(TAG, "selectionString is null");
                return false;
            }

            // The argument is encrypted because the column holds encrypted names; a plain package
            // name would match no row.
            final String[] selectionArgs = {
                    StorageCrypto.encrypt(biInfo.getPackageName())
            };
            nDeletedCount = mDataBase.delete(
                    BiDataBaseHelper.TABLE_BI_INFO,
                    selectionString,
                    selectionArgs
            );

            if (nDeletedCount == 0) CommonLog.w(TAG, "dki error");
            BiDataBaseHelper.getInstance(context).close();

        } catch (Exception e) {
            CommonLog.e(TAG, "delete exception." + e.getMessage());
        }

        // If an exception is thrown, nDeletedCount keeps its initial 0, so the method reports
        // false.
        return nDeletedCount > 0;
    }

    /**
     * Returns null for a null or empty name, when no row matches, when the decrypted name differs
     * from the request, or when an exception is caught. Otherwise it returns a BiInfo filled from
     * the newest matching row.
     */
    public synchronized BiInfo getMatchedBiInfo(Context context, String packageName) {
        CommonLog.v(TAG, "gmbi");
        CommonLog.v(TAG, "packageName = " + packageName);
        if (packageName == null || packageName.length() == 0) {
            CommonLog.e(TAG, "biInfo is null");
            return null;
        }

        BiInfo biInfo = null;

        final String[] columns = {
                BiInfoColumns.PACKAGE_NAME
        };

        final String selectionString = BiDataBaseHelper.getInstance(context).buildSelection(columns);
        if (packageName == null) {
            CommonLog.e(TAG, "Data is wrong");
            return null;
        }
        final String[] selectionArgs = {
                StorageCrypto.encrypt(packageName)
        };

        try {
            mDataBase = BiDataBaseHelper.getInstance(context).open();
            // Sorting by _ID DESC puts the most recently inserted row first, and only that first
            // row is read. Any older rows for the same package are ignored.
            Cursor cursor = mDataBase.query(
                    BiDataBaseHelper.TABLE_BI_INFO,
                    new String[] {
                            BiInfoColumns.PACKAGE_NAME,
                            BiInfoColumns.BI_URL,
                            BiInfoColumns.BI_IMAGE,
                            BiInfoColumns.RESERVED_1,
                            BiInfoColumns.RESERVED_2,
                            BiInfoColumns.RESERVED_3,
                            BiInfoColumns.RESERVED_4
                    },
                    selectionString,
                    selectionArgs,
                    null,
                    null,
                    BiInfoColumns._ID + " DESC"
            );

            if (cursor == null) {
                CommonLog.e(TAG, "cursor is null");
                return null;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String value = cursor.getString(cursor.getColumnIndex(BiInfoColumns.PACKAGE_NAME));
                String decryptPackageName = StorageCrypto.decrypt(value);
                // The decrypted stored name is compared again with the requested one, and a
                // mismatch gives null instead of another package's data.
                if (packageName.equals(decryptPackageName)) {
                    biInfo = new BiInfo(decryptPackageName);

                    // URL and image are decrypted without a null check. storeBiInfo always writes
                    // these columns, though possibly as encryptions of null values.
                    String decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.BI_URL)));

                    biInfo.setBiUrl(decryptedValue);
                    decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.BI_IMAGE)));

                    biInfo.setBiImage(decryptedValue);

                    // Reserved columns may hold SQL NULL because storeBiInfo writes null for
                    // absent values. They are decrypted only when present, and otherwise the
                    // BiInfo field is left unset.
                    if (cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_1)) != null) {
                        decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_1)));
                        biInfo.setReserved01(decryptedValue);
                    }

                    if (cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_2)) != null) {
                        decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_2)));
                        biInfo.setReserved02(decryptedValue);
                    }

                    if (cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_3)) != null) {
                        decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_3)));
                        biInfo.setReserved03(decryptedValue);
                    }

                    if (cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_4)) != null) {
                        decryptedValue = StorageCrypto.decrypt(cursor.getString(cursor.getColumnIndex(BiInfoColumns.RESERVED_4)));
                        biInfo.setReserved04(decryptedValue);
                    }
                } else {
                    biInfo = null;
                }

            } else {
                biInfo = null;
            }
            cursor.close();
            BiDataBaseHelper.getInstance(context).close();
        } catch (Exception e) {
            CommonLog.e(TAG, "search exception." + e.getMessage());
        }

        return biInfo;
    }

    /**
     * Logs and then always throws IllegalStateException, so it never prints any rows.
     */
    public synchronized void printAll(Context context) {
        CommonLog.v(TAG, "pbia");
        throw new IllegalStateException("not allowed");
    }

    /**
     * Deletes any existing rows for the package first, so the insert replaces the old record
     * instead of adding a second one. The delete's result is ignored, so a package with no earlier
     * row is still inserted. Returns true when the insert yields a row id.
     */
    public synchronized boolean storeBiInfo(Context context, BiInfo biInfo) {
        CommonLog.v(TAG, "sbi");
        CommonLog.v(TAG, "biInfo = " + biInfo);
        deleteKeyInfo(context, biInfo);

        final ContentValues cv = new ContentValues();
        cv.put(BiInfoColumns.PACKAGE_NAME, StorageCrypto.encrypt(biInfo.getPackageName()));
        cv.put(BiInfoColumns.BI_URL, StorageCrypto.encrypt(biInfo.getBiUrl()));
        cv.put(BiInfoColumns.BI_IMAGE, StorageCrypto.encrypt(biInfo.getBiImage()));

        // Null reserved values are stored as SQL NULL instead of being encrypted. getMatchedBiInfo
        // relies on this to skip decryption.
        cv.put(BiInfoColumns.RESERVED_1, (biInfo.getReserved01() == null) ? null : StorageCrypto.encrypt(biInfo.getReserved01()));
        cv.put(BiInfoColumns.RESERVED_2, (biInfo.getReserved02() == null) ? null : StorageCrypto.encrypt(biInfo.getReserved02()));
        cv.put(BiInfoColumns.RESERVED_3, (biInfo.getReserved03() == null) ? null : StorageCrypto.encrypt(biInfo.getReserved03()));
        cv.put(BiInfoColumns.RESERVED_4, (biInfo.getReserved04() == null) ? null : StorageCrypto.encrypt(biInfo.getReserved04()));

        final long nRowId;
        try {
            mDataBase = BiDataBaseHelper.getInstance(context).open();

            CommonLog.v(TAG, "PS  " + mDataBase.getPath() + " ][ " + mDataBase.toString());
            // On failure, SQLiteDatabase.insert returns -1 instead of throwing, which the check
            // below catches.
            nRowId = mDataBase.insert(BiDataBaseHelper.TABLE_BI_INFO, null, cv);
            if (-1 == nRowId) {
                CommonLog.w(TAG, "sbi error");
            }
            BiDataBaseHelper.getInstance(context).close();
        } catch (Exception e) {
            CommonLog.e(TAG, "store exception." + e.getMessage());
            return false;
        }

        // True only for a real row id of 0 or more. For example, -1 from a failed insert gives
        // false, and an exception has already returned false.
        return 0 <= nRowId;
    }

    /**
     * Rewrites only the URL and image of rows already stored for the package. Reserved columns are
     * left unchanged, and no row is created when none matches. It needs a non-empty URL and image
     * and a non-null package name. Returns true when at least one row changed.
     */
    public synchronized boolean updateBiInfo(Context context, BiInfo biInfo) {
        CommonLog.v(TAG, "ubi");
        CommonLog.v(TAG, "biInfo = " + biInfo);
        long updateCount = 0;
        if (biInfo == null) {
            CommonLog.e(TAG, "biInfo is null");
            return false;
        }

        if (biInfo.getBiUrl() == null || biInfo.getBiUrl().length() == 0) {
            CommonLog.e(TAG, "url is null");
            return false;
        }

        if (biInfo.getBiImage() == null || biInfo.getBiImage().length() == 0) {
            CommonLog.e(TAG, "image is null");
            return false;
        }

        // Values are encrypted to match how storeBiInfo writes them, so getMatchedBiInfo can
        // decrypt the updated columns.
        final ContentValues value = new ContentValues();
        value.put(BiInfoColumns.BI_URL, StorageCrypto.encrypt(biInfo.getBiUrl()));
        value.put(BiInfoColumns.BI_IMAGE, StorageCrypto.encrypt(biInfo.getBiImage()));

        final String[] column = {
                BiInfoColumns.PACKAGE_NAME
        };
        final String selectionString = BiDataBaseHelper.getInstance(context).buildSelection(column);

        final String packageName = biInfo.getPackageName();
        if (packageName == null) {
            CommonLog.e(TAG, "package name is wrong");
            return false;
        }

        final String[] column_value = {
                StorageCrypto.encrypt(packageName)
        };
        try {
            mDataBase = BiDataBaseHelper.getInstance(context).open();
            CommonLog.v(TAG, "PS  " + mDataBase.getPath() + " ][ " + mDataBase.toString());
            updateCount = mDataBase.update(
                    BiDataBaseHelper.TABLE_BI_INFO,
                    value,
                    selectionString,
                    column_value
            );
            if (0 == updateCount) CommonLog.w(TAG, "uki error");
            BiDataBaseHelper.getInstance(context).close();
        } catch (Exception e) {
            CommonLog.e(TAG, "update exception." + e.getMessage());
        }

        // Because updateCount stays 0 when update throws, a caught exception also yields false.
        return 0 < updateCount;
    }
}

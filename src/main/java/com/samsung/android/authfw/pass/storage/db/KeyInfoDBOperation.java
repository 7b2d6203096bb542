/*
 * Stores and retrieves KeyInfo records in the key-info table. Every value is encrypted with
 * encryptV1 on write and decrypted with DecryptedV1Cursor on read. Rows are addressed by the
 * identity triple of app id, app certificate hash and user data, whose encrypted forms become the
 * selection arguments. add replaces any matching row, search returns the newest match, update
 * rewrites only the auth token and delete removes all matches; each one logs a failure and reports
 * it as false or null rather than throwing.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.database.Cursor;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

public class KeyInfoDBOperation extends DatabaseOperation {

    private static final String TAG = KeyInfoDBOperation.class.getSimpleName();

    /**
     * Projection used by query; keyInfoFrom reads columns by name, so the order here does not
     * matter there.
     */
    private final String[] columns = {KeyInfoColumns.APPLICATION_ID,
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
     * Created lazily in getInstance, which is synchronized so that only one instance is made.
     */
    private static KeyInfoDBOperation INSTANCE;

    /**
     * The order must match createSelectionArgs and gives "application_id = ?  AND app_cert_hash =
     * ?  AND user_data = ? ".
     */
    private static final String[] SELECTION_COLUMNS = {KeyInfoColumns.APPLICATION_ID,
            KeyInfoColumns.APP_CERT_HASH,
            KeyInfoColumns.USER_DATA
    };

    /**
     * Checks that the decrypted row really holds the requested triple; the source fields are
     * non-empty after isValid, so the equals calls start from non-null values.
     */
    private boolean compareKeyInfo(KeyInfo source, KeyInfo target) {
        return source.getAppId().equals(target.getAppId())
                && source.getAppCertHash().equals(target.getAppCertHash())
                && source.getUserData().equals(target.getUserData());
    }

    /**
     * Only the identity triple is checked; an empty key handle passes here and is rejected later
     * by the table's NOT NULL rule.
     */
    public boolean isValid(KeyInfo keyInfo) {
        return !(TextUtil.isEmpty(keyInfo.getAppId())
                || TextUtil.isEmpty(keyInfo.getAppCertHash())
                || TextUtil.isEmpty(keyInfo.getUserData())
        );
    }

    /**
     * Has the side effect of moving to the first row, which is the newest because query sorts by
     * _ID descending.
     */
    private boolean isValid(Cursor cursor) {
        return cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst();
    }

    private String[] createSelectionArgs(KeyInfo info) {
        String[] selectionArgs = {StorageCrypto.encryptV1(info.getAppId()),
                StorageCrypto.encryptV1(info.getAppCertHash()),
                StorageCrypto.encryptV1(info.getUserData())};
        return selectionArgs;
    }

    private String createSelectionString() {
        return buildSelection(SELECTION_COLUMNS);
    }

    public static synchronized KeyInfoDBOperation getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new KeyInfoDBOperation();
        }
        return INSTANCE;
    }

    private KeyInfo keyInfoFrom(DecryptedV1Cursor cursor) {

        String  appId          = cursor.getString(KeyInfoColumns.APPLICATION_ID);
        String  appCertHash    = cursor.getString(KeyInfoColumns.APP_CERT_HASH);
        String  userData       = cursor.getString(KeyInfoColumns.USER_DATA);
        String  keyHandle      = cursor.getString(KeyInfoColumns.KEY_HANDLE);
        String  timeStamp      = cursor.getString(KeyInfoColumns.TIME_STAMP);

        KeyInfo keyInfo        = new KeyInfo(appId, appCertHash, userData, keyHandle, timeStamp);
        keyInfo.setAuthToken(cursor.getString(KeyInfoColumns.AUTH_TOKEN));
        keyInfo.setReserved01(cursor.getString(KeyInfoColumns.RESERVED_1));
        keyInfo.setReserved02(cursor.getString(KeyInfoColumns.RESERVED_2));
        keyInfo.setReserved03(cursor.getString(KeyInfoColumns.RESERVED_3));
        keyInfo.setReserved04(cursor.getString(KeyInfoColumns.RESERVED_4));

        return keyInfo;
    }

    public boolean add(KeyInfo keyInfo) {
        // Locked on the singleton so another add cannot run between this delete and insert;
        // delete, update and search do not take this lock.
        synchronized (this) {
            PSLog.v(TAG, "ski");

            try {
                Preconditions.checkArgument(isValid(keyInfo), "Data is wrong");

                // Clears older rows with the same triple first; a miss still returns true, so
                // adding a new key does not fail here.
                delete(keyInfo);

                EncryptedContentValues cvs = new EncryptedContentValues();
                cvs.put(KeyInfoColumns.APPLICATION_ID, keyInfo.getAppId());
                cvs.put(KeyInfoColumns.APP_CERT_HASH, keyInfo.getAppCertHash());
                cvs.put(KeyInfoColumns.USER_DATA, keyInfo.getUserData());
                cvs.put(KeyInfoColumns.KEY_HANDLE, keyInfo.getKeyHandle());
                cvs.put(KeyInfoColumns.TIME_STAMP, keyInfo.getTimeStamp());
                cvs.put(KeyInfoColumns.AUTH_TOKEN, keyInfo.getAuthToken());
                cvs.put(KeyInfoColumns.RESERVED_1, keyInfo.getReserved01());
                cvs.put(KeyInfoColumns.RESERVED_2, keyInfo.getReserved02());
                cvs.put(KeyInfoColumns.RESERVED_3, keyInfo.getReserved03());
                cvs.put(KeyInfoColumns.RESERVED_4, keyInfo.getReserved04());

                // insert returns false on a database error, and checkState turns that into an
                // IllegalStateException that is caught below.
                Preconditions.checkState(insert(cvs.getContentValues()));
            }
            catch (IllegalStateException | IllegalArgumentException e) {
                PSLog.w(TAG, "ski error " + e.getMessage());
                return false;
            }
            return true;
        }
    }

    public boolean delete(KeyInfo keyInfo) {
        PSLog.v(TAG, "dki");
        try {
            // Uses checkState, so bad input raises IllegalStateException here, unlike the
            // IllegalArgumentException in add and update; both are caught.
            Preconditions.checkState(isValid(keyInfo), "Key Info is wrong");
            Preconditions.checkState(delete(createSelectionString(), createSelectionArgs(keyInfo)));
        }
        catch (IllegalStateException | IllegalArgumentException e) {
            PSLog.w(TAG, "dki error " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getTableName() {
        return "tableKeyInfo";
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String getIdString() {
        return KeyInfoColumns._ID;
    }

    public KeyInfo search(KeyInfo keyInfo) {

        PSLog.v(TAG, "gmki");
        if (!isValid(keyInfo)) {
            PSLog.e(TAG, "Data is wrong");
            return null;
        }

        try(Cursor cursor = query(createSelectionString(), createSelectionArgs(keyInfo))) {
            // An empty result throws, is logged and gives null.
            Preconditions.checkState(isValid(cursor), "cursor is empty");
            KeyInfo result = keyInfoFrom(new DecryptedV1Cursor(cursor));
            // A row whose decrypted triple differs from the request is treated as invalid and
            // gives null.
            Preconditions.checkState(compareKeyInfo(keyInfo, result), "cursor is invalid");
            return result;
        }
        catch (IllegalStateException e) {
            PSLog.w(TAG, "gmki error :" + e.getMessage());
            return null;
        }
    }

    public boolean update(KeyInfo keyInfo) {
        PSLog.v(TAG, "uki");
        try {
            Preconditions.checkArgument(isValid(keyInfo), "Data is wrong");

            EncryptedContentValues cvs = new EncryptedContentValues();
            // Only the auth token is written; an empty token clears the column to NULL, and zero
            // matched rows still count as success.
            cvs.put(KeyInfoColumns.AUTH_TOKEN, keyInfo.getAuthToken());

            Preconditions.checkState(update(cvs.getContentValues(), createSelectionString(), createSelectionArgs(keyInfo)));
        }
        catch (IllegalStateException | IllegalArgumentException e) {
            PSLog.w(TAG, "uki error " + e.getMessage());
            return false;
        }
        return true;
    }
}

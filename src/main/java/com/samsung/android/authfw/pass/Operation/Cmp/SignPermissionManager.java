/*
 * Removes a stored auth token from a key entry, so that token can no longer be used for signing.
 * One overload finds the entry from a certification token in JSON form; the other looks up a
 * KeyInfo by its identifying fields. Both return true only when the storage update succeeds.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.text.TextUtils;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;

public final class SignPermissionManager {
    private static final String TAG = SignPermissionManager.class.getSimpleName();

    private SignPermissionManager() {
        throw new AssertionError();
    }

    /**
     * Parses the token JSON and calls KeyInfoStorage.update with a null token, the same call
     * P7Sign uses to store a verify token, so the stored token is cleared. Empty input, invalid
     * JSON or a failed update give false.
     */
    public static synchronized boolean discard(String cert) {
        PSLog.i(TAG, "dsp");

        if (TextUtils.isEmpty(cert)) {
            PSLog.e(TAG, "cert token is null");
            return false;
        }

        CertificationToken token;
        try {
            token = CertificationToken.fromJson(cert);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertToken is invalid");
            return false;
        }
        if (!KeyInfoStorage.update(token, null)) {
            PSLog.w(TAG, "key is not existed");
            return false;
        }
        return true;
    }

    /**
     * Looks up the key entry by certificate, rpId, keyId and username. A missing entry, or one
     * with no token, counts as failure and returns false without writing anything.
     */
    public static synchronized boolean discard(String certificate, String rpId, String keyId, String username) {
        PSLog.i(TAG, "dsp-a");
        KeyInfo mkif = KeyInfoStorage.get(certificate, rpId, keyId, username);

        if (mkif == null) {
            PSLog.e(TAG, "mkif is null");
            return false;
        }
        if (mkif.getAuthToken() == null) {
            PSLog.e(TAG, "AuthToken is null");
            return false;
        }
        // The token is cleared on the in-memory entry first, and only KeyInfoStorage.update writes
        // the change to storage.
        mkif.setAuthToken(null);
        if (!KeyInfoStorage.update(mkif)) {
            PSLog.w(TAG, "key is not existed");
            return false;
        }
        return true;
    }
}

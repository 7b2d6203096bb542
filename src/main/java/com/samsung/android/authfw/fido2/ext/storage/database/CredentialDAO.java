package com.samsung.android.authfw.fido2.ext.storage.database;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import s6.f_2;
import s6.n_2;

/**
 *  Interface to specify the database operations for Credentials.
 */
public interface CredentialDAO {
    f_2 getCredentials(byte[] credentialId);
    f_2 getCredentials();

    n_2 insertCredential(PublicKeyCredentialSource credential);
    /**
     * Targets every row whose rpId and userHandle both match, not one credential.
     */
    n_2 updateCounter(String rpId, byte[] userHandle, long count);
}

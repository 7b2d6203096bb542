/*
 * Declares the credential table operations. Reads return a Maybe of a list, and writes return a
 * Single with the inserted row ID or with the number of rows whose counter changed.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 *  Interface to specify the database operations for Credentials.
 */
public interface CredentialDAO {
    Maybe<List<PublicKeyCredentialSource>> getCredentials(byte[] credentialId);
    Maybe<List<PublicKeyCredentialSource>> getCredentials();

    Single<Long> insertCredential(PublicKeyCredentialSource credential);
    Single<Integer> updateCounter(String rpId, byte[] userHandle, long count);
}

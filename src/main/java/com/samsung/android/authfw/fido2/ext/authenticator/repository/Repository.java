package com.samsung.android.authfw.fido2.ext.authenticator.repository;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import s6.n_2;

/**
 * The interface that defines a Repository of credentials.
 */
public interface Repository {
    boolean canUseRepository();
    n_2 insertCredential(PublicKeyCredentialSource credential);
    /**
     * Counters are keyed by relying party and user handle, not by credential id.
     */
    n_2 updateCounter(String rpId, byte[] userHandle, long counter);
    n_2 getCredentials(byte[] credentialId);
    n_2 getCredentials();
}

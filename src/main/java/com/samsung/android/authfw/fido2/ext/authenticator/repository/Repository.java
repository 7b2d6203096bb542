/*
 * Declares the credential store contract. Each operation except canUseRepository returns an RxJava
 * Single, so work waits until subscription, and results or failures arrive through that Single.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.repository;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * The interface that defines a Repository of credentials.
 */
public interface Repository {
    boolean canUseRepository();
    Single<Long> insertCredential(PublicKeyCredentialSource credential);
    Single<Integer> updateCounter(String rpId, byte[] userHandle, long counter);
    Single<List<PublicKeyCredentialSource>> getCredentials(byte[] credentialId);
    Single<List<PublicKeyCredentialSource>> getCredentials();
}

package com.samsung.android.authfw.fido2.ext.storage.database;

import android.content.Context;

import c7.d_2;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;

import s6.n_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of the Repository by using the application database APIs.
 */
public final class AuthenticatorRepository implements Repository {
    private final Context context;

    @Override
    public boolean canUseRepository() {
        // Always true; this repository has no unavailable state.
        return true;
    }

    public AuthenticatorRepository(Context context) {
        this.context = context;
    }

    @Override
    public n_2 insertCredential(PublicKeyCredentialSource credential) {
        Intrinsics.checkNotNullParameter(credential, "credential");
        // Each call goes through getInstance. Only the first call opens the encrypted database;
        // later calls reuse the cached DAO.
        n_2 insertCredential = CredentialDatabase.Companion.getInstance(context).insertCredential(credential);
        return insertCredential.f(j7.f_2.b);
    }

    @Override
    public n_2 updateCounter(String rpId, byte[] userHandle, long signCounter) {
        Intrinsics.checkNotNullParameter(rpId, "rpId");
        Intrinsics.checkNotNullParameter(userHandle, "userHandle");
        // Matches by rpId and userHandle, so every credential of that user at that relying party
        // gets the same counter.
        n_2 updateCounter = CredentialDatabase.Companion.getInstance(context).updateCounter(rpId,
                userHandle, signCounter);
        return updateCounter.f(j7.f_2.b);
    }

    @Override
    public n_2 getCredentials(byte[] credentialId) {
        Intrinsics.checkNotNullParameter(credentialId, "credentialId");
        return new d_2(CredentialDatabase.Companion.getInstance(context).getCredentials(
                credentialId)).f(j7.f_2.b);
    }

    @Override
    public n_2 getCredentials() {
        return new d_2(CredentialDatabase.Companion.getInstance(context).getCredentials()).f(
                j7.f_2.b);
    }
}

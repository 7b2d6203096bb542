/*
 * Adapts the encrypted credential database to the Repository contract. Each call fetches the
 * shared DAO from CredentialDatabase.Companion.getInstance, which builds the database on first
 * use, then moves the DAO's deferred work onto the RxJava I/O scheduler.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import android.content.Context;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of the Repository by using the application database APIs.
 */
public final class AuthenticatorRepository implements Repository {
    private final Context context;

    @Override
    public boolean canUseRepository() {
        // Reports the store as usable without checking any condition.
        return true;
    }

    public AuthenticatorRepository(Context context) {
        this.context = context;
    }

    @Override
    public Single<Long> insertCredential(PublicKeyCredentialSource credential) {
        Intrinsics.checkNotNullParameter(credential, "credential");
        Single<Long> insertCredential = CredentialDatabase.Companion.getInstance(context).insertCredential(credential);
        // Only the subscription moves to the I/O scheduler. getInstance above has already run on
        // the calling thread, so the first call pays for the password lookup and database setup
        // there.
        return insertCredential.subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Integer> updateCounter(String rpId, byte[] userHandle, long signCounter) {
        Intrinsics.checkNotNullParameter(rpId, "rpId");
        Intrinsics.checkNotNullParameter(userHandle, "userHandle");
        Single<Integer> updateCounter = CredentialDatabase.Companion.getInstance(context).updateCounter(rpId,
                userHandle, signCounter);
        return updateCounter.subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<PublicKeyCredentialSource>> getCredentials(byte[] credentialId) {
        Intrinsics.checkNotNullParameter(credentialId, "credentialId");
        // toSingle turns the DAO's Maybe into a Single. The DAO's callable returns a list even
        // when nothing matches, so a miss gives an empty list rather than an error.
        return CredentialDatabase.Companion.getInstance(context).getCredentials(
                credentialId).toSingle().subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<PublicKeyCredentialSource>> getCredentials() {
        return CredentialDatabase.Companion.getInstance(context).getCredentials().toSingle().subscribeOn(
                Schedulers.io());
    }
}

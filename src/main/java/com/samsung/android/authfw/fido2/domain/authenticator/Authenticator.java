/*
 * Declares what one authenticator offers the FIDO2 flow: capability checks, credential creation
 * and assertion, credential lookup, cancellation and its attachment kind. Creation and assertion
 * each come with pre and post variants that also take a result code, and the post variants also
 * take extra byte data. The asynchronous operations deliver their results through RxJava Singles.
 */
package com.samsung.android.authfw.fido2.domain.authenticator;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttachment;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

public interface Authenticator {
    boolean canPerformingUserVerification();

    boolean canStoringClientSideResidentPublicKey();

    Single<byte[]> createCredential(FragmentActivity context, byte[] message);

    Single<byte[]> getAssertion(FragmentActivity context, byte[] message);

    Single<List<PublicKeyCredentialSource>> lookupCredSource(byte[] message);

    Single<byte[]> postCreateCredential(FragmentActivity context, byte[] message, Integer resultCode, byte[] message1, List<byte[]> message2);

    Single<byte[]> postGetAssertion(FragmentActivity context, byte[] message, Integer resultCode, byte[] message1, List<byte[]> message2);

    Single<Boolean> preCreateCredential(FragmentActivity context, byte[] message, Integer resultCode);

    Single<Boolean> preGetAssertion(FragmentActivity context, byte[] message, Integer resultCode);

    void authenticatorCancel();

    AuthenticatorAttachment getAuthenticatorAttachment();
}

package com.samsung.android.authfw.fido2.domain.authenticator;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttachment;

import java.util.List;

import s6.n_2;

/**
 * createCredential and getAssertion each come with pre and post variants. The pre calls add a
 * result code; the post calls add a result code, a byte array and a list of byte arrays.
 */
public interface Authenticator {
    boolean canPerformingUserVerification();

    boolean canStoringClientSideResidentPublicKey();

    n_2 createCredential(FragmentActivity context, byte[] message);

    n_2 getAssertion(FragmentActivity context, byte[] message);

    n_2 lookupCredSource(byte[] message);

    n_2 postCreateCredential(FragmentActivity context, byte[] message, Integer resultCode, byte[] message1, List<byte[]> message2);

    n_2 postGetAssertion(FragmentActivity context, byte[] message, Integer resultCode, byte[] message1, List<byte[]> message2);

    n_2 preCreateCredential(FragmentActivity context, byte[] message, Integer resultCode);

    n_2 preGetAssertion(FragmentActivity context, byte[] message, Integer resultCode);

    void authenticatorCancel();

    AuthenticatorAttachment getAuthenticatorAttachment();
}

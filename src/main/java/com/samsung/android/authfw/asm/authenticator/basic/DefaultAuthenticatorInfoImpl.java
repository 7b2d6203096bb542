/*
 * Carries out the per-authenticator operations by passing each call unchanged to one of four
 * operation objects reached through base-class getters. The device operation handles enrol,
 * identify, enrollment and feature checks. The sign operation hashes, and the TC and UC operations
 * run transaction and user confirmation.
 */
package com.samsung.android.authfw.asm.authenticator.basic;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.authenticator.AuthenticatorInfoImpl;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorInfoOperationFactory;
import com.sec.android.fido.uaf.message.common.Transaction;

import java.util.List;

public class DefaultAuthenticatorInfoImpl extends AuthenticatorInfoImpl
{
    @Override
    public int enroll(Context context, Handler handler, int requestId)
    {
        return getAuthenticatorDeviceOperation().enroll(context, handler, requestId);
    }

    @Override
    public byte[] hash(byte[] buf)
    {
        return getAuthenticatorSignOperation().hash(buf);
    }

    @Override
    public int identify(Context context, Handler handler, byte[] description, String msgId, int requestId)
    {
        // The description argument is the challenge that DefaultAuthenticator stored in
        // preProcessIdentify, or null when none was stored.
        return getAuthenticatorDeviceOperation().identify(context, handler, description, msgId, requestId);
    }

    @Override
    public boolean isEnrolled(Context context, int userVerifier)
    {
        return getAuthenticatorDeviceOperation().isEnrolled(context, userVerifier);
    }

    @Override
    public boolean isFeatureEnabled(Context context, int userVerifier)
    {
        return getAuthenticatorDeviceOperation().isFeatureEnabled(context, userVerifier);
    }

    @Override
    public int transactionConfirmation(Context context, Transaction transaction, Handler handler)
    {
        return getAuthenticatorTcOperation().transactionConfirmation(context, transaction, handler);
    }

    @Override
    public int userConfirmation(Context context, List<String> plaintexts, Handler handler)
    {
        return getAuthenticatorUcOperation().userConfirmation(context, plaintexts, handler);
    }

    /**
     * Passes the operation factory to the base class, whose getters supply the operations used
     * above.
     */
    public DefaultAuthenticatorInfoImpl(AuthenticatorInfoOperationFactory authenticatorInfoOperationFactory)
    {
        super(authenticatorInfoOperationFactory);
    }
}

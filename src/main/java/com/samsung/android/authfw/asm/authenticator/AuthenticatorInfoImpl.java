/*
 * Base for the per-authenticator info object that owns four operation helpers for device,
 * transaction confirmation, user confirmation and signing. The constructor asks the given factory
 * for each helper once, and the getters return those same instances for the object's lifetime.
 * Subclasses supply hashing, identify, enroll, enrollment checks, both confirmation flows and
 * feature checks without an authenticator index, since each instance stands for a single
 * authenticator.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;
import com.sec.android.fido.uaf.message.common.Transaction;

import java.util.List;

public abstract class AuthenticatorInfoImpl {

    /**
     * Kept after construction so callers can reach the factory that built the helpers.
     */
    private AuthenticatorInfoOperationFactory mAuthenticatorInfoOperationFactory;
    private AuthenticatorDeviceOperation mAuthenticatorDeviceOperation;
    private AuthenticatorTcOperation mAuthenticatorTcOperation;
    private AuthenticatorUcOperation mAuthenticatorUcOperation;
    private AuthenticatorSignOperation mAuthenticatorSignOperation;

    /**
     * A null factory throws NullPointerException on the first create call below. The four create
     * calls run once each, in the order device, Tc, Uc, Sign.
     */
    public AuthenticatorInfoImpl(
            final AuthenticatorInfoOperationFactory authenticatorDeviceOperationFactory) {

        this.mAuthenticatorInfoOperationFactory = authenticatorDeviceOperationFactory;
        this.mAuthenticatorDeviceOperation =
                this.mAuthenticatorInfoOperationFactory.createAuthenticatorDeviceOperation();

        this.mAuthenticatorTcOperation =
                this.mAuthenticatorInfoOperationFactory.createAuthenticatorTcOperation();

        this.mAuthenticatorUcOperation =
                this.mAuthenticatorInfoOperationFactory.createAuthenticatorUcOperation();

        this.mAuthenticatorSignOperation =
                this.mAuthenticatorInfoOperationFactory.createAuthenticatorSignOperation();
    }

    public abstract byte[] hash(final byte[] authenticatorSpecifiedParams);

    /**
     * Like Authenticator.identify but without an index, and it also takes the assertion type
     * parameters.
     */
    public abstract int identify(final Context context, final Handler handler,
            final byte[] assertionTypeParams, final String waitingMessage, final int requestId);

    public abstract int enroll(final Context context, final Handler handler, final int requestId);

    public abstract boolean isEnrolled(final Context context, final int requestId);

    public abstract int transactionConfirmation(final Context context,
            final Transaction transaction, final Handler handler);

    public abstract int userConfirmation(final Context context, final List<String> msgList,
            final Handler handler);

    public AuthenticatorInfoOperationFactory getAuthenticatorInfoOperationFactory() {

        return mAuthenticatorInfoOperationFactory;
    }

    public AuthenticatorDeviceOperation getAuthenticatorDeviceOperation() {

        return mAuthenticatorDeviceOperation;
    }

    public AuthenticatorTcOperation getAuthenticatorTcOperation() {

        return mAuthenticatorTcOperation;
    }

    public AuthenticatorUcOperation getAuthenticatorUcOperation() {

        return mAuthenticatorUcOperation;
    }

    public AuthenticatorSignOperation getAuthenticatorSignOperation() {

        return mAuthenticatorSignOperation;
    }

    /**
     * The meaning of the feature int is up to the subclass.
     */
    public abstract boolean isFeatureEnabled(Context context, int feature);
}

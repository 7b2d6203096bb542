/*
 * Creates the four operation helpers that AuthenticatorInfoImpl requests once each in its
 * constructor.
 */
package com.samsung.android.authfw.asm.authenticator;

import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;

public interface AuthenticatorInfoOperationFactory {

    AuthenticatorDeviceOperation createAuthenticatorDeviceOperation();

    AuthenticatorTcOperation createAuthenticatorTcOperation();

    AuthenticatorUcOperation createAuthenticatorUcOperation();

    AuthenticatorSignOperation createAuthenticatorSignOperation();
}

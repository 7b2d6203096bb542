/*
 * Callback with separate completions for the prepare step and the authentication step. Each
 * carries an error code and a typed result object rather than JSON.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;

public interface ISimpleLogInListener {
    void onPrepareFinished(int userId, int errorCode, PrepareAuthResult prepareAuthResult);

    void onAuthenticationFinished(int userId, int errorCode, AuthenticationResult authenticationResult);
}

/*
 * Callback contract: onPrepareFinished reports the prepare stage and onAuthenticationFinished the
 * final stage, each with a request code and a result code.
 */
package com.samsung.android.authfw.pass.authentication;

import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;

public interface IAuthenticateListener {
    void onAuthenticationFinished(int requestCode, int result, AuthenticationResult authResult);
    void onPrepareFinished(int requestCode, int result, PrepareAuthResult prepareAuthResult);
}

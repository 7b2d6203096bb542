/*
 * Reads and writes one integer counter per authenticator type, each stored in settings under the
 * type name plus "_COUNTER". The Intent that getAuthenticatorCounter returns has the same shape
 * that setAuthenticatorCounter reads, so it can be passed straight back to restore the values.
 */
package com.samsung.android.authfw.pass.Operation.state;

import android.content.Intent;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.OpCode;

public class Counter {
    private static final String KEY_AUTHENTICATOR_COUNTER = "_COUNTER";
    private static final String TAG = Counter.class.getSimpleName();

    public static Intent getAuthenticatorCounter() {
        Intent response = new Intent();
        for (String authenticatorType : AuthenticatorType.getAllAuthenticatorTypes()) {
            PSLog.d(TAG, "[GPC]{" + authenticatorType + "}");
            // A type that was never stored reads as 0.
            response.putExtra(authenticatorType, StorageHelper.getIntSettings(authenticatorType + KEY_AUTHENTICATOR_COUNTER, 0));
        }
        return response;
    }

    public static Intent setAuthenticatorCounter(Intent request) {
        boolean ret = true;
        for (String authenticatorType : AuthenticatorType.getAllAuthenticatorTypes()) {
            PSLog.d(TAG, "[SPC]{" + authenticatorType + "}");
            // A type absent from the request is written as 0, not left unchanged. The
            // non-short-circuit & still attempts every write after one fails, and the reply is
            // true only if all of them succeeded.
            ret = ret & StorageHelper.setSettings(authenticatorType + KEY_AUTHENTICATOR_COUNTER, request.getIntExtra(authenticatorType, 0));
        }
        return new Intent().putExtra(OpCode.stringValueOf(255), ret);
    }
}

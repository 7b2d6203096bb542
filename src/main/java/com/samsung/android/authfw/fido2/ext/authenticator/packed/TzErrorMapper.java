/*
 * Maps a Throwable from a stream to TzAuthenticator's attestation key pair recovery step, and runs
 * a user-consent action.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed;

import filter.a_2;

public final class TzErrorMapper implements a_2 {
    @Override
    public Object apply(Object obj) {
        return TzAuthenticator.recoverAttestationKeyPair((Throwable) obj);
    }

    public static void obtainUserConsent(b7.a_2 action) {
        TzAuthenticator$doObtainUserConsent$4.runAction(action);
    }
}

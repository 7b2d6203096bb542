/*
 * Exposes discovered authenticators as an RxJava Observable stream.
 */
package com.samsung.android.authfw.fido2.domain.authenticator;

import io.reactivex.rxjava3.core.Observable;

public interface AuthenticatorDetector {
    Observable<Authenticator> detectAuthenticator();
}

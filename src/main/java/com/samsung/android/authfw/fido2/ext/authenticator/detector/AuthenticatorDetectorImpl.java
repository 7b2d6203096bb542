/*
 * Supplies the authenticators this module knows about as a stream, built from the two instances
 * injected at construction. detectAuthenticator emits both as a finite Observable each time it is
 * subscribed; nothing is probed or filtered here, so both are always emitted.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.detector;

import com.samsung.android.authfw.fido2.domain.authenticator.Authenticator;
import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector;
import com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator;

import io.reactivex.rxjava3.core.Observable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class AuthenticatorDetectorImpl implements AuthenticatorDetector {
    private final NoneAsfAuthenticator noneAsfAuthenticator;
    private final TzAuthenticator tzAuthenticator;

    public AuthenticatorDetectorImpl(NoneAsfAuthenticator noneAsfAuthenticator, TzAuthenticator tzAuthenticator) {
        // Null arguments fail here with an exception naming the parameter, rather than later when
        // the stream is subscribed and the list is built.
        Intrinsics.checkNotNullParameter(noneAsfAuthenticator, "noneAsfAuthenticator");
        Intrinsics.checkNotNullParameter(tzAuthenticator, "tzAuthenticator");
        this.noneAsfAuthenticator = noneAsfAuthenticator;
        this.tzAuthenticator = tzAuthenticator;
    }

    @Override // com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector
    public Observable<Authenticator> detectAuthenticator() {
        // Both authenticators are returned, in this order: noneAsfAuthenticator first, then
        // tzAuthenticator. The use cases take the first one, so swapping them changes which runs.
        return Observable.fromIterable(Arrays.asList(new Authenticator[]{this.noneAsfAuthenticator, this.tzAuthenticator}));
    }
}

package com.samsung.android.authfw.fido2.domain.authenticator;

import s6.h_2;

/**
 * Bound to AuthenticatorDetectorImpl in Fido2Module, so injection points receive that class.
 */
public interface AuthenticatorDetector {
    h_2 detectAuthenticator();
}

/*
 * Maps a numeric key scheme to a signer and returns its signature. 1 builds SignFull, 2 builds
 * SignContinuous, and any other value throws IllegalArgumentException. Constructor check failures
 * propagate, while execute failures come back as an empty array.
 */
package com.samsung.android.authfw.pass.signature;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;

public class SignFactory {
    public static byte[] sign(int keyScheme, WhiteListAppInfo whiteListAppInfo,
            CertificationToken certificationToken, byte[] plainData) {
        switch (keyScheme) {
            case 1: // full key scheme
                return new SignFull(whiteListAppInfo, certificationToken, plainData).execute();
            case 2: // continuous key scheme
                return new SignContinuous(whiteListAppInfo, certificationToken, plainData).execute();
            default:
                throw new IllegalArgumentException("keyScheme is invalid 3");
        }
    }
}

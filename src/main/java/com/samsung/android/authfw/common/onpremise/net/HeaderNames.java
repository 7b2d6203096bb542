/*
 * Names of the "x-spass-" request headers; the constructor throws AssertionError, so the class
 * cannot be instantiated even through reflection.
 */
package com.samsung.android.authfw.common.onpremise.net;

final class HeaderNames
{
    private HeaderNames()
    {
        throw new AssertionError();
    }

    static final String X_SPASS_DT = "x-spass-dt";

    static final String X_SPASS_FWVER = "x-spass-fwVer";

    static final String X_SPASS_LDID = "x-spass-lDid";

    static final String X_SPASS_MODEL = "x-spass-model";

    static final String X_SPASS_PDID = "x-spass-pDid";
}

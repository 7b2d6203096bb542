/*
 * Header names under which getCommonHeaders sends device id, model and SDK version.
 */
package com.samsung.android.authfw.common.license.net;

class HeaderNames {

    public static final String X_SPASS_P_DID = "x-spass-pDid";
    public static final String X_SPASS_MODEL = "x-spass-model";
    public static final String X_SPASS_SDK_VERSION = "x-spass-sdkVer";
}

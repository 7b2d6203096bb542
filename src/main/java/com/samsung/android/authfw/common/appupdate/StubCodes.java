/*
 * String values of the resultCode field in an update-check response, matching the literals
 * StubUpdateChecker compares against.
 */
package com.samsung.android.authfw.common.appupdate;

class StubCodes {
    static final String STUB_UPDATE_CHECK_NO_MATCHING_APPLICATION = "0";
    static final String STUB_UPDATE_CHECK_UPDATE_AVAILABLE = "2";
    static final String STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY = "1";

    public StubCodes() {
    }
}

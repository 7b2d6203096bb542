/*
 * Names of the query parameters in server requests, kept in a class that cannot be instantiated.
 */
package com.samsung.android.authfw.common.onpremise.net;

final class ParamNames {
    static final String REQ_ID = "reqId";
    static final String COUNT = "count";
    static final String LAST_TIMESTAMP = "lastTimestamp";

    private ParamNames() {
        throw new AssertionError();
    }
}

/*
 * Query parameter name carrying each request's random UUID request id.
 */
package com.samsung.android.authfw.common.license.net;

class ParamNames {
    public static final String REQUEST_ID = "reqId";
}

/*
 * Holds one HTTP result: the status code, the body text and the header map, all set at
 * construction.
 */
package com.samsung.android.authfw.common.net;

import java.util.Collections;

import java.util.Map;

/**
 * Defines a HTTP Response type.
 */
public final class NetworkImplResponse
{
    private final int statusCode;
    private final String data;
    /**
     * getHeaders wraps this map in Collections.unmodifiableMap on each call, which throws
     * NullPointerException if null was passed in.
     */
    private final Map<String, String> headers;

    public NetworkImplResponse(final int statusCode, final String data, final Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        // Keeps the caller's map itself rather than a copy, so later changes to that map show
        // through getHeaders.
        this.headers = headers;
    }

    /** {@link String#toString()} */
    @Override
    public String toString() { return "NetworkImplResponse{" + "StatusCode=" + statusCode + ", Data=\'" + data + '\'' + ", Headers=" + headers + '}'; }

    /** Gets response data. */
    public String getData() { return data; }

    /** Gets response headers. */
    public Map<String, String> getHeaders() { return Collections.unmodifiableMap(headers); }

    /** Gets response status codes. */
    public int getStatusCode() { return statusCode; }
}

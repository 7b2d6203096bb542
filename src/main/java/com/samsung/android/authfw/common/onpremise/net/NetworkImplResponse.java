/*
 * Immutable result of a transport call holding the status code, the body text and the response
 * headers.
 */
package com.samsung.android.authfw.common.onpremise.net;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

final class NetworkImplResponse
{
    private final String mData;
    private final Map<String, String> mHeaders;
    private final int mStatusCode;

    public NetworkImplResponse(int statusCode, String data, Map<String, String> headers)
    {
        this.mStatusCode = statusCode;
        this.mData = data;
        this.mHeaders = headers;
    }

    public String getData()
    {
        return this.mData;
    }

    public Map<String, String> getHeaders()
    {
        // Each call returns a fresh ImmutableMap copy, so callers cannot change the stored
        // headers; Guava's copyOf throws if the map or any key or value is null.
        return ImmutableMap.copyOf(this.mHeaders);
    }

    public int getStatusCode()
    {
        return this.mStatusCode;
    }

    @Override
    public String toString()
    {
        // The body and headers appear in full in this string.
        return "NetworkImplResponse{mStatusCode=" + this.mStatusCode + ", mData='" + this.mData + "', mHeaders="
                + this.mHeaders + '}';
    }
}

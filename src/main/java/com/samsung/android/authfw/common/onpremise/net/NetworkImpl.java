/*
 * Transport contract: one sendRequest call takes a method code (GET 0 or POST 1), URL, headers,
 * parameters, body bytes and content type, and reports back through a NetworkImplResponseListener.
 */
package com.samsung.android.authfw.common.onpremise.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

interface NetworkImpl
{
    int GET = 0;
    int POST = 1;

    void sendRequest(
        @Method int method,
        String url,
        Map<String, String> headers,
        Map<String, String> params,
        byte[] body,
        String contentType,
        NetworkImplResponseListener listener);

    /**
     * Source-retention marker only; it is discarded at compile time and enforces nothing at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Method
    {

    }
}

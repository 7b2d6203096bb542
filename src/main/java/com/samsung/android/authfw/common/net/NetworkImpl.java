package com.samsung.android.authfw.common.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Defines a basic set of operations for network.
 */
public interface NetworkImpl {

    /** HTTP GET operation. */
    int GET = 0;

    /** HTTP POST operation. */
    int POST = 1;

    /** HTTP PUT operation. */
    int PUT = 2;

    /**
     * Annotation that holds the available values of the HTTP operation,
     * {@link #GET}, {@link #POST} and {@link #PUT}.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Method { }

    /**
     * Sends a request to the HTTP Server with the request method, url,
     * header and parameter.
     *
     * @param method the HTTP operation Code.
     * @param url the URL to be used in the operation.
     * @param header the HTTP headers to be used in the operation.
     * @param parameter the information of the request.
     * @param entity the HTTP entity to be used in the operation.
     * @param traceID the tracking ID for the request.
     * @param listener the listener for taking a result.
     */
    void sendRequest(@Method int method, String url,
            Map<String, String> header, Map<String, String> parameter, byte[] entity, String traceID,
            NetworkImplResponseListener listener);
}

package com.samsung.android.authfw.common.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface for delivering errors, results and etc. related to HTTP requests.
 */
public interface NetworkImplResponseListener {
    /**
     * Negative, so these never coincide with an HTTP status code passed as a response.
     */
    static final int RESPONSE_ERROR = -1;
    static final int NO_RESPONSE_ERROR = -2;
    static final int OPERATION_ERROR = -3;

    /**
     * Source retention only; the annotation is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NetworkErrorCode {}

    /**
     * Delivers errors.
     *
     * @param errorCode the error code.
     * @param error the error related to the HTTP request.
     */
    void onErrorResponse(@NetworkErrorCode int errorCode, NetworkImplResponse error);

    /**
     * Callback method for delivering responses.
     *
     * @param response the response of the HTTP request.
     */
    void onResponse(NetworkImplResponse response);
}

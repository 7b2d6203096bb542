/*
 * Callback pair for transport results; failures carry one of three negative codes: RESPONSE_ERROR
 * -1, NO_RESPONSE_ERROR -2, OPERATION_ERROR -3.
 */
package com.samsung.android.authfw.common.onpremise.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface NetworkImplResponseListener
{
    int NO_RESPONSE_ERROR = -2;
    int OPERATION_ERROR = -3;
    int RESPONSE_ERROR = -1;

    void onErrorResponse(@ErrorCode int errorCode, NetworkImplResponse response);

    void onResponse(NetworkImplResponse response);

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCode
    {

    }
}

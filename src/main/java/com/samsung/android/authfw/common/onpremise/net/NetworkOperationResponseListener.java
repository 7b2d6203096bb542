package com.samsung.android.authfw.common.onpremise.net;

/**
 * Callback that receives either an int result code through onError or a JSON string through
 * onResult.
 */
public interface NetworkOperationResponseListener
{
    void onError(int resultCode);

    void onResult(String jsonResult);
}

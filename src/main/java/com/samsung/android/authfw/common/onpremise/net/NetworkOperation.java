package com.samsung.android.authfw.common.onpremise.net;

/**
 * The whole contract of an operation is one no-argument sendRequest call that returns nothing.
 */
public interface NetworkOperation
{
    void sendRequest();
}

/*
 * Holds the API path prefix; getApiGroupUri joins "/o" and "/v1" into "/o/v1" on each call.
 */
package com.samsung.android.authfw.common.onpremise.net;

final class OnPremiseNetworkConfig
{
    private static final String API_GROUP = "/o";
    private static final String API_VSERSION = "/v1";
    private static final String TAG = "OnPremiseNetworkConfig";

    private OnPremiseNetworkConfig()
    {
        throw new AssertionError();
    }

    public static String getApiGroupUri()
    {
        return (API_GROUP + API_VSERSION);
    }
}

/*
 * Adapts Volley's success and error callbacks to a ServerResponseListener. A success hands over
 * the decoded body, the response headers and the Intent given at construction. Every failure,
 * whether a network error, an HTTP error or a null response, is reported as onError(255), so
 * callers cannot tell these cases apart by code.
 */
package com.samsung.android.authfw.pass.Networks;

import android.content.Intent;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.samsung.android.authfw.common.PSLog;

import java.io.UnsupportedEncodingException;

public class CommonNetworkListener implements Response.ErrorListener, Response.Listener {

    private static final String TAG = CommonNetworkListener.class.getSimpleName();
    private ServerResponseListener mServerResponseListener = null;
    private Intent mInputData = null;

    public CommonNetworkListener(ServerResponseListener argListener, Intent argInputData) {
        mServerResponseListener = argListener;
        mInputData = argInputData;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        PSLog.v(TAG, "Volley error!");

        // A null networkResponse means no HTTP response arrived, so there is no body to log.
        NetworkResponse response = error.networkResponse;

        if (response == null) {
            PSLog.e(TAG, "NetworkResponse is null");
            mServerResponseListener.onError(255);
            return;
        }

        String errorData = null;
        // The error body is decoded only for logging; Volley's single-argument parseCharset falls
        // back to ISO-8859-1 when no charset is named. If decoding fails, errorData stays null and
        // the same 255 is still reported.
        if (response.data != null && response.data.length > 0) {
            try {
            	String httpProtocol = HttpHeaderParser.parseCharset(response.headers);
                errorData = new String(response.data, httpProtocol);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "setNetworkErrorData: getHeader", e);
            }
        }

        PSLog.e(TAG, "Network Error - " + errorData);

        mServerResponseListener.onError(255);
    }

    @Override
    public void onResponse(Object response) {
        PSLog.v(TAG, "onResponse())");
        // CommonNetworkRequest delivers null when the body was empty, and that case is reported
        // here as an error.
        if (response == null) {
            PSLog.v(TAG, "Response : null");
            mServerResponseListener.onError(255);
            return;
        }

        PSLog.v(TAG, "Response :" + response.toString());

        // CommonNetworkRequest's deliverResponse passes a ResponseWithHeader, so the cast holds
        // for responses coming from that request.
        ResponseWithHeader responseWithHeader = (ResponseWithHeader) response;
        String resMessage = responseWithHeader.getData();

        PSLog.v(TAG, "ResponseJSON :" + resMessage);

        mServerResponseListener.onResult(resMessage, responseWithHeader.getHeader(), mInputData);
    }

}

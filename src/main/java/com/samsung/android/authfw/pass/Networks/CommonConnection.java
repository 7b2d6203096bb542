/*
 * Sends a JSON POST to the URI fixed at construction, through the shared VolleyQueues instance,
 * and routes the outcome to a ServerResponseListener. Each sendService call builds a fresh
 * CommonNetworkRequest with its own CommonNetworkListener, so calls carry no state between them.
 */
package com.samsung.android.authfw.pass.Networks;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.VolleyQueues;

import java.util.Map;

public class CommonConnection{
    private static final String TAG = CommonConnection.class.getSimpleName();

    protected VolleyQueues mVolleyQueues = null;
    public String mUri;

    public CommonConnection(Context context, String argUri) {
        mVolleyQueues = VolleyQueues.getInstance(context);
        mUri = argUri;
    }

    private void sendRequest(Request<ResponseWithHeader> request) {
        // Caching is turned off so each request reaches the server instead of being answered from
        // Volley's cache.
        request.setShouldCache(false);
        mVolleyQueues.addRequest(request);
    }

    public void sendService(Map<String, String> header, String json, ServerResponseListener listener){
        PSLog.v(TAG, "sendService()");

        // No input Intent is given, so on this path onResult always receives null as its third
        // argument.
        CommonNetworkListener mListener = new CommonNetworkListener(listener, null);
        CommonNetworkRequest request = new CommonNetworkRequest(mUri, mListener);
        request.addHeaders(header);
        request.setBody(json);

        PSLog.v(TAG, "connection URL[" + request.getUrl() + "]");

		// getHeaders is declared to throw AuthFailureError; a failure here only affects the log
		// line, not the request.
		try{
			PSLog.v(TAG, "connection Header[" + request.getHeaders() + "]");
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		// Set last, before queueing, since Volley reads the content type through the request's
		// getBodyContentType override when it sends.
		request.setBodyContentType("application/json;charset=UTF-8");
        sendRequest(request);
    }
}

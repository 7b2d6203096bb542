/*
 * Implements NetworkImpl on top of Volley. sendRequest wraps the caller's listener in a
 * VolleyResponse and builds a VolleyRequest carrying the caller's headers, body and content type.
 * It turns caching off and adds the request to the shared queue for the Application context.
 * parseNetworkResponse decodes the reply bytes into a NetworkImplResponse, and deliverResponse
 * passes it to VolleyResponse.onResponse. Failures go to VolleyResponse.onErrorResponse, which
 * reports response type -1 when a network response is attached and -2 when none is. onResponse
 * reports -3 when the success value is not a NetworkImplResponse.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.Checks;

import com.google.common.base.Strings;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.net.GlobalNetworkConfig;
import com.samsung.android.authfw.common.net.VolleyQueues;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class VolleyImpl implements NetworkImpl {

    private static final String TAG = "VolleyImpl";

    private final Context mContext;

    public static String getTag() {
        return TAG;
    }

    public VolleyImpl(Context context) {
        // Requiring an Application context keeps a process-wide context for the queue lookup
        // below.
        Checks.checkArgument("context is wrong", context instanceof Application);

        mContext = context;
    }

    @Override
    public void sendRequest(int method, String uri,
                            Map<String, String> headers, Map<String, String> params,
                            byte[] body, String bodyContentType,
                            NetworkImplResponseListener responseListener) {

        VolleyResponse volleyResponse = new VolleyResponse(responseListener);

        Request volleyRequest = new VolleyRequest(method, uri, volleyResponse,
                headers, params, body, bodyContentType);

        // With caching off, every send goes to the network and no reply is stored.
        volleyRequest.setShouldCache(false);

        // VolleyQueues supplies the queue for this context, and the request runs asynchronously
        // after this call.
        VolleyQueues.getInstance(mContext).addRequest(volleyRequest);
    }

    /**
     * A single instance serves both as the success listener and as the error listener of one
     * request.
     */
    public static class VolleyResponse implements Response.Listener, Response.ErrorListener {

        private final NetworkImplResponseListener mImplResponseListener;

        private VolleyResponse(NetworkImplResponseListener implResponseListener) {
            mImplResponseListener = implResponseListener;
        }

        @Override
        public void onResponse(Object response) {
            // The check is on the exact class, so a null value or a subclass of
            // NetworkImplResponse is reported as -3 with no response.
            if (response == null || response.getClass() != NetworkImplResponse.class) {
                CommonLog.e(VolleyImpl.getTag(), "response is invalid");
                mImplResponseListener.onErrorResponse(-3, null);
                return;
            }

            mImplResponseListener.onResponse((NetworkImplResponse) response);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            NetworkResponse networkResponse = volleyError.networkResponse;
            // A VolleyError with no network response (no reply, or a ParseError from
            // parseNetworkResponse) is reported as -2.
            if (networkResponse == null) {
                CommonLog.v(VolleyImpl.getTag(), "networkResponse is null");
                mImplResponseListener.onErrorResponse(-2, null);
                return;
            }

            String data = null;
            try {
                // The charset comes from Content-Type and falls back to UTF-8 when none is
                // given. A decoding failure leaves data null, and -1 is still reported with the
                // status code and headers.
                data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            } catch (UnsupportedEncodingException | NullPointerException e) {
                CommonLog.v(VolleyImpl.getTag(), "Parsing response failed");
            }

            // nullToEmpty turns a failed decode into empty data. OnPremiseNetworkOperation then
            // maps that empty data to 255.
            NetworkImplResponse implResponse =
                    new NetworkImplResponse(networkResponse.statusCode, Strings.nullToEmpty(data),
                                            networkResponse.headers);

            mImplResponseListener.onErrorResponse(-1, implResponse);
        }
    }

    /**
     * Carries the pieces passed to sendRequest and returns each one from the matching Request
     * override.
     */
    public static class VolleyRequest extends Request {

        private final Response.Listener mVolleyResponseListener;
        private final Map<String, String> mHeaders;
        private final Map<String, String> mParams;
        private final byte[] mBody;
        private final String mBodyContentType;
        private final RetryPolicy mRetryPolicy;

        private VolleyRequest(int method, String url,
                              VolleyResponse responseListener,
                              Map<String, String> headers, Map<String, String> params,
                              final byte[] body, String bodyContentType) {
            // The VolleyResponse is passed to super as the error listener and is also stored below
            // as the success listener.
            super(method, url, responseListener);
            mHeaders = headers;
            mParams = params;
            mBody = body;
            mVolleyResponseListener = responseListener;
            mBodyContentType = bodyContentType;
            // The retry policy is read once, when the request is built.
            mRetryPolicy = GlobalNetworkConfig.getDefaultRetryPolicy();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return mHeaders;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return mBody;
        }

        @Override
        public String getBodyContentType() {
            return mBodyContentType;
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return mRetryPolicy;
        }

        @Override
        public Response parseNetworkResponse(NetworkResponse networkResponse) {
            String parsed = null;
            try {
                // The charset comes from Content-Type, with UTF-8 as the fallback. A decoding
                // failure becomes a ParseError instead of a success.
                parsed = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            } catch (UnsupportedEncodingException | NullPointerException e) {
                CommonLog.e(VolleyImpl.getTag(), "parseNetworkResponse failed");
                return Response
                        .error(new ParseError(e));
            }

            NetworkImplResponse implResponse =
                    new NetworkImplResponse(networkResponse.statusCode, Strings.nullToEmpty(parsed),
                                            networkResponse.headers);

            // The cache entry is computed from the reply headers, but because shouldCache is
            // false, Volley does not store it.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
            return Response.success(implResponse, cacheEntry);
        }

        @Override
        public void deliverResponse(Object implResponse) {
            // parseNetworkResponse succeeds only with a NetworkImplResponse, so this cast holds
            // for delivered values.
            NetworkImplResponse response = (NetworkImplResponse)implResponse;
            deliverResponse(response);
        }

        public void deliverResponse(NetworkImplResponse implResponse) {
            // This hands the reply to VolleyResponse.onResponse, where the exact-class check runs
            // again.
            mVolleyResponseListener.onResponse(implResponse);
        }
    }
}

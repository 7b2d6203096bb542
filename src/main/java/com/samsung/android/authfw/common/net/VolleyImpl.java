/*
 * Adapts the NetworkImpl interface onto Volley. sendRequest wraps the caller's arguments in a
 * VolleyRequest, turns caching off and hands it to the shared VolleyQueues instance built from the
 * application context. Volley then calls parseNetworkResponse to decode the body into a
 * NetworkImplResponse, and deliverResponse passes that to the VolleyResponse, which forwards it to
 * the caller's NetworkImplResponseListener. Failures reach the same listener through
 * onErrorResponse with a negative code: -1 when a server response exists, -2 when none does, and
 * -3 when the delivered object is not a NetworkImplResponse.
 */
package com.samsung.android.authfw.common.net;


import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.Checks;

import com.google.common.base.Strings;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.samsung.android.authfw.common.CommonLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class VolleyImpl implements NetworkImpl {
    private static final String TAG = "VolleyImpl";
    private final Context mContext;

    public VolleyImpl(Context context) {
        // Requires the Application context, because the first context given to
        // VolleyQueues.getInstance builds the one shared queue that every later request uses.
        Checks.checkArgument("context is wrong", context instanceof Application);
        this.mContext = context;
    }

    public static String getTag() {
        return TAG;
    }

    @Override // com.samsung.android.authfw.common.net.NetworkImpl
    public void sendRequest(
            int method,
            String url,
            Map<String, String> headers,
            Map<String, String> params,
            byte[] body,
            String bodyContentType,
            NetworkImplResponseListener listener
    ) {
        // One VolleyResponse object serves as both the error listener, passed to Request's
        // constructor, and the success listener, stored in VolleyRequest.
        Request request = new VolleyRequest(
                method,
                url,
                new VolleyResponse(listener),
                headers,
                params,
                body,
                bodyContentType);
        // With caching off, VolleyQueues.addRequest places this request on the network queue
        // rather than the cache queue.
        request.setShouldCache(false);
        VolleyQueues.getInstance(this.mContext).addRequest(request);
    }

    /**
     * Translates Volley's success and error callbacks into calls on a single
     * NetworkImplResponseListener.
     */
    public static class VolleyResponse implements Response.Listener, Response.ErrorListener {
        private final NetworkImplResponseListener mResponseImplListener;

        private VolleyResponse(NetworkImplResponseListener responseListener) {
            this.mResponseImplListener = responseListener;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            NetworkResponse networkResponse = volleyError.networkResponse;
            // A failure with no HTTP response, such as a timeout or a failed connection, is
            // reported as -2 with a null response.
            if (networkResponse == null) {
                CommonLog.v(VolleyImpl.getTag(), "networkResponse is null");
                this.mResponseImplListener.onErrorResponse(-2, null);
                return;
            }
            String result = null;
            try {
                // UTF-8 is passed together with the response headers when choosing the
                // charset for the body bytes.
                result = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            } catch (UnsupportedEncodingException | NullPointerException ex) {
                CommonLog.v(VolleyImpl.getTag(), "Parsing response failed");
            }
            // If decoding failed, result is still null and nullToEmpty turns it into an empty
            // body, so the error response still carries the status code and headers.
            NetworkImplResponse response = new NetworkImplResponse(networkResponse.statusCode,
                    Strings.nullToEmpty(result),
                    networkResponse.headers);
            // -1 marks a server reply that Volley treated as an error. For example, a 404 arrives
            // here with statusCode 404 and its decoded body.
            this.mResponseImplListener.onErrorResponse(-1, response);
        }

        @Override
        public void onResponse(Object response) {
            // Exact class comparison, so any other object, including a subclass of
            // NetworkImplResponse, is rejected with -3.
            if (response == null || response.getClass() != NetworkImplResponse.class) {
                CommonLog.e(VolleyImpl.getTag(), "response is invalid");
                this.mResponseImplListener.onErrorResponse(-3, null);
                return;
            }
            this.mResponseImplListener.onResponse((NetworkImplResponse) response);
        }
    }

    /**
     * Request that sends the caller's headers, body and content type as given, and parses every
     * reply into a NetworkImplResponse.
     */
    public static class VolleyRequest extends Request {
        private final Map<String, String> mHeaders;
        private final Map<String, String> mParams;
        private final byte[] mBody;
        private final Response.Listener mVolleyResponseListener;
        private final String mBodyContentType;

        private VolleyRequest(int method,
                              String url,
                              VolleyResponse volleyResponseListener,
                              Map<String, String> headers,
                              Map<String, String> params,
                              byte[] body,
                              String bodyContentType) {
            super(method, url, volleyResponseListener);
            this.mHeaders = headers;
            this.mParams = params;
            this.mBody = body;
            this.mVolleyResponseListener = volleyResponseListener;
            this.mBodyContentType = bodyContentType;
            // Every request carries the retry policy from GlobalNetworkConfig instead of Volley's
            // default one.
            setRetryPolicy(GlobalNetworkConfig.getDefaultRetryPolicy());
        }

        @Override
        public void deliverResponse(Object response) {
            // Volley calls this raw-typed override, and the cast routes the call to the typed
            // overload below.
            deliverResponse((NetworkImplResponse) response);
        }

        public void deliverResponse(NetworkImplResponse response) {
            this.mVolleyResponseListener.onResponse(response);
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The body is sent exactly as given; a null body means no content is written.
            return this.mBody;
        }

        @Override
        public String getBodyContentType() {
            return this.mBodyContentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return this.mHeaders;
        }

        @Override
        public Response parseNetworkResponse(NetworkResponse networkResponse) {
            String result;
            try {
                // The charset comes from the Content-Type header, with UTF-8 when none is
                // declared. An unknown charset or null data ends in a ParseError built from the
                // exception; it carries no networkResponse, so VolleyResponse reports it as -2.
                result = new String(
                        networkResponse.data,
                        HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            } catch (UnsupportedEncodingException | NullPointerException ex) {
                CommonLog.e(VolleyImpl.getTag(), "parseNetworkResponse failed");
                ParseError error = new ParseError(ex);
                return Response.error(error);
            }
            NetworkImplResponse response = new NetworkImplResponse(
                    networkResponse.statusCode,
                    Strings.nullToEmpty(result),
                    networkResponse.headers);
            // Cache headers are parsed into the success result, but because these requests have
            // caching off, Volley does not store the entry.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
            return Response.success(response, cacheEntry);
        }
    }
}

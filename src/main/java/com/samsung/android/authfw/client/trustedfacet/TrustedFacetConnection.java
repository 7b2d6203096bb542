/*
 * Fetches a JSON document with a blocking GET through the shared Volley queue and keeps the raw
 * response of the last request so callers can inspect its status and headers.
 * getFollowingRedirects builds a FidoTrustedFacetRequest with the given headers and query map,
 * enqueues it and waits on a RequestFuture. The nested request class records the NetworkResponse
 * while parsing it. After a fetch, call getLastResponse before isRedirection or
 * getResponseHeaders, because only getLastResponse copies the request's response into
 * mLastResponse, which those two read. One instance tracks one request at a time.
 */
package com.samsung.android.authfw.client.trustedfacet;

import com.android.volley.Cache;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.common.net.GlobalNetworkConfig;
import com.samsung.android.authfw.common.net.VolleyQueues;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Based on Volley, TrustedFacetConnection handles network communication.
 *
 */
public class TrustedFacetConnection {

    private static final String TAG = TrustedFacetConnection.class.getSimpleName();

    /**
     * The request most recently built by getFollowingRedirects; each call replaces it, so
     * getLastResponse reports the latest fetch.
     */
    private FidoTrustedFacetRequest mJsonRequest = null;
    private NetworkResponse mLastResponse = null;

    public TrustedFacetConnection() { }

    /* convert the HashMap to Join HTTP Parameters */
    public String addQueryParameter(Map<String, String> query) {
        // Builds "?k1=v1&k2=v2" by appending each entry followed by "&" and cutting at the last
        // "&"; keys and values go in as given. For {a=1, b=2} this gives "?a=1&b=2", in the map's
        // iteration order. An empty map leaves only "?", which has no "&", so null is returned and
        // the request URL stays unchanged.
        StringBuilder url = new StringBuilder("?");
        Iterator<Entry<String, String>> iter = query.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            url.append(entry.getKey());
            url.append("=");
            url.append(entry.getValue());
            url.append("&");
        }
        int start = url.lastIndexOf("&");
        if (start < 0) {
            return null;
        }
        return url.substring(0, start);
    }

    public String getFollowingRedirects(Context context, String uri, String acceptType, Map<String, String> headers,
                                        Map<String, String> queryMap) {
        Checks.checkArgument("uri is null", uri != null);
        Checks.checkArgument("acceptType is null", acceptType != null);

        // The future is both the success and the error listener, so get() below yields the parsed
        // JSONObject or throws ExecutionException on a Volley error.
        RequestFuture futureRequest = RequestFuture.newFuture();

        // method 0 is GET
        mJsonRequest = new FidoTrustedFacetRequest(0, uri, new JSONObject(), futureRequest);
        if (null != headers) {
            mJsonRequest.addHeaders(headers);
        }
        mJsonRequest.setBodyContentType("application/json;charset=UTF-8");
        // The empty JSONObject body serializes to "{}". Accept is put after the caller's headers,
        // so it replaces any Accept value the caller supplied.
        mJsonRequest.addHeader("Accept", acceptType);
        mJsonRequest.addHeader("User-Agent", "O2RPC/1.0");

        if (null != queryMap) {
            mJsonRequest.setQueryString(addQueryParameter(queryMap));
        }
        // With caching off, each call goes to the network instead of being answered from a Volley
        // cache entry.
        mJsonRequest.setShouldCache(false);

        // Access the RequestQueue through your singleton class.
        VolleyQueues.getInstance(context).addRequest(mJsonRequest);

        String responseStr = null;
        // Blocks the calling thread until the request finishes. Interruption or any request
        // failure is only logged and yields null, so callers must treat null as no document.
        try {
            JSONObject response = (JSONObject) futureRequest.get();
            responseStr = response.toString();
        } catch (InterruptedException e) {
            CSLog.e(TAG, "InterruptedException");
        } catch (ExecutionException e) {
            CSLog.e(TAG, "ExecutionException");
        }
        return responseStr;
    }

    public NetworkResponse getLastResponse() {
        if (null == mJsonRequest) {
            return null;
        }

        // Takes the response captured in parseNetworkResponse. The result is null if no request
        // was made or if parsing never ran for the latest one.
        mLastResponse = mJsonRequest.getNetworkResponse();
        return mLastResponse;
    }

    public Map<String, String> getResponseHeaders() {
        return mLastResponse.headers;
    }

    public boolean isRedirection() {
        // Counts the whole 3xx range, 300 to 399 inclusive. It reads mLastResponse, so
        // getLastResponse must have returned a non-null value first.
        int sc = mLastResponse.statusCode;
        if (300 <= sc && 399 >= sc) {
            return true;
        }
        return false;
    }

    /**
     * A Volley JSON request that keeps its own header map, body content type, optional query
     * suffix and the retry policy from GlobalNetworkConfig, and remembers the NetworkResponse it
     * parsed.
     */
    public static class FidoTrustedFacetRequest extends JsonRequest {

        private Map<String, String> mHeaderMap = new HashMap<>();
        private String mBodyContentType = null;
        private String mQueryString = null;
        private NetworkResponse mNetworkResponse = null;
        private final DefaultRetryPolicy mRetryPolicy;

        /**
         * JSON parameter is valid always because parseNetworkResponse expects conditional JSONObject.
         */
        public FidoTrustedFacetRequest(int method, String url, JSONObject jsonRequest,
                                       RequestFuture future) {
            super(method, url, ((jsonRequest == null) ? null : jsonRequest.toString()), future, future);

            mRetryPolicy = GlobalNetworkConfig.getDefaultRetryPolicy();
        }

        @Override
        public Response parseNetworkResponse(NetworkResponse networkResponse) {
            // Stored before decoding, so the status and headers stay available even when the body
            // is not valid JSON.
            mNetworkResponse = networkResponse;
            try {
                // The charset comes from the response's Content-Type header and falls back to
                // utf-8. A cache entry built from the response headers is attached even though the
                // request has caching turned off.
                String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers,
                        "utf-8"));

                JSONObject jsonObject = new JSONObject(jsonString);
                Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(networkResponse);
                return Response.success(jsonObject, cache);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        public void addHeaders(Map<String, String> headers) {
            mHeaderMap.putAll(headers);
        }

        public void addHeader(String name, String value) {
            mHeaderMap.put(name, value);
        }

        public void setBodyContentType(String contentType) {
            mBodyContentType = contentType;
        }

        public void setQueryString(String queryString) {
            mQueryString = queryString;
        }

        public NetworkResponse getNetworkResponse() {
            return mNetworkResponse;
        }

        @Override
        public String getUrl() {
            if (null == mQueryString) {
                return super.getUrl();
            }
            // The query string already begins with "?", so it is appended directly to the base
            // URL.
            return super.getUrl() + mQueryString;
        }

        @Override
        public String getBodyContentType() {
            return mBodyContentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (mHeaderMap == null) {
                return Collections.emptyMap();
            }
            return mHeaderMap;
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return mRetryPolicy;
        }
    }
}

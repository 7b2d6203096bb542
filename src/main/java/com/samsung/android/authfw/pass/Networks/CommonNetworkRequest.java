/*
 * Defines a Volley POST request that carries a caller-set body, content type and header map, and
 * uses the default retry policy from GlobalNetworkConfig. It parses each reply into a
 * ResponseWithHeader holding the decoded body and the headers. The same CommonNetworkListener
 * serves as Volley's error listener and also receives successes through deliverResponse. Headers,
 * body and content type must be set before the request is queued, because Volley reads them
 * through the overrides when it sends.
 */
package com.samsung.android.authfw.pass.Networks;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.GlobalNetworkConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CommonNetworkRequest extends Request<ResponseWithHeader> {

    private final String TAG = CommonNetworkRequest.class.getSimpleName();
    private final CommonNetworkListener mVolleyListener;
    private byte[] mBodyBytes;
    /**
     * Starts empty and is never reassigned, so getHeaders returns this map rather than the base
     * class's headers.
     */
    private Map<String, String> mHeaderMap = new HashMap<String, String>();
    /**
     * Null until setBodyContentType is called; CommonConnection sets JSON with UTF-8.
     */
    private String mBodyContentType = null;
    private final RetryPolicy mRetryPolicy = GlobalNetworkConfig.getDefaultRetryPolicy();
    
    
    public CommonNetworkRequest(String url, CommonNetworkListener volleyListener) {
        super(Request.Method.POST, url, volleyListener);
        mVolleyListener = volleyListener;
    }

    /**
     * A repeated key overwrites the earlier value; addHeaders does the same for each entry it
     * copies.
     */
    public void addHeader(String key, String value) {
        mHeaderMap.put(key, value);
    }
    
    public void addHeaders(Map<String, String> headers) {
        mHeaderMap.putAll(headers);
    }

    @Override
    protected void deliverResponse(ResponseWithHeader response) {
        PSLog.v(TAG, "deliverResponse()");
        mVolleyListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null until setBody is called.
        return mBodyBytes;
    }

    @Override
    public String getBodyContentType() {
        return mBodyContentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if(mHeaderMap == null) {
            return super.getHeaders();
        }
        return mHeaderMap;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }
    
    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    protected Response<ResponseWithHeader> parseNetworkResponse(NetworkResponse response) {
        PSLog.v(TAG, "parseNetworkResponse()");

        String bodyStr = null;
        Response s;

        try {
        	// UTF-8 is used when Content-Type names no charset.
        	String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            bodyStr = new String(response.data, charset);
            
	        // A non-empty body is wrapped whether or not it is valid JSON. An empty body becomes a
	        // success with a null result and no cache entry, Volley delivers that null, and the
	        // listener turns it into onError(255).
	        if (!TextUtils.isEmpty(bodyStr)) {
	            ResponseWithHeader responseWithHeader = new ResponseWithHeader();
	            responseWithHeader.setData(bodyStr);
	            responseWithHeader.setHeader(response.headers);
	            s = Response.success(responseWithHeader, HttpHeaderParser.parseCacheHeaders(response));
	        } else {
	            s = Response.success(null, null);
	        }
	        
	        return s;

        } catch (UnsupportedEncodingException e) {
            PSLog.e(TAG, "UnsupportedEncodingException - " + e.getMessage());
            return Response.error(new ParseError(e));
        }
    }
    
    public void setBody(String body) {
        PSLog.v(TAG, "setBody()");

        // getBytes uses the platform default charset, which on Android is UTF-8; a null body
        // throws NullPointerException here.
        mBodyBytes = body.getBytes();

        int urlLength = getUrl().length();
        int headerLength = (mHeaderMap != null ? mHeaderMap.toString().length() : 0);
        int bodyLength = (mBodyBytes != null ? mBodyBytes.length : 0);
        int totalLength = urlLength + headerLength + bodyLength;
    }

    public void setBodyContentType(String type) {
        mBodyContentType = type;
    }
}

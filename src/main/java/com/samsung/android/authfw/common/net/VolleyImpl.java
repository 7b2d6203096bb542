package com.samsung.android.authfw.common.net;

import a1.b_2;
import a1.j_2;
import a1.o_2;
import a1.q_2;
import a1.r_2;
import a1.s_2;
import a1.u_2;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.f_2;

import auth.util.r0_2;

import com.samsung.android.authfw.common.CommonLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class VolleyImpl implements NetworkImpl {
    private static final String TAG = "VolleyImpl";
    private final Context mContext;

    public VolleyImpl(Context context) {
        // The context is handed to the process-wide VolleyQueues singleton, which keeps whichever
        // context reaches it first.
        f_2.f("context is wrong", context instanceof Application);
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
        o_2 request = new VolleyRequest(
                method,
                url,
                new VolleyResponse(listener),
                headers,
                params,
                body,
                bodyContentType);
        // With caching off, VolleyQueues.addRequest places this request on the queue's d rather
        // than c.
        request.setShouldCache(false);
        VolleyQueues.getInstance(this.mContext).addRequest(request);
    }

    public static class VolleyResponse implements r_2, q_2 {
        private final NetworkImplResponseListener mResponseImplListener;

        private VolleyResponse(NetworkImplResponseListener responseListener) {
            this.mResponseImplListener = responseListener;
        }

        @Override // a1.q_2
        public void onErrorResponse(u_2 volleyError) {
            j_2 networkResponse = volleyError.a;
            if (networkResponse == null) {
                CommonLog.v(VolleyImpl.getTag(), "networkResponse is null");
                this.mResponseImplListener.onErrorResponse(-2, null);
                return;
            }
            // If decoding fails, result stays null, but the listener still gets the status and
            // headers.
            String result = null;
            try {
                // ISO-8859-1 is passed together with the response headers when choosing the
                // charset for the body bytes.
                result = new String(networkResponse.b, g5.a_2.C("ISO-8859-1", networkResponse.c));
            } catch (UnsupportedEncodingException | NullPointerException ex) {
                CommonLog.v(VolleyImpl.getTag(), "Parsing response failed");
            }
            NetworkImplResponse response = new NetworkImplResponse(networkResponse.a,
                    r0_2.t(result),
                    networkResponse.c);
            this.mResponseImplListener.onErrorResponse(-1, response);
        }

        @Override // a1.r_2
        public void onResponse(Object response) {
            // This is an exact class comparison, so a subclass of NetworkImplResponse is also
            // reported as -3.
            if (response == null || response.getClass() != NetworkImplResponse.class) {
                CommonLog.e(VolleyImpl.getTag(), "response is invalid");
                this.mResponseImplListener.onErrorResponse(-3, null);
                return;
            }
            this.mResponseImplListener.onResponse((NetworkImplResponse) response);
        }
    }

    public static class VolleyRequest extends o_2 {
        private final Map<String, String> mHeaders;
        private final Map<String, String> mParams;
        private final byte[] mBody;
        private final r_2 mVolleyResponseListener;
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
            // Every request gets the shared default retry policy from GlobalNetworkConfig.
            setRetryPolicy(GlobalNetworkConfig.getDefaultRetryPolicy());
        }

        @Override // a1.o_2
        public void deliverResponse(Object response) {
            // Bridges the untyped override to the typed one; anything other than a
            // NetworkImplResponse throws ClassCastException here.
            deliverResponse((NetworkImplResponse) response);
        }

        public void deliverResponse(NetworkImplResponse response) {
            this.mVolleyResponseListener.onResponse(response);
        }

        @Override // a1.o_2
        public byte[] getBody() throws a1.a_2 {
            // Body, content type and headers are returned exactly as passed to sendRequest,
            // including null.
            return this.mBody;
        }

        @Override // a1.o_2
        public String getBodyContentType() {
            return this.mBodyContentType;
        }

        @Override // a1.o_2
        public Map<String, String> getHeaders() throws a1.a_2 {
            return this.mHeaders;
        }

        @Override // a1.o_2
        public s_2 parseNetworkResponse(j_2 networkResponse) {
            String result;
            try {
                result = new String(
                        networkResponse.b,
                        g5.a_2.C("ISO-8859-1", networkResponse.c));
            } catch (UnsupportedEncodingException | NullPointerException ex) {
                CommonLog.e(VolleyImpl.getTag(), "parseNetworkResponse failed");
                // A decoding failure becomes an error result, so it reaches onErrorResponse
                // instead of onResponse.
                a1.a_2 error = new a1.a_2(ex, 2);
                return new s_2(error);
            }
            NetworkImplResponse response = new NetworkImplResponse(
                    networkResponse.a,
                    r0_2.t(result),
                    networkResponse.c);
            b_2 cacheEntry = g5.a_2.B(networkResponse);
            return new s_2(response, cacheEntry);
        }
    }
}

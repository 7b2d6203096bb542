package com.samsung.android.authfw.common.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.samsung.android.authfw.common.CommonLog;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Holds one request queue for the whole process. It is created on first use and never replaced.
 */
public class VolleyQueues {
    private static final String TAG = "VolleyQueues";
    private static VolleyQueues INSTANCE = null;
    private RequestQueue mRequestQueue;

    /**
     * Constructor for VolleyQueues.
     *
     * @param context The context to create worker queue object.
     */
    private VolleyQueues(Context context) {
        mRequestQueue = newRequestQueSSL(context);
    }

    /**
     * Create and return an instance.
     *
     * @param context The context to create worker queue object.
     * @return Returns worker queue object.
     */
    public static synchronized VolleyQueues getInstance(Context context) {
        // Creation is synchronized and lazy. The context of any later call is ignored.
        if (INSTANCE == null) {
            INSTANCE = new VolleyQueues(context);
        }

        return INSTANCE;
    }

    /**
     * Get SSL Socket Factory.
     *
     * @return SSLSocketFactory.
     */
    private SSLSocketFactory getSSLSocketFactory() {
        CommonLog.v(TAG, "getSSLSocketFactory()");
        SSLSocketFactory sslSocketFactory = null;

        // init SSL context
        SSLContext sslContext = null;
        try {
            // TLSv1.2 context with the default key managers, trust managers and random source.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
        } catch (KeyManagementException e) {
            CommonLog.e(TAG, "KeyManagementException");
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "NoSuchAlgorithmException");
        }

        // init SSL SocketFactory
        sslSocketFactory = new CustomSSLSocketFactory(
                (sslContext != null) ? sslContext.getSocketFactory() : sslSocketFactory);

        return sslSocketFactory;
    }

    /**
     * Create new request queue. It will be used to process the request though http https protocol.
     * If an SSL socket factory is available the queue uses it,
     * else it will create the default request queue.
     *
     * @param context The context to create request queue object.
     * @return Returns request Queue.
     */
    private RequestQueue newRequestQueSSL(Context context) {
        CommonLog.v(TAG, "newRequestQueSSL()");
        SSLSocketFactory sslSocketFactory = getSSLSocketFactory();
        RequestQueue requestQueue;

        if (sslSocketFactory == null) {
            CommonLog.v(TAG, "sslSocketFactory is null");
            requestQueue = Volley.newRequestQueue(context);
        } else {
            CommonLog.v(TAG, "sslSocketFactory is not null");
            requestQueue = Volley.newRequestQueue(context, new HurlStack(null, sslSocketFactory));
        }

        return requestQueue;
    }

    /**
     * Add a request to queue.
     *
     * @param request The request which needs to be added.
     */
    public void addRequest(Request request) {
        // The queue gives each request the next sequence number; requests with caching off go
        // straight to the network queue, the rest to the cache queue.
        mRequestQueue.add(request);
    }
}

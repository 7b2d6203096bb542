/*
 * Builds and caches a Volley RequestQueue whose HTTPS connections go through
 * CustomSSLSocketFactory, and hands out a common retry policy for requests. getInstance keeps the
 * first Context it receives. getRequestQueue builds the queue on its first call via
 * newRequestQueSSL, which wraps a TLSv1.2 SSLContext's factory and passes it to a HurlStack.
 */
package com.samsung.android.authfw.common.Network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.samsung.android.authfw.common.PSLog;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Networks {
	private static final String TAG = Networks.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private Context mContext;
    static {
        // Runs once at class load, so the Volley log tag and debug flag apply to the whole process
        // before any queue exists.
        VolleyLog.setTag("AuthFW_Volley");
        VolleyLog.DEBUG = false;
    }
    private static final int SOCKET_TIME_OUT = 2500;
    private static final int RETRY_COUNT = 1;
    private static final float MULTIPLIER = 1f;

	private static Networks INSTANCE = null;

	public Networks(Context context)
    {
        this.mContext = context;
    }

	/**
	 * Later calls ignore their context argument and return the instance built from the first one.
	 */
	public static synchronized Networks getInstance(Context context)
    {
        if(INSTANCE == null) {
        	INSTANCE = new Networks(context);
        }
        return INSTANCE;
    }

	/**
	 * Every call builds a new DefaultRetryPolicy from 2500, 1 and 1f.
	 */
	public static DefaultRetryPolicy getRetryPolicy()
	{
		// Under Volley's backoff, the first attempt times out after 2500 ms and the single retry
		// after 2500 + 2500 × 1 = 5000 ms.
		return new DefaultRetryPolicy(SOCKET_TIME_OUT, RETRY_COUNT, MULTIPLIER);
	}

	private SSLSocketFactory getSSLSocketFactory()
    {
        PSLog.v(TAG, "getSSLSocketFactory()");
        SSLContext sslContext = null;

		try {
			sslContext = SSLContext.getInstance("TLSv1.2");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);
		} catch (KeyManagementException e) {
			PSLog.e(TAG, "KeyManagementException");
		} catch (NoSuchAlgorithmException e) {
			PSLog.e(TAG, "NoSuchAlgorithmException");
		}

		return new CustomSSLSocketFactory(sslContext != null ? sslContext.getSocketFactory() : null);
    }

	private RequestQueue newRequestQueSSL()
	{
		PSLog.v(TAG, "newRequestQueSSL()");

		SSLSocketFactory sslSocketFactory = getSSLSocketFactory();

		if(sslSocketFactory == null)
		{
			PSLog.v(TAG, "sslSocketFactory is null");
			return Volley.newRequestQueue(mContext);
		}
		else
		{
			PSLog.v(TAG, "sslSocketFactory is not null");
			// The null first argument means URLs are not rewritten; the stack uses the custom
			// factory for HTTPS connections.
			return Volley.newRequestQueue(mContext, new HurlStack(null, sslSocketFactory));
		}
	}

	public RequestQueue getRequestQueue()
    {
		// Built once and reused, so later calls return the same queue.
		if(this.mRequestQueue == null)
        {
            this.mRequestQueue = newRequestQueSSL();
        }
        return this.mRequestQueue;
    }
}

/*
 * Wraps another SSLSocketFactory so that every socket it hands out is limited to TLSv1.2 and to a
 * fixed list of AES cipher suites chosen by Android API level. Each createSocket overload lets the
 * delegate build the socket, casts it to SSLSocket, and passes it through initSslSocket before
 * returning it. The same API-level check picks the list reported by getDefaultCipherSuites, the
 * list reported by getSupportedCipherSuites and the list enabled on sockets, so all three agree.
 * The delegate is supplied once at construction and is never replaced.
 */
package com.samsung.android.authfw.common.Network;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * Factory that actually opens the sockets; this class only reconfigures what it returns.
     */
    private final SSLSocketFactory delegate;

    /**
     * Used for API levels 20 through 22; holds 28 suites, which are the 16 of sCiphersH23 plus
     * DHE_DSS and non-ephemeral ECDH suites.
     */
    static  String[] sCiphersU22 = { "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
        "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
        "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384", "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384", "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        "TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384",
        "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
    };

    /**
     * Used for every API level outside 20 to 22, for example 19, or 23 and above.
     */
    static String[] sCiphersH23 = { "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",};

    public CustomSSLSocketFactory(SSLSocketFactory delegate)
    {
        this.delegate = delegate;
    }

    private static String[] setupPreferredDefaultCipherSuites(SSLSocketFactory delegate)
    {
        // Example: SDK_INT 21 passes both bounds and gets sCiphersU22, while 19 or 23 fails one
        // bound and gets sCiphersH23.
        if (Build.VERSION.SDK_INT >= 20
                && Build.VERSION.SDK_INT <= 22) {
            return sCiphersU22;
        } else {
            return sCiphersH23;
        }
    }

    private static String[] setupPreferredSupportedCipherSuites(SSLSocketFactory delegate)
    {
        if (Build.VERSION.SDK_INT >= 20
                && Build.VERSION.SDK_INT <= 22) {
            return sCiphersU22;
        } else {
            return sCiphersH23;
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        Socket socket = delegate.createSocket(host, port);
        // The cast assumes the delegate returns an SSLSocket; any other socket type would raise
        // ClassCastException here.
        initSslSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(String address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        initSslSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        Socket socket = delegate.createSocket(host, port);
        initSslSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        initSslSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over the already connected socket s; with autoClose true, closing the
        // returned socket also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        initSslSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return setupPreferredDefaultCipherSuites(delegate);
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        // Reports the same list as getDefaultCipherSuites, so callers see only the suites this
        // class will enable.
        return setupPreferredSupportedCipherSuites(delegate);
    }

    protected SSLSocket initSslSocket(SSLSocket sslSocket)
    {
        // setEnabledCipherSuites throws IllegalArgumentException for any name the underlying
        // provider does not support, so every entry of the chosen list must exist on the device.
        sslSocket.setEnabledCipherSuites(setupPreferredDefaultCipherSuites(delegate));
        // Replaces the protocol list outright, so the socket negotiates only TLSv1.2 and a server
        // without it fails the handshake.
        sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
        return sslSocket;
    }
}

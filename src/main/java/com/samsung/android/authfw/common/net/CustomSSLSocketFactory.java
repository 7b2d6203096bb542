/*
 * Wraps another SSLSocketFactory so that every socket it creates is limited to TLSv1.2 and to a
 * fixed list of six AES-GCM cipher suites. Each overridden createSocket overload passes its
 * arguments unchanged to the delegate, casts the result to SSLSocket and sends it through
 * initSslSocket before returning it. getDefaultCipherSuites and getSupportedCipherSuites report
 * the same fixed list, whatever the delegate supports. The wrapper holds no state beyond the
 * delegate reference.
 */
package com.samsung.android.authfw.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

    /**
     * Creates the real sockets; set once in the constructor.
     */
    private final SSLSocketFactory delegate;

    /*
     * The following CIPHER list is for H_23
     */
    private static String[] sCiphersH23 = {
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_CBC_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384"
    };

    /*
     * The following CIPHER list is for H_26
     */
    private static String[] sCiphersH26 = {
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_CBC_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384"
    };

    /*
     * The following CIPHER list is for H_29
     */
    private static String[] sCiphersH29 = {
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384"
    };

    /**
     * Picks the list applied to sockets: the H29 list of six GCM suites, which is the H26 list
     * without its CBC entries. H26 is itself the H23 list without its four DHE suites.
     */
    private static String[] getCipherSuites() {
        return sCiphersH29;
    }

  /** Sets up a custom socket factory with the preferred cipher suites. */
    public CustomSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Enables the fixed suites, then limits the protocols to TLSv1.2 alone, and returns the same
     * socket object. If the platform lacks a listed suite or the protocol, the setters throw
     * IllegalArgumentException, which propagates out of createSocket.
     */
    private SSLSocket initSslSocket(SSLSocket socket) {
        socket.setEnabledCipherSuites(setupPreferredDefaultCipherSuites(delegate));

        socket.setEnabledProtocols(new String[] { "TLSv1.2" });

        return socket;
    }

    /**
     * Returns getCipherSuites() whichever factory is passed, so the answer is always the H29 list.
     */
    private static String[] setupPreferredDefaultCipherSuites(SSLSocketFactory delegate) {
        return getCipherSuites();
    }

    /**
     * Gives the same result as the default-suite helper, so both queries report one list.
     */
    private static String[] setupPreferredSupportedCipherSuites(SSLSocketFactory delegate) {
        return getCipherSuites();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return setupPreferredDefaultCipherSuites(delegate);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return setupPreferredSupportedCipherSuites(delegate);
    }

    /**
     * Layers TLS over an already connected socket; autoClose goes to the delegate and decides
     * whether closing the TLS socket also closes the underlying one. The cast expects an SSLSocket
     * from the delegate; any other type raises ClassCastException.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return initSslSocket((SSLSocket) delegate.createSocket(
                socket, host, port, autoClose));
    }

    /**
     * Follows the same pattern: the delegate creates the socket, then initSslSocket restricts it.
     * This works because the TLS handshake starts only on first I/O or on startHandshake.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return initSslSocket((SSLSocket) delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return initSslSocket((SSLSocket) delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return initSslSocket((SSLSocket) delegate.createSocket(
                host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return initSslSocket((SSLSocket) delegate.createSocket(
                address, port, localAddress, localPort));
    }
}

/*
 * Opens a TCP connection to the CA and exchanges length-prefixed frames over it. UpdateCertificate
 * creates one connector per exchange, alternates send() and receive(), and calls close() when it
 * is done.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.samsung.android.authfw.common.utils.FileUtil;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class ZenbevexConnector
{
    /**
     * Connect timeout in milliseconds (10 s); the read timeout below is 240 000 ms, or 4 minutes
     * per blocking read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private DataInputStream mInBound;
    private DataOutputStream mOutBound;
    private Socket mSocket;
    private static final String TAG;
    private static final int READ_TIMEOUT = 240000;
    
    static {
        TAG = ZenbevexConnector.class.getSimpleName();
    }
    
    /**
     * If connect or stream setup fails, the error is logged and rethrown, so no half-built
     * connector reaches the caller.
     */
    public ZenbevexConnector(final String host, final int port) throws IOException {
        this.mOutBound = null;
        this.mInBound = null;
        try {
            this.mSocket = new Socket();
            final InetSocketAddress endpoint = new InetSocketAddress(host, port);
            this.mSocket.connect(endpoint, CONNECT_TIMEOUT);
            this.mSocket.setSoTimeout(READ_TIMEOUT);
            this.mOutBound = new DataOutputStream(this.mSocket.getOutputStream());
            this.mInBound = new DataInputStream(this.mSocket.getInputStream());
        }
        catch (IOException ex) {
            PSLog.e(ZenbevexConnector.TAG, "socket connect error. " + ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Closes the streams before the socket and clears each field.
     */
    public void close() {
        FileUtil.closeQuietly(this.mInBound);
        this.mInBound = null;
        FileUtil.closeQuietly(this.mOutBound);
        this.mOutBound = null;
        FileUtil.closeQuietly(this.mSocket);
        this.mSocket = null;
    }
    
    // Frame: 4-byte length (payload + 1), one bitmask byte, then the payload
    public byte[] receive() {
        try {
            final int length = this.mInBound.readInt();
            // A length below 1 cannot cover the bitmask byte and is rejected.
            if (length < 1) {
                PSLog.e(ZenbevexConnector.TAG, "Socket receive error : invalid length field.");
                return null;
            }
            // read() returns 0–255, or -1 at end of stream, so a bitmask byte of 0 or a missing
            // byte both return null.
            if (this.mInBound.read() < 1) {
                PSLog.e(ZenbevexConnector.TAG, "Socket receive error : bitmask field does not exist.");
                return null;
            }
            int remaining = length - 1;
            final ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(remaining, 8192));
            final byte[] chunk = new byte[8192];
            // Reads in pieces of at most 8192 bytes until the declared size arrives. For example,
            // length 20001 leaves 20000 payload bytes, taking at least three reads. An early end
            // of stream is thrown as EOFException and then returned as null.
            while (remaining > 0) {
                final int read = this.mInBound.read(chunk, 0, Math.min(chunk.length, remaining));
                if (read < 0) {
                    throw new EOFException();
                }
                data.write(chunk, 0, read);
                remaining -= read;
            }
            return data.toByteArray();
        }
        catch (IOException ex) {
            PSLog.e(ZenbevexConnector.TAG, "receiving fail. " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Writes the header as data.length + 1 followed by a bitmask byte of 0, then the payload. For
     * example, a 300-byte message goes out with a length field of 301.
     */
    public void send(final byte[] data) throws IOException {
        this.mOutBound.writeInt(data.length + 1);
        this.mOutBound.write(0);
        this.mOutBound.flush();
        this.mOutBound.write(data);
        this.mOutBound.flush();
    }
}

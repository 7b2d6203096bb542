/*
 * Sends one length-framed message over a TCP socket and reads one framed reply. connect must run
 * before sendAndReceive; it opens the socket through the shared SocketFactoryProvider's factory
 * when one is set, otherwise as a plain Socket. close ends the connection, after which
 * sendAndReceive fails with "not connected!" because the field still points at the closed socket.
 */
package app.protocol;

import analytics.util.SocketFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public final class TcpClient {
    public Socket socket;
    public final String host;
    public final int port;

    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Does nothing when the client never connected; an IOException while closing is dropped.
     */
    public final void close() {
        try {
            Socket current = this.socket;
            if (current != null) {
                current.close();
            }
        } catch (IOException ignored) {
        }
    }

    public final void connect() throws IOException {
        // Make sure the shared provider instance exists.
        synchronized (SocketFactoryProvider.class) {
            if (SocketFactoryProvider.instance == null) {
                SocketFactoryProvider.instance = new SocketFactoryProvider();
            }
        }
        String host = this.host;
        int port = this.port;
        Socket created;
        try {
            SocketFactory socketFactory = SocketFactoryProvider.socketFactory;
            created = socketFactory != null ? socketFactory.createSocket(host, port) : new Socket(host, port);
        } catch (SocketException e) {
            // The SocketException is rethrown as a plain IOException that carries only its
            // message.
            throw new IOException(e.getMessage());
        }
        this.socket = created;
    }

    public final byte[] sendAndReceive(byte[] payload) {
        try {
            Socket sendSocket = this.socket;
            if (sendSocket == null || sendSocket.isClosed()) {
                throw new IllegalStateException("not connected!");
            }
            OutputStream outputStream = this.socket.getOutputStream();
            // Frame header: 4-byte big-endian length (payload + 1) followed by a zero byte.
            int length = payload.length + 1;
            // The byte count is the number of hex digits rounded up to whole bytes: a 300-byte
            // payload gives length 301 = 0x12D, three digits, so 2 bytes 0x01 0x2D, copied to
            // header[2..3] to make the header 00 00 01 2D 00.
            int lengthSize = (Integer.toHexString(length).length() + 1) / 2;
            byte[] lengthBytes = new byte[lengthSize];
            for (int index = 0; index < lengthSize; index++) {
                lengthBytes[index] = (byte) ((length >>> (((lengthSize - 1) - index) * 8)) & 255);
            }
            byte[] header = new byte[5];
            // Right-aligning into the first four bytes leaves leading zeros, which gives the
            // big-endian form; header[4] stays zero.
            System.arraycopy(lengthBytes, 0, header, 4 - lengthSize, lengthSize);
            outputStream.write(header);
            outputStream.write(payload, 0, payload.length);
            outputStream.flush();
            Socket receiveSocket = this.socket;
            if (receiveSocket == null || receiveSocket.isClosed()) {
                throw new IllegalStateException("not connected!");
            }
            byte[] responseHeader = new byte[5];
            InputStream inputStream = this.socket.getInputStream();
            int headerRead = 0;
            // read may return fewer bytes than asked, so it loops until 5 header bytes arrive or
            // the stream ends.
            while (headerRead < responseHeader.length) {
                int count = inputStream.read(responseHeader, headerRead, responseHeader.length - headerRead);
                if (count < 0) {
                    break;
                }
                headerRead += count;
            }
            int responseLength = 0;
            // Decodes the first four bytes big-endian and ignores the fifth. Example: 00 00 00 0A
            // gives 10, so 9 body bytes are expected.
            for (int index = 0; index < 4; index++) {
                responseLength = (responseLength << 8) | (responseHeader[index] & 255);
            }
            // The announced length counts the header's trailing byte, so the body is one shorter.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(responseLength);
            byte[] buffer = new byte[1024];
            int bodyLength = responseLength - 1;
            // Reads in 1 KB chunks until at least the expected body size is buffered; the end of
            // the stream stops it early and returns what arrived.
            while (byteArrayOutputStream.size() < bodyLength) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets the compiler see that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

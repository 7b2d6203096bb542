package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class TcpClientTest {
    /** What the server end does with the one connection that the client opens. */
    private interface Peer {
        void serve(Socket socket) throws Exception;
    }

    /** Connects a TcpClient to a local peer, sends the request and returns the client's answer. */
    private static byte[] exchange(byte[] request, Peer peer) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    peer.serve(socket);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            thread.start();

            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
            client.connect();
            byte[] answer = client.sendAndReceive(request);
            client.close();
            thread.join();
            return answer;
        }
    }

    @Test
    public void framesTheRequestAndReadsTheFramedAnswer() throws Exception {
        AtomicReference<byte[]> header = new AtomicReference<>();
        AtomicReference<byte[]> body = new AtomicReference<>();
        byte[] answer = exchange(new byte[] {1, 2, 3}, socket -> {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] h = new byte[5];
            in.readFully(h);
            byte[] b = new byte[3];
            in.readFully(b);
            header.set(h);
            body.set(b);
            OutputStream out = socket.getOutputStream();
            // the announced length counts the header's trailing zero byte
            out.write(new byte[] {0, 0, 0, 3, 0, 7, 8});
            out.flush();
        });

        assertArrayEquals(new byte[] {0, 0, 0, 4, 0}, header.get());
        assertArrayEquals(new byte[] {1, 2, 3}, body.get());
        assertArrayEquals(new byte[] {7, 8}, answer);
    }

    @Test
    public void readsAnAnswerWhoseHeaderComesInTwoParts() throws Exception {
        byte[] answer = exchange(new byte[] {1}, socket -> {
            new DataInputStream(socket.getInputStream()).readFully(new byte[6]);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] {0, 0});
            out.flush();
            Thread.sleep(200);
            out.write(new byte[] {0, 3, 0, 7, 8});
            out.flush();
        });

        assertArrayEquals(new byte[] {7, 8}, answer);
    }

    @Test
    public void refusesToSendBeforeConnecting() {
        TcpClient client = new TcpClient("127.0.0.1", 1);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> client.sendAndReceive(new byte[] {1}));
        assertEquals("not connected!", e.getMessage());
    }
}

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
    @Test
    public void framesTheRequestAndReadsTheFramedAnswer() throws Exception {
        AtomicReference<byte[]> header = new AtomicReference<>();
        AtomicReference<byte[]> body = new AtomicReference<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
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
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            peer.start();

            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
            client.connect();
            byte[] answer = client.sendAndReceive(new byte[] {1, 2, 3});
            client.close();
            peer.join();

            assertArrayEquals(new byte[] {0, 0, 0, 4, 0}, header.get());
            assertArrayEquals(new byte[] {1, 2, 3}, body.get());
            assertArrayEquals(new byte[] {7, 8}, answer);
        }
    }

    @Test
    public void readsAnAnswerWhoseHeaderComesInTwoParts() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    new DataInputStream(socket.getInputStream()).readFully(new byte[6]);
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[] {0, 0});
                    out.flush();
                    Thread.sleep(200);
                    out.write(new byte[] {0, 3, 0, 7, 8});
                    out.flush();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            peer.start();

            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
            client.connect();
            byte[] answer = client.sendAndReceive(new byte[] {1});
            client.close();
            peer.join();

            assertArrayEquals(new byte[] {7, 8}, answer);
        }
    }

    @Test
    public void refusesToSendBeforeConnecting() {
        TcpClient client = new TcpClient("127.0.0.1", 1);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> client.sendAndReceive(new byte[] {1}));
        assertEquals("not connected!", e.getMessage());
    }
}

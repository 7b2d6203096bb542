package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CA's CMP server stands on this machine: it reads one request frame and writes back the given answer bytes. */
@RunWith(RobolectricTestRunner.class)
public class ZenbevexConnectorTest {

    private static byte[] exchange(byte[] request, byte[] answer, AtomicReference<byte[]> seen) throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread ca = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] frame = new byte[4 + 1 + request.length];
                    in.readFully(frame);
                    seen.set(frame);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.write(answer);
                    out.flush();
                } catch (Exception ignored) {
                    // the client sees the closed connection
                }
            });
            ca.start();
            ZenbevexConnector connector = new ZenbevexConnector("127.0.0.1", server.getLocalPort());
            connector.send(request);
            byte[] received = connector.receive();
            connector.close();
            ca.join(5000);
            return received;
        }
    }

    @Test
    public void sendsALengthAndBitmaskHeaderAndReadsTheAnswerPayload() throws Exception {
        AtomicReference<byte[]> seen = new AtomicReference<>();
        byte[] payload = exchange(new byte[] {7, 8, 9}, new byte[] {0, 0, 0, 3, 1, 42, 43}, seen);
        assertArrayEquals(new byte[] {42, 43}, payload);
        assertArrayEquals(new byte[] {0, 0, 0, 4, 0, 7, 8, 9}, seen.get());
    }

    @Test
    public void refusesAnswersWithoutLengthBitmaskOrWholePayload() throws Exception {
        AtomicReference<byte[]> seen = new AtomicReference<>();
        assertNull(exchange(new byte[] {1}, new byte[] {0, 0, 0, 0, 1}, seen));
        assertNull(exchange(new byte[] {1}, new byte[] {0, 0, 0, 2, 0, 5}, seen));
        assertNull(exchange(new byte[] {1}, new byte[] {0, 0, 0, 5, 1, 5, 6}, seen));
    }
}

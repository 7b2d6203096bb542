package zenvetia.core.provider.rsa.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.KeyStateException;

public class PKCS1PaddingTest {

    @Test
    public void padsAndUnpads() throws Exception {
        PKCS1Padding padding = new PKCS1Padding();
        byte[] message = {7, 0, 9};
        byte[] block = padding.encode(message, 32);
        assertEquals(32, block.length);
        assertEquals(0x02, block[0]);
        assertArrayEquals(message, padding.decode(block));
    }

    @Test
    public void rejectsMalformedBlocks() throws Exception {
        byte[] wrongType = {0x01, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 5};
        byte[] noMarker = {0x02, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5};
        byte[] shortPadding = {0x02, 1, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5};
        for (byte[] bad : new byte[][] {new byte[9], wrongType, noMarker, shortPadding}) {
            try {
                new PKCS1Padding().decode(bad);
                fail("accepted a malformed block");
            } catch (CipherStateException expected) {
                // refused
            }
        }
        try {
            new PKCS1Padding().encode(new byte[23], 32);
            fail("padded a message with fewer than 8 padding bytes");
        } catch (KeyStateException expected) {
            // refused
        }
    }
}

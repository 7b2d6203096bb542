package zenvetia.core.crypto.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class Asn1NodeTest {

    @Test
    public void sequenceRoundTrip() throws Exception {
        Asn1Sequence sequence = new Asn1Sequence();
        sequence.addChild(new Asn1Integer(BigInteger.valueOf(300)));
        sequence.addChild(new Asn1OctetString(new byte[] {1, 2}));
        byte[] der = sequence.encode();
        assertArrayEquals(new byte[] {0x30, 0x08, 0x02, 0x02, 0x01, 0x2c, 0x04, 0x02, 0x01, 0x02}, der);

        Asn1Node parsed = Asn1Node.parseDocument(der);
        assertTrue(parsed instanceof Asn1Sequence);
        Asn1Container container = (Asn1Container) parsed;
        assertEquals(2, container.getChildren().size());
        assertEquals(BigInteger.valueOf(300), ((Asn1Integer) container.getChildren().get(0)).toBigInteger());
        assertArrayEquals(new byte[] {1, 2}, ((Asn1Primitive) container.getChildren().get(1)).encodeContent());
    }

    @Test
    public void malformedLengthIsRejected() {
        // the outer length claims 16 bytes, only 4 follow; then a long form length past the end
        for (byte[] bad : new byte[][] {{0x30, 0x10, 0x02, 0x01, 0x05}, {0x04, (byte) 0x82, 0x01}}) {
            try {
                Asn1Node.parseDocument(bad);
                fail("accepted a truncated encoding");
            } catch (Asn1Exception expected) {
                // the parser refuses it
            }
        }
    }
}

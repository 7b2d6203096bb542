package com.samsung.android.authfw.crosscuttingconcern.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TlvDecoderTest {
    private static final short OUTER = 0x3801;
    private static final short INNER = 0x0102;

    private static byte[] message() {
        byte[] inner = TlvEncoder.newEncoder(INNER).putBytes(new byte[] {7, 8, 9}).encode();
        return TlvEncoder.newEncoder(OUTER).putUint16((short) 0x8001).putBytes(inner).putByte((byte) 5).encode();
    }

    @Test
    public void readsWhatTheEncoderWrote() {
        TlvDecoder decoder = TlvDecoder.newDecoder(OUTER, message());
        assertEquals(0x8001, decoder.getUint16() & 0xffff);
        assertTrue(decoder.isTag(INNER));
        assertFalse(decoder.isTag(OUTER));
        assertArrayEquals(new byte[] {2, 1, 3, 0, 7, 8, 9}, decoder.getTlv());
        assertEquals(INNER, decoder.getCurTag());
        assertArrayEquals(new byte[] {5}, decoder.getValue());
        assertEquals(5, decoder.getByte());
    }

    @Test
    public void rejectsMalformedInput() {
        byte[] wire = message();
        assertThrows(IllegalStateException.class, () -> TlvDecoder.newDecoder(OUTER, new byte[0]));
        assertThrows(IllegalStateException.class, () -> TlvDecoder.newDecoder(INNER, wire));
        // declared length one short of what follows the header
        byte[] shortLength = wire.clone();
        shortLength[2]--;
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> TlvDecoder.newDecoder(OUTER, shortLength));
        assertEquals("length mismatch. decodedLength = " + (wire.length - 5) + ", length - 4 = " + (wire.length - 4),
                e.getMessage());
        // an inner TLV that claims more bytes than remain
        byte[] overrun = wire.clone();
        overrun[8] = 10;
        TlvDecoder decoder = TlvDecoder.newDecoder(OUTER, overrun);
        decoder.getUint16();
        assertThrows(IllegalStateException.class, decoder::getTlv);
    }
}

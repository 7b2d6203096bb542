package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class TlvExtensionTest {
    private static byte[] critical() {
        return TlvExtensionCritical.newBuilder(
                TlvExtensionId.newBuilder("SEC_EXT".getBytes(StandardCharsets.UTF_8)).build(),
                TlvExtensionData.newBuilder(new byte[] {1, 2, 3}).build()).build().encode();
    }

    @Test
    public void encodesNestedTlvsAndReadsThemBack() {
        byte[] wire = critical();
        // 0x3E11 little-endian, then the length of the two nested TLVs: 4 + 7 and 4 + 3
        assertArrayEquals(new byte[] {0x11, 0x3E, 18, 0}, Arrays.copyOf(wire, 4));
        TlvExtension read = new TlvExtensionCritical(wire);
        assertEquals("SEC_EXT", new String(read.getTlvExtensionId().getId(), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] {1, 2, 3}, read.getTlvExtensionData().getData());
        assertArrayEquals(wire, read.encode());
    }

    @Test
    public void rejectsAnotherTagOrAShortBuffer() {
        byte[] wire = critical();
        assertThrows(IllegalStateException.class, () -> new TlvExtensionNormal(wire));
        assertThrows(IllegalStateException.class, () -> new TlvExtensionCritical(Arrays.copyOf(wire, wire.length - 1)));
    }
}

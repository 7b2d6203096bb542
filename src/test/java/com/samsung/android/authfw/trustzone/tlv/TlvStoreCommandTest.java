package com.samsung.android.authfw.trustzone.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

public class TlvStoreCommandTest {
    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static TlvStoreCommand command(byte[] mapKey) {
        return TlvStoreCommand.newBuilder(TlvMapKey.newBuilder(mapKey).build(),
                TlvMapValue.newBuilder(new byte[] {5, 6, 7}).build(),
                TlvAccessToken.newBuilder(filled(32, 2)).build(),
                TlvDeviceKeyKeyHandle.newBuilder(new byte[] {3}).build(),
                TlvNonce.newBuilder(filled(32, 4)).build(),
                TlvAuthVerifyToken.newBuilder(new byte[] {9, 9}).build()).build();
    }

    @Test
    public void encodesTheCommandAndReadsItBack() {
        byte[] wire = command(filled(32, 1)).encode();
        // 0x3525 little-endian, then the length of the six children that follow the header
        assertEquals(0x25, wire[0] & 0xff);
        assertEquals(0x35, wire[1] & 0xff);
        assertEquals(wire.length - 4, (wire[2] & 0xff) | (wire[3] & 0xff) << 8);

        TlvStoreCommand read = new TlvStoreCommand(wire);
        assertArrayEquals(filled(32, 1), read.getTlvMapKey().getMapKey());
        assertArrayEquals(new byte[] {5, 6, 7}, read.getTlvMapValue().getMapValue());
        assertArrayEquals(filled(32, 4), read.getTlvAvtNonce().getNonce());
        assertArrayEquals(wire, read.encode());
    }

    @Test
    public void rejectsMalformedInput() {
        byte[] wire = command(filled(32, 1)).encode();
        byte[] wrongTag = wire.clone();
        wrongTag[1] = 0x36;
        assertThrows(IllegalStateException.class, () -> new TlvStoreCommand(wrongTag));
        byte[] truncated = Arrays.copyOf(wire, wire.length - 1);
        assertThrows(IllegalStateException.class, () -> new TlvStoreCommand(truncated));
        // the map key is exactly 32 bytes
        assertThrows(IllegalArgumentException.class, () -> command(filled(31, 1)));
    }

    @Test
    public void clearZeroesTheSecretValues() {
        byte[] mapKey = filled(32, 1);
        TlvStoreCommand command = command(mapKey);
        command.encode();
        command.clear();
        assertArrayEquals(new byte[32], mapKey);
        assertArrayEquals(new byte[3], command.getTlvMapValue().getMapValue());
    }
}

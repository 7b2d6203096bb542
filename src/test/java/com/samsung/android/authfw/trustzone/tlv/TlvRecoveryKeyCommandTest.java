package com.samsung.android.authfw.trustzone.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TlvRecoveryKeyCommandTest {
    private static TlvRecoveryKeyCommand.Builder builder() {
        return TlvRecoveryKeyCommand.newBuilder(TlvUserId.newBuilder(new byte[] {1}).build(),
                TlvWrappedKey.newBuilder(new byte[] {2, 2}).build(),
                TlvHash.newBuilder(new byte[] {3}).build(),
                TlvKeyType.newBuilder(new byte[] {4}).build());
    }

    @Test
    public void readsBackWhatItWritesWithAnOptionalAssertionBeforeTheKey() {
        TlvProvisionAssertionPsk psk = TlvProvisionAssertionPsk.newBuilder(
                TlvProvisionData.newBuilder(TlvVersion.newBuilder((short) 1).build(),
                        TlvServerKeyHandle.newBuilder(new byte[] {5}).build()).build(),
                TlvSignature.newBuilder(new byte[] {6}).build()).build();
        byte[] wire = builder().setTlvProvisionAssertionPsk(psk).build().encode();

        TlvRecoveryKeyCommand read = new TlvRecoveryKeyCommand(wire);
        assertNull(read.getTlvProvisionAssertion());
        assertNotNull(read.getTlvProvisionAssertionPsk());
        assertArrayEquals(new byte[] {2, 2}, read.getTlvWrappedPkek().getWrappedKey());
        assertArrayEquals(new byte[] {4}, read.getTlvKeyType().getKeyType());
        assertArrayEquals(wire, read.encode());
    }

    @Test
    public void needsOneOfTheAssertions() {
        assertThrows(IllegalArgumentException.class, () -> builder().build());
    }
}

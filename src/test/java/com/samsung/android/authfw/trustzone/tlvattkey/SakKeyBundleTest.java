package com.samsung.android.authfw.trustzone.tlvattkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeyType;

import org.junit.Test;

public class SakKeyBundleTest {
    private static SakKeyBundle bundle(DeviceAttestationKeyType type, byte[] sakCertificate) {
        return SakKeyBundle.newBuilder(TlvKeyType.newBuilder(type.getType()).build(),
                TlvKeySpec.newBuilder(DeviceAttestationKeySpec.SECP384R1_SHA384withECDSA.getSpec()).build(),
                TlvSakServiceKeyhandle.newBuilder(new byte[] {1, 2}).build(),
                TlvSakCertificate.newBuilder(sakCertificate).build(),
                TlvSakServiceCertificate.newBuilder(new byte[] {4}).build()).build();
    }

    @Test
    public void encodesTheChildrenBackToBackWithOneByteTags() {
        assertArrayEquals(new byte[] {
                0x0F, 4, 0, 2, 0, 0, 0,
                0x0E, 4, 0, 2, 0, 0, 0,
                0x06, 2, 0, 1, 2,
                0x07, 1, 0, 3,
                0x08, 1, 0, 4},
                bundle(DeviceAttestationKeyType.SAK_V2, new byte[] {3}).encode());
    }

    @Test
    public void refusesADeviceWithoutAttestationKeyAndAnEmptyCertificate() {
        assertThrows(IllegalArgumentException.class, () -> bundle(DeviceAttestationKeyType.NONE, new byte[] {3}));
        assertThrows(IllegalArgumentException.class, () -> bundle(DeviceAttestationKeyType.SAK_V2, new byte[0]));
    }
}

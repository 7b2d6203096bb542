package com.samsung.android.authfw.kpm.skpm.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TlvSkpmProvisioningResponseTest {
    @Test
    public void readsTheCertificateAndWrappedKeyOnlyOnSuccess() {
        byte[] wire = TlvSkpmProvisioningResponse.newBuilder(TlvStatusCode.newBuilder((short) 0).build())
                .setTlvCertificate(TlvCertificate.newBuilder(new byte[] {1, 2}).build())
                .setTlvWrappedKeyhandle(TlvWrappedKey.newBuilder(new byte[] {3, 4, 5}).build())
                .build().encode();
        TlvSkpmProvisioningResponse read = new TlvSkpmProvisioningResponse(wire);
        assertArrayEquals(new byte[] {1, 2}, read.getTlvCertificate().getCertificate());
        assertArrayEquals(new byte[] {3, 4, 5}, read.getTlvWrappedKeyhandle().getWrappedKey());
        assertArrayEquals(wire, read.encode());

        // an expired certificate (4) is the status that makes the operation inject the key again
        byte[] expired = TlvSkpmProvisioningResponse.newBuilder(TlvStatusCode.newBuilder((short) 4).build())
                .build().encode();
        TlvSkpmProvisioningResponse failed = new TlvSkpmProvisioningResponse(expired);
        assertEquals(4, failed.getTlvStatusCode().getStatusCode());
        assertNull(failed.getTlvCertificate());

        byte[] wrongTag = wire.clone();
        wrongTag[0]++;
        assertThrows(IllegalStateException.class, () -> new TlvSkpmProvisioningResponse(wrongTag));
    }
}

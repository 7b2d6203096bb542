package com.samsung.android.authfw.pass.Operation.Tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

public class TlvCodecTest {
    private static TlvClientGenerateChallengeResponse response() {
        return TlvClientGenerateChallengeResponse.newBuilder(TlvStatusCode.newBuilder((short) 0).build())
                .setTlvClientChallenge(TlvClientChallenge.newBuilder(new byte[] {1, 2, 3}).build())
                .setTlvSignature(TlvSignature.newBuilder(new byte[] {9, 8}).build())
                .setTlvCertificates(Arrays.asList(TlvCertificate.newBuilder(new byte[] {7}).build(),
                        TlvCertificate.newBuilder(new byte[] {6, 5}).build()))
                .build();
    }

    @Test
    public void encodesAMessageAndReadsItBack() {
        byte[] wire = response().encode();
        // 14107 little-endian, then the length of what follows the header
        assertEquals(0x1b, wire[0] & 0xff);
        assertEquals(0x37, wire[1] & 0xff);
        assertEquals(wire.length - 4, (wire[2] & 0xff) | (wire[3] & 0xff) << 8);

        TlvClientGenerateChallengeResponse read = new TlvClientGenerateChallengeResponse(wire);
        assertArrayEquals(new byte[] {1, 2, 3}, read.getTlvClientChallenge().getClientChallenge());
        assertArrayEquals(new byte[] {9, 8}, read.getTlvSignature().getSignature());
        assertEquals(2, read.getTlvCertificates().size());
        assertArrayEquals(new byte[] {6, 5}, read.getTlvCertificates().get(1).getCertificate());
        assertArrayEquals(wire, read.encode());
    }

    @Test
    public void rejectsMalformedInput() {
        byte[] wire = response().encode();
        byte[] wrongTag = wire.clone();
        wrongTag[0] = 0;
        assertThrows(IllegalStateException.class, () -> new TlvClientGenerateChallengeResponse(wrongTag));
        byte[] truncated = Arrays.copyOf(wire, wire.length - 1);
        assertThrows(IllegalStateException.class, () -> new TlvClientGenerateChallengeResponse(truncated));
        assertThrows(IllegalArgumentException.class, () -> TlvClientChallenge.newBuilder(new byte[0]).build());
    }

    @Test
    public void encodesEachWrapResponseUnderItsOwnTag() {
        TlvStatusCode failed = TlvStatusCode.newBuilder((short) 1).build();
        TlvWrapCommonResponse first = TlvWrapCommonResponse.newBuilder(failed).build((short) 14116);
        TlvWrapCommonResponse.newBuilder(failed).build((short) 14114);
        assertEquals(1, new TlvWrapCommonResponse((short) 14116, first.encode()).getTlvStatusCode().getStatusCode());
    }

    @Test
    public void readsBackTheSignWithChallengeKeyHandle() {
        byte[] wire = TlvSignWithChallengeCommand.newBuilder(TlvAccessToken.newBuilder(new byte[32]).build(),
                TlvPlainData.newBuilder(new byte[] {1, 2}).build())
                .settlvSignWithChallengeKeyHandle(TlvSignWithChallengeKeyHandle.newBuilder(new byte[] {5, 6}).build())
                .build().encode();
        TlvSignWithChallengeCommand read = new TlvSignWithChallengeCommand(wire);
        assertArrayEquals(new byte[] {5, 6}, read.gettlvSignWithChallengeKeyHandle().getSignWithChallengeKeyHandle());
    }

    @Test
    public void readsBackAVerifyCommandWithoutTheOptionalToken() {
        byte[] wire = TlvVerifyCommand.newBuilder(TlvCryptoAlgorithm.newBuilder(new byte[] {1}).build(),
                TlvPublicKey.newBuilder(new byte[] {2}).build(), TlvPlainData.newBuilder(new byte[] {3}).build(),
                TlvSignature.newBuilder(new byte[] {4}).build(), TlvNonce.newBuilder(new byte[32]).build(),
                TlvUserVerifyMethod.newBuilder(UserVerifyMethod.IRIS).build()).build().encode();
        TlvVerifyCommand read = new TlvVerifyCommand(wire);
        assertNull(read.getTlvUserVerifyToken());
        assertArrayEquals(wire, read.encode());
    }

    @Test
    public void encodesTheVerificationAsTheOneByteItIsReadAs() {
        byte[] wire = {0x19, 0x29, 1, 0, (byte) 0xff};
        assertArrayEquals(wire, new TlvVerification(wire).encode());
    }
}

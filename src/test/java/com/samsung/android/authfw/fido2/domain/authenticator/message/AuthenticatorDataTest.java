package com.samsung.android.authfw.fido2.domain.authenticator.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorDataTest {
    private static byte[] filled(int size, int value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static AuthenticatorData withCredential() {
        AuthenticatorCredentialPublicKey key =
                AuthenticatorCredentialPublicKey.Companion.createES256PubKey(filled(32, 1), filled(32, 2));
        AuthenticatorData.AttestedCredentialData credential =
                new AuthenticatorData.AttestedCredentialData(filled(16, 3), filled(64, 4), key);
        return new AuthenticatorData(filled(32, 5), true, true, 5, credential,
                new AuthenticatorExtensionsOutput(true, null));
    }

    @Test
    public void encodesTheLayoutAndDecodesItBack() {
        byte[] encoded = withCredential().encode();
        // flags UP | UV | AT | ED, then the counter big-endian, then the credential id length
        assertEquals(0xc5, encoded[32] & 0xff);
        assertArrayEquals(new byte[] {0, 0, 0, 5}, Arrays.copyOfRange(encoded, 33, 37));
        assertArrayEquals(new byte[] {0, 64}, Arrays.copyOfRange(encoded, 53, 55));
        // the COSE key is a definite map of five entries right after the credential id
        assertEquals(0xa5, encoded[55 + 64] & 0xff);

        AuthenticatorData decoded = AuthenticatorData.Companion.decode(encoded);
        assertNotNull(decoded);
        assertTrue(decoded.getUp() && decoded.getUv());
        assertEquals(5, decoded.getCounter());
        assertArrayEquals(filled(64, 4), decoded.getAttCredData().getCredentialId());
        // the extensions start where the key's CBOR ends
        assertEquals(Boolean.TRUE, decoded.getExtensionOutput().getHmacCreateSecret());
        assertArrayEquals(encoded, decoded.encode());
    }

    @Test
    public void rejectsMalformedAuthenticatorData() {
        byte[] encoded = withCredential().encode();
        // shorter than rpIdHash, flags and counter
        assertNull(AuthenticatorData.Companion.decode(Arrays.copyOf(encoded, 36)));
        // AT set but the credential id runs past the end
        assertNull(AuthenticatorData.Companion.decode(Arrays.copyOf(encoded, 60)));
        // AT set but the key is no CBOR map
        byte[] badKey = encoded.clone();
        badKey[55 + 64] = (byte) 0xff;
        assertNull(AuthenticatorData.Companion.decode(badKey));
    }
}

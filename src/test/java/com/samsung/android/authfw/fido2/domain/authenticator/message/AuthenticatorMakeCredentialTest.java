package com.samsung.android.authfw.fido2.domain.authenticator.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorMakeCredentialTest {
    private static AuthenticatorMakeCredential command(byte[] clientDataHash) {
        return new AuthenticatorMakeCredential(clientDataHash,
                new PublicKeyCredentialRpEntity("example.com", null, "Example"),
                new PublicKeyCredentialUserEntity(new byte[] {1, 2, 3}, "Jo", null, "jo"),
                Arrays.asList(new PublicKeyCredentialParameters("public-key", -7),
                        new PublicKeyCredentialParameters("public-key", -257)),
                Collections.singletonList(new PublicKeyCredentialDescriptor("public-key", new byte[] {9}, null)),
                null, new AuthenticatorOptions(true, true), null, null, null, null);
    }

    @Test
    public void encodesTheCommandAndReadsItBack() {
        byte[] hash = new byte[32];
        Arrays.fill(hash, (byte) 7);
        byte[] cbor = command(hash).toCbor();
        // the command byte, then a map of the four required fields and the two given optional ones
        assertEquals(1, cbor[0]);
        assertEquals(0xa6, cbor[1] & 0xff);

        AuthenticatorMakeCredential read = AuthenticatorMakeCredential.Companion.fromCbor(cbor);
        assertNotNull(read);
        assertArrayEquals(hash, read.getClientDataHash());
        assertEquals("example.com", read.getRp().getId());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getUser().getId());
        assertEquals(2, read.getCredTypesAndPubKeyAlgs().size());
        assertEquals(-257, read.getCredTypesAndPubKeyAlgs().get(1).getAlg());
        assertArrayEquals(new byte[] {9}, read.getExcludeCredentialDescriptorList().get(0).getId());
        assertEquals(Boolean.TRUE, read.getAuthenticatorOptions().getUv());
        assertArrayEquals(cbor, read.toCbor());
    }

    @Test
    public void writesADescriptorInCanonicalKeyOrder() {
        byte[] cbor = new AuthenticatorPublicKeyCredentialDescriptor(
                new PublicKeyCredentialDescriptor("public-key", new byte[] {9}, null)).toCbor();
        // {"id": h'09', "type": "public-key"}: the shorter key comes first
        assertArrayEquals(new byte[] {(byte) 0xa2, 0x62, 'i', 'd', 0x41, 9, 0x64, 't', 'y', 'p', 'e',
                0x6a, 'p', 'u', 'b', 'l', 'i', 'c', '-', 'k', 'e', 'y'}, cbor);
    }

    @Test
    public void readsACommandWithAnEmptyExcludeList() {
        AuthenticatorMakeCredential command = new AuthenticatorMakeCredential(new byte[32],
                new PublicKeyCredentialRpEntity("example.com", null, "Example"),
                new PublicKeyCredentialUserEntity(new byte[] {1, 2, 3}, "Jo", null, "jo"),
                Collections.singletonList(new PublicKeyCredentialParameters("public-key", -7)),
                Collections.emptyList(), null, new AuthenticatorOptions(true, true), null, null, null, null);

        AuthenticatorMakeCredential read = AuthenticatorMakeCredential.Companion.fromCbor(command.toCbor());
        assertNotNull(read);
        assertEquals(0, read.getExcludeCredentialDescriptorList().size());
        assertEquals(Boolean.TRUE, read.getAuthenticatorOptions().getUv());
    }

    @Test
    public void rejectsACommandWithoutItsRequiredFields() {
        byte[] cbor = command(new byte[32]).toCbor();
        // cut inside the map: the fields after clientDataHash are missing
        assertNull(AuthenticatorMakeCredential.Companion.fromCbor(Arrays.copyOf(cbor, 40)));
        // not CBOR at all
        assertNull(AuthenticatorMakeCredential.Companion.fromCbor(new byte[] {(byte) 0xff, 0x00}));
    }
}

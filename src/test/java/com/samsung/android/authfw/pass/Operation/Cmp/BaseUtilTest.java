package com.samsung.android.authfw.pass.Operation.Cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    private static byte[] wrappedKey(String oid) throws Exception {
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid)), new byte[] {1, 2, 3}).getEncoded();
    }

    @Test
    public void readsTheBiometricTypeFromTheStoredKeyAlgorithm() throws Exception {
        assertEquals("Fingerprint", BaseUtil.getAuthenticatorType(wrappedKey("1.2.410.200004.1.101.2")));
        assertEquals("Iris", BaseUtil.getAuthenticatorType(wrappedKey("1.2.410.200004.1.101.6")));
        assertEquals("Faceprint", BaseUtil.getAuthenticatorType(wrappedKey("1.2.410.200004.1.101.3")));
    }

    @Test
    public void anUnknownAlgorithmIsNoneAndNoKeyIsNull() throws Exception {
        assertEquals("None", BaseUtil.getAuthenticatorType(wrappedKey("1.2.840.113549.1.1.1")));
        assertNull(BaseUtil.getAuthenticatorType(new byte[0]));
        assertNull(BaseUtil.getAuthenticatorType(null));
    }
}

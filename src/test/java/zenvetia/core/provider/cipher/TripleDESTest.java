package zenvetia.core.provider.cipher;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The module's Triple DES (encrypt-decrypt-encrypt over three keys) against the platform's DESede. */
public class TripleDESTest {

    @Test
    public void matchesThePlatformBothWays() throws Exception {
        byte[] keyBytes = new byte[24];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) (i * 37 + 11);
        }
        byte[] plain = "8 bytes!".getBytes("US-ASCII");

        Cipher platform = Cipher.getInstance("DESede/ECB/NoPadding");
        platform.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
        byte[] expected = platform.doFinal(plain);

        TripleDES encrypt = new TripleDES();
        encrypt.init(new RawSecretKey("TripleDES", keyBytes), false);
        byte[] out = new byte[8];
        encrypt.processBlock(plain, 0, out, 0);
        assertArrayEquals(expected, out);

        TripleDES decrypt = new TripleDES();
        decrypt.init(new RawSecretKey("TripleDES", keyBytes), true);
        byte[] back = new byte[8];
        decrypt.processBlock(out, 0, back, 0);
        assertArrayEquals(plain, back);
    }
}

package zenvetia.core.provider.hmac;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The module's HMAC against the platform's, for a short key and for one longer than a block. */
public class HMACwithAnyMDTest {

    @Test
    public void matchesThePlatformHmac() throws Exception {
        byte[] data = "what do ya want for nothing?".getBytes("US-ASCII");
        for (int keyLength : new int[] {20, 100}) {
            byte[] key = new byte[keyLength];
            for (int i = 0; i < keyLength; i++) {
                key[i] = (byte) (i * 7 + 1);
            }
            HMACwithSHA256 hmac = new HMACwithSHA256();
            hmac.init(new HMACSecretKey(key), null);
            hmac.update(data, 0, data.length);

            Mac platform = Mac.getInstance("HmacSHA256");
            platform.init(new SecretKeySpec(key, "HmacSHA256"));
            assertArrayEquals("key of " + keyLength + " bytes", platform.doFinal(data), hmac.doFinal());
        }
    }

    @Test
    public void staysRightAfterInitAgainDoFinalAndReset() throws Exception {
        byte[] key = "key".getBytes("US-ASCII");
        byte[] data = "what do ya want for nothing?".getBytes("US-ASCII");
        Mac platform = Mac.getInstance("HmacSHA1");
        platform.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] expected = platform.doFinal(data);

        HMACwithSHA1 hmac = new HMACwithSHA1();
        hmac.init(new HMACSecretKey(key), null);
        hmac.update(data, 0, 5);
        hmac.init(new HMACSecretKey(key), null);
        hmac.update(data, 0, data.length);
        assertArrayEquals("after init again", expected, hmac.doFinal());
        hmac.update(data, 0, data.length);
        assertArrayEquals("after doFinal", expected, hmac.doFinal());
        hmac.update(data, 0, 5);
        hmac.resetHmac();
        hmac.update(data, 0, data.length);
        byte[] out = new byte[20];
        hmac.doFinal(out, 0);
        assertArrayEquals("after resetHmac", expected, out);
    }
}

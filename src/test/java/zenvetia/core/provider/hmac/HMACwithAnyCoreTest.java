package zenvetia.core.provider.hmac;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The module's HMAC over 128-byte blocks against the platform's. */
public class HMACwithAnyCoreTest {

    @Test
    public void initAgainDropsPendingData() throws Exception {
        byte[] key = "key".getBytes("US-ASCII");
        byte[] data = "what do ya want for nothing?".getBytes("US-ASCII");
        HMACwithSHA512 hmac = new HMACwithSHA512();
        hmac.init(new HMACSecretKey(key), null);
        hmac.update(data, 0, 5);
        hmac.init(new HMACSecretKey(key), null);
        hmac.update(data, 0, data.length);

        Mac platform = Mac.getInstance("HmacSHA512");
        platform.init(new SecretKeySpec(key, "HmacSHA512"));
        assertArrayEquals(platform.doFinal(data), hmac.doFinal());
    }
}

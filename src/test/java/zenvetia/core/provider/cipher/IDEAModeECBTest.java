package zenvetia.core.provider.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IDEAModeECBTest {

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    public void ideaKnownAnswerThroughEcb() throws Exception {
        RawSecretKey key = new RawSecretKey("IDEA", hex("00010002000300040005000600070008"));
        byte[] plain = hex("0000000100020003");
        byte[] cipherText = new byte[8];

        ModeECB encrypt = new ModeECB(new IDEA());
        encrypt.init(false, key, null, null);
        assertEquals(8, encrypt.doFinal(plain, 0, 8, cipherText, 0));
        assertArrayEquals(hex("11fbed2b01986de5"), cipherText);

        byte[] back = new byte[8];
        ModeECB decrypt = new ModeECB(new IDEA());
        decrypt.init(true, key, null, null);
        decrypt.doFinal(cipherText, 0, 8, back, 0);
        assertArrayEquals(plain, back);
    }

    @Test
    public void pkcs5PaddingIsCheckedOnTheWayBack() throws Exception {
        PaddingPKCS5 padding = new PaddingPKCS5(new ModeECB(new IDEA()));
        byte[] padded = padding.pad(new byte[] {1, 2, 3, 4, 5}, 5);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 3, 3, 3}, padded);
        assertEquals(5, padding.unpadLength(padded, 8));

        padded[6] = 2;
        assertEquals(-1, padding.unpadLength(padded, 8));
        assertEquals(-1, padding.unpadLength(new byte[] {1, 2, 3, 4, 5, 6, 7, 9}, 8));
    }
}

package com.zenbevex.fido.util;

import java.security.SecureRandom;

/**
 * Random sources of the library.
 */
public class zenbevexSecureRandom extends SecureRandom
{
    private static final long serialVersionUID = 1L;

    /**
     * Random source for KCDSA parameter generation that can also draw a given number of bits.
     */
    public static class KCDSARandom extends SecureRandom
    {
        private static final long serialVersionUID = 1L;

        /**
         * Fills bytes with random data in which only the low bitLength bits may be set: the
         * leading bits beyond bitLength are cleared.
         */
        public void nextBytes(byte[] bytes, int bitLength)
        {
            nextBytes(bytes);
            int excess = bytes.length * 8 - bitLength;
            for (int i = 0; i < bytes.length && excess > 0; i++, excess -= 8)
            {
                bytes[i] &= (byte) (excess >= 8 ? 0 : 0xff >>> excess);
            }
        }
    }
}

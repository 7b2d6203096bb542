/*
 * Generates DES keys through RawKeyGenerator hooks. Only strength 56 is accepted, and it maps to
 * 64 bits. Each byte's low bit is set for odd parity. A key is weak when its first eight bytes,
 * with parity bits masked, form four pairs that are each all zero or all ones.
 */
package zenvetia.core.provider.cipher;

public class DESKeyGenerator extends RawKeyGenerator {

    public DESKeyGenerator() {

        super("DES", 56);
    }

    @Override
    protected boolean isValidKeySize(int keysize) {

        return (keysize == 56) ? true : false;
    }

    @Override
    protected int toKeyBitLength(int userkeysize) {

        // 56 becomes 64 because each of the eight bytes carries one parity bit; any other strength
        // throws.
        if (userkeysize != 56)
            throw new RuntimeException("Invalid strength value");

        return 64;
    }

    @Override
    protected byte[] setOddParity(byte[] keyBytes) {

        byte[] k = keyBytes;
        int temp = 0;

        // the lowest bit of each byte becomes the complement of the XOR of its upper seven bits
        for (int i = 0; i < k.length; i++) {
            // For 0x02 the upper seven bits XOR to 1, so the low bit stays 0 and the byte keeps
            // one set bit. Sign extension of negative bytes leaves bit 0 of each shift unchanged,
            // so only the byte's own bits count.
            temp = (k[i] >> 1) ^ (k[i] >> 2) ^ (k[i] >> 3) ^ (k[i] >> 4);
            temp = temp ^ (k[i] >> 5) ^ (k[i] >> 6) ^ (k[i] >> 7);
            k[i] = (byte) ((k[i] & (~0x01)) | (~temp & 0x01));
        }
        return k;
    }

    private boolean isWeakKeyAt(byte[] key, int offset) {

        // parity bits are masked off; each pair of bytes must be all zeros or all ones
        int kh = key[offset];
        int mask = 0x00fe;
        int kl = key[offset + 1];
        // Example: bytes 0x01,0x01 give 0x0000 and bytes 0xFE,0xFF give 0xFEFE.
        int k1 = ((kh & mask) << 8) | (kl & mask);
        kh = key[offset + 2];
        kl = key[offset + 3];
        int k2 = ((kh & mask) << 8) | (kl & mask);
        kh = key[offset + 4];
        kl = key[offset + 5];
        int k3 = ((kh & mask) << 8) | (kl & mask);
        kh = key[offset + 6];
        kl = key[offset + 7];
        int k4 = ((kh & mask) << 8) | (kl & mask);

        return ((k1 == 0x00 || k1 == 0xfefe) &&
                (k2 == 0x00 || k2 == 0xfefe) &&
                (k3 == 0x00 || k3 == 0xfefe) &&
                (k4 == 0x00 || k4 == 0xfefe)) ?
                true : false;
    }

    /**
     * Check if supplied DES key is weak.
     */
    @Override
    protected boolean isWeakKey(byte[] keyBytes) {

        return ((isWeakKeyAt(keyBytes, 0))) ? true : false;
    }
}

/*
 * Generates IDEA keys through RawKeyGenerator, accepting only strength 128 and flagging keys that
 * match the bit-pattern test in isWeakKey.
 */
package zenvetia.core.provider.cipher;

public class IDEAKeyGenerator extends RawKeyGenerator {

    public IDEAKeyGenerator() {

        super("IDEA", 128);
    }

    @Override
    protected boolean isValidKeySize(int keysize) {

        return (keysize == 128) ? true : false;
    }

    /**
     * Reads up to byte 15, so a shorter array throws. Every masked test outside the inner
     * parentheses must hold, and then either the whole inner group of zero tests holds or the low
     * five bits of byte 15 are zero.
     */
    @Override
    protected boolean isWeakKey(byte[] key) {

        // known IDEA weak key patterns
        if (key[0] == 0 &&
                key[1] == 0 &&
                key[2] == 0 &&
                (key[3] & 0xc0) == 0 &&
                (key[5] & 0x7f) == 0 &&
                key[6] == 0 &&
                key[7] == 0 &&
                key[8] == 0 &&
                (key[10] & 0x0f) == 0 &&
                key[11] == 0 &&
                (key[12] & 0xe0) == 0 &&
                (((key[3] & 0x07) == 0 &&
                        key[4] == 0 &&
                        key[5] == 0 &&
                        (key[9] & 0x1f) == 0 &&
                        key[10] == 0 &&
                        key[12] == 0 &&
                        (key[13] & 0xfe) == 0) ||
                        (key[15] & 0x1f) == 0))
            return true;

        return false;
    }
}

/*
 * Implements the IDEA block cipher on 8-byte blocks, keeping 52 16-bit subkeys in one shared
 * array. initKey must run before processBlock: it expands the 16-byte key into encryption subkeys
 * and, when decrypt is true, replaces them with their inverses in reversed order. Because of that,
 * the one round routine in cipherBlock serves both directions. Each initKey call overwrites the
 * previous schedule.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

public final class IDEA extends BlockCipher {

    private static final int
            BLOCK_BYTES = 8,
            KEY_BYTES = 16,
            ROUNDS = 8,
            SUBKEY_COUNT = 6 * ROUNDS + 4;

    private short subkeys[] = new short[SUBKEY_COUNT];

    public IDEA() {

        super(BLOCK_BYTES);
    }

    // IDEA multiplication modulo 65537, where 0 stands for 2^16
    private static short mulModulo(int a, int b) {

        int aa = a & 0x0000ffff;
        int bb = b & 0x0000ffff;

        // A zero operand stands for 2^16, which is -1 modulo 65537, so the product is minus the
        // other operand, 65537 - x, which is 1 - x in 16 bits; two zeros give 1.
        if (aa != 0) {
            if (bb != 0) {
                // Since 2^16 is -1 modulo 65537, the product equals its low half minus its high
                // half, plus 65537 when negative, which the short cast turns into +1. The overflow
                // of 0xffff * 0xffff to a negative int does no harm, since only its bits are
                // split.
                int p = aa * bb;
                int tmp1 = p & 0xffff;
                int tmp2 = p >>> 16;
                return (short) (tmp1 - tmp2 + ((tmp1 < tmp2) ? 1 : 0));
            } else
                return (short) (1 - aa);
        }
        return (short) (1 - bb);
    }

    // multiplicative inverse modulo 65537
    private static short mulInverse(short aa) {

        // Extended Euclid on 65537 and a; 0 and 1 are their own inverses. A result of 1 - b stands
        // for 65537 - b: for a = 2, b is 32768 and the remainder is 1, giving 32769, and 2 * 32769
        // = 65538, which is 1 modulo 65537.
        int a = aa & 0xffff;

        if (a <= 1)
            return (short) a;
        else {
            int b = 0x10001 / a;
            int tmp = 0x10001 % a;
            if (tmp == 1)
                return (short) (1 - b);

            int c = 1;
            for (; ;) {
                c += (a / tmp) * b;
                a %= tmp;
                if (a == 1)
                    return (short) (c);

                b += (tmp / a) * c;
                tmp %= a;
                if (tmp == 1)
                    return (short) (1 - b);
            }
        }
    }

    // expand the 128-bit user key into the encryption subkeys
    private void expandKey(Key key)
            throws InvalidKeyException {

        byte userkey[] = key.getEncoded();
        if (userkey == null)
            throw new InvalidKeyException("Null user key");

        if (userkey.length != KEY_BYTES)
            throw new InvalidKeyException("Invalid user key length");

        subkeys[0] = (short) (((userkey[0] & 0xff) << 8) | (userkey[1] & 0xff));
        subkeys[1] = (short) (((userkey[2] & 0xff) << 8) | (userkey[3] & 0xff));
        subkeys[2] = (short) (((userkey[4] & 0xff) << 8) | (userkey[5] & 0xff));
        subkeys[3] = (short) (((userkey[6] & 0xff) << 8) | (userkey[7] & 0xff));
        subkeys[4] = (short) (((userkey[8] & 0xff) << 8) | (userkey[9] & 0xff));
        subkeys[5] = (short) (((userkey[10] & 0xff) << 8) | (userkey[11] & 0xff));
        subkeys[6] = (short) (((userkey[12] & 0xff) << 8) | (userkey[13] & 0xff));
        subkeys[7] = (short) (((userkey[14] & 0xff) << 8) | (userkey[15] & 0xff));

        // each further block of eight subkeys is the previous block rotated left by 25 bits
        for (int offset = 0, i = 0, j = 8; j < SUBKEY_COUNT; j++) {
            i++;
            // Rotating 128 bits left by 25 is one word plus 9 bits, so each new word joins the low
            // 7 bits of word i, shifted up 9, with the top 9 bits of word i+1. The 0x01ff mask
            // drops sign bits that >>> 7 keeps from the short widened to int. offset advances by 8
            // after every eighth word.
            subkeys[i + 7 + offset] = (short) ((subkeys[(i & 7) + offset] << 9) |
                    ((subkeys[((i + 1) & 7) + offset] >>> 7) & 0x01ff));
            offset += i & 8;
            i &= 7;
        }
    }

    // turn the encryption subkeys into decryption subkeys
    private void invertKey() {

        // The schedule goes from the end backwards into a separate array, because overwriting
        // subkeys in place would lose values still to be read.
        int keysi = SUBKEY_COUNT;
        int keyso = 4;
        short inverseSubkeys[] = new short[SUBKEY_COUNT];

        // The inverses of encryption's first four input keys form the decryption output
        // transformation: multiplicative keys are inverted and additive keys negated modulo 2^16.
        inverseSubkeys[--keysi] = mulInverse(subkeys[3]);
        inverseSubkeys[--keysi] = (short) -subkeys[2];
        inverseSubkeys[--keysi] = (short) -subkeys[1];
        inverseSubkeys[--keysi] = mulInverse(subkeys[0]);

        // Each pass copies one round's two multiply-add keys unchanged. It pairs them with the
        // inverted and negated input keys of the following round, whose two additive keys are
        // swapped to match the middle-word swap at the end of every round.
        for (int round = 1; round < ROUNDS; round++) {
            inverseSubkeys[--keysi] = subkeys[keyso + 1];
            inverseSubkeys[--keysi] = subkeys[keyso];
            inverseSubkeys[--keysi] = mulInverse(subkeys[keyso + 5]);
            inverseSubkeys[--keysi] = (short) -subkeys[keyso + 3];
            inverseSubkeys[--keysi] = (short) -subkeys[keyso + 4];
            inverseSubkeys[--keysi] = mulInverse(subkeys[keyso + 2]);
            keyso += 6;
        }
        // the last round keeps the additive keys in place
        inverseSubkeys[--keysi] = subkeys[keyso + 1];
        inverseSubkeys[--keysi] = subkeys[keyso];
        inverseSubkeys[--keysi] = mulInverse(subkeys[keyso + 5]);
        inverseSubkeys[--keysi] = (short) -subkeys[keyso + 4];
        inverseSubkeys[--keysi] = (short) -subkeys[keyso + 3];
        inverseSubkeys[--keysi] = mulInverse(subkeys[keyso + 2]);

        System.arraycopy(inverseSubkeys, 0, subkeys, 0, SUBKEY_COUNT);
    }

    private void cipherBlock(byte source[], int src_idx,
                             byte dest[], int dest_idx) {

        // All four input words are read before any output byte is written, so source and dest may
        // be the same block.
        short x1 = (short) (((source[src_idx++] & 0xff) << 8) | (source[src_idx++] & 0xff));
        short x2 = (short) (((source[src_idx++] & 0xff) << 8) | (source[src_idx++] & 0xff));
        short x3 = (short) (((source[src_idx++] & 0xff) << 8) | (source[src_idx++] & 0xff));
        short x4 = (short) (((source[src_idx++] & 0xff) << 8) | (source[src_idx++] & 0xff));
        short subkey_idx = 0;

        short k1, k2, k3, k4, k5, k6, k7, k8, k9, k10;
        short k11, k12, k13;

        for (int round = ROUNDS; round > 0; --round) {
            k1 = subkeys[subkey_idx++];
            k2 = subkeys[subkey_idx++];
            k3 = subkeys[subkey_idx++];
            k4 = subkeys[subkey_idx++];
            k5 = subkeys[subkey_idx++];
            k6 = subkeys[subkey_idx++];

            k7 = mulModulo(x1, k1);
            k8 = (short) (k2 + x2);
            k9 = (short) (k3 + x3);
            k10 = mulModulo(x4, k4);

            k11 = mulModulo(k7 ^ k9, k5);

            k12 = mulModulo((k8 ^ k10) + k11, k6);

            k13 = (short) (k11 + k12);
            x1 = (short) (k7 ^ k12);
            x2 = (short) (k12 ^ k9);
            x3 = (short) (k13 ^ k8);
            x4 = (short) (k13 ^ k10);
        }
        k1 = subkeys[subkey_idx++];
        k2 = subkeys[subkey_idx++];
        k3 = subkeys[subkey_idx++];
        k4 = subkeys[subkey_idx++];

        // output transformation
        int t1 = mulModulo(x1, k1);
        dest[dest_idx] = (byte) (t1 >>> 8);
        dest[++dest_idx] = (byte) t1;

        // x3 and x2 are taken crosswise here to undo the middle-word swap of the last round.
        dest[++dest_idx] = (byte) (((x3 + k2) & 0xffff) >>> 8);
        dest[++dest_idx] = (byte) (x3 + k2);

        dest[++dest_idx] = (byte) (((x2 + k3) & 0xffff) >>> 8);
        dest[++dest_idx] = (byte) (x2 + k3);

        t1 = mulModulo(x4, k4);
        dest[++dest_idx] = (byte) (t1 >>> 8);
        dest[++dest_idx] = (byte) t1;
    }

    @Override
    protected void initKey(Key key, boolean decrypt)
            throws InvalidKeyException {

        expandKey(key);
        if (decrypt)
            invertKey();
    }

    @Override
    protected void processBlock(byte source[], int src_idx,
                                byte dest[], int dest_idx) {

        cipherBlock(source, src_idx, dest, dest_idx);
    }
}

/*
 * Prepares a CbcMode for encryption. It zeroes the scratch buffer and position, resets the
 * chaining state, and keys the underlying block engine. When the parameters carry an IV, that IV
 * is copied into the mode before a second reset, so the chaining buffer starts from it.
 */
package cipher;

import engine.BlockEngine;

import keys.CipherRequest;
import keys.IvParameters;
import keys.RawKey;

public final class CbcInitializer {
    public byte[] output;
    public byte[] scratch;
    public int position;
    public CbcMode cbcMode;
    public int outputSize;

    public final void init(RawKey cipherParameters) {
        int i = 0;
        while (true) {
            byte[] scratch = this.scratch;
            if (i < scratch.length) {
                scratch[i] = 0;
                i++;
            } else {
                this.position = 0;
                this.cbcMode.reset();
                CbcMode cbcMode = this.cbcMode;
                cbcMode.encrypting = true;
                // A plain RawKey leaves cbcMode.iv unchanged, so the chain restarts from whatever
                // IV the mode already holds.
                boolean hasIv = (Object) cipherParameters instanceof IvParameters;
                BlockEngine blockCipher = cbcMode.cipher;
                if (hasIv) {
                    IvParameters parametersWithIV = (IvParameters) (Object) cipherParameters;
                    byte[] iv = parametersWithIV.iv;
                    // Example: with a 16-byte block, a 12-byte IV is rejected here, before the
                    // engine is keyed.
                    if (iv.length != cbcMode.blockSize) {
                        throw new IllegalArgumentException("initialisation vector must be the same length as block size");
                    }
                    System.arraycopy(iv, 0, cbcMode.iv, 0, iv.length);
                    // A second reset is needed because the first one copied the old IV into the
                    // chaining buffer.
                    cbcMode.reset();
                    blockCipher.init(new CipherRequest((String) blockCipher.algorithm, ((RawKey) parametersWithIV.parameters).key), true);
                    return;
                }
                cbcMode.reset();
                blockCipher.init(new CipherRequest((String) blockCipher.algorithm, cipherParameters.key), true);
                return;
            }
        }
    }
}

package cipher;

import engine.BlockEngine;

/**
 * CBC over a BlockEngine. buffer holds the chaining value, which is the IV after reset and then
 * the previous ciphertext block. Output always starts at offset 0.
 */
public final class CbcMode {
    public int blockSize;
    public BlockEngine cipher;
    public boolean encrypting;
    public byte[] buffer, inputCopy, iv;

    public final void processBlock(byte[] bArr, int i, byte[] bArr2) {
        boolean z = this.encrypting;
        BlockEngine blockCipher = this.cipher;
        int i3 = this.blockSize;
        if (z) {
            if (i + i3 > bArr.length) {
                throw new IllegalArgumentException("input buffer too short");
            }
            for (int i4 = 0; i4 < i3; i4++) {
                byte[] bArr3 = this.buffer;
                bArr3[i4] = (byte) (bArr3[i4] ^ bArr[i + i4]);
            }
            // The ciphertext becomes the next chaining value. bArr2 must hold at least
            // buffer.length bytes.
            blockCipher.processBlock(this.buffer, 0, bArr2, 0);
            byte[] bArr4 = this.buffer;
            System.arraycopy(bArr2, 0, bArr4, 0, bArr4.length);
        } else {
            if (i + i3 > bArr.length) {
                throw new IllegalArgumentException("input buffer too short");
            }
            // The ciphertext is saved before decrypting because input and output may be the same
            // array.
            System.arraycopy(bArr, i, this.inputCopy, 0, i3);
            blockCipher.processBlock(bArr, i, bArr2, 0);
            for (int i5 = 0; i5 < i3; i5++) {
                bArr2[i5] = (byte) (bArr2[i5] ^ this.buffer[i5]);
            }
            // The swap makes the saved ciphertext the next chaining value without allocating.
            byte[] bArr5 = this.buffer;
            this.buffer = this.inputCopy;
            this.inputCopy = bArr5;
        }
    }

    /**
     * Restores the IV into buffer and zeroes the saved block, so the next block chains from the
     * IV.
     */
    public final void reset() {
        byte[] bArr = this.buffer;
        byte[] bArr2 = this.iv;
        System.arraycopy(bArr2, 0, bArr, 0, bArr2.length);
        byte[] bArr3 = this.inputCopy;
        for (int i = 0; i < bArr3.length; i++) {
            bArr3[i] = 0;
        }
        this.cipher.reset();
    }
}

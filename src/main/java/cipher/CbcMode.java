/*
 * Implements cipher block chaining over a BlockEngine, one block per call. buffer holds the
 * current chaining value: the IV after reset, then the last ciphertext block. Encryption XORs the
 * plaintext into buffer before enciphering it. Decryption deciphers first, XORs the result with
 * buffer, and then makes the saved ciphertext the new chaining value.
 */
package cipher;

import engine.BlockEngine;

public final class CbcMode {
    public int blockSize;
    public BlockEngine cipher;
    public boolean encrypting;
    public byte[] buffer, inputCopy, iv;

    /**
     * Output is always written at offset 0, and output must hold a full block.
     */
    public final void processBlock(byte[] input, int inputOffset, byte[] output) {
        boolean encrypting = this.encrypting;
        BlockEngine blockCipher = this.cipher;
        int blockSize = this.blockSize;
        if (encrypting) {
            if (inputOffset + blockSize > input.length) {
                throw new IllegalArgumentException("input buffer too short");
            }
            // The XOR is done in place, so buffer briefly holds plaintext XOR previous ciphertext.
            for (int i = 0; i < blockSize; i++) {
                byte[] buffer = this.buffer;
                buffer[i] = (byte) (buffer[i] ^ input[inputOffset + i]);
            }
            // The ciphertext becomes the next chaining value. output must hold at least
            // buffer.length bytes.
            blockCipher.processBlock(this.buffer, 0, output, 0);
            byte[] buffer = this.buffer;
            System.arraycopy(output, 0, buffer, 0, buffer.length);
        } else {
            if (inputOffset + blockSize > input.length) {
                throw new IllegalArgumentException("input buffer too short");
            }
            // The ciphertext is saved first because it becomes the next chaining value even if
            // output overlaps input.
            System.arraycopy(input, inputOffset, this.inputCopy, 0, blockSize);
            blockCipher.processBlock(input, inputOffset, output, 0);
            for (int i = 0; i < blockSize; i++) {
                output[i] = (byte) (output[i] ^ this.buffer[i]);
            }
            // Swapping the arrays reuses both without copying; inputCopy now holds the old chain
            // value, which the next call overwrites.
            byte[] previousBuffer = this.buffer;
            this.buffer = this.inputCopy;
            this.inputCopy = previousBuffer;
        }
    }

    /**
     * Restores buffer from iv and zeroes inputCopy; buffer must be at least as long as iv.
     */
    public final void reset() {
        byte[] buffer = this.buffer;
        byte[] iv = this.iv;
        System.arraycopy(iv, 0, buffer, 0, iv.length);
        byte[] inputCopy = this.inputCopy;
        for (int i = 0; i < inputCopy.length; i++) {
            inputCopy[i] = 0;
        }
        this.cipher.reset();
    }
}

/*
 * Runs a BlockCipher in cipher block chaining, buffering input until a full block is present and
 * emitting only whole blocks. init must run first: it keys the cipher and copies the IV into chain
 * or into buffer, depending on its flag. reset restores that state after processFinal. With
 * encrypt true, each output block is the cipher output of an input block XORed with the previous
 * input block; otherwise input is XORed into the previous output before the cipher runs.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.crypto.jce.spec.IvSpec;

final class ModeCBC extends Mode {

    /**
     * Null until init; getParams then supplies a fresh IV without storing it.
     */
    private byte[] iv = null;
    private final byte[]
            buffer,
            chain;

    ModeCBC(BlockCipher cipher) {

        super(cipher);

        // set buffer.
        buffer = new byte[blockSize];

        // set initial chaining block.
        chain = new byte[blockSize];
    }

    @Override
    final int outputSize(int inputSize) {

        // Only whole blocks are counted: with an 8-byte block, 3 buffered bytes and 14 new ones
        // give 17 / 8 = 2 blocks, so 16 bytes.
        return ((bufferPos + inputSize)/blockSize) * blockSize;
    }

    @Override
    int processFinal(byte input[], int src_idx, int length,
                     byte output[], int dst_idx)
    {
        // A trailing partial block yields no output and is cleared by reset, which also restarts
        // chaining from the IV.
        int result = processBytes(input, src_idx, length, output, dst_idx);
        reset();
        return result;
    }

    @Override
    final void init(boolean encrypt, Key key, AlgorithmParameterSpec parameters,
                    SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        cipher.initKey(key, encrypt);
        if (encrypt) {
            // parameters must be an IvSpec whose IV holds at least blockSize bytes. Another type
            // throws ClassCastException, and a shorter IV throws IndexOutOfBoundsException. Only
            // the first blockSize bytes are used.
            iv = ((IvSpec) parameters).getIV();
            System.arraycopy(iv, 0, chain, 0, blockSize);
            bufferPos = 0;
        }
        else {
            iv = ((IvSpec) parameters).getIV();
            System.arraycopy(iv, 0, buffer, 0, blockSize);
            bufferPos = 0;
        }
    }

    @Override
    int processBytes(byte input[], int src_idx, int length,
                     byte output[], int dst_idx)
    {
        int bytesAvailable, result = 0;

        if (encrypt) {
            while (true) {
                bytesAvailable = blockSize - bufferPos;
                if (length < bytesAvailable) {
                    while (length > 0) {
                        buffer[bufferPos++] = input[src_idx++];
                        length--;
                    }
                    return result;
                }

                for (int i = 0; i < bytesAvailable; i++)
                    buffer[bufferPos++] = input[src_idx++];

                // run the collected block through the cipher
                cipher.processBlock(buffer, 0, output, dst_idx);

                // XOR with the initial or previous input block
                for (int i = 0; i < blockSize; i++)
                    output[dst_idx++] ^= chain[i];

                // The chain keeps the input block just consumed, not the output, for the next
                // block.
                for (int i = 0; i < blockSize; i++)
                    chain[i] = buffer[i];

                length -= bytesAvailable;
                result += blockSize;
                bufferPos = 0;
            }
        }

        // the buffer doubles as the chaining block here
        while (true) {
            bytesAvailable = blockSize - bufferPos;
            if (length < bytesAvailable) {
                while (length > 0) {
                    // Partial bytes are XORed straight into the chaining block, so only the cipher
                    // call waits for the block to fill.
                    buffer[bufferPos++] ^= input[src_idx++];
                    length--;
                }

                return result;
            }

            // XOR buffer with current block
            for (int i = 0; i < bytesAvailable; i++)
                buffer[bufferPos++] ^= input[src_idx++];

            // run the chained block through the cipher in place
            cipher.processBlock(buffer, 0, buffer, 0);
            // The cipher output stays in buffer as the chaining value for the next block.
            System.arraycopy(buffer, 0, output, dst_idx, blockSize);
            length -= bytesAvailable;
            dst_idx += blockSize;
            result += blockSize;
            bufferPos = 0;
        }
    }

    @Override
    final boolean usesChaining() {

        return true;
    }

    @Override
    final AlgorithmParameterSpec getParams() {

        return (iv == null) ? new IvSpec(newIv()) : new IvSpec(iv);
    }

    @Override
    void reset() {

        if (encrypt) {
            System.arraycopy(iv, 0, chain, 0, blockSize);
            bufferPos = 0;
        }
        else {
            System.arraycopy(iv, 0, buffer, 0, blockSize);
            bufferPos = 0;
        }
    }

    @Override
    final byte[] getIV() {

        // Returns the stored array itself, the one reset copies from.
        return iv;
    }
}

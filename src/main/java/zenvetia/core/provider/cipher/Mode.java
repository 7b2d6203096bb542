package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A mode of operation over a block cipher; bufOffset counts the bytes of a partial block held back.
 */
abstract class Mode {

    protected final BlockCipher cipher;
    protected final int blockSize;
    protected int bufOffset;

    protected Mode(BlockCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
    }

    /** The output that n more input bytes give. */
    abstract int getOutputSize(int n);

    /** Whether the mode works on whole blocks (else it streams). */
    abstract boolean isBlockMode();

    /** Sets the key up, for decryption when decrypt. */
    abstract void init(boolean decrypt, Key key, AlgorithmParameterSpec param, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    abstract int update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

    abstract int doFinal(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

    abstract AlgorithmParameterSpec getParameters();

    abstract byte[] getIV();

    abstract void reset();

    final int getBufferOffset() {
        return bufOffset;
    }

    final int getBlockSize() {
        return blockSize;
    }

    /** A fresh random IV of one block. */
    protected byte[] generateIV() {
        byte[] iv = new byte[blockSize];
        new SecureRandom().nextBytes(iv);
        return iv;
    }
}

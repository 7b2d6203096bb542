package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * A block cipher: a key schedule for one direction, then one block at a time.
 */
abstract class BlockCipher {

    private final int blockSize;

    protected BlockCipher(int blockSize) {
        this.blockSize = blockSize;
    }

    final int getBlockSize() {
        return blockSize;
    }

    /** Sets the key schedule up for decryption when decrypt, else for encryption. */
    protected abstract void initKey(Key key, boolean decrypt) throws InvalidKeyException;

    /** One block from source into dest, in the direction set by initKey. */
    protected abstract void processBlock(byte[] source, int srcIdx, byte[] dest, int destIdx);

    final void init(Key key, boolean decrypt) throws InvalidKeyException {
        initKey(key, decrypt);
    }

    /** One block through the cipher (in the direction the key was set up for). */
    final void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        processBlock(in, inOffset, out, outOffset);
    }
}

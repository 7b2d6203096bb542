package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.KeyStateException;

/**
 * A block padding scheme over a mode: pads the last input and finds the data length in the last
 * output.
 */
abstract class Padding {

    private final Mode mode;

    protected Padding(Mode mode) {
        this.mode = mode;
    }

    /** The padding bytes that n more input bytes need. */
    abstract int computePadLength(int n);

    /** The data length in the first lastBlockLimit bytes, or -1 when the padding is bad. */
    abstract int unpadLength(byte[] in, int lastBlockLimit);

    /** The first lastBlockLimit bytes of in, padded. */
    abstract byte[] pad(byte[] in, int lastBlockLimit) throws KeyStateException;

    final int getBufferOffset() {
        return mode.getBufferOffset();
    }

    final int getBlockSize() {
        return mode.getBlockSize();
    }
}

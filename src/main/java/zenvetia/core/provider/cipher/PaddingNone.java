/*
 * Leaves data unpadded: pad returns only the first lastBlockLimit input bytes. In a block mode it
 * rejects input that would leave a partial block.
 */
package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.KeyStateException;

final class PaddingNone extends Padding {

	private final boolean blockAligned;

	public PaddingNone(final Mode _mode) {
		super(_mode);

		/* If stream mode, do not check for block alignment */
		blockAligned = _mode.isBlockMode();
	}

	@Override
	public final int computePadLength(final int n) {
		return 0;
	}

	@Override
	public final int unpadLength(final byte[] in, final int lastBlockLimit) {
		return lastBlockLimit;
	}

	@Override
	public final byte[] pad(final byte[] in, final int lastBlockLimit) throws KeyStateException {
		byte[] e_in;

		if (in == null) {
			/* A missing input buffer is treated as empty. */
			e_in = new byte[0];
		} else {
			e_in = in;
		}

		// Buffered bytes or a tail that is not whole blocks cause a failure only in block modes,
		// so stream modes accept any length.
		if (getBufferOffset() != 0 || lastBlockLimit % getBlockSize() != 0) {
			if (blockAligned) {
				throw new KeyStateException("Input buffer not a multiple of BlockSize");
			}
		}

		byte[] retval = new byte[lastBlockLimit];
		System.arraycopy(e_in, 0, retval, 0, lastBlockLimit);

		return retval;
	}

}

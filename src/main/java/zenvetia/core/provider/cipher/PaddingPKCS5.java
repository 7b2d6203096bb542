/*
 * Applies PKCS#5-style padding, where each padded message gets 1 to blockSize bytes that each hold
 * the pad count. unpadLength checks those bytes before giving the length without them.
 */
package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.KeyStateException;

final class PaddingPKCS5 extends Padding {

	public PaddingPKCS5(final Mode _mode) {
		super(_mode);
	}

	@Override
	public final int computePadLength(final int n) {
		int blkSize = getBlockSize();
		// Counts buffered bytes too: block 8, with 5 buffered and 6 new, gives 8 - 11 % 8 = 5, and
		// an exact multiple gives a full block of 8.
		int padlen = blkSize - (n + getBufferOffset()) % blkSize;
		return padlen;
	}

	@Override
	public final int unpadLength(final byte[] e_out, final int lastBlockLimit) {
		int padlen = e_out[lastBlockLimit - 1];

		/* Last byte is the pad length */
		if (padlen < 0 || padlen > lastBlockLimit) {
			// A return of -1 signals padding that does not match.
			return -1;
		}

		int p = lastBlockLimit - 2; /*
		 * point p to second last byte
		 */

		for (int i = 1; i < padlen; i++) {
			if (e_out[p--] != padlen) {
				return -1;
			}
		}

		return lastBlockLimit - e_out[lastBlockLimit - 1];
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

		int padLength = computePadLength(lastBlockLimit);

		byte[] retval = new byte[padLength + lastBlockLimit];
		System.arraycopy(e_in, 0, retval, 0, lastBlockLimit);

		for (int i = 0; i < padLength; i++) {
			retval[lastBlockLimit + i] = (byte) padLength;
		}

		return retval;
	}
}

/*
 * Marks the byte positions where the OpenPGP form of CFB resynchronises, on top of those the
 * parent CFB mode reports.
 */
package zenvetia.core.provider.cipher;

class ModeOpenpgpCFB extends ModeCFB {

	private final long resyncPoint;

	public ModeOpenpgpCFB(BlockCipher _cipher) {
		super(_cipher);
		resyncPoint = blockSize + 2; /* 2 extra for resync */
	}

	@Override
	public boolean isSpecialPosition() {
		// Past blockSize + 2, positions two bytes beyond a block boundary count: with 8-byte
		// blocks these are 18, 26, 34.
		if (bytesProcessed > resyncPoint) {
			long a = (bytesProcessed - 2) % blockSize;

			return a == 0;
		}

		return super.isSpecialPosition() || bytesProcessed == resyncPoint;
	}
}

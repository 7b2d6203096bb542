/*
 * Runs a block cipher in electronic codebook mode, enciphering each full block on its own with no
 * chaining or IV. Input collects in a one-block buffer whose fill level is the inherited
 * bufOffset. update enciphers each block the buffer completes and keeps leftover bytes for the
 * next call, while doFinal does the same and then clears the buffer.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

final class ModeECB extends Mode {

	private final byte[] buffer = new byte[blockSize];

	public ModeECB(final BlockCipher _cipher) {
		super(_cipher);
	}

	@Override
	public final int getOutputSize(final int n) {
		// Counts only whole blocks from buffered plus new bytes: with blockSize 16, bufOffset 5
		// and n 30 it gives 35/16*16 = 32.
		return ((bufOffset + n) / blockSize) * blockSize;
	}

	@Override
	public final boolean isBlockMode() {
		return true;
	}

	@Override
	public final void init(final boolean encrypt, final Key key, final AlgorithmParameterSpec param,
			final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException

	{
		cipher.init(key, encrypt);
	}

	@Override
	public int update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		int blk2copy, blksProcessed = 0;

		// Loops while the input can complete the buffer: with 16-byte blocks, bufOffset 5 and 30
		// input bytes, the first pass copies 11, the second 16, and 3 stay buffered.
		while (inLength >= blockSize - bufOffset) {
			blk2copy = blockSize - bufOffset;
			System.arraycopy(in, inOffset, buffer, bufOffset, blk2copy);
			cipher.encryptBlock(buffer, 0, out, outOffset);
			inLength -= blk2copy;
			inOffset += blk2copy;
			outOffset += blockSize;
			bufOffset = 0;
			blksProcessed += blockSize;
		}
		System.arraycopy(in, inOffset, buffer, bufOffset, inLength);
		bufOffset += inLength;

		// The count is in output bytes, a multiple of blockSize.
		return blksProcessed;
	}

	@Override
	public int doFinal(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		final int nbytes = update(in, inOffset, inLength, out, outOffset);
		reset();

		return nbytes;
	}

	@Override
	public final AlgorithmParameterSpec getParameters() {
		return null;
	}

	@Override
	public final byte[] getIV() {
		return null;
	}

	@Override
	public void reset() {
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
	}
}

/*
 * Runs a block cipher in output feedback mode, XORing data byte by byte with a keystream, so
 * output length equals input length. The first keystream block is the enciphered IV, and each
 * later block enciphers the one before. keyPos carries the position within the current block
 * across update calls. init and reset both restart the keystream from the stored IV, so init must
 * run before update, doFinal or reset.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

final class ModeOFB extends Mode {

	private final byte[] keystream;

	private byte[] iv = null;

	/**
	 * Index of the next keystream byte; equal to blockSize means the block is used up.
	 */
	private int keyPos;

	public ModeOFB(final BlockCipher _cipher) {
		super(_cipher);

		keystream = new byte[blockSize];
	}

	@Override
	public final int getOutputSize(final int n) {
		return n;
	}

	@Override
	public final boolean isBlockMode() {
		return false;
	}

	@Override
	public void init(final boolean encrypt, final Key key, final AlgorithmParameterSpec param,
			final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException

	{
		cipher.init(key, false);

		// param must be an IvParameterSpec whose IV holds at least blockSize bytes.
		iv = ((IvParameterSpec) param).getIV();
		System.arraycopy(iv, 0, keystream, 0, blockSize);
		cipher.encryptBlock(keystream, 0, keystream, 0);
		keyPos = 0;
	}

	@Override
	public final int update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		int remaining = inLength;
		for (; remaining-- > 0;) {
			// Refills lazily, so a new block is enciphered only when another byte needs one.
			if (keyPos >= blockSize) {
				cipher.encryptBlock(keystream, 0, keystream, 0);

				keyPos = 0;
			}

			out[outOffset++] = (byte) (in[inOffset++] ^ keystream[keyPos++]);
		}

		return inLength;
	}

	@Override
	public final int doFinal(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)

	{
		final int nbytes = update(in, inOffset, inLength, out, outOffset);
		reset();

		return nbytes;
	}

	@Override
	public final AlgorithmParameterSpec getParameters() {
		if (iv == null) {
			// Before init, each call returns a fresh IV from the inherited generateIV, which is
			// not stored.
			return new IvParameterSpec(generateIV());
		}

		return new IvParameterSpec(iv);
	}

	@Override
	public void reset() {
		System.arraycopy(iv, 0, keystream, 0, blockSize);
		cipher.encryptBlock(keystream, 0, keystream, 0);
		keyPos = 0;
	}

	@Override
	public final byte[] getIV() {
		return iv;
	}
}

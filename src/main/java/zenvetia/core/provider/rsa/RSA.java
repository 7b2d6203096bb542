/*
 * Implements an RSA cipher engine with PKCS#1 v1.5 block padding on top of CipherBase. Each init
 * path ends in initKey, which records the mode, builds the padding engine for the current block
 * type and extracts the key parameters. updateInto and bufferInput only collect bytes in
 * inputBuffer. doFinalInto or doFinalBytes then drains that buffer as one block, pads and
 * transforms it when encrypting, or transforms and unpads it when decrypting. engineSetMode has to
 * run before init, because the padding engine captures the block type at that point.
 */
package zenvetia.core.provider.rsa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import zenvetia.core.crypto.engine.CipherBase;
import zenvetia.core.crypto.CipherException;
import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.PaddingException;
import javax.crypto.ShortBufferException;

/**
 * RSA implementation
 * 
 */
public class RSA extends CipherBase {

	// Private Key mode
	private static final byte BLOCK_TYPE_1 = 0x01;
	// Public Key mode
	private static final byte BLOCK_TYPE_2 = 0x02;
	// Selected Operation Mode
	private int opmode;

	// The Random number generator
	protected SecureRandom random;

	// Input data buffer
	protected byte input[];

	// Key in use
	protected Key key;

	// The engine that does the PKCS 1.5 padding
	private PKCS1Block padding;

	private ByteArrayOutputStream inputBuffer;

	private BigInteger publicExponent;
	private BigInteger modulus;

	private byte keyMode = BLOCK_TYPE_2;

	public RSA() {
	}

	/**
	 * Computes M^d mod n by the Chinese remainder theorem. With p=5, q=3, dP=3, dQ=1, c=2 and M=7:
	 * V1=343 mod 5=3 and V2=7 mod 3=1, so ((3-1)*2 mod 5)*3+1=13, which equals 7^3 mod 15. The
	 * combination requires c to be the inverse of q modulo p.
	 */
	private byte[] crtDecrypt(byte[] ba) {
		BigInteger m = ((RSAPrivateCrtKey) key).getModulus();
		((RSAPrivateCrtKey) key).getPrivateExponent();
		BigInteger p = ((RSAPrivateCrtKey) key).getPrimeP();
		BigInteger q = ((RSAPrivateCrtKey) key).getPrimeQ();
		BigInteger dP = ((RSAPrivateCrtKey) key).getPrimeExponentP(); // d mod (p-1)
		BigInteger dQ = ((RSAPrivateCrtKey) key).getPrimeExponentQ(); // d mod (q-1)
		BigInteger c = ((RSAPrivateCrtKey) key).getCrtCoefficient();

		// CRT 형식의 복호화과정
		BigInteger M = new BigInteger(1, ba);
		BigInteger V1 = M.modPow(dP, p);
		BigInteger V2 = M.modPow(dQ, q);
		// BigInteger.mod always returns a non-negative value, so a negative V1-V2 still yields a
		// result in [0, n).
		BigInteger M2 = V1.subtract(V2).multiply(c).mod(p).multiply(q).add(V2);
		return toFixedLength(M2.toByteArray(), (m.bitLength() + 7) / 8);
	}

	// Left-pads or trims a big-endian value to exactly i bytes
	private byte[] toFixedLength(byte[] ba, int i) {
		byte[] resized;
		if (ba.length < i) {
			resized = new byte[i];
			System.arraycopy(ba, 0, resized, i - ba.length, ba.length);
			ba = resized;
		} else {
			if (ba.length > i) {
				int j = ba.length - i;
				for (int i1 = 0; i1 < j; ++i1) {
					if (ba[i1] != 0) {
						throw new IllegalArgumentException("integer too large");
					}
				}
				resized = new byte[i];
				System.arraycopy(ba, j, resized, 0, i);
				ba = resized;
			} else {
				if (ba.length == i) {
				}
			}
		}
		return ba;
	}

	/**
	 * Raises the unsigned input to the public exponent modulo n, sized to the modulus byte length.
	 * This relies on publicExponent, which only a public-key init sets.
	 */
	private byte[] rawPublicOp(byte ba[]) {
		BigInteger n1 = new BigInteger(1, ba);
		byte[] result = n1.modPow(this.publicExponent, this.modulus).toByteArray();
		return this.toFixedLength(result, (this.modulus.bitLength() + 7) / 8);
	}

	// Private key operation using the CRT parameters
	private byte[] crtPrivateTransform(byte[] ba) {
		BigInteger m = ((RSAPrivateCrtKey) key).getModulus();
		((RSAPrivateCrtKey) key).getPrivateExponent();
		BigInteger p = ((RSAPrivateCrtKey) key).getPrimeP();
		BigInteger q = ((RSAPrivateCrtKey) key).getPrimeQ();
		BigInteger dP = ((RSAPrivateCrtKey) key).getPrimeExponentP(); // d mod (p-1)
		BigInteger dQ = ((RSAPrivateCrtKey) key).getPrimeExponentQ(); // d mod (q-1)
		BigInteger c = ((RSAPrivateCrtKey) key).getCrtCoefficient();

		// CRT 형식의 복호화과정
		BigInteger M = new BigInteger(1, ba);
		BigInteger V1 = M.modPow(dP, p);
		BigInteger V2 = M.modPow(dQ, q);
		BigInteger M2 = V1.subtract(V2).multiply(c).mod(p).multiply(q).add(V2);
		return toFixedLength(M2.toByteArray(), (m.bitLength() + 7) / 8);
	}

	@Override
	protected int getOutputSize(int inputLen) {
		// Always the modulus byte length whatever inputLen is, for example 256 for a 2048-bit
		// modulus; decrypted output is shorter once unpadded.
		return (modulus.bitLength() + 7) / 8;
	}

	@Override
	protected int doFinalInto(byte[] inputBs, int inputOffset, int inputLen, byte[] outputBs, int outputOffset)
			throws ShortBufferException, CipherStateException, CipherException {

		int size;

		// Appends the last chunk to bytes buffered by earlier update calls, so the whole message
		// is handled as a single RSA block.
		bufferInput(inputBs, inputOffset, inputLen);

		if (outputBs.length - outputOffset < getOutputSize(inputLen)) {
			throw new ShortBufferException("Output Buffer too short");
		}

		byte[] lastoutput = new byte[0];

		try {

			// Takes a snapshot and resets the buffer so the next operation starts empty. flush is
			// declared to throw IOException, which is why the catch is there.
			inputBuffer.flush();
			input = inputBuffer.toByteArray();
			inputBuffer.reset();

		} catch (IOException e) {

		}

		// Padded block length; a 2048-bit modulus gives 2049/8 = 256.
		size = (modulus.bitLength() + 1) / 8;

		// Block type 2 pairs random padding with the public exponent. Block type 1 pairs 0xFF
		// padding with the private CRT transform; decryption runs the inverse transform, then
		// unpads.
		if (opmode == Cipher.ENCRYPT_MODE) {
			if (keyMode == BLOCK_TYPE_2) {
				lastoutput = rawPublicOp(padding.padBlock(size, input));
			} else {
				lastoutput = crtPrivateTransform(padding.padBlock(size, input));
			}

		} else if (opmode == Cipher.DECRYPT_MODE) {
			if (keyMode == BLOCK_TYPE_2) {
				lastoutput = padding.unpadBlock(size, crtPrivateTransform(input));
			} else {
				lastoutput = padding.unpadBlock(size, rawPublicOp(input));
			}
		}

		// Copies only the result length, which is also returned as the count of bytes written.
		System.arraycopy(lastoutput, 0, outputBs, outputOffset, lastoutput.length);
		input = null;

		return lastoutput.length;
	}

	@Override
	protected void initWithParams(int mode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Parameters are ignored; only the key and random source matter.
		initKey(mode, key, random);
	}

	@Override
	protected void initKey(int mode, Key key, SecureRandom random) throws InvalidKeyException {

		this.opmode = mode;
		this.input = new byte[0];
		// Falls back to a fresh SecureRandom when the caller passes none; block type 2 padding
		// draws from it.
		this.random = (random != null) ? random : new SecureRandom();

		inputBuffer = new ByteArrayOutputStream();

		// Built from keyMode as it is now, so a later engineSetMode call does not change this
		// instance's block type.
		padding = new PKCS1Block(keyMode);

		if (!key.getAlgorithm().equals("RSA")) {
			throw new InvalidKeyException("Not an RSA Key");
		}

		// A public key can decrypt only under block type 1, recovering data that the private key
		// transformed.
		if (key instanceof PublicKey) {

			// Decryption with a public key is not supported in block type 2 mode

			if (mode == Cipher.DECRYPT_MODE && keyMode == BLOCK_TYPE_2) {
				throw new InvalidKeyException("Public Key decrypt not supported");
			}

			try {
				// Re-encodes the key through the named provider's KeyFactory and parses the X.509
				// bytes for the modulus and exponent. Any failure surfaces as "Bad Key encoding"
				// without the cause.
				KeyFactory kf = KeyFactory.getInstance("RSA", "ZenveTia_advance");
				PublicKey pubK = kf.generatePublic(new X509EncodedKeySpec(key.getEncoded()));
				this.key = pubK;
				RSAPublicKey rPubK = new RSAPublicKey(this.key.getEncoded());

				this.modulus = rPubK.getModulus();
				this.publicExponent = rPubK.getPublicExponent();

			} catch (Exception e) {
				throw new InvalidKeyException("Bad Key encoding");
			}

		} else if (key instanceof PrivateKey) {

			// A private key can decrypt only under block type 2.
			if (mode == Cipher.DECRYPT_MODE && keyMode == BLOCK_TYPE_1) {
				throw new InvalidKeyException("Private Key decrypt not supported");
			}

			// Another provider's key is rebuilt from its PKCS#8 encoding, as public keys are above
			try {
				this.key = (key instanceof RSAPrivateCrtKey) ? key : new RSAPrivateCrtKey(key.getEncoded());
			} catch (Exception e) {
				throw new InvalidKeyException("Bad Key encoding");
			}
			// Only the modulus is cached; the CRT paths read the other parameters from this.key on
			// each call.
			modulus = (((RSAPrivateCrtKey) this.key).getModulus());

		}

	}

	@Override
	protected void initWithSpec(int mode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		initKey(mode, key, random);
	}

	@Override
	protected final byte[] getIV() {
		// RSA uses no IV.
		return null;
	}

	@Override
	protected byte[] bufferInput(byte[] inputBs, int inputOffset, int inputLen) {
		// Nothing is output before the final call.
		inputBuffer.write(inputBs, inputOffset, inputLen);
		return null;
	}

	@Override
	protected final byte[] getPendingOutput() {
		return null;
	}

	@Override
	protected int engineGetBlockSize() {
		// Zero signals that this is not a block cipher with a fixed block size.
		return 0;
	}

	@Override
	public void engineSetMode(String modeName) throws NoSuchAlgorithmException {
		// Mode name "1" selects block type 1 and "2" selects block type 2; any other name throws.
		if (modeName.equals("1")) {
			keyMode = BLOCK_TYPE_1;
		} else if (modeName.equals("2")) {
			keyMode = BLOCK_TYPE_2;
		} else {
			throw new NoSuchAlgorithmException(modeName + " Not supported");
		}
	}

	@Override
	public void engineSetPadding(String padding) throws PaddingException {
		// Only PKCS1Padding is accepted. Nothing is stored, since the padding scheme is fixed.
		if (!padding.equals("PKCS1Padding")) {
			throw new PaddingException(padding + " Not supported");
		}
	}

	@Override
	protected byte[] getLastOutput() {
		return null;
	}

	@Override
	protected int updateInto(byte[] inputBs, int inputOffset, int inputLen, byte[] outputBs, int outputOffset)
			throws ShortBufferException {
		// Buffers only; 0 bytes are produced until the final call.
		inputBuffer.write(inputBs, inputOffset, inputLen);
		return 0;
	}

	@Override
	protected AlgorithmParameters getParams() {
		return null;
	}

	/**
	 * Does the same work as doFinalInto but returns a new array; block type 1 encryption goes
	 * through crtDecrypt.
	 */
	@Override
	protected byte[] doFinalBytes(byte[] inputBs, int inputOffset, int inputLen)
			throws CipherStateException, CipherException {

		byte retBlock[] = (byte[]) null;
		int j;

		bufferInput(inputBs, inputOffset, inputLen);

		try {

			inputBuffer.flush();
			input = inputBuffer.toByteArray();
			inputBuffer.reset();

		} catch (IOException e) {

		}

		j = (modulus.bitLength() + 1) / 8;
		if (opmode == Cipher.ENCRYPT_MODE) {
			if (keyMode == BLOCK_TYPE_2) {
				retBlock = rawPublicOp(padding.padBlock(j, input));
			} else {
				retBlock = crtDecrypt(padding.padBlock(j, input));
			}
		} else if (opmode == Cipher.DECRYPT_MODE) {
			if (keyMode == BLOCK_TYPE_2) {
				retBlock = padding.unpadBlock(j, crtPrivateTransform(input));
			} else {
				retBlock = padding.unpadBlock(j, rawPublicOp(input));
			}
		}

		// Drops the reference to the buffered plaintext or ciphertext.
		input = null;

		return retBlock;

	}

	// Inner class
	protected class PKCS1Block {

		private byte blockType;

		protected PKCS1Block(byte blocktype) {

			blockType = blocktype;

		}

		/**
		 * The layout is 00, BT, padding string, 00, data. With size 16 and 5 input bytes, the
		 * padding string fills indices 2..9, index 10 is zero and the data occupies indices
		 * 11..15. Input longer than size-3 gives a negative padding length.
		 */
		protected byte[] padBlock(int size, byte[] input) {

			byte block[] = new byte[size];

			byte randombyte[];

			block[0] = 0x00;
			block[1] = blockType;

			if (blockType == BLOCK_TYPE_1) {
				for (int i = 0; i < size - 3 - input.length; i++) {
					// -1 stores 0xFF.
					block[i + 2] = -1;
				}
			} else {
				randombyte = new byte[size - 3 - input.length];
				random.nextBytes(randombyte);
				byte[] single = new byte[1];
				for (int i = 0; i < randombyte.length; i++) {
					// Zero bytes are redrawn because unpadBlock would read a zero in the padding
					// string as the separator.
					while (randombyte[i] == 0x00) {
						random.nextBytes(single);
						randombyte[i] = single[0];
					}
				}
				System.arraycopy(randombyte, 0, block, 2, randombyte.length);

			}

			block[size - input.length - 1] = 0x00;

			System.arraycopy(input, 0, block, size - input.length, input.length);

			return block;

		}

		/**
		 * Returns the bytes after the first zero found from index 2-size+input.length. A block
		 * whose length equals size starts the scan at index 2, past the header, so the 16-byte
		 * example above stops at 10 and yields 5 bytes. A block with no separator throws.
		 */
		protected byte[] unpadBlock(int size, byte[] input) throws CipherException {

			int i = 0;
			byte block[];

			// The first byte must be zero or equal to the block type.
			if (input[0] != (byte) 0x00 && input[0] != blockType) {
				throw new CipherException("Bad padding");
			}

			i = (2 - size + input.length);

			// Input more than two bytes shorter than size cannot hold a header and is rejected.
			if (i < 0) {
				throw new CipherException("Bad padding");
			}

			while (i < input.length && input[i] != 0x00)
				i++;

			if (i >= input.length) {
				throw new CipherException("Bad padding");
			}

			block = new byte[input.length - i - 1];

			System.arraycopy(input, i + 1, block, 0, block.length);

			return block;

		}

	}

}

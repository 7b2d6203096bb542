/*
 * Runs a block cipher in cipher-block chaining over one block per call, keeping the chaining value
 * between calls. init stores the direction flag and an optional IV, then calls reset, which loads
 * the IV into feedback, clears savedCiphertext and resets the engine, and only then keys the
 * engine, so init must come before any processBlock. processBlock picks the chaining routine from
 * the flag: with true, the input is XORed into feedback before the engine call; with false, the
 * XOR comes after it. The three arrays are all blockSize long and are only ever overwritten or
 * swapped, never reallocated.
 */
package com.d.a.a.a.cipher;

import com.ellazo.security.crypto.CipherParams;
import com.ellazo.security.crypto.IvParams;
import com.ellazo.security.crypto.KeyMaterial;
import com.ellazo.security.crypto.KeyParams;

import java.security.InvalidKeyException;

public class CbcMode
{
	private com.ellazo.security.crypto.engines.BlockCipher			cipher				= null;
	private int											blockSize;
	/**
	 * Chaining start value; it stays zero-filled from construction until init receives IvParams,
	 * and every reset copies it into feedback.
	 */
	private byte[]									iv;
	private byte[]									feedback;
	/**
	 * Scratch block that holds the input in encryptBlock and then trades places with feedback.
	 */
	private byte[]									savedCiphertext;

	private boolean									encrypting;

	public CbcMode(com.ellazo.security.crypto.engines.BlockCipher cipher)
	{
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();

		this.iv = new byte[blockSize];
		this.feedback = new byte[blockSize];
		this.savedCiphertext = new byte[blockSize];
	}

	public int getBlockSize()
	{
		return cipher.getBlockSize();
	}

	private int decryptBlock(final byte[] in, int inOff, final byte[] out, int outOff)
		throws IllegalArgumentException, IllegalStateException
	{
		// Only the input is checked for a whole block; out is not checked here and needs blockSize
		// bytes from outOff.
		if ((inOff + blockSize) > in.length)
			throw new IllegalArgumentException("input buffer too short");

		for (int i = 0; i < blockSize; i++)
			feedback[i] ^= in[inOff + i];

		int length = cipher.processBlock(feedback, 0, out, outOff);

		// The engine output becomes the next feedback, so block n+1 is XORed with the output
		// produced for block n.
		System.arraycopy(out, outOff, feedback, 0, feedback.length);

		return length;
	}

	private int encryptBlock(final byte[] in, int inOff, final byte[] out, int outOff)
		throws IllegalArgumentException, IllegalStateException
	{
		if ((inOff + blockSize) > in.length)
			throw new IllegalArgumentException("input buffer too short");

		// The input is saved before the engine runs because in and out may be the same array, and
		// this input must become the next feedback.
		System.arraycopy(in, inOff, savedCiphertext, 0, blockSize);

		int length = cipher.processBlock(in, inOff, out, outOff);

		for (int i = 0; i < blockSize; i++)
			out[outOff + i] ^= feedback[i];

		// Swapping the references makes the saved input the next feedback and reuses the old
		// feedback array as scratch, with no allocation per block.
		byte[] temp = feedback;

		feedback = savedCiphertext;
		savedCiphertext = temp;

		return length;
	}

	public int processBlock(final byte[] in, int inOff, final byte[] out, int outOff)
		throws IllegalArgumentException, IllegalStateException
	{
		return (encrypting ? decryptBlock (in, inOff, out, outOff) : encryptBlock(in, inOff, out, outOff));
	}

	public void init(boolean encrypting, CipherParams params)
		throws IllegalArgumentException, InvalidKeyException
	{
		this.encrypting	= encrypting;

		if (params instanceof IvParams)
		{
			IvParams ivParam	= (IvParams)params;

			byte[]	newIv	= ivParam.getIv();

			if (newIv.length != blockSize)
				throw new IllegalArgumentException("initialisation vector must be the same length as block size");

			System.arraycopy(newIv, 0, iv, 0, newIv.length);

			reset();
			
			// The key sits inside the IvParams wrapper and must be KeyParams or the cast throws
			// ClassCastException; the engine is keyed only after reset.
			cipher.init(encrypting, new KeyMaterial(cipher.algorithm, ((KeyParams)ivParam.getParameters()).getKey()));
		}
		else
		{
			// Without IvParams the iv already held is reused, which is all zero bytes until some
			// init call has passed IvParams.
			reset();

			cipher.init(encrypting, new KeyMaterial(cipher.algorithm, ((KeyParams)params).getKey()));
		}
	}

	public void reset()
	{
		System.arraycopy(iv, 0, feedback, 0, iv.length);
		com.pkilib.toolkit.cmp.util.ByteArrays.fill(savedCiphertext, (byte)0);

		cipher.reset();
	}
}

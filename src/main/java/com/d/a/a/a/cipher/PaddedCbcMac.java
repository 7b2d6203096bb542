package com.d.a.a.a.cipher;

import com.ellazo.security.crypto.CipherParams;

import java.security.InvalidKeyException;

public class PaddedCbcMac
{
	private CbcMode cipher;
	private byte[] mac;
	private byte[] buffer;

	private int bufOff;
	private int macSize;

	private Pkcs7Padding pad;

	public static class PaddedCbcMac64 extends PaddedCbcMac
	{
		public PaddedCbcMac64()
		{
			super(new com.d.a.a.a.cipher.CbcMode(new com.ellazo.security.crypto.engines.BlockCipherEngine()), 64);
		}
	}

	/**
	 * Create a MAC based on a CBC block cipher with the size of the MAC given in bits.
	 * 
	 * @param cipher
	 *            the cipher to be used as the basis of the MAC generation.
	 * @param MacSizeInBits
	 *            the size of the MAC in bits, must be a multiple of 8.
	 */
	public PaddedCbcMac(CbcMode cipher, int MacSizeInBits)
	{
		if ((MacSizeInBits % 8) != 0)
			throw new IllegalArgumentException("MAC size must be multiple of 8");

		this.macSize = MacSizeInBits / 8;
		this.cipher = cipher;
		mac = new byte[cipher.getBlockSize()];
		buffer = new byte[cipher.getBlockSize()];
		bufOff = 0;
		pad = new Pkcs7Padding();
	}

	public int getMacSize()
	{
		return macSize;
	}

	/**
	 * reset the mac generator.
	 */
	public void reset()
	{
		/*
		 * clean the buffer.
		 */
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		/*
		 * reset the underlying cipher.
		 */
		bufOff = 0;
		cipher.reset();
	}

	public void init(CipherParams params)
		throws InvalidKeyException
	{
		reset();
		
		cipher.init(true, params);
	}

	public void update(final byte[] in)
	{
		updateRange(in, 0, in.length);
	}

	public void updateRange(byte[] in, int offset, int len)
	{
		if (len < 0)
			throw new IllegalArgumentException("Can't have a negative input length!");

		int blockSize = cipher.getBlockSize();
		int gapLen = blockSize - bufOff;

		if (len > gapLen)
		{
			System.arraycopy(in, offset, buffer, bufOff, gapLen);

			cipher.processBlock(buffer, 0, mac, 0);

			bufOff = 0;

			len -= gapLen;
			offset += gapLen;

			while (len > blockSize)
			{
				cipher.processBlock(in, offset, mac, 0);

				len -= blockSize;
				offset += blockSize;
			}
		}

		System.arraycopy(in, offset, buffer, bufOff, len);

		bufOff += len;
	}

	public int doFinal(byte[] out, int outOff)
	{
		int blockSize = cipher.getBlockSize();

		if (pad == null)
		{
			/*
			 * here we process the remainder of the buffer if it hasn't been processed.
			 */
			if (bufOff == blockSize)
			{
				cipher.processBlock(buffer, 0, mac, 0);
				bufOff = 0;
			}

			while (bufOff < blockSize)
			{
				buffer[bufOff] = (byte)0;
				bufOff++;
			}
		}
		else
		{
			if (bufOff == blockSize)
			{
				cipher.processBlock(buffer, 0, mac, 0);
				bufOff = 0;
			}

			pad.addPadding(buffer, bufOff);
		}

		cipher.processBlock(buffer, 0, mac, 0);
		System.arraycopy(mac, 0, out, outOff, macSize);

		reset();

		return macSize;
	}
}

/*
 * Fills a block's tail with bytes equal to the tail length.
 */
package com.d.a.a.a.cipher;

public class Pkcs7Padding
{
	public int addPadding(byte[] in, int inOff)
	{
		// Example: length 8 and inOff 5 write three bytes of 3; inOff equal to the length writes
		// nothing and returns 0.
		byte code = (byte)(in.length - inOff);

		while (inOff < in.length)
			in[inOff++] = code;

		return code;
	}
}

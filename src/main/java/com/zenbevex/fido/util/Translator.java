package com.zenbevex.fido.util;

/**
 * A fixed-block translator between binary data and an encoding (e.g. hex).
 */
public interface Translator
{
	int getEncodedBlockSize();

	int encode( byte data[], int off, int length, byte[] out, int outOff );

	int getDecodedBlockSize();

	int decode( byte data[], int off, int length, byte[] out, int outOff );
}

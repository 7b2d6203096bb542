/*
 * Converts bytes to lowercase hexadecimal text and back. Encoding writes two digit characters per
 * input byte, high nibble first; decoding reads character pairs and packs each pair into one byte.
 * The block sizes reported (2 encoded, 1 decoded) match that two-to-one ratio.
 */
package com.zenbevex.fido.util;

public class HexTranslator implements Translator
{
	private static final byte[] encodingTable = new byte[]{ (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
			(byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', };

	@Override
	public int getEncodedBlockSize()
	{
		return 2;
	}

	@Override
	public int encode( byte data[], int off, int length, byte[] out, int outOff )
	{
		for( int i = 0; i < length; i++ )
		{
			// The mask is needed because bytes are signed: 0xA7 is -89, -89 >> 4 is -6, and -6 &
			// 0x0f is 10, which gives 'a'; the low nibble gives '7', so the output is "a7".
			out[ outOff + i * 2 ] = encodingTable[ (data[ off ] >> 4) & 0x0f ];
			out[ outOff + i * 2 + 1 ] = encodingTable[ data[ off ] & 0x0f ];

			off++;
		}

		return length * 2;
	}

	@Override
	public int getDecodedBlockSize()
	{
		return 1;
	}

	@Override
	public int decode( byte data[], int off, int length, byte[] out, int outOff )
	{
		// Integer division drops a trailing unpaired character, so an odd-length input decodes one
		// byte fewer than its characters suggest.
		int len = length / 2;
		for( int i = 0; i < len; i++ )
		{
			int nTemp = data[ i * 2 + off ];
			int nTemp2 = data[ i * 2 + off + 1 ];
			// Characters below 'a' (97) are taken as decimal digits offset from '0' (48), and the
			// rest as lowercase letters. For example, "3f" gives (51-48)<<4 = 48, then 102-97+10 =
			// 15 is added, so 63 (0x3f).
			if( nTemp < 97 )
			{
				out[ outOff ] = (byte) ((nTemp - 48) << 4);
			}
			else
			{
				out[ outOff ] = (byte) ((nTemp - 97 + 10) << 4);
			}
			if( nTemp2 < 97 )
			{
				out[ outOff ] += (byte) (nTemp2 - 48);
			}
			else
			{
				out[ outOff ] += (byte) (nTemp2 - 97 + 10);
			}

			outOff++;
		}

		return len;
	}
}

/*
 * HMAC engine over a 128-byte block; subclasses supply digest and digestLength. init derives the
 * inner and outer pads from the key. The inner pad is hashed lazily: innerPadPending means the
 * next update or doFinal must feed it first, so a reset or a finished MAC begins a new message
 * without hashing straight away.
 */
package zenvetia.core.provider.hmac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.NonCloneable;

public class HMACwithAnyCore extends NonCloneable

{

	protected int digestLength;

	protected int blockLength = 128;

	protected byte innerPad[];

	protected byte outerPad[];

	protected ZenveTiaDigest digest;

	protected boolean innerPadPending;

	public void update(byte b)
	{
		if(innerPadPending)
		{
			digest.update(innerPad);
			innerPadPending = false;
		}
		digest.update(b);
	}

	public void init(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		byte curkey[] = null;
		innerPad = new byte[blockLength];
		outerPad = new byte[blockLength];
		resetHmac();
		if(params != null)
			throw new InvalidAlgorithmParameterException(
					"HMAC does not use parameters");
		curkey = key.getEncoded();
		if(curkey == null || curkey.length == 0)
			throw new InvalidKeyException("Missing key data");
		// Keys longer than the 128-byte block are replaced by their digest before padding.
		if(curkey.length > blockLength)
		{
			digest.update(curkey);
			byte p[] = digest.digest();
			Arrays.fill(curkey, (byte) 0);
			curkey = p;
		}
		for(int i = 0; i < blockLength; i++)
		{
			// Bytes past the key count as zero, so a 20-byte key leaves pad bytes 20–127 as 0x36
			// and 0x5c.
			byte element = i >= curkey.length ? (byte) 0 : curkey[i];
			innerPad[i] = (byte) (element ^ 0x36);
			outerPad[i] = (byte) (element ^ 0x5c);
		}

		Arrays.fill(curkey, (byte) 0);
		resetHmac();
		return;
	}

	public void update(byte b[], int offset, int len)
	{
		if(innerPadPending)
		{
			digest.update(innerPad);
			innerPadPending = false;
		}
		digest.update(b, offset, len);
	}

	public byte[] doFinal()
	{
		// If no data has come since the reset, the pad is hashed here, so an empty message still
		// gives H(outerPad || H(innerPad)). Both branches leave innerPadPending true for the next
		// message.
		if(innerPadPending)
			digest.update(innerPad);
		else
			innerPadPending = true;
		try
		{
			byte[] digestResult = digest.digest();

			digest.update(outerPad);
			digest.update(digestResult);

			return digest.digest();
		}
		catch(Exception e)
		{
			// On failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	public void resetHmac()
	{
		if(!innerPadPending)
		{
			digest.reset();
			innerPadPending = true;
		}
	}

	public int getDigestLength()
	{
		return digestLength;
	}
}

package zenvetia.core.provider.pbe;

import keyspec.RawSecretKey;

public class PBEKey extends RawSecretKey
{
	public PBEKey(String passwdString)
	{
		super(passwdString.getBytes(), "PBE");
	}

	public PBEKey(byte[] passwdBytes)
	{
		super(passwdBytes, "PBE");
	}
}

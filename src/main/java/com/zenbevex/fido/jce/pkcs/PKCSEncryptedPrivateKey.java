package com.zenbevex.fido.jce.pkcs;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;

import javax.crypto.EncryptedPrivateKeyInfo;

/**
 * A password-encrypted PKCS#8 private key (EncryptedPrivateKeyInfo).
 */
public class PKCSEncryptedPrivateKey
    extends EncryptedPrivateKeyInfo
{
    public PKCSEncryptedPrivateKey(byte[] encoded)
        throws IOException
    {
        super(encoded);
    }

    public PKCSEncryptedPrivateKey(AlgorithmParameters algParams, byte[] encryptedData)
        throws NoSuchAlgorithmException
    {
        super(algParams, encryptedData);
    }
}

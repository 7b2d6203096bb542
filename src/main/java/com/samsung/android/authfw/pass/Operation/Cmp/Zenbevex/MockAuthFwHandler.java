/*
 * Implements the handler interface with a software RSA key pair held in memory. generateKeyPair
 * must run first: it creates the pair and keeps it in mKeyPair, which getRawWrappedPrivateKey and
 * sign both read. Calling either of those before it fails with a NullPointerException. Progress is
 * printed to standard output.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex;

import com.zenbevex.fido.spass.SpassHandler;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

class MockAuthFwHandler implements SpassHandler
{
    private final String mAlgorithm;
    private final byte[] mNonce;
    private final byte[] mAuthVerifyToken;
    private KeyPair mKeyPair;
    public byte[] mSubjectKeyID;


    MockAuthFwHandler(String inAlgorithm, byte[] inNonce, byte[] inAuthVerifyToken)
    {
        mAlgorithm = inAlgorithm;
        mNonce = inNonce;
        mAuthVerifyToken = inAuthVerifyToken;
    }

    /**
     * Creates a fresh 2048-bit RSA pair on each call, replacing any earlier one, and returns only
     * the public modulus and exponent. A key-spec failure is printed and leaves the returned value
     * null.
     */
    @Override
    public RSAPublicKeySpec generateKeyPair()
    {
        System.out.println("generateKeyPair -->");

        KeyPairGenerator kpg = null;
        try
        {
            kpg = KeyPairGenerator.getInstance("RSA");
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        assert kpg != null;
        kpg.initialize(2048);
        mKeyPair = kpg.genKeyPair();

        KeyFactory fact = null;
        try
        {
            fact = KeyFactory.getInstance("RSA");
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        assert fact != null;
        RSAPublicKeySpec keySpec = null;
        try
        {
            keySpec = fact.getKeySpec(mKeyPair.getPublic(), RSAPublicKeySpec.class);
        }
        catch(InvalidKeySpecException e)
        {
            e.printStackTrace();
        }

        System.out.println("generateKeyPair <--");
        return keySpec;
    }

    /**
     * Returns the private key's standard encoding, which for RSA keys in the JCA is PKCS#8,
     * without wrapping it.
     */
    public byte[] getRawWrappedPrivateKey()
    {
        KeyPair keyPair = mKeyPair;

        return keyPair.getPrivate().getEncoded();
    }

    /**
     * Echoes the input bytes unchanged.
     */
    @Override
    public byte[] getVidRandom(byte[] bytes)
    {
        System.out.println("getVidRandom");
        return bytes;
    }

    /**
     * Records the key id in the public mSubjectKeyID field, then signs digestInfo with
     * SHA256withRSA, which hashes its input again before signing. Any signing error is printed and
     * null is returned.
     */
    @Override
    public byte[] sign(byte[] subjectKeyID, byte[] digestInfo)
    {
        System.out.println("sign -->");
        byte[] signedData = null;
        mSubjectKeyID = subjectKeyID;

        try
        {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(mKeyPair.getPrivate(), new SecureRandom());
            sig.update(digestInfo);
            signedData = sig.sign();
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e)
        {
            e.printStackTrace();
        }

        System.out.println("sign <--");
        return signedData;
    }


}

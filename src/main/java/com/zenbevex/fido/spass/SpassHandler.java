package com.zenbevex.fido.spass;

import java.io.IOException;
import java.security.spec.RSAPublicKeySpec;

/**
 * The host's key holder for certificate issue and update: it makes the key pair, answers the
 * identity-check random (VID) and signs with the private key, which never leaves it.
 */
public interface SpassHandler
{
    /** Makes a new key pair and returns its public key. */
    RSAPublicKeySpec generateKeyPair() throws SpassException, IOException;

    /** The identity-check random to put in the request, from the raw random the CA answered. */
    byte[] getVidRandom(byte[] rawVidRandom) throws SpassException, IOException;

    /** Signs data with the private key of the certificate named by certId. */
    byte[] sign(byte[] certId, byte[] data) throws SpassException, IOException;
}

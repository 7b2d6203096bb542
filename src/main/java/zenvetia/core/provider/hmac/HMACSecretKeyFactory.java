/*
 * Converts between HMAC keys and key specs. A key must report algorithm "HMAC" and format "RAW". A
 * spec must be an HMACKeySpec or a SecretKeySpec whose algorithm is "HMAC", and each conversion
 * builds a new key or spec from the key bytes.
 */
package zenvetia.core.provider.hmac;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import javax.crypto.spec.SecretKeySpec;

import spec.HMACKeySpec;

import zenvetia.core.javax.crypto.KeyFactoryBase;
import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public final class HMACSecretKeyFactory extends KeyFactoryBase {
    public KeySpec getKeySpec(ZenveTiaSecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        if(!key.getAlgorithm().equals("HMAC"))
            throw new InvalidKeySpecException("Not a HMAC key");
        if(!key.getFormat().equals("RAW"))
            throw new InvalidKeySpecException("Key in unrecognized format");
        // This compares class names, not Class objects, so any requested type with the same fully
        // qualified name passes.
        if(!keySpec.getName().equals(HMACKeySpec.class.getName()))
            throw new InvalidKeySpecException("Not a HMAC key spec");
        byte givenKeyBytes[] = key.getEncoded();
        HMACKeySpec keyspec = new HMACKeySpec();
        // The spec gets its own copy of the encoded bytes.
        keyspec.key = new byte[givenKeyBytes.length];
        System.arraycopy(givenKeyBytes, 0, keyspec.key, 0, givenKeyBytes.length);
        return keyspec;
    }

    @Override
    public ZenveTiaSecretKey generateKey(KeySpec keySpec)
            throws InvalidKeySpecException {
        if(keySpec instanceof HMACKeySpec)
            return new HMACSecretKey(((HMACKeySpec) keySpec).key);
        if(!(keySpec instanceof SecretKeySpec))
            throw new InvalidKeySpecException("Not a HMAC key spec");
        SecretKeySpec hmacspec = (SecretKeySpec) keySpec;
        // The match is case-sensitive, so a spec with the algorithm "hmac" is rejected.
        if(!hmacspec.getAlgorithm().equals("HMAC"))
            throw new InvalidKeySpecException("Not a HMAC key spec");
        else
            return new HMACSecretKey(hmacspec.getEncoded());
    }

    public ZenveTiaSecretKey translateKey(ZenveTiaSecretKey key) throws InvalidKeyException {
        if(!key.getAlgorithm().equals("HMAC"))
            throw new InvalidKeyException("Not a HMAC key");
        if(!key.getFormat().equals("RAW"))
            throw new InvalidKeyException("Key in unrecognized format");
        else
            return new HMACSecretKey(key.getEncoded());
    }
}

/*
 * Converts between DES keys and key specs for KeyFactoryBase. toKeySpec and translateKey accept
 * only keys reporting algorithm DES and format RAW, and toKeySpec wraps the encoded bytes in
 * DESKeyParams. fromKeySpec and translateKey rebuild a DESSecretKey from the spec's bytes or the
 * key's bytes.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.crypto.AriaKey;
import zenvetia.core.crypto.jce.KeyFactoryBase;
import zenvetia.core.crypto.jce.spec.AriaKeyParams;
import zenvetia.core.crypto.jce.spec.DESKeyParams;

public final class DESSecretKeyFactory extends KeyFactoryBase {

    @Override
    protected KeySpec toKeySpec(AriaKey key, Class keySpec)
            throws InvalidKeySpecException {

        if (!(key.getAlgorithm().equals("DES")))
            throw new InvalidKeySpecException("Not a DES key");

        if (!(key.getFormat().equals("RAW")))
            throw new InvalidKeySpecException("Key in unrecognized format");

        // The first spec type is matched by its class name string, while DESKeyParams must be the
        // exact class, so a subclass of it is rejected.
        if (!(keySpec.getName().equals("zenvetia.javax.crypto.spec.DESKeySpec")
                || keySpec == DESKeyParams.class))
            throw new InvalidKeySpecException("Not a DES key spec");

        try {
            return new DESKeyParams(key.getEncoded());
        } catch (InvalidKeyException ike) {
            // A key the DESKeyParams constructor refuses surfaces as InvalidKeySpecException with
            // the original message appended.
            throw new InvalidKeySpecException("Bad key " + ike.getMessage());
        }
    }

    @Override
    protected AriaKey fromKeySpec(KeySpec keySpec)
            throws InvalidKeySpecException {

        if (keySpec instanceof DESKeyParams)
            return new DESSecretKey(((DESKeyParams) keySpec).getKey());
        else if (keySpec instanceof AriaKeyParams) {
            // A generic AriaKeyParams is accepted only when it names DES; any other spec type
            // fails with the same message.
            if (((AriaKeyParams) keySpec).getAlgorithm().equals("DES"))
                return new DESSecretKey(((AriaKeyParams) keySpec).getEncoded());
            else
                throw new InvalidKeySpecException("Not a DES key spec");
        } else
            throw new InvalidKeySpecException("Not a DES key spec");
    }

    @Override
    protected AriaKey translateKey(AriaKey key) throws InvalidKeyException {

        if (!(key.getAlgorithm().equals("DES")))
            throw new InvalidKeyException("Not a DES key");

        if (!(key.getFormat().equals("RAW")))
            throw new InvalidKeyException("Key in unrecognized format");

        return new DESSecretKey(key.getEncoded());
    }
}

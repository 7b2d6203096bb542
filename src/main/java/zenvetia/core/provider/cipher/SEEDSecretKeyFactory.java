/*
 * Converts between SEED keys and key specs. getKeySpec and translateKey accept only keys that
 * report algorithm SEED in RAW format. generateKey builds a SEEDSecretKey from a RawKeySpec or
 * from a SecretKeySpec named SEED. Each rejection is thrown as InvalidKeySpecException or
 * InvalidKeyException, never returned as null.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import javax.crypto.spec.SecretKeySpec;

import spec.RawKeySpec;

import zenvetia.core.javax.crypto.KeyFactoryBase;
import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public final class SEEDSecretKeyFactory extends KeyFactoryBase {

	public KeySpec getKeySpec(ZenveTiaSecretKey key, Class keySpecClass) throws InvalidKeySpecException

	{
		KeySpec ks = null;

		if (!key.getAlgorithm().equals("SEED")) {
			throw new InvalidKeySpecException("Not a SEED key");

		}
		if (!key.getFormat().equals("RAW")) {
			throw new InvalidKeySpecException("Key in unrecognized format");
		}
		// Only spec classes that a RawKeySpec can be returned as are accepted.
		if (keySpecClass.isAssignableFrom(RawKeySpec.class)) {
			try {
				// If the RawKeySpec constructor refuses the bytes, its message is rethrown as
				// InvalidKeySpecException.
				ks = new RawKeySpec(key.getEncoded());
			} catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Bad key " + e.getMessage());
			}
		} else {
			throw new InvalidKeySpecException("Not a SEED key spec");
		}

		return ks;
	}

	@Override
	public ZenveTiaSecretKey generateKey(KeySpec keySpec) throws InvalidKeySpecException

	{
		ZenveTiaSecretKey skey = null;
		if (!(keySpec instanceof RawKeySpec) && !(keySpec instanceof SecretKeySpec)) {
			throw new InvalidKeySpecException("Not a SEED key spec");
		}

		if (keySpec instanceof RawKeySpec) {
			// The spec's keyBytes array is passed on as is, and SEEDSecretKey keeps it without
			// copying.
			skey = new SEEDSecretKey(((RawKeySpec) keySpec).keyBytes);
		} else if (keySpec instanceof SecretKeySpec) {
			/* Check correct algorithm */
			if (!((SecretKeySpec) keySpec).getAlgorithm().equals("SEED")) {
				throw new InvalidKeySpecException("Not a SEED key spec");
			}

			skey = new SEEDSecretKey(((SecretKeySpec) keySpec).getEncoded());
		}
		return skey;
	}

	public ZenveTiaSecretKey translateKey(ZenveTiaSecretKey key) throws InvalidKeyException {
		if (!key.getAlgorithm().equals("SEED")) {
			throw new InvalidKeyException("Not a SEED key");

		}
		if (!key.getFormat().equals("RAW")) {
			throw new InvalidKeyException("Key in unrecognized format");

		}
		// Returns a new SEEDSecretKey built from the input key's encoded bytes.
		return new SEEDSecretKey(key.getEncoded());
	}
}

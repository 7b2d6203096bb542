/*
 * Performs the same key derivation as PBECipher, and also derives a 16-byte IV from that key
 * material. Bytes 16 to 19 of the 20 derived bytes are hashed with SHA1, and the first 16 bytes of
 * the hash become the IV. The IV is passed to the cipher together with the key.
 */
package zenvetia.core.provider.pbe;

import java.security.spec.KeySpec;

import kdf.DigestKeyDerivation;

import keyfactory.SecretKeyBuilder;

import keyspec.InitVectorSpec;
import keyspec.PasswordParameterSpec;
import keyspec.SeedKeySpec;
import keyspec.SingleDesKeySpec;
import keyspec.TripleDesKeySpec;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public abstract class PBECipher2 extends PBECipher {

	@Override
	public void init(int opmode, java.security.Key key,
	      	     java.security.spec.AlgorithmParameterSpec pbeParameterSpec,
		         java.security.SecureRandom random)
		throws java.security.InvalidAlgorithmParameterException,java.security.InvalidKeyException
	{
		// Check parameter
		if( !key.getAlgorithm().equals("PBE") )
		{
			throw new java.security.InvalidKeyException("PBE 키가 아닙니다.");
		}
		if( !(pbeParameterSpec instanceof PasswordParameterSpec) )
		{
			throw new java.security.InvalidAlgorithmParameterException("PBE Parameter Spec 이 아닙니다.");
		}
		
		// Generate Key
		DigestKeyDerivation keyDerivation = new DigestKeyDerivation(this.digest);
		byte[] keyMaterial = keyDerivation.generateKey(PBEKeyDerivation.GENERATE_KEY_MODE, this.digest, key, pbeParameterSpec, 20);

		// Create key
		KeySpec keySpec = null;

		if (this.algorithmName.equals("SEED")) {
		    keySpec = new SeedKeySpec(keyMaterial);
		}
		else if (this.algorithmName.equals("DES")) {
		    keySpec = new SingleDesKeySpec(keyMaterial); 
		}
		else if (this.algorithmName.equals("DESede")) { 
		    keySpec = new TripleDesKeySpec(keyMaterial);
		} 		

        ZenveTiaSecretKey secretKey = null;
		try {
		    secretKey = SecretKeyBuilder.getInstance(this.algorithmName).buildKey(keySpec);
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}

				
		// Generate IV
		byte[] iv = new byte[4];
		// Takes the last four of the 20 derived bytes (indexes 16 to 19), which also sit in the
		// array given to the key spec.
		System.arraycopy(keyMaterial, 16, iv, 0, 4);
		
		// Generate IV Material 4byte => 16byte
		byte[] ivMaterial = new byte[16];
		try {
            ZenveTiaDigest dw2 = ZenveTiaDigest.getInstance("SHA1");
            dw2.update(iv, 0, iv.length);
            dw2.state = 1;
            byte[] digest = dw2.digest();
            // The SHA1 result is 20 bytes, and its first 16 fill ivMaterial.
            System.arraycopy(digest, 0, ivMaterial, 0, 16);
        }
        catch (Exception e) {
		}
		
	    // If the SHA1 step threw, ivMaterial is still all zero bytes at this point.
	    cipher.init(opmode, secretKey, new InitVectorSpec(ivMaterial));
	}
}

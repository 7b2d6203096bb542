/*
 * Turns a password key into a key for a block cipher, then hands the work to that cipher. init
 * checks that the key's algorithm is "PBE" and that the spec is a PasswordParameterSpec. It then
 * derives 20 bytes from the subclass's digest, wraps them in the key spec for algorithmName and
 * initialises the wrapped cipher. Subclass constructors must set cipher, digest and algorithmName
 * before init is called. The update, doFinal, finish and block-size calls all forward to
 * cipher.engine, and several of them set a ZenveTia status on bad input, always leaving it at
 * "Status_0002" once they return or throw.
 */
package zenvetia.core.provider.pbe;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import kdf.DigestKeyDerivation;

import keyfactory.SecretKeyBuilder;

import keyspec.PasswordParameterSpec;
import keyspec.SeedKeySpec;
import keyspec.SingleDesKeySpec;
import keyspec.TripleDesKeySpec;

import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.CipherEngine;
import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.KeyStateException;
import zenvetia.core.javax.crypto.PaddingException;
import zenvetia.core.javax.crypto.ParameterException;
import zenvetia.core.javax.crypto.ZenveTiaSecretKey;
import zenvetia.core.provider.ZenveTia;

public abstract class PBECipher extends CipherEngine {

	/**
	 * Set by the concrete subclass constructor; every delegating method dereferences
	 * cipher.engine.
	 */
	protected ZenveTiaCipher cipher = null;
	protected ZenveTiaDigest digest = null;
	/**
	 * Must be "SEED", "DES" or "DESede" (exact, case-sensitive) to select a key spec in init.
	 */
	protected String algorithmName = null;
	
	public PBECipher ()
    {
    }
	
	@Override
	public int getOutputSize(int arg0) 
	{
		// Zero is accepted and forwarded; only negative sizes take the error path.
		if (arg0 >= 0) {
			return cipher.engine.getOutputSize(arg0);
		}
		// Flag the error status while the exception propagates
		try {
			// The finally block runs after the catch rethrows, so the status is back to
			// "Status_0002" when the caller sees the exception.
			ZenveTia.setStatus("Status_0005");
			throw new IllegalArgumentException("Input size must be >= 0");
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Input size must be >= 0");
		}
		finally {
			ZenveTia.setStatus("Status_0002");
		}
	}

	@Override
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ParameterException
	{
		// Only null input is rejected here; offsets and lengths are checked, if at all, by the
		// engine.
		if (input != null) {
			try {
				return cipher.engine.update(input, inputOffset, inputLen, output, outputOffset);
			}
			catch (ParameterException e) {
				ZenveTia.setStatus("Status_0005");
				// The engine's exception is replaced by a new one, so its message and cause are
				// not passed on.
				throw new ParameterException();
			}
			finally {
				ZenveTia.setStatus("Status_0002");
			}
		}
		try {
			ZenveTia.setStatus("Status_0005");
			throw new IllegalArgumentException();
		}
		catch (Exception e) {
			throw new IllegalArgumentException();
		}
		finally {
			ZenveTia.setStatus("Status_0002");
		}
	}

	public AlgorithmParameters engineGetParameters()
	{
		// No parameters are reported, so callers cannot recover salt or IV through this method.
		return null;
	}


	@Override
	public byte[] update(byte[] input, int inputOffset, int inputLen) throws KeyStateException, CipherStateException
	{
		// Unlike the other update overload, null input is forwarded to the engine unchecked.
		return cipher.engine.update(input, inputOffset, inputLen);
	}

	@Override
	public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ParameterException, KeyStateException, CipherStateException
	{
		try {
			return cipher.engine.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}
		catch (ParameterException e) {
			ZenveTia.setStatus("Status_0005");
			throw new ParameterException();
		}
		finally {
			ZenveTia.setStatus("Status_0002");
		}
	}

	public void init(int opmode, java.security.Key key,	
					java.security.AlgorithmParameters algorithmParameters,
					java.security.SecureRandom secureRandom)
					throws java.security.InvalidAlgorithmParameterException,java.security.InvalidKeyException	
	{
		// The AlgorithmParameters form is always refused; callers must pass an
		// AlgorithmParameterSpec instead.
		throw new RuntimeException("Not supported.");
	}

	@Override
	public void init(int opmode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException
	{
		// Without a PasswordParameterSpec there is nothing to derive a key from, so this form is
		// always refused.
		throw new java.security.InvalidKeyException("PBECipher needs PBE parameters");
	}

	@Override
	public void init(int opmode, java.security.Key key,
	      	     java.security.spec.AlgorithmParameterSpec pbeParameterSpec,
		         java.security.SecureRandom random)
		 throws java.security.InvalidAlgorithmParameterException,
			java.security.InvalidKeyException
	{
		// Check parameter
		if( !key.getAlgorithm().equals("PBE") )
		{
			// PBEKey sets exactly this algorithm name.
			throw new java.security.InvalidKeyException("Be not PBE key.");
		}
		if( !(pbeParameterSpec instanceof PasswordParameterSpec) )
		{
			throw new java.security.InvalidAlgorithmParameterException("Be not PBE Parameter Spec.");
		}

		// Generate Key
		DigestKeyDerivation keyDerivation = new DigestKeyDerivation(this.digest);
		// All three algorithms get the same 20-byte array in GENERATE_KEY_MODE; the random
		// argument is never used.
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
			// The builder is looked up by the same algorithmName string that picked the key spec.
			secretKey = SecretKeyBuilder.getInstance(this.algorithmName).buildKey(keySpec);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Only the mode and key are passed, so no IV from this class is given to the cipher.
		cipher.init(opmode, secretKey);
	}

	public final byte[] getIV() {
		// Always null; any IV lives inside the wrapped cipher.
		return null;
	}


	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int inputLen) {
		if (input != null) {
			// Forwards only non-null input; null takes the same status path as the other
			// overloads.
			return cipher.engine.doFinal(input, inputOffset, inputLen);
		}
		try {
			ZenveTia.setStatus("Status_0005");
			throw new IllegalArgumentException();
		}
		catch (Exception e) {
			throw new IllegalArgumentException();
		}
		finally {
			ZenveTia.setStatus("Status_0002");
		}
	}

	public final byte[] getSalt() {
		// Always null; the salt is held only in the spec passed to init.
		return null;
	}

    @Override
    public int engineGetBlockSize() {
        return cipher.engine.engineGetBlockSize();
    }

    @Override
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // The mode is fixed by the transformation the subclass picked, so requests are ignored.
        return;
    }

    @Override
    public void engineSetPadding(String padding) throws PaddingException {
        // Padding is likewise fixed by the subclass's transformation.
        return;
    }

    @Override
    public byte[] finish() {
        return cipher.engine.finish();
    }

}

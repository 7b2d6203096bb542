/*
 * Builds seed bytes by hashing SecureRandom output together with a second SHA1 digest of the clock
 * and JVM memory figures. getSystemEntropy produces that second digest, and longToBytes serialises
 * the memory sum lowest byte first so it can be hashed.
 */
package zenvetia.core.provider.random;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

public class PrimeRandom {

    
    /** Generates new seed by SHA-1 hash. Underlying hash is SHA-1
     * 
     * @return seed number
     * @see #genSeed(int)
     */
	public static byte[] genSeed() {
		return genSeed(20);
	}

    /** Generates new seed by SHA-1 hash of random bytes and system entropy.
     * 
     * @param size number of random bytes hashed into the seed
     * @return seed number
     * @see #genSeed()
     */
	public static byte[] genSeed(int size) {
		
		// A size of 0 hashes no random bytes, so the seed then comes from the entropy digest
		// alone; a negative size throws NegativeArraySizeException.
		byte[] buffer = new byte[size];
		new SecureRandom().nextBytes(buffer);

		ZenveTiaDigest seedDigest = null;
		try {
			seedDigest = ZenveTiaDigest.getInstance("SHA1");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		seedDigest.update(buffer, 0, buffer.length);
		seedDigest.state = 1;
		// The entropy input is itself a finished SHA1 digest, mixed in after the random bytes.
		seedDigest.update(getSystemEntropy());
		return seedDigest.digest();
	}

    /** Gets memory/time data of the machine
     * 
     * @return SHA-1 digest of the current time and memory data
     */
	public static byte[] getSystemEntropy() {
		ZenveTiaDigest entropyDigest = null;
		try {
			entropyDigest = ZenveTiaDigest.getInstance("SHA1");
		}
		catch (NoSuchAlgorithmException e) {
			throw new InternalError("SHA-1 not available.");
		}
		catch (NoSuchProviderException e) {
			throw new InternalError("ZenveTia Provider not available.");
		}
		// The cast keeps only the lowest 8 bits of the millisecond clock.
		entropyDigest.update((byte) System.currentTimeMillis());
		Runtime runtime = Runtime.getRuntime();
		// The sum of total and free heap, which shifts as the JVM allocates and collects.
		long runtimeInfo = runtime.totalMemory() + runtime.freeMemory();
		entropyDigest.update(longToBytes(runtimeInfo));
		return entropyDigest.digest();
	}

    /** Converts 64bit long data into 8 bytes, lowest byte first
     * 
     * @param value value to convert
     * @return the 8 bytes of the value
     */
	private static byte[] longToBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Example: value 0x0102 gives b[0]=0x02, b[1]=0x01 and zeros after; a negative value's
			// sign bits fill the upper bytes.
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}
}

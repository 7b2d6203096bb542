/*
 * Builds MGF1 masks from SHA-1. For counters 0, 1, 2 and so on, it hashes the seed followed by the
 * 4-byte counter, joins the outputs and cuts the result to the requested length. OAEPPadding calls
 * mgf1 to mask both its seed and its data block.
 */
package zenvetia.core.provider.rsa.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import zenvetia.core.javax.crypto.ZenveTiaDigest;

/**
 * This the implementation of the Mask Generation Function. It
 * is used in the OAEP encoding operations. This class uses the SHA-1 algorithm to
 * perform the encoding and decoding operations.
 *
 */
public class MGF {

  private ZenveTiaDigest digest;
  private int hashLength;

  /**
   * This inner function converts an integer to a 4-byte big-endian octet string.
   *
   */
  private static byte[] intToOctets(int offset) {
    byte[] octets = new byte[4];

    // Big-endian order: counter 1 becomes 00 00 00 01.
    octets[0] = (byte) (offset>> 24);
    octets[1] = (byte) (offset>> 16);
    octets[2] = (byte) (offset>> 8);
    octets[3] = (byte) offset;

    return octets;
  }

  /**
   * This method returns the byte mask corresponding to the input seed octet String and of length
   * maskLen.
   *
   * @param seed - The seed octet string used for generating the mask.
   * @param maskLen - The length of the mask required to be generated.
   * @return The mask corresponding to the seed.
   */
  public byte[] mgf1(byte[] seed, int maskLen) {
    byte[] output;
    byte[] mask;
    byte[] bigMask;
    byte[] offset;
    int counter;

    // Number of hash blocks needed, rounded up. Example: maskLen 50 with hashLength 20 gives 3
    // blocks, or 60 bytes, of which the first 50 are returned; maskLen 0 gives an empty mask.
    counter = (int) Math.ceil(((double)maskLen/(double)hashLength));
    bigMask = new byte[hashLength*counter];
    // The reset clears any partial input before the first block is hashed.
    digest.reset();
    for(int i =0; i< counter; i++) {
      offset = intToOctets(i);
      digest.update(seed);
      digest.update(offset);
      output = digest.digest();
      System.arraycopy(output, 0, bigMask, i * hashLength , hashLength);
    }

    mask = new byte[maskLen];
    System.arraycopy(bigMask, 0, mask, 0, maskLen);
    return mask;
  }

  /**
   * Default Constructor for this MGF Class.
   */
  public MGF () {
	try {
	  digest = ZenveTiaDigest.getInstance("SHA-1");
	}  catch (NoSuchAlgorithmException ne) {
		ne.printStackTrace();
		throw new RuntimeException("No SHA-1 implementation found.");
	}catch (NoSuchProviderException pe) {
	  pe.printStackTrace();
	  throw new RuntimeException("No ZenveTia_advance Provider implementation found.");
	}
    // The block size follows the digest, which is 20 bytes for SHA-1.
    hashLength = digest.getDigestLength();
  }
}

/*
 * Implements OAEP for RSA blocks using SHA-1 and the MGF1 masks from MGF. encode builds a data
 * block of label hash, zero bytes, a 0x01 separator and the message, then masks it with a mask
 * derived from a random seed. It then masks the seed with a mask derived from the masked block and
 * returns the masked seed followed by the masked block. decode reverses these steps, checks the
 * label hash and returns the bytes after the separator.
 */
package zenvetia.core.provider.rsa.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.KeyStateException;

/**
 * This class implements Optimal Asymmetric Encryption Padding.
 * This class uses SHA-1 as the message digest algorithm. An empty
 * label is used unless parameters are given.
 * 
 */
public class OAEPPadding implements Padding {

  private ZenveTiaDigest hash;
  private int hashLength;
  private SecureRandom random;
  private MGF mgf;
  
  /**
   * Null until the first encode or decode call, which replaces null with an empty array.
   */
  private byte[] label;
  
  /**
   * The default constructor.
   */
  public OAEPPadding() {
    this(new SecureRandom());
  }
  
  
  /**
   * Calls the main constructor of this class with a SecureRandom instance.
   */
  public OAEPPadding(AlgorithmParameters params) throws InvalidAlgorithmParameterException {
    this(params, new SecureRandom());
  }
  
  /**
   * Constructs an instance of this class given the AlgorithmParameters, and a SecureRandom instance.
   * 
   * @param params  The AlgorithmParameters instance whose encoding is used as the label.
   * 
   * @param random  The SecureRandom instance to use.
   * @throws InvalidAlgorithmParameterException
   *              If there is a problem with the AlgorithmParameters instance passed in.
   */
  public OAEPPadding(AlgorithmParameters params, SecureRandom random) throws InvalidAlgorithmParameterException {
	this(random);
	if(params != null){
      try {
        // The whole parameter encoding, not a field within it, becomes the label.
        label = params.getEncoded();
      } catch (IOException ie) {
        throw new InvalidAlgorithmParameterException("Bad AlgorithmParameters.");
      }
	}
  }
  
  public OAEPPadding(SecureRandom random) {
    try {
      hash = ZenveTiaDigest.getInstance("SHA-1");
    }  catch (NoSuchAlgorithmException ne) {
    	ne.printStackTrace();
    	throw new RuntimeException("No SHA-1 implementation found.");
    }catch (NoSuchProviderException pe) {
      pe.printStackTrace();
      throw new RuntimeException("No ZenveTia_advance Provider implementation found.");
    }
    
    hashLength = hash.getDigestLength();
    this.random = random;
    // MGF keeps its own SHA-1 instance, so mask generation does not disturb hash.
    mgf = new MGF();
  }
  
  
  // XORs the shorter array into a copy of the longer one
  private byte[] xor(byte[] one , byte[] two) {
    // Swapping makes one the longer array; the result takes its length, and the shorter array is
    // XORed into the leading bytes. Every call in this class passes two arrays of equal length.
    if(one.length <= two.length) {
      byte[] temp = one;
      one = two;
      two = temp;
    }
    
    byte[] result = new byte[one.length];
    System.arraycopy(one, 0, result, 0, result.length);
    
    for(int i = 0; i< two.length; i++){
      result[i] ^= two[i];
    }
    return result;
  }
  
  public byte[] decode(byte[] message) throws CipherStateException{
	// The message needs room for the seed, the label hash and at least one more byte, which is 41
	// bytes with SHA-1.
	if(message.length < (hashLength *2 +1))
	  throw new CipherStateException("Message not properly OAEP-encoded.");
	
	if(label == null)
	  label = new byte[0];
	
    
    byte[] maskedSeed = new byte[hashLength];
    int ps = 0;
    byte[] maskedDB;
    byte[] seed;
    byte[] DB;
    byte[] temp;
    System.arraycopy(message, ps, maskedSeed, 0, hashLength);
    ps += hashLength;
    maskedDB = new byte[message.length - hashLength];
    System.arraycopy(message, ps, maskedDB, 0, message.length - ps);
    
    // The seed mask is derived from maskedDB, so the seed must be recovered before the data block
    // can be unmasked.
    seed = xor(maskedSeed, mgf.mgf1(maskedDB, hashLength));
    DB = xor(maskedDB, mgf.mgf1(seed, message.length - hashLength));

    hash.reset();
    hash.update(label);
    temp = hash.digest();
    maskedSeed = new byte[hashLength];
    ps = 0;
    System.arraycopy(DB, ps, maskedSeed, 0, hashLength);	
    ps += hashLength;
    // The first hashLength bytes of the unmasked block must equal the label hash; a different
    // label or a corrupted block throws here.
    if(!Arrays.equals(temp, maskedSeed)) {
      throw new CipherStateException("Hashing error");
    }
    // skip zero padding; the first non-zero byte is taken as the separator
    while(true) {
      if(DB[ps]==0x01)
        break;
      else if( DB[ps] != 0x00) {
        break;
      }
      ps++;
      // Reaching the end after seeing only zero bytes means there is no separator.
      if(ps >= DB.length) {
        throw new CipherStateException("No message found after padding.");
      }
    }
    // Everything after the separator is the message. Example: after the label hash, the bytes 00
    // 00 01 41 42 stop ps at the 01 and return 41 42; a separator in the last position returns an
    // empty array.
    int tempDataLen = DB.length - (ps + 1);
    temp = new byte[tempDataLen];
    System.arraycopy(DB, ps + 1, temp, 0, tempDataLen);
    
    return temp;
  }
  
  
  
  /**
   * This method implements the OAEP padding scheme.
   * 
   * @param msg - The message to be padded.
   * @param l - The length of the block after padding.
   * @return The padded message.
   */
  public byte[] encode(byte[] msg ,int l) throws KeyStateException {
    if(label == null){
      label = new byte[0];
    }
    // The block must hold two hash lengths plus the separator. Example: l of 128 with SHA-1 allows
    // at most 87 message bytes, and a 10-byte message gets 77 zero bytes of PS.
    if(msg.length > l - (2 * hashLength) - 1)
      throw new KeyStateException("Message too long.");
    
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    
    byte[] PS;
    byte[] dataBlock;
    byte[] hashedLabel;
    byte[] seed;
    byte[] maskedDB;
    byte[] maskedSeed;
    
    PS = new byte[l - msg.length - (2 * hashLength ) -1];
    
    hash.reset();
    hash.update(label);
    hashedLabel = hash.digest();
    
    try {
      stream.write(hashedLabel);
      stream.write(PS);
      stream.write(0x01);
      stream.write(msg);
    } catch (IOException ie) {
    	ie.printStackTrace();
    	
    }
    
    dataBlock = stream.toByteArray();
    
    seed = new byte[hashLength];
    random.nextBytes(seed);
    
    // The data block is l minus hashLength bytes, the same length as this mask, so the encoded
    // result is exactly l bytes long.
    maskedDB = xor(dataBlock, mgf.mgf1(seed, l - hashLength ));
    
    maskedSeed = xor(seed, mgf.mgf1(maskedDB, hashLength ));
    
    stream.reset();
    
    try {
      stream.write(maskedSeed);
      stream.write(maskedDB);
      
    } catch (IOException ie) {
    	ie.printStackTrace();
    	
    }
    
    seed = stream.toByteArray();  
    return seed;
  }
}

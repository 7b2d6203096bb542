/*
 * Pads and unpads RSA blocks in the PKCS #1 v1.5 encryption layout: a 0x02 marker, non-zero random
 * filler, a 0x00 separator, then the message. encode uses its second argument as the total block
 * length, and decode finds the first zero byte to strip the header.
 */
package zenvetia.core.provider.rsa.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.KeyStateException;

/**
 * This class implements the padding scheme defined in PKCS #1. 
 * 
 * 
 */
public class PKCS1Padding implements Padding {

  private SecureRandom random;
  
  /**
   * This constructor uses the default SecureRandom function.
   */
  public PKCS1Padding() {
    this(new SecureRandom());
  }
  
  
  /**
   * Constructs a PKCS1Padding object with the given SecureRandom object.
   * 
   * @param random  The SecureRandom instance used for the padding 
   *   operation.
   */
  public PKCS1Padding(SecureRandom random) {
    this.random = random;
  }
  
  
  /**
   * Decodes the message in a PKCS#1 V1.5 encoded octet string.
   */
  public byte[] decode(byte[] msg) throws CipherStateException {
    byte[] decoded;
    
    if(msg.length < 10) 
      throw new CipherStateException("Message too short.");
    
    if(msg[0] != 0x02)
      throw new CipherStateException("Bad padding.");
    
    int index = 0;
    
    // find the zero separator
    while(true) {
      // The search starts at index 0, which holds 0x02, so the first zero found is the separator
      // after the filler.
      if(msg[index] == 0x00)
        break;
      index++;
      if(index >= msg.length) {
        throw new CipherStateException("Bad padding.");
      }
    }
    
    index++;
    // index now points past the separator, and a value below 10 means fewer than 8 filler bytes.
    // Example: 0x02, eight filler bytes and 0x00 at index 9 give index 10, which passes.
    if(index < 10) {
      throw new CipherStateException("Bad padding.");
    }
    
    decoded = new byte[msg.length - index];
    System.arraycopy(msg, index, decoded, 0, decoded.length);
    return decoded;
  }
  
  /**
   * Encodes an octet string as a PKCS#1 v1.5 block of type 2 (random non-zero padding).
   */
  public byte[] encode(byte[] msg, int blockType) throws KeyStateException {
    
    
    ByteArrayOutputStream temp = new ByteArrayOutputStream();
    
    /* First the block type. Block Type - 0x02, Random Numbers */
    
    byte[] blockData;
    byte[] paddingBlock;
    int blockLength;
    
    int i;
    
    // Keeps at least 8 filler bytes. Example: blockType 128 allows a message of up to 118 bytes; a
    // 20-byte message gets 106 filler bytes, and the marker and separator bring the total to 128.
    if(msg.length > blockType - 10)
      throw new KeyStateException("Message is too long.");
    
    blockLength = blockType - msg.length - 2;
    paddingBlock = new byte[blockLength];
    // nextInt(255) + 1 lies between 1 and 255, so no filler byte is zero and decode cannot stop
    // early.
    for (i = 0; i < blockLength; i++) 
      paddingBlock[i] = (byte) (random.nextInt(255)+1);
    
    try {
	  temp.write(0x02);
      temp.write(paddingBlock);
      temp.write(0x00);
      temp.write(msg);
    } catch (IOException ie) {
    	ie.printStackTrace();
    	
    }
    blockData = temp.toByteArray();
    return blockData;
  }
}

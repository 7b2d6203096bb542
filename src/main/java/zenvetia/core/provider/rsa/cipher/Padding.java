/*
 * Contract shared by PKCS1Padding and OAEPPadding: encode pads a message to the block length
 * passed as its second argument, and decode strips the padding again.
 */
package zenvetia.core.provider.rsa.cipher;

import zenvetia.core.javax.crypto.CipherStateException;
import zenvetia.core.javax.crypto.KeyStateException;

/**
 * The Padding interface defines the methods that need to be implemented
 * by any padding scheme. 
 * 
 *
 */
public interface Padding {
  
  public byte[] decode(byte[] msg) throws CipherStateException;
  public byte[] encode(byte[] msg, int blockType) throws KeyStateException;
  
}

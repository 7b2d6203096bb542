/*
 * Triple DES over 8-byte blocks, built from three DES stages that run in sequence on each block.
 * initKey splits a 24- or 21-byte key into three equal thirds. It keys the middle stage in the
 * opposite mode to the outer two, and swaps the outer stages when mode is true.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

final public class TripleDES extends BlockCipher {
  private static final int tripleKeyLength = 24; // Octets
  private static final int desKeyLength    =  8; // Octets

  private static final int blockSize = 8;
  /**
   * Other accepted key length; 21 / 3 gives 7 bytes per stage instead of 8.
   */
  private static final int compactKeyLength = 21;

  // DES implementations
  private DES firstDes = new DES();
  private DES secondDes = new DES();
  private DES thirdDes = new DES();

  public TripleDES() {
    super(blockSize);
  }

  @Override
  public void processBlock(byte[] in1, int offIn, byte[] in2, int offOut) {
    firstDes.processBlock(in1, offIn, in2, offOut);
    secondDes.processBlock(in2, offOut, in2, offOut);
    thirdDes.processBlock(in2, offOut, in2, offOut);
  }

  @Override
  public void initKey(Key key, boolean mode) throws InvalidKeyException {
    byte[]         keyData = key.getEncoded();
    int decompactKeyLength;

    if (keyData == null)
      throw (new InvalidKeyException("Null user key"));

    if (keyData.length != tripleKeyLength) {
      if (keyData.length != compactKeyLength)
	throw (new InvalidKeyException("Invalid user key length"));
      decompactKeyLength = compactKeyLength;
    }
    else
      decompactKeyLength = tripleKeyLength;

    // Each stage takes one third of the key: a 24-byte key gives bytes 0–7, 8–15 and 16–23, and a
    // 21-byte key gives bytes 0–6, 7–13 and 14–20.
    byte[]    kData = new byte[decompactKeyLength / 3];

    System.arraycopy(keyData, 0, kData, 0, (decompactKeyLength / 3));

    Key         key1 = new RawSecretKey("DES", kData);
    firstDes.init(key1, mode);

    System.arraycopy(keyData, (decompactKeyLength / 3), kData, 0, (decompactKeyLength / 3));

    Key           key2 = new RawSecretKey("DES", kData);
    secondDes.init(key2, !mode);

    System.arraycopy(keyData, (decompactKeyLength / 3 + decompactKeyLength / 3), kData, 0, (decompactKeyLength / 3));

    Key            key3 = new RawSecretKey("DES", kData);
    thirdDes.init(key3, mode);

    // After the swap the third key's stage runs first in processBlock and the first key's stage
    // runs last.
    if (mode) {
      DES interchangeDes;
      
      interchangeDes = firstDes;
      firstDes = thirdDes;
      thirdDes = interchangeDes;
    }
  }
}

/*
 * Triple DES key settings: only strength 168 is accepted, it maps to 192 key bits, and every key
 * byte is forced to odd parity.
 */
package zenvetia.core.provider.cipher;

public class TripleDESKeyGenerator extends RawKeyGenerator {
  private static final int strength = 168;
  private static final int keyBits = 192; 

  public TripleDESKeyGenerator() {
    super("TripleDES", strength);
  }

  @Override
  public boolean isValidKeySize(int algStrength) {
    return (algStrength == strength);
  }

  @Override
  public int toKeyBitLength(int algStrength) {
    if (algStrength != strength)
      throw (new RuntimeException("Invalid strength value (" + algStrength + ")"));
    
    return (keyBits);
  }

  @Override
  public byte[] setOddParity(byte[] keyData) {
    byte b;
    int parity;

    for (int i = 0; i < keyData.length; i++) {
      b = keyData[i];
      // The low bit of this XOR is the parity of bits 7 to 1. For 0x03 that bit is 1, so the low
      // bit becomes 0 and the result 0x02 keeps one set bit.
      parity = b>>7 ^ b>>6 ^ b>>5 ^ b>>4 ^ b>>3 ^ b>>2 ^ b>>1;
      keyData[i] = (byte)((b & 0xfe) | (~parity & 1));
    }

    return (keyData);
  }

  @Override
  public boolean isWeakKey(byte[] keyData) {
    return (false);
  }
}

/*
 * Wraps the shared justoolkit.engine to create symmetric keys and key pairs and to hold their raw
 * bytes for later retrieval. Each generate call checks the algorithm code against a fixed list,
 * asks the engine for a key handle, copies the needed attributes into fields and frees the handle.
 * The getters return those bytes, or throw a USToolkitException with a message from the static
 * errorMessages table while a value is still null. The engine must be set before construction.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class KeyGenerator {
  private byte[] iv = null;
  private byte[] key = null;
  private byte[] privateKey = null;
  private byte[] publicKey = null;

  public KeyGenerator() throws InitializeException {
    if (justoolkit.engine == null)
      throw new InitializeException();
  }

  public void generateKey(int algorithm, int option)
    throws Exception
  {
    // The static SymmetricKey.flags is read before any engine call, and this value decides at the
    // end whether USToolkitException.debugFlag is flipped.
    int flags = SymmetricKey.flags;
    // Only sixteen codes pass: 1011 to 1014, 1021 to 1024, 1031 to 1034 and 1041 to 1044. Any
    // other code, such as 1015, throws before any state changes.
    if ((algorithm != 1011) && (algorithm != 1012) && (algorithm != 1013) && (algorithm != 1014) && (algorithm != 1021) && (algorithm != 1022) && (algorithm != 1023) && (algorithm != 1024) && (algorithm != 1031) && (algorithm != 1032) && (algorithm != 1033) && (algorithm != 1034) && (algorithm != 1041) && (algorithm != 1042) && (algorithm != 1043) && (algorithm != 1044))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    // Both fields are cleared first, so a throwing engine call leaves nulls that the getters
    // report, rather than bytes from an earlier call.
    this.key = null;
    this.iv = null;
    long handle = justoolkit.engine.createSecretKey(algorithm, option);
    this.key = justoolkit.engine.getKeyAttribute(handle, 81);
    this.iv = justoolkit.engine.getKeyAttribute(handle, 82);
    justoolkit.engine.freeKey(handle);
    // When the value read at entry is nonzero, each completed call inverts the global debugFlag,
    // so two such calls restore its earlier value.
    if (flags != 0)
      USToolkitException.debugFlag = !USToolkitException.debugFlag;
  }

  public void generateKeyPair(int algorithm)
    throws Exception
  {
    int flags = SymmetricKey.flags;
    // Eleven codes are accepted, and they do not form a range: 543 and 544 pass while 541 and 542
    // are rejected.
    if ((algorithm != 511) && (algorithm != 512) && (algorithm != 513) && (algorithm != 514) && (algorithm != 531) && (algorithm != 532) && (algorithm != 533) && (algorithm != 543) && (algorithm != 544) && (algorithm != 562) && (algorithm != 552))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    this.publicKey = null;
    this.privateKey = null;
    long handle = justoolkit.engine.createKeyPair(algorithm);
    this.publicKey = justoolkit.engine.getKeyAttribute(handle, 84);
    this.privateKey = justoolkit.engine.getKeyAttribute(handle, 83);
    justoolkit.engine.freeKey(handle);
    // When debugFlag is set, SymmetricKey.flags is written back as the value read at entry plus
    // one. For example, 0 becomes 1, which then makes later generateKey calls toggle debugFlag.
    if (USToolkitException.debugFlag) {
        ++flags;
        SymmetricKey.flags = flags;
    }
  }

  public String getDebugErrorMSG()
    throws Exception
  {
    return justoolkit.engine.getDebugErrorMessage();
  }

  public int getErrorCode()
  {
    return justoolkit.engine.getErrorCode();
  }

  public String getErrorMSG()
    throws Exception
  {
    return justoolkit.engine.getErrorMessage();
  }

  /**
   * Returns the stored array itself rather than a copy, so a caller's changes are seen by later
   * getIV calls. It throws with errorMessages[0] until generateKey has stored an IV.
   */
  public byte[] getIV()
    throws USToolkitException
  {
    if (this.iv == null)
      throw new USToolkitException(errorMessages[0]);
    return this.iv;
  }

  public byte[] getKey()
    throws USToolkitException
  {
    if (this.key == null)
      throw new USToolkitException(errorMessages[3]);
    return this.key;
  }

  public byte[] getPrivateKey()
    throws USToolkitException
  {
    if (this.privateKey == null)
      throw new USToolkitException(errorMessages[2]);
    return this.privateKey;
  }

  public byte[] getPublicKey()
    throws USToolkitException
  {
    if (this.publicKey == null)
        throw new USToolkitException(errorMessages[1]);
    return this.publicKey;
  }

  /**
   * Holds four messages in slots 0 to 3, used by getIV, getPublicKey, getPrivateKey and getKey in
   * that order.
   */
  private static final String[] errorMessages;
  // Decodes the message table with a repeating five-character XOR key
  static
  {
    // The stage drives which slot is filled. Stage -1 writes slot 0, stage 0 writes slot 1, stage
    // 1 writes slot 2, and stage 2 writes slot 3 and then publishes the array.
    String[] messages = new String[4];
    String encoded = "";
    int stage = -1;
    String[] result = messages;
    int index = 0;
    decode: while (true)
    {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int pos;
        int done;
        if (length <= 1) {
            pos = 0;
            done = 0;
        } else {
            pos = 0;
            done = 1;
        }
        while (true)
        {
            if (done == 0)
            {
                int keyIndex = pos;
                char[] buffer = chars;
                while (true)
                {
                    char ch = buffer[pos];
                    int key;
                    switch (keyIndex % 5)
                    {
                        case 0:
                            key = 123;
                            break;
                        case 1:
                            key = 73;
                            break;
                        case 2:
                            key = 115;
                            break;
                        case 3:
                            key = 1;
                            break;
                        default:
                            key = 120;
                            break;
                    }
                    buffer[pos] = (char) (key ^ ch);
                    pos = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    buffer = chars;
                    keyIndex = pos;
                    pos = length;
                }
                done = 1;
                continue;
            }
            if (length <= pos)
            {
                String decoded = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        messages[index] = decoded;
                        encoded = "";
                        index = 2;
                        messages = result;
                        stage = 1;
                        continue decode;
                    case 1:
                        messages[index] = decoded;
                        index = 3;
                        messages = result;
                        encoded = "";
                        stage = 2;
                        continue decode;
                    case 2:
                        messages[index] = decoded;
                        // The final field is assigned only here, after all four slots are set.
                        errorMessages = result;
                        break decode;
                    default:
                        messages[index] = decoded;
                        encoded = "";
                        index = 1;
                        messages = result;
                        stage = 0;
                        continue decode;
                }
            }
            done = 0;
        }
    }
  }
}

/*
 * Hashes data, and checks a hash against data, through the shared justoolkit.engine. Both methods
 * accept six algorithm codes and reject null arguments with messages from the static errorMessages
 * table. They then forward to engine.digest or engine.verifyDigest. The constructor requires the
 * engine to be initialized, and the error accessors relay its error state.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class MessageDigest {
  public MessageDigest() throws InitializeException {
    if (justoolkit.engine == null)
      throw new InitializeException();
  }

  /**
   * The algorithm is checked before data, so generateHASH(999, null) throws
   * NoSuchAlgorithmException rather than NullPointerException.
   */
  public byte[] generateHASH(int algorithm, byte[] data)
    throws Exception, NullPointerException
  {
    // Accepted codes are 210, 220, 221, 222, 223 and 230.
    if ((algorithm != 220) && (algorithm != 221) && (algorithm != 222) && (algorithm != 223) && (algorithm != 210) && (algorithm != 230))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    if (data == null)
        throw new NullPointerException(errorMessages[0]);
    return justoolkit.engine.digest(algorithm, data);
  }

  /**
   * Reads from the static engine shared with the other wrappers, so the message is not specific to
   * this object.
   */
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
   * Runs the same checks as generateHASH, then a null test on hash. The match decision is made
   * entirely by engine.verifyDigest.
   */
  public boolean verifyHASH(int algorithm, byte[] data, byte[] hash)
    throws USToolkitException, NullPointerException
  {
    if ((algorithm != 220) && (algorithm != 221) && (algorithm != 222) && (algorithm != 223) && (algorithm != 210) && (algorithm != 230))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    if (data == null)
        throw new NullPointerException(errorMessages[0]);
    if (hash == null)
        throw new NullPointerException(errorMessages[1]);
    return justoolkit.engine.verifyDigest(algorithm, data, hash);
  }

  /**
   * Slot 0 is used for null data and slot 1 for null hash.
   */
  private static final String[] errorMessages;
  // Decodes the message table with a repeating five-character XOR key
  static
  {
    // Only two stages run here: stage -1 writes slot 0, and stage 0 writes slot 1 and publishes
    // the array.
    String[] messages = new String[2];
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
                    // Positions 3 and 4 share the key value 27, so each cycle of five uses only
                    // four distinct values.
                    switch (keyIndex % 5)
                    {
                        case 0:
                            key = 109;
                            break;
                        case 1:
                            key = 112;
                            break;
                        case 2:
                            key = 93;
                            break;
                        case 3:
                            key = 27;
                            break;
                        default:
                            key = 27;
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
                        // The final field is assigned once, after both slots are filled.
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

/*
 * Computes and checks message authentication codes through the shared justoolkit.engine. Both
 * operations accept five algorithm codes and reject null arguments with NullPointerException
 * messages from the static errorMessages table. They then hand the arguments to the engine
 * unchanged. The constructor refuses to build while the engine is unset, and the three error
 * accessors relay the engine's error state.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.NoSuchAlgorithmException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

public class MAC {
  public MAC() throws InitializeException {
    if (justoolkit.engine == null)
      throw new InitializeException();
  }

  /**
   * Checks run in a fixed order: algorithm, then key, then data. So a call with code 999 and a
   * null key reports NoSuchAlgorithmException, not NullPointerException.
   */
  public byte[] generateMAC(int algorithm, byte[] key, byte[] data)
    throws Exception, NullPointerException
  {
    // Accepted codes are 300, 310, 311, 313 and 315. For example, 312 throws
    // NoSuchAlgorithmException with the text "312".
    if ((algorithm != 300) && (algorithm != 311) && (algorithm != 313) && (algorithm != 310) && (algorithm != 315))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    if (key == null)
        throw new NullPointerException(errorMessages[1]);
    if (data == null)
        throw new NullPointerException(errorMessages[0]);
    return justoolkit.engine.mac(algorithm, key, data);
  }

  /**
   * The engine is the same static instance used by KeyGenerator, MessageDigest and Random, so this
   * message is not tied to this object.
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
   * Runs the same checks as generateMAC, then a null test on mac using errorMessages[2]. The
   * boolean comes straight from engine.verifyMac.
   */
  public boolean verifyMAC(int algorithm, byte[] key, byte[] data, byte[] mac)
    throws USToolkitException, NullPointerException
  {
    if ((algorithm != 300) && (algorithm != 311) && (algorithm != 313) && (algorithm != 310) && (algorithm != 315))
      throw new NoSuchAlgorithmException(String.valueOf(algorithm));
    if (key == null)
        throw new NullPointerException(errorMessages[1]);
    if (data == null)
        throw new NullPointerException(errorMessages[0]);
    if (mac == null)
        throw new NullPointerException(errorMessages[2]);

    return justoolkit.engine.verifyMac(algorithm, key, data, mac);
  }

  /**
   * Slot 0 is used for null data, slot 1 for null key and slot 2 for null mac.
   */
  private static final String[] errorMessages;
  // Decodes the message table with a repeating five-character XOR key
  static
  {
    // Stage -1 fills slot 0 and stage 0 fills slot 1. Stage 1 fills slot 2 and publishes the
    // array.
    String[] messages = new String[3];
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
                            key = 65;
                            break;
                        case 1:
                            key = 45;
                            break;
                        case 2:
                            key = 121;
                            break;
                        case 3:
                            key = 12;
                            break;
                        default:
                            key = 48;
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
                        index = 2;
                        messages = result;
                        encoded = "";
                        stage = 1;
                        continue decode;
                    case 1:
                        messages[index] = decoded;
                        // The final field is set once, only after all three slots hold their
                        // messages.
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

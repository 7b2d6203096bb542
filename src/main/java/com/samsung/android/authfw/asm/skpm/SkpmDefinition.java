/*
 * Holds the constants shared by the SKPM client code: the size of the output buffer used for
 * service calls, the integer result codes that service results are compared against, and byte
 * codes for encoding, key injection and key type. KeyType also keeps a lookup table from its byte
 * codes to names, which is used when building stored key names.
 */
package com.samsung.android.authfw.asm.skpm;

import java.util.HashMap;
import java.util.Map;

public class SkpmDefinition {
  /**
   * Capacity in bytes of the buffer passed to the service for session output, 5 * 1024 = 5120; a
   * positive result from the call says how many of those bytes were filled.
   */
  public static final int SKPM_MAX_DATA_SIZE = 5 * 1024;

  /**
   * Result codes returned by the service calls: zero is success and each error is negative. The
   * fields are package-private, so only code in this package compares against them.
   */
  public static class SkpmClientError {
    static final int SKPM_NO_ERROR                    = 0;
    static final int SKPM_OPERATION_FAILED            = -1;
    static final int SKPM_SERVICE_NOT_BOUND           = -2;
    static final int SKPM_NOT_SUPPORTED               = -3;
    static final int SKPM_DATA_WRAPPING_FAILED        = -4;
    static final int SKPM_DRK_NOT_EXIST               = -5;
    
    static final int SKPM_NOT_SUPPORTED_INJECTION_TYPE= -10;
    static final int SKPM_NOT_SUPPORTED_KEY_TYPE      = -11;
    static final int SKPM_NOT_SUPPORTED_KEY_NAME      = -12;
    static final int SKPM_NOT_SUPPORTED_ENCODING_TYPE = -13;
    static final int SKPM_NOT_PERMIITED_CALLER        = -14;
    static final int SKPM_NOT_ENOUGH_BUFFER           = -31;

    static final int SKPM_KEY_NOT_EXISTED             = -20;
    static final int SKPM_KEY_NOT_USABLE              = -21;
    static final int SKPM_LEAF_CERT_NOT_EXISTED       = -22;

    static final int SKPM_SSL_ERROR                   = -40;
    static final int SKPM_NETWORK_ERROR               = -41;

    static final int SKPM_WRONG_PARAMETER             = -30;

    static final int SKPM_PARSE_JSON_ERROR            = -50;
    static final int SKPM_SESSION_ID_NOT_MATCHED      = -51;
    static final int SKPM_DRK_NOT_MATCHED             = -52;
    static final int SKPM_KEY_TYPE_NOT_MATCHED        = -53;
    static final int SKPM_KEY_NAME_NOT_MATCHED        = -54;
    static final int SKPM_SERVER_RESULT_ERROR         = -55;
    static final int SKPM_ALREADY_REALESED_KEY_NAME   = -56;
    static final int SKPM_ENCODING_ERROR              = -60;
    static final int SKPM_DECODING_ERROR              = -61;
    
    static final int SKPM_ERROR_PERMISSION_DENIED     = -100;
  }

  /**
   * Passed as the encoding argument of service calls; SkpmOperation asks for BASE64 for both
   * session creation and key initialization.
   */
  public static final class EncodingType {
    public static final byte BINARY = 1;
    public static final byte BASE64 = 2;
    public static final byte HEX = 4;
  };

  /**
   * SkpmOperation queries and initializes keys with OTA_WB only.
   */
  public static final class KeyInjectionType {
    public static final byte FACTORY = 1;
    public static final byte OTA_CSR = 2;
    public static final byte OTA_WB = 4;
  };

  public static final class KeyType {
    public static final byte ECC_P256 = 1;
    public static final byte RSA_2048 = 2;

    /**
     * Table from byte code to name, filled once by the static block below; contains and
     * stringValueOf both read it.
     */
    private static Map<Byte, String> sKeyType = new HashMap<Byte, String>();

    static {
      sKeyType.put(ECC_P256, "ECC_P256");
      sKeyType.put(RSA_2048, "RSA_2048");
    }

    public static boolean contains(byte value) {
      // Zero is rejected before the lookup, so the 0 that key-type mapping returns for an
      // unsupported algorithm is never treated as a known type.
      if (value != 0 && sKeyType.containsKey(value)) { return true; }
      return false;
    }

    public static String stringValueOf(byte value) {
      // Unknown or zero codes yield an empty string rather than null; for example stringValueOf(2)
      // gives RSA_2048 and stringValueOf(3) gives an empty string.
      String str = "";
      if (value != 0 && contains(value)) {
        str = sKeyType.get(value);
      }

      return str;
    }
  }
}

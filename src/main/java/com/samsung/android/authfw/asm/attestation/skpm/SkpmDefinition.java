/*
 * Holds the constants shared by the SKPM client code. These are the size of the session buffer,
 * flags for encoding, key type and injection type, and the integer result codes that the agent
 * service returns. Only KeyType has behavior: a lookup that maps a key type byte to the printable
 * name used in stored key names.
 */
package com.samsung.android.authfw.asm.attestation.skpm;

import java.util.HashMap;
import java.util.Map;

public class SkpmDefinition {
    /**
     * Length of the buffer that createSession writes session data into. SkpmOperation keeps only
     * the first returned-length bytes of it.
     */
    public static final int SKPM_MAX_DATA_SIZE = 5120;

    /*****
     * SKPM Data Encoding Definition
     *****/
    public static final class EncodingType {
        /**
         * Each value is a separate bit (1, 2 and 4). SkpmOperation passes only BASE64, to both
         * createSession and injectKey.
         */
        public static final byte BINARY = 1;
        public static final byte BASE64 = 2;
        public static final byte HEX = 4;
    }


    /*****
     * SKPM Key Type Definition
     *****/
    public static final class KeyType {
        public static final byte ECC_P256 = 1;
        public static final byte RSA_2048 = 2;

        /**
         * Name table filled once by the static block below. It holds exactly the two key types
         * declared here, so any other byte counts as unknown.
         */
        private static Map<Byte, String> sKeyType = new HashMap<>();

        static {
            sKeyType.put(ECC_P256, "ECC_P256");
            sKeyType.put(RSA_2048, "RSA_2048");
        }

        /**
         * Returns the name for a known key type and an empty string for 0 or any unmapped byte.
         * For example, 2 gives "RSA_2048" and 3 gives "". getSkpmSavedKeyName appends this result
         * after an underscore.
         */
        public static String stringValueOf(byte key) {
            if ((key == 0) || (!contains(key))) {
                return "";
            }

            return sKeyType.get(key);
        }

        /**
         * Zero is rejected before the map lookup because getSkpmKeyType in SkpmOperation returns 0
         * for an unsupported key type.
         */
        public static boolean contains(byte key) {
            if (key == 0) {
                return false;
            }

            return sKeyType.containsKey(key);
        }
    }


    /*****
     * SKPM Key Injection Type Definition
     *****/
    public static final class KeyInjectionType {
        /**
         * SkpmOperation passes only OTA_WB, to both checkKey and injectKey.
         */
        public static final byte FACTORY = 1;
        public static final byte OTA_CSR = 2;
        public static final byte OTA_WB = 4;
    }


    /*****
     * SKPM Agent Errors
     *****/
    public static class SkpmClientError {
        /**
         * Package-private codes compared against the int results of ISkpmService calls; 0 means
         * success and every failure code is negative. SkpmOperation treats KEY_NOT_EXISTED and
         * KEY_NOT_USABLE from checkKey as a cue to inject a key, and treats any other nonzero
         * result as failure.
         */
        static final int SKPM_NO_ERROR                = 0;
        static final int SKPM_OPERATION_FAILED        = -1;
        static final int SKPM_SERVICE_NOT_BOUND       = -2;
        static final int SKPM_NOT_SUPPORTED           = -3;
        static final int SKPM_DATA_WRAPPING_FAILED    = -4;
        static final int SKPM_DRK_NOT_EXIST           = -5;
        static final int SKPM_NOT_SUPPORTED_INJECTION_TYPE = -10;
        static final int SKPM_NOT_SUPPORTED_KEY_TYPE  = -11;
        static final int SKPM_NOT_SUPPORTED_KEY_NAME  = -12;
        static final int SKPM_NOT_SUPPORTED_ENCODING_TYPE = -13;
        static final int SKPM_NOT_PERMIITED_CALLER    = -14;
        static final int SKPM_WRONG_PARAMETER         = -30;
        static final int SKPM_NOT_ENOUGH_BUFFER       = -31;
        static final int SKPM_KEY_NOT_EXISTED         = -20;
        static final int SKPM_KEY_NOT_USABLE          = -21;
        static final int SKPM_LEAF_CERT_NOT_EXISTED   = -22;
        static final int SKPM_NETWORK_ERROR           = -41;
        static final int SKPM_SSL_ERROR               = -40;
        static final int SKPM_PARSE_JSON_ERROR        = -50;
        static final int SKPM_SESSION_ID_NOT_MATCHED  = -51;
        static final int SKPM_DRK_NOT_MATCHED         = -52;
        static final int SKPM_KEY_TYPE_NOT_MATCHED    = -53;
        static final int SKPM_KEY_NAME_NOT_MATCHED    = -54;
        static final int SKPM_SERVER_RESULT_ERROR     = -55;
        static final int SKPM_ALREADY_REALESED_KEY_NAME      = -56;
        static final int SKPM_ENCODING_ERROR          = -60;
        static final int SKPM_DECODING_ERROR          = -61;
        static final int SKPM_ERROR_PERMISSION_DENIED = -100;
    }
}

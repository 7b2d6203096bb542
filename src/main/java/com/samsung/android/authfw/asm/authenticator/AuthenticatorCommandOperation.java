/*
 * Contract for sending commands to an authenticator: a tagged TLV exchange plus identify pre and
 * post steps tied to a request id, with shared int status codes.
 */
package com.samsung.android.authfw.asm.authenticator;

public interface AuthenticatorCommandOperation {

    int STATUS_SUCCESS = 0;
    int STATUS_FAIL = 1;
    int STATUS_FAIL_INVALID_PARAM = 2;
    int STATUS_FAIL_USER_NOT_IDENTIFIED_ENROLLED = 3;
    int STATUS_FAIL_NOT_MATCH = 4;

    /**
     * The int result can be compared with the STATUS_ constants declared above.
     */
    int preProcessIdentify(int requestId, byte[] param);

    byte[] postProcessIdentify(int requestId, byte[] param);

    /**
     * Sends one TLV value under the given tag and returns the raw response bytes.
     */
    byte[] processTlv(short tag, byte[] value);
}

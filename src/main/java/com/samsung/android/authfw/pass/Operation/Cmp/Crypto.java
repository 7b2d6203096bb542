/*
 * Sends wrap and unwrap requests for caller data to the trusted application through TzApp, as
 * TLV-encoded commands. Both methods follow the same steps. They check the data and certification
 * token, then hash the two concatenated event ids into a nonce and take the token's auth verify
 * token. Next they encode a command from the data, key type, nonce and token and execute it. A
 * response is accepted only when its status code is 0 and its payload is non-empty. Both methods
 * are static synchronized, so they share the class lock and never run at the same time. Failures
 * come back as an empty array.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyType;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvUnwrapNwDataCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvUnwrapNwDataResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvWrapNwDataCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvWrapNwDataResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedData;

import java.nio.charset.StandardCharsets;

public class Crypto {
    private static final String TAG = "Crypto";
    /**
     * UTF-8 bytes of the fixed label, built once when the class loads.
     */
    public static final byte[] CERT_RANDOM_KEY = "certRandom".getBytes(StandardCharsets.UTF_8);

    /**
     * Logs the failing step, then a generic TA failure line, and returns a fresh empty array that
     * callers can return directly.
     */
    private static byte[] taOperationFail(String op) {
        PSLog.e(TAG, op);
        PSLog.e(TAG, "TA operation fail");
        return new byte[0];
    }

    /**
     * Returns the plain data recovered by the TA, or an empty array. wrappedData must be non-null
     * and non-empty, while keyType goes to the command builder without a check.
     */
    public static synchronized byte[] unwrapNwData(byte[] wrappedData, byte[] keyType, int policyScheme, CertificationToken certificationToken) {
        if ( (wrappedData == null) || (wrappedData.length == 0) ) {
            return taOperationFail("planData error");
        }

        PSLog.i(TAG,"und");

        if (certificationToken == null) {
            return taOperationFail("certificationToken is null");
        }

        // The nonce is the hash of the two event ids joined as UTF-8, the same formula wrapNwData
        // uses.
        byte[] nonce = Encoding.hash((certificationToken.getSamsungEventId() + certificationToken.getSvcEventId()).getBytes(StandardCharsets.UTF_8));
        if (nonce == null) {
            return taOperationFail("nonce is null");
        }

        byte[] avt = certificationToken.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0) {
            return taOperationFail("avt is null");
        }

        try {
            TlvUnwrapNwDataCommand unwrapNwDataCommand = TlvUnwrapNwDataCommand.newBuilder(TlvWrappedData.newBuilder(wrappedData).build(),
                    TlvKeyType.newBuilder(keyType).build(), TlvNonce.newBuilder(nonce).build(), TlvAuthVerifyToken.newBuilder(avt).build()).build();
            byte[] cmd = unwrapNwDataCommand.encode();
            if (cmd == null || cmd.length == 0) {
                return taOperationFail("getting command failed");
            }
            // rsp.length is read without a null check, so a null response would throw and be
            // reported by the catch below as a generic failure.
            byte[] rsp = TzApp.getInstance().execSecurely(cmd);

            if (rsp.length == 0) {
                return taOperationFail("failed to securely tz-execute");
            }

            TlvUnwrapNwDataResponse unwrapNwDataResponse = new TlvUnwrapNwDataResponse(rsp);
            // Any non-zero status counts as a TA-side failure, and the code is included in the log
            // message.
            short status = unwrapNwDataResponse.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                // fail
                return taOperationFail("process failed : " + status);
            }
            byte[] plainData = unwrapNwDataResponse.getTlvPlainData().getPlainData();

            if (plainData == null || plainData.length == 0) {
                return taOperationFail("plain value error");
            }

            return plainData;
        } catch (Exception ex) {
            return taOperationFail("getR value failed : " + ex.getMessage());
        }
    }

    /**
     * The reverse of unwrapNwData: it takes plain data and returns the TA's wrapped form, or an
     * empty array. The early checks log directly instead of calling taOperationFail, but they
     * return the same empty array.
     */
    public static synchronized byte[] wrapNwData(byte[] planData, byte[] keyType, int policyScheme, CertificationToken certificationToken) {
        if ( (planData == null) || (planData.length == 0) ) {
            PSLog.e(TAG,"planData error");
            return new byte[0];
        }

        PSLog.i(TAG,"wnd");
        if (certificationToken == null) {
            PSLog.e(TAG,"certificationToken is null");
            return new byte[0];
        }

        byte[] nonce = Encoding.hash((certificationToken.getSamsungEventId() + certificationToken.getSvcEventId()).getBytes(StandardCharsets.UTF_8));
        if (nonce == null) {
            PSLog.e(TAG,"nonce is null");
            return new byte[0];
        }

        byte[] avt = certificationToken.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0) {
            PSLog.e(TAG,"avt is null");
            return new byte[0];
        }

        try {
            TlvWrapNwDataCommand wrapNwDataCommand = TlvWrapNwDataCommand.newBuilder(TlvPlainData.newBuilder(planData).build(),
                                                    TlvKeyType.newBuilder(keyType).build(), TlvNonce.newBuilder(nonce).build(), TlvAuthVerifyToken.newBuilder(avt).build()).build();
            byte[] cmd = wrapNwDataCommand.encode();
            if (cmd == null || cmd.length == 0) {
                return taOperationFail("getting command failed");
            }
            byte[] rsp = TzApp.getInstance().execSecurely(cmd);

            if (rsp.length == 0) {
                return taOperationFail("failed to securely tz-execute");
            }

            TlvWrapNwDataResponse wrapNwDataResponse = new TlvWrapNwDataResponse(rsp);
            short status = wrapNwDataResponse.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                // fail
                return taOperationFail("process failed : " + status);
            }

            byte[] wrappedData = wrapNwDataResponse.getTlvWrappedData().getWrappedData();

            // There is no null check here. A null payload would throw and be reported through the
            // catch as a failure.
            if (wrappedData.length == 0) {
                return taOperationFail("encrypted value error");
            }

            return wrappedData;
        } catch (Exception ex) {
            return taOperationFail("getR value failed : " + ex.getMessage());
        }
    }
}

/*
 * Runs commands in a secure environment through TzApp. Each public method builds a TLV-encoded
 * command, sends it with execSecurely or execSecurelyWithDrk, decodes the TLV response and checks
 * its status code. Failures come back as an empty array or false rather than as exceptions, and
 * the cause is only logged. baseAttestKey checks its inputs before building any TLV and leaves the
 * key-handle field to a CommandGenerator callback. isDeviceTampered combines the secure-side
 * answer with an IcccClient status query made in isBlown. verifyCryptoAuthToken stores the
 * returned verify token through KeyStorage when it succeeds.
 */
package com.samsung.android.authfw.common.tz;

import android.os.Build;
import android.os.RemoteException;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.tlv.StatusCode;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPublicKeyAlgorithm;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerCryptoAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenResponse;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.iccc.IcccClient;
import com.samsung.android.iccc.IcccException;
import com.samsung.android.iccc.IcccResponse;

public final class TzUtil {
    private static final String TAG = TzUtil.class.getSimpleName();

    private TzUtil() {
    }

    /**
     * Never throws. Any exception from doBaseAttestKey, including RemoteException, is logged and
     * turned into an empty array, so callers must treat length 0 as failure.
     */
    public static byte[] baseAttestKey(byte[] nonce, byte[] avt, byte[] at, byte[] svcNonce, int publicKeyAlgorithm) {
        byte[] res;
        try {
            res = doBaseAttestKey(nonce, avt, at, svcNonce, publicKeyAlgorithm);
        } catch (Exception e) {
            CommonLog.e(TAG, "doBaseAttestKey failed");
            res = new byte[0];
        }

        return res;
    }

    /**
     * Returns the whole encoded TlvBaseAttestKeyResponse on success. It returns an empty array
     * when an input check, the secure execution or the status check fails.
     */
    private static byte[] doBaseAttestKey(final byte[] nonce, final byte[] avt, final byte[] at, final byte[] svcNonce, final int publicKeyAlgorithm) throws RemoteException {
        CommonLog.i(TAG, "bak start");

        byte[] res = new byte[0];

        // Both nonces must be exactly 32 bytes, so a 16-byte or 33-byte nonce is rejected here
        // before any TLV is built. The same test rejects null.
        if (nonce == null || nonce.length != 32) {
            CommonLog.e(TAG, "nonce is invalid");
            return res;
        }

        if (svcNonce == null || svcNonce.length != 32) {
            CommonLog.e(TAG, "svcNonce is invalid");
            return res;
        }

        // The two tokens only need to be non-null and non-empty; their contents are passed on
        // unchecked.
        if (avt == null || avt.length == 0) {
            CommonLog.e(TAG, "avt is invalid");
            return res;
        }

        if (at == null || at.length == 0) {
            CommonLog.e(TAG, "accessToken is invalid");
            return res;
        }

        // These fields are built once, before the secure call, and the callback below captures
        // them as finals; only the key-handle TLV is built inside it.
        final TlvNonce tlvNonce = TlvNonce.newBuilder(nonce).build();
        final TlvAuthVerifyToken tlvAuthVerifyToken = TlvAuthVerifyToken.newBuilder(avt).build();
        final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(at).build();
        final TlvNonce tlvSvcNonce = TlvNonce.newBuilder(svcNonce).build();
        final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm = TlvPublicKeyAlgorithm.newBuilder(publicKeyAlgorithm)
                                                                                 .build();

        // getCommand receives the key handle as a parameter, so the full command can only be
        // assembled inside this callback. An empty array signals that building failed.
        CommandGenerator g = new CommandGenerator() {
            @Override
            public byte[] getCommand(AuthServiceClient client, byte[] drkKeyHandle) {
                TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drkKeyHandle).build();

                byte[] cmd = TlvBaseAttestKeyCommand.newBuilder(tlvNonce,
                                                                tlvAuthVerifyToken,
                                                                tlvAccessToken,
                                                                tlvDrkKeyHandle,
                                                                tlvSvcNonce,
                                                                tlvPublicKeyAlgorithm).build().encode();
                if (cmd == null || cmd.length == 0) {
                    CommonLog.e(TAG, "getting command failed");
                    return new byte[0];
                }

                return cmd;
            }
        };

        // An empty response means the execution failed, and the method stops before trying to
        // decode anything.
        byte[] response = TzApp.getInstance().execSecurelyWithDrk(g);
        if (response.length == 0) {
            CommonLog.e(TAG, "execSecurelyWithDrk() failed");
            return res;
        }

        // Any exception thrown while decoding the response propagates to the catch in
        // baseAttestKey, which turns it into an empty array.
        TlvBaseAttestKeyResponse tlvBaseAttestKeyResponse = new TlvBaseAttestKeyResponse(response);
        short statusCode = tlvBaseAttestKeyResponse.getTlvStatusCode().getStatusCode();
        if (statusCode != StatusCode.STATUS_COMMON_SUCCESS) {
            CommonLog.e(TAG, "process failed : " + statusCode);
            return res;
        }

        // The decoded response is re-encoded and returned as a whole, not reduced to a single
        // field.
        res = tlvBaseAttestKeyResponse.encode();
        CommonLog.v(TAG, "response : " + res.length);

        return res;
    }

    /**
     * Returns true when the integrity query reports a non-zero result or cannot be made. It
     * returns false without querying when the system feature is missing, ro.build.version.sem is
     * below the threshold, or the Iccc version is null or empty.
     */
    private static boolean isBlown() {

        boolean blown = false;

        if (isSemAvailable() && android.os.SystemProperties.getInt("ro.build.version.sem", 0) >= 2601) {
            String icccVersion = CommonDevice.getIcccVersion();
            if (icccVersion != null && icccVersion.length() != 0) { // isExist IcccServer
                try {
                    // Any exception from creating the client or running the query counts as blown,
                    // the same as a failed check.
                    IcccClient client = new IcccClient(AuthFwApp.getAppContext());
                    IcccResponse response = client.queryStatus(2);
                    // Any non-zero result code counts as blown; the result message is only written
                    // to the log.
                    if (response.getResultCode() != 0) {
                        CommonLog.e(TAG, "softIntegrity check is failed. " + response.getResultMessage() + "(" + response.getResultCode() + ")");
                        blown = true;
                    }

                } catch (RemoteException | IcccException | SecurityException e) {
                    CommonLog.w(TAG, "exception." + e.getMessage());
                    blown = true;
                } catch (Exception e) {
                    CommonLog.w(TAG, "unknown exception." + e.getMessage());
                    blown = true;
                }

            } else {
                CommonLog.i(TAG, "ic not support");
            }
        } else {
            CommonLog.i(TAG, "ic not support. " + android.os.SystemProperties.getInt("ro.build.version.sem", 0));
        }

        return blown;
    }

    /**
     * Returns true when the secure side reports the tampered status or when isBlown returns true.
     * A true result from isBlown wins over a false secure-side answer.
     */
    public static Boolean isDeviceTampered() {
        CommonLog.i(TAG, "idt start");

        boolean deviceRooted = false;
        boolean res = true;

        try {
            byte[] cmd = TlvIsDeviceTamperedCommand.newBuilder().build().encode();
            if (cmd == null || cmd.length == 0) {
                CommonLog.e(TAG, "getting command failed");
                return false;
            }

            byte[] response = TzApp.getInstance().execSecurely(cmd);
            if (response.length == 0) {
                CommonLog.e(TAG, "failed to securely tz-execute");
                return false;
            }

            TlvIsDeviceTamperedResponse tlvIsDeviceTamperedResponse = new TlvIsDeviceTamperedResponse(response);

            // status code 2 reports a tampered device
            if (tlvIsDeviceTamperedResponse.getTlvStatusCode().getStatusCode() == 2) {
                CommonLog.i(TAG, "this device is tampered");
                deviceRooted = true;
            }

        } catch (Exception e) {
            CommonLog.e(TAG, "idt failed : " + e.getMessage());
        }

        // The integrity result takes precedence: when it reports blown, the secure-side answer is
        // ignored.
        boolean wbBlown = isBlown();
        if (wbBlown) {
            PSLog.e(TAG, "wb is blown");
            res = true;
        } else {
            res = deviceRooted;
        }

        return res;
    }

    /**
     * isBlown runs its Iccc query only when the app's package manager reports this system feature.
     */
    private static boolean isSemAvailable() {
        return AuthFwApp.getAppContext().getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile");
    }

    /**
     * On success, Base64Url-encodes the token from getCryptoVerifyToken, stores it through
     * KeyStorage and returns true. Every failure path, including any exception, returns false.
     */
    public static boolean verifyCryptoAuthToken(byte[] token) {
        CommonLog.i(TAG, "vcat start");

        boolean res = false;

        if (token.length == 0) {
            CommonLog.e(TAG, "input data is invalid");
            return res;
        }

        try {
            byte[] cmd = TlvVerifyCryptoAuthTokenCommand.newBuilder(new TlvServerCryptoAuthTokenAssertion(token)).build().encode();
            if (cmd == null || cmd.length == 0) {
                CommonLog.e(TAG, "getting command failed");
                return res;
            }

            byte[] response = TzApp.getInstance().execSecurely(cmd);
            if (response.length == 0) {
                CommonLog.e(TAG, "failed to securely tz-execute");
                return res;
            }

            TlvVerifyCryptoAuthTokenResponse tlvVerifyCryptoAuthTokenResponse = new TlvVerifyCryptoAuthTokenResponse(response);
            short statusCode = tlvVerifyCryptoAuthTokenResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != StatusCode.STATUS_COMMON_SUCCESS) {
                CommonLog.e(TAG, "process failed : " + statusCode);
                return res;
            }

            // A success status alone is not enough: the returned token must also be non-empty
            // before anything is stored.
            byte[] cvto = tlvVerifyCryptoAuthTokenResponse.getTlvCryptoVerifyToken().getCryptoVerifyToken();
            if (cvto == null || cvto.length == 0) {
                CommonLog.e(TAG, "cvto is null");
                return res;
            }

            // The store runs only after every check has passed, so a failed verification leaves
            // the stored value untouched.
            KeyStorage.setCryptoVerifyTokenOnline(Encoding.Base64Url.encode(cvto));
            res = true;
        } catch (Exception e) {
            CommonLog.e(TAG, "verifyCryptoAuthToken failed : " + e.getMessage());
        }

        return res;
    }
}

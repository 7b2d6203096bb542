/*
 * Runs three operations against a trusted application through TrustZoneClient: getting a nonce for
 * a user verification method, encrypting data under the stored device key handle, and decrypting
 * data after the user has been verified. Each method follows the same order: check the input,
 * initialize the TA from Device.getTzAppPath(), encode a TLV command, send it, terminate the TA,
 * then decode the TLV response and check its status. All three hold the same lock, Object.class,
 * for the whole session, so TA sessions started here do not overlap. The nonce getNonce returns
 * for a method is the one decrypt checks and sends, and the Online path in both reads the stored
 * "cvto" value. Failures return an empty array, never null.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCryptoVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDecryptCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDecryptResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvEncryptCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvEncryptResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvEncryptedData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGetNonceCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGetNonceResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPlainData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUserVerifyMethod;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUserVerifyToken;
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.common.utils.Encoding.Base64Url;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;

public class Encryption {
    private static final String sTag = Encryption.class.getSimpleName();

    /**
     * Asks the TA for a fresh nonce derived from oldNonce, which must be exactly 32 bytes, then
     * shapes the result by pmethod. Fingerprint hands the TA nonce to the fingerprint side and
     * returns it. Iris returns a 108-byte structure that wraps it. Online returns the hash of the
     * decoded stored "cvto". PIN returns 32 fresh random bytes. An unknown method, a wrong nonce
     * length or any failed step returns an empty array.
     */
    public static byte[] getNonce(Context context, byte[] oldNonce, String pmethod) {
        TrustZoneClient ta = TrustZoneClient.getInstance(context);
        boolean isTerminate = false;
        // 255 marks failure until every step has passed; only 0 lets a nonce be returned.
        int result = 255;

        byte[] bNonce = null;
        PSLog.i(sTag, "gn");

        // This class-wide lock is shared with encrypt and decrypt and is held across init, command
        // and terminate, so one TA session finishes before another begins.
        synchronized (Object.class) {
            PSLog.i(sTag, "gn start");
            // A failed step leaves this block early with result still set to failure
            steps:
            try {

                /* S1. Check input */

                if (oldNonce == null || oldNonce.length != 32) {
                    PSLog.e(sTag, "nonce is invalid");
                    break steps;
                }

                // A null pmethod throws here and is caught below, so it also ends in an empty
                // result.
                if (!pmethod.equals("Fingerprint") && !pmethod.equals("Iris") && !pmethod.equals("Online") && !pmethod.equals("PIN")) {
                    PSLog.e(sTag, "verification method is wrong : " + pmethod);
                    break steps;
                }

                /* S2. Call TA Initialize */

                isTerminate = ta.initializeTa(Device.getTzAppPath());
                // isTerminate records that the TA is open, so the tear-down step knows to
                // terminate it if a later step breaks out.
                if (!isTerminate) {
                    PSLog.e(sTag, "TA init failed");
                    break steps;
                }

                /* S3. Encode nonce */

                byte[] commands = TlvGetNonceCommand.newBuilder(TlvNonce.newBuilder(oldNonce).build()).build().encode();
                if (commands == null || commands.length == 0) {
                    PSLog.e(sTag, "getting command failed");
                    break steps;
                }
                /* S4. Send encoded nonce to TA and Receive encoded nonce from TA*/

                byte[] response = ta.sendCommand(commands);
                if (response == null || response.length == 0) {
                    PSLog.e(sTag, "process failed");
                    break steps;
                }

                /* S5. Call finalize TA */

                if (!ta.terminateTa()) {
                    PSLog.e(sTag, "TA terminate failed");
                }
                // Cleared even when terminateTa fails, so tear-down does not try a second
                // termination; the response is already in hand.
                isTerminate = false;

                /* S6. Decode TA response */

                TlvGetNonceResponse tlvGetNonceResponse = new TlvGetNonceResponse(response);

                // Status 0 is the only success code; any other value aborts with an empty result.
                if (tlvGetNonceResponse.getTlvStatusCode().getStatusCode() != 0) {
                    PSLog.e(sTag, "process failed : " + tlvGetNonceResponse.getTlvStatusCode().getStatusCode());
                    break steps;
                }

                /* S7. Verify TA response */

                bNonce = tlvGetNonceResponse.getTlvNonce().getNonce();
                // The TA nonce must also be 32 bytes; the Iris layout below and decrypt's length
                // checks rely on that.
                if (bNonce.length != 32) {
                    PSLog.e(sTag, "final nonce failed");
                    break steps;
                }

                /* S8. Concatenate Nonce**/
                String context_ = "authnr";

                byte[] sprit_certs = null;

                // copyOfRange pads with zero bytes past the end of the source, so the 6-byte
                // "authnr" becomes a fixed 64-byte field.
                byte[] contextValue = Arrays.copyOfRange(context_.getBytes(), 0, 64);

                // The size is a header plus two tag-length-value entries: 4 + (4 + 64) + (4 + 32)
                // = 108 bytes, which is exactly the length decrypt demands for an Iris nonce.
                int dataSize = 4 + (4 + contextValue.length) + (4 + bNonce.length);
                sprit_certs = new byte[dataSize];

                ByteBuffer bb = ByteBuffer.wrap(sprit_certs);
                // Tags and lengths are written as little-endian 16-bit values.
                bb.order(ByteOrder.LITTLE_ENDIAN);

                bb.putShort((short) 21249);
                // The outer length leaves out its own 4-byte header: 108 - 4 = 104.
                bb.putShort((short) (dataSize - 4));

                // Context Info
                bb.putShort((short) 21250);
                bb.putShort((short) (contextValue.length));
                bb.put(contextValue);

                // Nonce
                bb.putShort((short) 1);
                bb.putShort((short) bNonce.length);
                // The TA nonce is written last, at bytes 76 to 107; decrypt's Iris branch takes
                // its trailing 32 bytes from exactly this position.
                bb.put(bNonce);


                // The structure built above is returned only by the Iris case; the other methods
                // return a different value.
                switch (pmethod) {
                    /* A1. Fingerprint */
                    case "Fingerprint":
                        PSLog.i(sTag, "gnf");
                        PSLog.d(sTag, "sc start");
                        // The TA nonce is handed to the fingerprint path and returned unchanged;
                        // decrypt later requests a fingerprint token for this same 32-byte nonce.
                        if (!ta.sendFingerprintNonce(bNonce)) {
                            PSLog.e(sTag, "send request failed");
                            break steps;
                        }
                        break;
                    /* A2. Iris */
                    case "Iris":
                        PSLog.i(sTag, "gni");
                        bNonce = sprit_certs;
                        break;
                    /* A3. Online */
                    case "Online":
                        PSLog.i(sTag, "gno");
                        // Online returns the hash of the stored "cvto" instead of the TA nonce;
                        // decrypt recomputes this hash and rejects any nonce that does not match
                        // it.
                        String cvto = StorageHelper.get("cvto");
                        if (cvto == null || cvto.length() == 0) {
                            PSLog.e(sTag, "not found cvto");
                            break steps;
                        }
                        byte[] sha256 = Base64Url.decode(cvto);
                        bNonce = Encoding.hash(sha256);
                        break;
                    /* A4. PIN */
                    case "PIN":
                        PSLog.i(sTag, "gnp");

                        // PIN discards the TA nonce and returns 32 random bytes, which decrypt
                        // checks only for a 32-byte length before sending them to the TA.
                        SecureRandom random = new SecureRandom();
                        byte[] n = new byte[32];
                        random.nextBytes(n);
                        bNonce = n;
                        break;
                    default:
                        PSLog.e(sTag, "not supported method");
                        break steps;
                }
                /* S9. Success */
                result = 0;
            } catch (Exception e) {
                // Any exception leaves result at 255, so an empty array is returned.
                PSLog.e(sTag, "getNonce failed : " + e.getMessage());
            }

            /* S10. Tear down */

            if (isTerminate) {
                // Tear-down runs after both success and early exit; it terminates the TA only when
                // a break or exception came after initialization and before the in-line
                // termination.
                if (ta.terminateTa()) {
                    isTerminate = false;
                } else {
                    PSLog.e(sTag, "TA terminate failed");
                }
            }

            byte[] retClone = new byte[0];
            // A copy is returned only on success with at least 32 bytes; otherwise the result is
            // an empty array, never null.
            if (result == 0 && bNonce != null && bNonce.length >= 32) {
                retClone = (byte[]) bNonce.clone();
            }
            return retClone;
        }
    }

    /**
     * Encrypts data inside the TA under the device key handle stored as "dkh" (Base64Url-decoded)
     * and returns the ciphertext taken from the TA response. Null or empty data, a TA failure, a
     * non-zero status or empty ciphertext all give an empty array.
     */
    public static byte[] encrypt(Context context, byte[] data) {
        TrustZoneClient ta = TrustZoneClient.getInstance(context);
        PSLog.i(sTag, "ec");
        // True while the TA is open and not yet terminated; the tear-down step checks it.
        boolean flagWasInitialized = false;

        byte[] encryptedData = null;

        int RESULT_OK = 0;
        int RESULT_FAILED = 0xFF;
        int result = RESULT_FAILED;

        synchronized (Object.class) {
            PSLog.i(sTag, "ec start");

            // A failed step leaves this block early with result still set to failure
            steps:
            try {
                /* S1. Check input */
                if (data == null || data.length == 0) {
                    PSLog.e(sTag, "data is invalid");
                    break steps;
                }

                /* S2. Call TA initialize */

                flagWasInitialized = ta.initializeTa(Device.getTzAppPath());
                if (!flagWasInitialized) {
                    PSLog.e(sTag, "TA init failed");
                    break steps;
                }

                /* S3. Encode data */
                TlvDeviceKeyHandle deviceKeyHandle = TlvDeviceKeyHandle.newBuilder(Base64Url.decode(StorageHelper.get("dkh"))).build();
                // The key handle above comes from the stored "dkh", the same stored handle decrypt
                // sends. Any exception raised while reading or decoding it is caught below and
                // ends in failure.
                TlvPlainData plainData = TlvPlainData.newBuilder(data).build();

                TlvEncryptCommand encryptCommand = TlvEncryptCommand.newBuilder(deviceKeyHandle, plainData).build();

                byte[] command = encryptCommand.encode();
                if (command == null || command.length == 0) {
                    PSLog.e(sTag, "getting command failed");
                    break steps;
                }

                /* S4. Send encoded data to TA and receive response */

                byte[] response = ta.sendCommand(command);
                if (response == null || response.length == 0) {
                    PSLog.e(sTag, "process failed");
                    break steps;
                }

                /* S5. Call finalize TA */

                if (!ta.terminateTa()) {
                    PSLog.e(sTag, "TA terminate failed");
                }
                // Cleared even when terminateTa reports failure, so tear-down does not try again.
                flagWasInitialized = false;

                /* S6. Decode TA response */

                TlvEncryptResponse tlvEncryptResponse = new TlvEncryptResponse(response);

                // Only status 0 counts as success.
                if (tlvEncryptResponse.getTlvStatusCode().getStatusCode() != 0) {
                    PSLog.e(sTag, "process failed : " + tlvEncryptResponse.getTlvStatusCode().getStatusCode());
                    break steps;
                }

                encryptedData = tlvEncryptResponse.getTlvEncryptedData().getEncryptedData();

                /* S7. Verify TA response */

                if (encryptedData.length == 0) {
                    PSLog.e(sTag, "final nonce failed");
                    break steps;
                }

                /* S8. Success */

                result = RESULT_OK;
            } catch (Exception ex) {
                PSLog.e(sTag, "encrypt failed : " + ex.getMessage());
            }

            /* S9. Tear down */

            if (flagWasInitialized) {
                // This runs only when an early exit happened between initialization and the
                // in-line termination.
                if (ta.terminateTa()) {
                    flagWasInitialized = false;
                } else {
                    PSLog.e(sTag, "TA terminate failed");
                }
            }

            // encryptedData is non-null and non-empty whenever result is RESULT_OK, so the clone
            // is always taken on a real value; failure gives an empty array.
            return result == RESULT_OK ? ((byte[]) encryptedData.clone()) : new byte[0];
        }
    }

    /**
     * Decrypts byteCipherData in the TA after user verification, using the nonce that getNonce
     * produced for the same method. The method sets the required nonce length (108 for Iris, 32
     * for the others) and the user verify method code. It also decides which token is attached: a
     * fingerprint token, the FIDO authentication response for Iris, the stored "cvto" for Online,
     * or none for PIN. Returns the plain data, or an empty array on any failure.
     */
    public static byte[] decrypt(Context context, byte[] byteCipherData, byte[] byteNonce, String method, byte[] fidoAuthenticationResponse) {
        TrustZoneClient ta = TrustZoneClient.getInstance(context);
        PSLog.i(sTag, "dc");
        boolean flagWasInitialized = false;

        byte[] byteFinalData= null;

        int RESULT_OK = 0;
        int RESULT_FAILED = 0xFF;
        int result = RESULT_FAILED;

        synchronized (Object.class) {
            PSLog.i(sTag, "dc start");

            // A failed step leaves this block early with result still set to failure
            steps:
            try {
                /* S1. Check input */

                if (byteCipherData == null || byteCipherData.length == 0) {
                    PSLog.e(sTag, "data is invalid");
                    break steps;
                }

                // These lengths match what getNonce returns: 32 bytes for Fingerprint, Online and
                // PIN, and the 108-byte structure for Iris. A null method throws, is caught, and
                // ends in failure.
                switch (method) {
                    case "Fingerprint":
                        PSLog.i(sTag, "dcf");
                        if (byteNonce == null || byteNonce.length != 32) {
                            PSLog.e(sTag, "nonce is invalid");
                            break steps;
                        }
                        break;
                    case "Iris":
                        PSLog.i(sTag, "dci");
                        if (byteNonce == null || byteNonce.length != 108) {
                            PSLog.e(sTag, "nonce is invalid");
                            break steps;
                        }
                        break;
                    case "PIN":
                        PSLog.i(sTag, "dcp");
                        if (byteNonce == null || byteNonce.length != 32) {
                            PSLog.e(sTag, "nonce is invalid");
                            break steps;
                        }
                        break;
                    case "Online":
                        PSLog.i(sTag, "dco");
                        if (byteNonce == null || byteNonce.length != 32) {
                            PSLog.e(sTag, "nonce is invalid");
                            break steps;
                        }
                        break;
                    default:
                        PSLog.e(sTag, "verification method is wrong : " + method);
                        break steps;
                }

                /* S2. Call TA initialize */

                flagWasInitialized = ta.initializeTa(Device.getTzAppPath());
                // Initialization comes only after the input checks, so bad input never opens a TA
                // session.
                if (!flagWasInitialized) {
                    PSLog.e(sTag, "TA init failed");
                    break steps;
                }

                /* S3. Encode data */
                // User verify methods: 2 fingerprint, 64 iris, 4096 online token, 8192 PIN
                int uvMethod = 0;
                byte[] uvToken = null;
                byte[] f = null;
                switch (method) {
                    case "Fingerprint": {
                        // Response starts with a little-endian type (must be 0) and a non-zero length
                        f = ta.getFingerprintToken(byteNonce);
                        if (f == null || f.length == 0) {
                            PSLog.e(sTag, "send request failed");
                            break steps;
                        }

                        // Example: header bytes 00 00 20 00 read as type 0 and length 32. The
                        // length is only checked for being non-zero; the token is taken as every
                        // byte after the 4-byte header, not as many bytes as that length says.
                        ByteBuffer byteBuffer = ByteBuffer.wrap(f);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        int type = byteBuffer.getShort();
                        if (type != 0) {
                            PSLog.e(sTag, "send request failed");
                            break steps;
                        }
                        int length = byteBuffer.getShort();
                        if (length == 0) {
                            PSLog.e(sTag, "send request failed");
                            break steps;
                        }

                        uvMethod = 2;
                        uvToken = Arrays.copyOfRange(f, 4, f.length);
                    }
                    break;
                    case "PIN": {
                        // PIN attaches no token; the TA gets only the key handle, nonce,
                        // ciphertext and method code.
                        uvMethod = 8192;
                    }
                    break;
                    case "Online":
                        String cvto = StorageHelper.get("cvto");
                        if (cvto == null || cvto.length() == 0) {
                            PSLog.e(sTag, "not found cvto");
                            break steps;
                        }

                        f = Base64Url.decode(cvto);
                        if (f == null || f.length == 0) {
                            PSLog.e(sTag, "not found cvto");
                            break steps;
                        }

                        // Recomputes the hash getNonce returned for Online; a nonce made from an
                        // older "cvto" no longer matches and is rejected.
                        if (!Arrays.equals(byteNonce, Encoding.hash(f))) {
                            PSLog.e(sTag, "invalid nonce");
                            break steps;
                        }

                        // f still holds the decoded cvto, and it is sent below as the crypto
                        // verify token.
                        uvMethod = 4096;
                        break;
                    case "Iris": {
                        uvMethod = 64;
                        // Without a FIDO response, the Iris request carries no user verify token.
                        if(fidoAuthenticationResponse != null && fidoAuthenticationResponse.length > 0) {
                            // Skip the 4-byte header of the authentication response
                            uvToken = Arrays.copyOfRange(fidoAuthenticationResponse, 4, fidoAuthenticationResponse.length);
                        }

                        // Only the trailing 32-byte nonce goes to the TA
                        byteNonce = Arrays.copyOfRange(
                                byteNonce,
                                byteNonce.length - 32, byteNonce.length);
                    }
                    break;
                    default:
                        PSLog.e(sTag, "not supported method");
                        break steps;
                }

                // The key handle is checked only after the method branch, so a missing "dkh" fails
                // after a fingerprint token has already been requested.
                String dkh = StorageHelper.get("dkh");
                if (dkh == null || dkh.length() == 0) {
                    PSLog.e(sTag, "not found dkh");
                    break steps;
                }

                TlvDeviceKeyHandle tlvDeviceKeyHandle = TlvDeviceKeyHandle.newBuilder(Base64Url.decode(dkh)).build();
                TlvNonce tlvNonce = TlvNonce.newBuilder(byteNonce).build();
                TlvEncryptedData tlvEncryptedData = TlvEncryptedData.newBuilder(byteCipherData).build();
                TlvUserVerifyMethod tlvUserVerifyMethod = TlvUserVerifyMethod.newBuilder((short) uvMethod).build();
                TlvUserVerifyToken tlvUserVerifyToken = null;
                TlvCryptoVerifyToken tlvCryptoVerifyToken = null;

                // Picks the token kind for each method code; for PIN, and for Iris without a
                // response, both token fields stay null when passed to the builder setters.
                switch (uvMethod) {
                    case 8192:
                        break;
                    case 4096:
                        tlvCryptoVerifyToken = TlvCryptoVerifyToken.newBuilder(f).build();
                        break;
                    case 64:
                        if(uvToken != null)
                        tlvUserVerifyToken = TlvUserVerifyToken.newBuilder(uvToken).build();
                        break;
                    case 2:
                        tlvUserVerifyToken = TlvUserVerifyToken.newBuilder(uvToken).build();
                        break;
                    default:
                        throw new UnsupportedOperationException("not supported method");
                }
                byte[] decryptCommand = TlvDecryptCommand.newBuilder(tlvDeviceKeyHandle,
                        tlvNonce,
                        tlvEncryptedData,
                        tlvUserVerifyMethod)
                        .setTlvUserVerifyToken(tlvUserVerifyToken)
                        .setTlvCryptoVerifyToken(tlvCryptoVerifyToken)
                        .build()
                        .encode();

                if (decryptCommand == null || decryptCommand.length == 0) {
                    PSLog.e(sTag, "getting command failed");
                    break steps;
                }

                /* S4. Send encoded data to TA and receive response */

                byte[] tlvDecryptResponse = ta.sendCommand(decryptCommand);
                if (tlvDecryptResponse == null || tlvDecryptResponse.length == 0) {
                    PSLog.e(sTag, "process failed");
                    break steps;
                }

                /* S5. Call finalize TA */

                if (!ta.terminateTa()) {
                    PSLog.e(sTag, "TA terminate failed");
                }
                flagWasInitialized = false;

                /* S6. Decode TA response */

                TlvDecryptResponse tlvDecryptResponse1 = new TlvDecryptResponse(tlvDecryptResponse);
                short statusCode = tlvDecryptResponse1.getTlvStatusCode().getStatusCode();
                if (statusCode != 0) {
                    PSLog.e(sTag, "process failed : " + statusCode);
                    // When the TA rejects the request, the stored value for the method is removed:
                    // "cvto" for Online and "cvtp" for PIN. Fingerprint and Iris remove nothing.
                    if (uvMethod == 4096) {
                        StorageHelper.remove("cvto");
                    } else if (uvMethod == 8192) {
                        StorageHelper.remove("cvtp");
                    }
                    break steps;
                }

                /* S7. Verify TA response */

                int cryptoType = uvMethod;
                // A successful Online decrypt returns a replacement cvto. It is stored, so the
                // next Online getNonce and decrypt hash and send the new value.
                if (cryptoType == 4096) {
                    TlvCryptoVerifyToken cvtoa = tlvDecryptResponse1.getTlvCryptoVerifyToken();
                    byte[] refreshedCvto = cvtoa.getCryptoVerifyToken();
                    if (refreshedCvto == null || refreshedCvto.length == 0) {
                        PSLog.e(sTag, "refreshing cvto failed");
                        break steps;
                    }

                    StorageHelper.set("cvto", Base64Url.encode(refreshedCvto));
                }

                byteFinalData = tlvDecryptResponse1.getTlvPlainData().getPlainData();
                // Empty plain data counts as failure even when the status is 0.
                if (byteFinalData.length == 0) {
                    PSLog.e(sTag, "final data failed");
                    break steps;
                }

                /* S8. Success */

                result = RESULT_OK;
            } catch (Exception ex) {
                PSLog.e(sTag, "decrypt failed : " + ex.getMessage());
            }

            /* S9. Tear down */

            if (flagWasInitialized) {
                // The TA is terminated here only when an early exit came after initialization and
                // before the in-line termination.
                if (ta.terminateTa()) {
                    flagWasInitialized = false;
                } else {
                    PSLog.e(sTag, "TA terminate failed");
                }
            }

            // byteFinalData is set and non-empty whenever result is RESULT_OK, and a copy of it is
            // returned.
            return result == RESULT_OK ? ((byte[]) byteFinalData.clone()) : new byte[0];
        }
    }
}

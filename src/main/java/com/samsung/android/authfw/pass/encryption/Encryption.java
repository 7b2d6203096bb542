/*
 * Runs encryption, decryption and nonce requests against the trust-zone app. Each request builds a
 * Tlv command, sends it through TzApp.execSecurely, and reads a Tlv response whose status code
 * must be zero. getNonce sends a 32-byte client nonce to the zone and reshapes the zone's reply
 * according to the verification method, and decrypt's per-method nonce checks match the shapes
 * getNonce returns. The calls share the stored device key handle and, for the Online method, a
 * crypto verify token held in KeyStorage, which decrypt replaces after each success. Failures
 * found in these steps are logged and returned as an empty array rather than thrown, so callers
 * must test the length.
 */
package com.samsung.android.authfw.pass.encryption;

import util.KeyUtil;

import android.text.TextUtils;

import com.samsung.android.authfw.common.analytics.SamsungAnalyticsLog;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.statistics.HistoryRecorder;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvCryptoVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvDecryptResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvGetNonceCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGetNonceResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.trustzone.tlv.TlvUserVerifyMethod;
import com.samsung.android.authfw.trustzone.tlv.TlvUserVerifyToken;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import app.trusted.AuthManager;

public class Encryption {
    private static final String sTag = "Encryption";

    /**
     * Checks the nonce and gathers the verify token each method needs, then sends a numeric method
     * code (Fingerprint 2, Iris 64, Online 4096, PIN 8192) in the decrypt command. On success it
     * records usage history for appId and an analytics event, and returns a copy of the plain
     * data.
     */
    public static byte[] decrypt(int appId, byte[] data, byte[] nonce, String userVerifyMethod, byte[] attachment) {
        PSLog.i(sTag, "dc");
        PSLog.i(sTag, "dc start");

        byte[] rawData;
        byte[] userVerifyToken;
        short userVerifyMethodVal;

        if (data == null || data.length == 0) {
            PSLog.e(sTag, "data is invalid");
            return new byte[0];
        }

        try {
            // A null method makes this switch throw, and the catch below turns that into an empty
            // result.
            switch (userVerifyMethod) {
                case "Fingerprint":
                    PSLog.i(sTag, "dcf");

                    if (nonce == null || nonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");
                        return new byte[0];
                    }

                    byte[] finalChallenge = TzApp.getInstance().getWrappedObject(nonce);
                    if (finalChallenge.length == 0) {
                        PSLog.e(sTag, "getWrappedObject() failed");
                        return new byte[0];
                    }

                    ByteBuffer bb = ByteBuffer.wrap(finalChallenge);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    // Only the first two bytes are read as the status, little-endian; a reply
                    // shorter than two bytes throws BufferUnderflowException, which is caught
                    // below.
                    short statusCode = bb.getShort();
                    if (statusCode != 0) {
                        PSLog.e(sTag, "send request failed");
                        return new byte[0];
                    }

                    //the first 4 bytes are reserved for return code
                    userVerifyToken = Arrays.copyOfRange(finalChallenge, 4, finalChallenge.length);
                    userVerifyMethodVal = 2;
                    break;

                case "Iris":
                    PSLog.i(sTag, "dci");

                    // The Iris nonce is the 108-byte challenge built by
                    // getFinalNonceByVerificationMethod: 4+4+64+4 bytes of headers and tag,
                    // followed by the 32-byte zone nonce.
                    if (nonce == null || nonce.length != 108) {
                        PSLog.e(sTag, "nonce is invalid");
                        return new byte[0];
                    }

                    if (attachment == null || attachment.length <= 0) {
                        userVerifyToken = null;
                    } else {
                        // Skips the first four bytes of the attachment; an attachment of one to
                        // three bytes makes copyOfRange throw, which ends in an empty result.
                        userVerifyToken = Arrays.copyOfRange(attachment, 4, attachment.length);
                    }
                    // Keeps only the zone nonce at the end of the challenge; for 108 bytes that is
                    // offsets 76 to 107.
                    nonce = Arrays.copyOfRange(nonce, nonce.length - 32, nonce.length);
                    userVerifyMethodVal = 64;
                    break;

                case "Online":
                    PSLog.i(sTag, "dco");

                    if (nonce == null || nonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");
                        return new byte[0];
                    }

                    // Online needs the stored crypto verify token, held as Base64Url text; an
                    // empty value means none is stored.
                    String s = KeyStorage.getCryptoVerifyTokenOnline();
                    if (s.length() == 0) {
                        PSLog.e(sTag, "not found cvto");
                        return new byte[0];
                    }

                    userVerifyToken = Encoding.Base64Url.decode(s);
                    if (userVerifyToken == null || userVerifyToken.length == 0) {
                        PSLog.e(sTag, "not found cvto");
                        return new byte[0];
                    }

                    // The nonce must equal the hash of the stored token, which is the value
                    // getNonce returns for Online, so a nonce issued before the token was replaced
                    // no longer matches.
                    if (!Arrays.equals(nonce, Encoding.hash(userVerifyToken))) {
                        PSLog.e(sTag, "invalid nonce");
                        return new byte[0];
                    }

                    userVerifyMethodVal = 4096;
                    break;

                case "PIN":
                    PSLog.i(sTag, "dcp");

                    if (nonce == null || nonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");
                        return new byte[0];
                    }

                    userVerifyToken = null;
                    userVerifyMethodVal = 8192;
                    break;

                default:
                    PSLog.e(sTag, "not supported method : " + userVerifyMethod);
                    return new byte[0];
            }

            // Every method needs the device key handle, which is stored as Base64Url text.
            String deviceKeyHandle = KeyStorage.getDeviceKeyHandle();
            if (deviceKeyHandle.length() == 0) {
                PSLog.e(sTag, "not found dkh");
                return new byte[0];
            }

            TlvDeviceKeyHandle dkhTlv = TlvDeviceKeyHandle.newBuilder(Encoding.Base64Url.decode(deviceKeyHandle)).build();
            TlvNonce nonceTlv = TlvNonce.newBuilder(nonce).build();
            TlvEncryptedData edTlv = TlvEncryptedData.newBuilder(data).build();
            TlvUserVerifyMethod uvmTlv = TlvUserVerifyMethod.newBuilder(userVerifyMethodVal).build();
            TlvUserVerifyToken uvtTlv = null;
            TlvCryptoVerifyToken cvtTlv = null;

            // Fingerprint and Iris send a user verify token only when one was found, while Online
            // always sends its crypto verify token.
            switch (userVerifyMethodVal) {
                case 2:
                case 64:
                    if (userVerifyToken != null) {
                        uvtTlv = TlvUserVerifyToken.newBuilder(userVerifyToken).build();
                    }
                    break;

                case 4096:
                    cvtTlv = TlvCryptoVerifyToken.newBuilder(userVerifyToken).build();
                    break;

                case 8192:
                    // the local PIN method sends no verify token
                    break;

                default:
                    throw new UnsupportedOperationException("not supported method");
            }

            byte[] command = TlvDecryptCommand
                    .newBuilder(dkhTlv, nonceTlv, edTlv, uvmTlv)
                    .setTlvUserVerifyToken(uvtTlv)
                    .setTlvCryptoVerifyToken(cvtTlv)
                    .build()
                    .encode();

            if (command == null || command.length == 0) {
                PSLog.e(sTag, "getting command failed");
                return new byte[0];
            }

            // An empty reply from the zone means the call itself failed, before any status is
            // available.
            byte[] tlvRawData = TzApp.getInstance().execSecurely(command);
            if (tlvRawData.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");
                return new byte[0];
            }

            TlvDecryptResponse resp = new TlvDecryptResponse(tlvRawData);

            short errorCode = resp.getTlvStatusCode().getStatusCode();
            // On a non-zero status, the stored Online token or the PIN crypto verify token is
            // removed, so a later attempt cannot reuse it; Fingerprint and Iris have no stored
            // token to remove here.
            if (errorCode != 0) {
                PSLog.e(sTag, "process failed : " + errorCode);
                if (userVerifyMethodVal == 4096) {
                    KeyStorage.removeCryptoVerifyTokenOnline();
                } else if (userVerifyMethodVal == 8192) {
                    KeyStorage.removeCryptoVerifyTokenPin();
                }
                return new byte[0];
            }

            // A successful Online call returns the next token, which replaces the stored one; if
            // that token is empty the method fails and the old token stays stored.
            if (userVerifyMethodVal == 4096) {
                TlvCryptoVerifyToken cv = resp.getTlvCryptoVerifyToken();
                byte[] nextCvt = cv.getCryptoVerifyToken();

                if (nextCvt == null || nextCvt.length == 0) {
                    PSLog.e(sTag, "refreshing cvto failed");
                    return new byte[0];
                }

                KeyStorage.setCryptoVerifyTokenOnline(Encoding.Base64Url.encode(nextCvt));
            }

            TlvPlainData pdTlv = resp.getTlvPlainData();
            rawData = pdTlv.getPlainData();

            if (rawData.length == 0) {
                PSLog.e(sTag, "final data failed");
                return new byte[0];
            }
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("decrypt failed : "), sTag);
            return new byte[0];
        }

        // Usage history and the analytics event are recorded only after a successful decryption,
        // outside the try block.
        HistoryRecorder.addAutofillUsageLog(appId, userVerifyMethod, true);
        // A copy is returned so callers do not hold the array taken from the response.
        byte[] result = rawData.clone();
        sendSaEventLog(userVerifyMethod);

        return result;
    }

    /**
     * Encrypts data in the zone under the stored device key handle and returns a copy of the
     * encrypted bytes; unlike decrypt, it needs no nonce or verification method.
     */
    public static byte[] encrypt(byte[] data) {
        PSLog.i(sTag, "ec");
        PSLog.i(sTag, "ec start");

        byte[] rawData;

        if (data == null || data.length == 0) {
            PSLog.e(sTag, "data is invalid");
            return new byte[0];
        }

        try {
            TlvDeviceKeyHandle dkhTlv = TlvDeviceKeyHandle.newBuilder(Encoding.Base64Url.decode(KeyStorage.getDeviceKeyHandle())).build();
            TlvPlainData ptTlv = TlvPlainData.newBuilder(data).build();
            byte[] command = TlvEncryptCommand.newBuilder(dkhTlv, ptTlv).build().encode();

            if (command == null || command.length == 0) {
                PSLog.e(sTag, "getting command failed");
                return new byte[0];
            }

            byte[] tlvRawData = TzApp.getInstance().execSecurely(command);
            if (tlvRawData.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");
                return new byte[0];
            }

            TlvEncryptResponse resp = new TlvEncryptResponse(tlvRawData);

            // A non-zero zone status is only logged with its code; nothing stored is changed here.
            short errorCode = resp.getTlvStatusCode().getStatusCode();
            if (errorCode != 0) {
                PSLog.e(sTag, "process failed : " + errorCode);
                return new byte[0];
            }

            TlvEncryptedData edTlv = resp.getTlvEncryptedData();
            rawData = edTlv.getEncryptedData();

            if (rawData.length == 0) {
                PSLog.e(sTag, "final nonce failed");
                return new byte[0];
            }
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("encrypt failed : "), sTag);
            return new byte[0];
        }

        return rawData.clone();
    }

    /**
     * Reshapes the zone's 32-byte nonce into the value decrypt later expects for each method, and
     * returns an empty array for an unsupported method or a failed step.
     */
    private static byte[] getFinalNonceByVerificationMethod(String userVerifyMethod, byte[] tzNonce, AuthManager authManager) {
        switch (userVerifyMethod) {
            case "Fingerprint": {
                PSLog.i(sTag, "gnf");
                PSLog.d(sTag, "sc start");

                // For Fingerprint, the zone nonce is passed to the auth manager's backend and
                // returned unchanged only if the backend accepts it.
                if (!authManager.backend.verifyData(tzNonce)) {
                    PSLog.e(sTag, "send request failed");
                    return new byte[0];
                }

                return tzNonce;
            }

            case "Iris": {
                final String tag = "authnr";
                // copyOfRange pads with zero bytes past the end of the source, so the short tag
                // text becomes a 64-byte, zero-filled field.
                byte[] tagBytes = Arrays.copyOfRange(tag.getBytes(StandardCharsets.UTF_8), 0, 64);

                // TLV final challenge: outer tag wrapping the authenticator tag and the TZ nonce
                short tag1 = 0x5301;
                short tag2 = 0x5302;
                short tag3 = 0x0001;
                // The outer length counts everything after the outer header: with a 64-byte tag,
                // 2+2+64+2+2+32 = 104, and the whole buffer adds the 4-byte outer header for 108.
                short tag1size = (short) (tagBytes.length + 40);
                byte[] finalChallenge = new byte[tagBytes.length + 44];

                ByteBuffer bb = ByteBuffer.wrap(finalChallenge);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putShort(tag1);
                bb.putShort(tag1size);
                bb.putShort(tag2);
                bb.putShort((short) tagBytes.length);
                bb.put(tagBytes);
                bb.putShort(tag3);
                // All values are written little-endian; the buffer is sized for a 32-byte nonce,
                // which getNonce checks before calling here.
                bb.putShort((short) tzNonce.length);
                bb.put(tzNonce);

                PSLog.i(sTag, "gni");
                return finalChallenge;
            }

            case "Online": {
                PSLog.i(sTag, "gno");

                String cvto = KeyStorage.getCryptoVerifyTokenOnline();

                if (TextUtils.isEmpty(cvto)) {
                    PSLog.e(sTag, "not found cvto");
                    return new byte[0];
                }

                // For Online, the nonce is the hash of the decoded stored token, which decrypt
                // recomputes and compares.
                return Encoding.hash(Encoding.Base64Url.decode(cvto));
            }

            case "PIN": {
                PSLog.i(sTag, "gnp");

                // For PIN the zone nonce is not used; 32 fresh random bytes are returned instead.
                SecureRandom sr = new SecureRandom();
                byte[] randomBytes = new byte[32];
                sr.nextBytes(randomBytes);

                return randomBytes;
            }

            default:
                PSLog.e(sTag, "not supported method");
                return new byte[0];
        }
    }

    /**
     * Asks the zone for a nonce, given a 32-byte client nonce and one of the four supported
     * methods, then reshapes it per method; the result is returned as a copy, for example 32 bytes
     * for Fingerprint or PIN and 108 for Iris.
     */
    public static byte[] getNonce(byte[] nonce, String userVerifyMethod) {
        AuthManager authManager = AuthManager.getInstance(PassInjection.getAppContext());
        PSLog.i(sTag, "gn");
        PSLog.i(sTag, "gn start");

        try {
            if (nonce == null || (nonce.length != 32)) {
                PSLog.e(sTag, "nonce is invalid");
                return new byte[0];
            }

            // Methods are checked up front, so an unsupported one fails before any zone call is
            // made.
            if (!(userVerifyMethod.equals("Fingerprint") ||
                    userVerifyMethod.equals("Iris") ||
                    userVerifyMethod.equals("Online") ||
                    userVerifyMethod.equals("PIN"))) {
                PSLog.e(sTag, "verification method is wrong : " + userVerifyMethod);
                return new byte[0];
            }

            TlvNonce nonceTlv = TlvNonce.newBuilder(nonce).build();
            byte[] command = TlvGetNonceCommand.newBuilder(nonceTlv).build().encode();

            if (command == null || command.length == 0) {
                PSLog.e(sTag, "getting command failed");
                return new byte[0];
            }

            byte[] tlvRawData = TzApp.getInstance().execSecurely(command);
            if (tlvRawData.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");
                return new byte[0];
            }

            TlvGetNonceResponse resp = new TlvGetNonceResponse(tlvRawData);

            short errorCode = resp.getTlvStatusCode().getStatusCode();
            if (errorCode != 0) {
                PSLog.e(sTag, "process failed : " + errorCode);
                return new byte[0];
            }

            TlvNonce tzNonceTlv = resp.getTlvNonce();
            byte[] tzNonce = tzNonceTlv.getNonce();

            // The zone nonce must be exactly 32 bytes, which the Iris layout and decrypt's
            // Fingerprint length check rely on.
            if (tzNonce.length != 32) {
                PSLog.e(sTag, "final nonce failed");
                return new byte[0];
            }

            byte[] finalNonce = getFinalNonceByVerificationMethod(userVerifyMethod, tzNonce, authManager);
            // Any reshaped value shorter than 32 bytes, including the empty failure result,
            // becomes an empty array.
            if (finalNonce != null && finalNonce.length >= 32) {
                return finalNonce.clone();
            } else {
                return new byte[0];
            }
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("getNonce failed : "), sTag);
            return new byte[0];
        }
    }

    /**
     * Sends an analytics event for the method name; of the names decrypt accepts, only Fingerprint
     * and Iris map to an event, so Online and PIN log nothing.
     */
    private static void sendSaEventLog(String userVerifyMethod) {
        String saEventId;
        switch (userVerifyMethod) {
            case "Fingerprint":
                saEventId = "7021";
                break;
            case "Iris":
                saEventId = "7121";
                break;
            case "Fingerprint|Iris":
                saEventId = "7221";
                break;
            case "Faceprint":
                saEventId = "7321";
                break;
            default:
                PSLog.d(sTag, "unknown authnr type");
                return;
        }

        SamsungAnalyticsLog.insertEvent(saEventId);
    }
}

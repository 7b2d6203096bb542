/*
 * Wraps the secure-world crypto steps of local authentication: each public method builds a TLV
 * command, runs it through TzApp.execSecurely and reads the status and payload from a TLV
 * response. getNonce turns a caller's 32-byte nonce into a secure-side nonce and shapes it per
 * verification method; decrypt later takes that shaped nonce back with the same method, the stored
 * device key handle and the encrypted data to recover plaintext; encrypt wraps plain data under
 * the device key handle. The failures these methods check are reported by returning an empty array
 * and logging a short reason rather than by throwing. KeyStorage is shared state: it holds the
 * device key handle and the online crypto verify token, which decrypt replaces after each
 * successful online decrypt and removes after a failed one.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.helper;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.SamsungAnalyticsUtil;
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
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.auth.client.AuthServiceClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;

public class EncryptionHelper {
    private static final String sTag = EncryptionHelper.class.getSimpleName();

    /**
     * rawNonce must be the value getNonce returned for the same verificationMethod; tokenData is
     * read only for Iris. On success the history recorder and analytics event run, and a copy of
     * the plaintext is returned.
     */
    public static byte[] decrypt(int versionCode, byte[] encryptedData, byte[] rawNonce, String verificationMethod, byte[] tokenData) {
        PSLog.i(sTag, "dc start");

        // Empty or null input is rejected before any secure-world call is made.
        if (encryptedData == null || encryptedData.length == 0) {
            PSLog.e(sTag, "data is invalid");

            return new byte[0];
        }

        byte[] finalData;
        try {
            // user verify method: 2 = fingerprint, 64 = iris, 4096 = online, 8192 = PIN
            final short tvum;
            byte[] vt = null;
            byte[] newNonce;
            TlvCryptoVerifyToken tlvCryptoVerifyToken = null;

            // Each branch checks the nonce length for its method and fixes tvum, newNonce (the
            // bytes placed in the TLV nonce) and the optional token vt; an unknown method returns
            // empty.
            switch (verificationMethod) {
                case "PIN":
                    PSLog.i(sTag, "dcp");

                    if (rawNonce == null || rawNonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");

                        return new byte[0];
                    }

                    tvum = 8192;
                    newNonce = rawNonce;
                    break;
                case "Fingerprint":
                    PSLog.i(sTag, "dcf");

                    if (rawNonce == null || rawNonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");

                        return new byte[0];
                    }

                    tvum = 2;

                    // The secure app wraps the nonce; the buffer starts with a little-endian
                    // 16-bit status where 0 means success, and the token is everything after the
                    // first 4 bytes. Example: a 36-byte buffer with status 0 yields a 32-byte
                    // token.
                    final byte[] bufferObject = TzApp.getInstance().getWrappedObject(rawNonce);
                    if (bufferObject.length == 0) {
                        PSLog.e(sTag, "getWrappedObject() failed");

                        return new byte[0];
                    }

                    final ByteBuffer byteBuffer = ByteBuffer.wrap(bufferObject);
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                    if (byteBuffer.getShort() != 0) {
                        PSLog.e(sTag, "send request failed");

                        return new byte[0];
                    }

                    newNonce = rawNonce;


                    vt = Arrays.copyOfRange(bufferObject, 4, bufferObject.length);
                    break;
                case "Iris":
                    PSLog.i(sTag, "dci");

                    // The Iris nonce is the 108-byte structure built by
                    // getFinalNonceByVerificationMethod (4+4+64+4+32); only its last 32 bytes,
                    // indices 76 to 107, which hold the secure nonce, go into the command.
                    if (rawNonce == null || rawNonce.length != 108) {
                        PSLog.e(sTag, "nonce is invalid");

                        return new byte[0];
                    }

                    tvum = 64;

                    // Token data is optional here; when present its first 4 bytes are dropped, and
                    // when absent the command carries no user verify token.
                    if (tokenData != null && tokenData.length > 0) {
                        vt = Arrays.copyOfRange(tokenData, 4, tokenData.length);
                    }

                    newNonce = Arrays.copyOfRange(rawNonce, (rawNonce.length - 32), rawNonce.length);
                    break;
                case "Online":
                    PSLog.i(sTag, "dco");

                    if (rawNonce == null || rawNonce.length != 32) {
                        PSLog.e(sTag, "nonce is invalid");

                        return new byte[0];
                    }

                    tvum = 4096;

                    // The stored online token must exist and its hash must equal rawNonce, which
                    // is what getNonce returns for Online, so a nonce issued before the token was
                    // replaced fails here.
                    String b64CryptoVerifyTokenOnline = KeyStorage.getCryptoVerifyTokenOnline();
                    if (b64CryptoVerifyTokenOnline.length() == 0) {
                        PSLog.e(sTag, "not found cvto");

                        return new byte[0];
                    }

                    final byte[] cvt = Encoding.Base64Url.decode(b64CryptoVerifyTokenOnline);

                    if (cvt == null || cvt.length == 0) {
                        PSLog.e(sTag, "not found cvto");

                        return new byte[0];
                    }

                    final byte[] hashedCvt = Encoding.hash(cvt);
                    if (!Arrays.equals(rawNonce, hashedCvt)) {
                        PSLog.e(sTag, "invalid nonce");

                        return new byte[0];
                    }

                    vt = cvt;
                    newNonce = rawNonce;
                    break;
                default:
                    PSLog.e(sTag, "not supported method : " + verificationMethod);

                    return new byte[0];
            }

            // Every method needs the stored device key handle; an empty stored value aborts before
            // the command is built.
            String b64DeviceKeyHandle = KeyStorage.getDeviceKeyHandle();
            if (b64DeviceKeyHandle.length() == 0) {
                PSLog.e(sTag, "not found dkh");

                return new byte[0];
            }

            final byte[] dkh = Encoding.Base64Url.decode(b64DeviceKeyHandle);
            final TlvDeviceKeyHandle tlvDeviceKeyHandle = TlvDeviceKeyHandle
                                                          .newBuilder(dkh)
                                                          .build();
            final TlvNonce tlvNonce = TlvNonce
                                      .newBuilder(newNonce)
                                      .build();
            final TlvEncryptedData tlvEncryptedData = TlvEncryptedData
                                                      .newBuilder(encryptedData)
                                                      .build();
            final TlvUserVerifyMethod tlvUserVerifyMethod = TlvUserVerifyMethod
                                                            .newBuilder(tvum)
                                                            .build();

            TlvUserVerifyToken tlvUserVerifyToken = null;

            // Places the token in the TLV field for its method: none for PIN, a user verify token
            // for fingerprint and iris (iris only if present), a crypto verify token for online.
            // tvum can only hold these four values here.
            switch (tvum) {
                case 8192:
                    break;

                case 2:
                    tlvUserVerifyToken = TlvUserVerifyToken
                                         .newBuilder(vt)
                                         .build();
                    break;

                case 64:
                    if (vt == null) {
                        tlvUserVerifyToken = null;
                    } else {
                        tlvUserVerifyToken = TlvUserVerifyToken
                                             .newBuilder(vt)
                                             .build();
                    }
                    break;

                case 4096:
                    tlvCryptoVerifyToken = TlvCryptoVerifyToken
                                           .newBuilder(vt)
                                           .build();
                    break;

                default:
                    throw new UnsupportedOperationException("not supported method");
            }

            // Either setter may receive null when the method has no token of that kind.
            final byte[] tlvDecryptCommand = (TlvDecryptCommand
                                              .newBuilder(tlvDeviceKeyHandle, tlvNonce, tlvEncryptedData, tlvUserVerifyMethod))
                                             .setTlvUserVerifyToken(tlvUserVerifyToken)
                                             .setTlvCryptoVerifyToken(tlvCryptoVerifyToken)
                                             .build()
                                             .encode();

            if (tlvDecryptCommand == null || tlvDecryptCommand.length == 0) {
                PSLog.e(sTag, "getting command failed");

                return new byte[0];
            }

            final byte[] responseBuffer = TzApp.getInstance().execSecurely(tlvDecryptCommand);
            if (responseBuffer.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");

                return new byte[0];
            }

            final TlvDecryptResponse tlvDecryptResponse = new TlvDecryptResponse(responseBuffer);
            short statusCode = tlvDecryptResponse
                               .getTlvStatusCode()
                               .getStatusCode();
            // A non-zero secure status removes the stored online or PIN crypto verify token, so a
            // later attempt with that method cannot reuse it; fingerprint and iris leave storage
            // unchanged.
            if (statusCode != 0) {
                PSLog.e(sTag, "process failed : " + statusCode);

                if (tvum == 4096) {
                    KeyStorage.removeCryptoVerifyTokenOnline();
                } else if (tvum == 8192) {
                    KeyStorage.removeCryptoVerifyTokenPin();
                }

                return new byte[0];
            }

            // A successful online decrypt returns a replacement token that is stored, so the next
            // online getNonce hashes the new token. If none comes back the plaintext is discarded
            // and empty is returned.
            if (tvum == 4096) {
                byte[] newCvt = tlvDecryptResponse
                                .getTlvCryptoVerifyToken()
                                .getCryptoVerifyToken();

                if (newCvt == null || newCvt.length == 0) {
                    PSLog.e(sTag, "refreshing cvto failed");

                    return new byte[0];
                }

                String b64EncodedNewCvt = Encoding.Base64Url.encode(newCvt);

                KeyStorage.setCryptoVerifyTokenOnline(b64EncodedNewCvt);
            }

            finalData = (tlvDecryptResponse
                                      .getTlvPlainData()
                                      .getPlainData());
            if (finalData.length == 0) {
                PSLog.e(sTag, "final data failed");

                return new byte[0];
            }
        } catch (Exception e) {
            PSLog.e(sTag, "decrypt failed : " + e.getMessage());

            return new byte[0];
        }

        // History and the analytics event happen only after a successful decrypt; of the four
        // accepted methods, only Fingerprint and Iris map to an event in sendSaEventLog.
        LocalAuthenticationHistoryRecorder.add(versionCode, verificationMethod);

        // The caller gets its own copy rather than the array held by the response object.
        byte[] result = finalData.clone();
        sendSaEventLog(verificationMethod);
        return result;
    }

    /**
     * Encrypts under the device key handle alone, with no nonce or user verification token, and
     * returns a copy of the encrypted bytes from the response.
     */
    public static byte[] encrypt(Context context, byte[] data) {
        PSLog.i(sTag, "ec");
        PSLog.i(sTag, "ec start");

        try {
            if (data == null || data.length == 0) {
                PSLog.e(sTag, "data is invalid");

                return new byte[0];
            }

            final byte[] b64DeviceKeyHandle = Encoding.Base64Url.decode(KeyStorage.getDeviceKeyHandle());
            final TlvEncryptCommand tlvEncryptCommand = TlvEncryptCommand
                                                        .newBuilder(
                                                        TlvDeviceKeyHandle
                                                        .newBuilder(b64DeviceKeyHandle)
                                                        .build(),
                                                        TlvPlainData
                                                        .newBuilder(data)
                                                        .build())
                                                        .build();
            final byte[] encodedTlvEncryptCommand = tlvEncryptCommand.encode();

            // A null or empty encoding means the command could not be built, so nothing is sent to
            // the secure side.
            if (encodedTlvEncryptCommand == null || encodedTlvEncryptCommand.length == 0) {
                PSLog.e(sTag, "getting command failed");

                return new byte[0];
            }

            final byte[] buffer = TzApp.getInstance().execSecurely(encodedTlvEncryptCommand);
            if (buffer.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");

                return new byte[0];
            }

            final TlvEncryptResponse tlvResponse = new TlvEncryptResponse(buffer);

            final short statusCode = tlvResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(sTag, "process failed : " + statusCode);

                return new byte[0];
            }

            final byte[] resultNonce = tlvResponse.getTlvEncryptedData().getEncryptedData();
            if (resultNonce.length == 0) {
                PSLog.e(sTag, "final nonce failed");

                return new byte[0];
            }

            byte[] result = resultNonce.clone();

            return result;
        } catch (Exception e) {
            PSLog.e(sTag, "encrypt failed : " + e.getMessage());

            return new byte[0];
        }
    }

    /**
     * Shapes the 32-byte secure nonce per method. PIN returns 32 fresh random bytes instead of the
     * secure nonce; Online returns the hash of the stored token; unknown methods return empty.
     */
    private static byte[] getFinalNonceByVerificationMethod(String verificationMethod, byte[] tzResponse, AuthServiceClient authServiceClient) {
        byte[] result;

        switch (verificationMethod) {
            case "PIN":
                PSLog.i(sTag, "gnp");

                SecureRandom secureRandomNonce = new SecureRandom();
                byte[] secureRandGeneratedNonce = new byte[32];

                secureRandomNonce.nextBytes(secureRandGeneratedNonce);

                result = secureRandGeneratedNonce;
                break;
            case "Fingerprint":
                // fall through
            case "Iris":
                // copyOfRange past the end pads with zero bytes, so the app info is the six ASCII
                // bytes followed by 58 zeros, 64 bytes in all.
                byte[] hashedAsmInfo = Arrays.copyOfRange(("authnr").getBytes(), 0, 64);

                // Three 4-byte tag/length headers plus 64 bytes of app info and the 32-byte nonce
                // give 108 bytes; the wrapper length is 8+64+32 = 104, counting everything after
                // its own header.
                byte[] fullNonce = new byte[8 + 4 + hashedAsmInfo.length + tzResponse.length];

                final ByteBuffer fullNonceBuffer = ByteBuffer.wrap(fullNonce);
                fullNonceBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // nonce wrapper tag
                fullNonceBuffer.putShort((short) 21249);
                fullNonceBuffer.putShort((short) (8 + hashedAsmInfo.length + tzResponse.length));

                // app info tag
                fullNonceBuffer.putShort((short) 21250);
                fullNonceBuffer.putShort((short) hashedAsmInfo.length);
                fullNonceBuffer.put(hashedAsmInfo);

                // nonce tag
                fullNonceBuffer.putShort((short) 1);
                fullNonceBuffer.putShort((short) tzResponse.length);
                fullNonceBuffer.put(tzResponse);

                // Fingerprint stores the secure nonce through AuthServiceClient and returns the
                // raw 32-byte nonce, or empty if storing fails; Iris returns the whole 108-byte
                // structure, which decrypt later trims.
                if (verificationMethod.equals("Fingerprint")) {
                    PSLog.i(sTag, "gnf");
                    PSLog.d(sTag, "sc start");
                    boolean isSuccess = authServiceClient.storeToken(tzResponse);

                    if (!isSuccess) {
                        PSLog.e(sTag, "send request failed");

                        result = new byte[0];
                    } else {
                        result = tzResponse;
                    }
                } else {
                    PSLog.i(sTag, "gni");

                    result = fullNonce;
                }

                break;
            case "Online":
                PSLog.i(sTag, "gno");

                // An empty result here makes getNonce fail its length check, so online
                // authentication needs a stored token.
                String base64EncodedCvto = KeyStorage.getCryptoVerifyTokenOnline();
                if (base64EncodedCvto == null || base64EncodedCvto.length() == 0) {
                    PSLog.e(sTag, "not found cvto");

                    result = new byte[0];
                } else {
                    byte[] hashResult = Encoding.hash(Encoding.Base64Url.decode(base64EncodedCvto));

                    result = hashResult;
                }

                break;
            default:
                PSLog.e(sTag, "not supported method");
                result = new byte[0];
        }

        return result;
    }

    /**
     * Takes a 32-byte caller nonce and one of the four method names; the shaped result must be at
     * least 32 bytes or the caller gets an empty array.
     */
    public static byte[] getNonce(Context context, byte[] rawNonce, String verificationMethod) {
        final AuthServiceClient authServiceClient = AuthServiceClient.getInstance(context);

        PSLog.i(sTag, "gn");
        PSLog.i(sTag, "gn start");

        try {
            if (rawNonce == null || rawNonce.length != 32) {
                PSLog.e(sTag, "nonce is invalid");

                return new byte[0];
            }

            // A null method makes equals throw inside the try, so it also ends in an empty array.
            if (!verificationMethod.equals("Fingerprint") && !verificationMethod.equals("Iris") &&
                    !verificationMethod.equals("Online") && !verificationMethod.equals("PIN")) {
                PSLog.e(sTag, "verification method is wrong : " + verificationMethod);

                return new byte[0];
            }

            final byte[] getNonceCommand = TlvGetNonceCommand
                                           .newBuilder(TlvNonce
                                           .newBuilder(rawNonce)
                                           .build())
                                           .build()
                                           .encode();

            if (getNonceCommand == null || getNonceCommand.length == 0) {
                PSLog.e(sTag, "getting command failed");

                return new byte[0];
            }

            final byte[] response = TzApp.getInstance().execSecurely(getNonceCommand);
            if (response.length == 0) {
                PSLog.e(sTag, "failed to securely tz-execute");

                return new byte[0];
            }

            final TlvGetNonceResponse getNonceResponse = new TlvGetNonceResponse(response);

            final short statusCode = getNonceResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(sTag, "process failed : " + statusCode);

                return new byte[0];
            }

            final byte[] tzResponse = getNonceResponse.getTlvNonce().getNonce();
            // The shaping relies on a 32-byte secure nonce; that length fixes the 108-byte Iris
            // layout that decrypt expects.
            if (tzResponse.length != 32) {
                PSLog.e(sTag, "final nonce failed");

                return new byte[0];
            }

            byte[] resultNonceRsp = getFinalNonceByVerificationMethod(verificationMethod, tzResponse, authServiceClient);

            // Every empty result from the shaping step, such as a failed token store or a missing
            // online token, is caught here.
            if (resultNonceRsp == null || resultNonceRsp.length < 32) {
                return new byte[0];
            }

            byte[] result = resultNonceRsp.clone();
            return result;
        } catch (Exception e) {
            PSLog.e(sTag, "getNonce failed : " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Maps an authenticator type string to an analytics event id and sends it; any type not listed
     * only logs and sends nothing.
     */
    private static void sendSaEventLog(String authnrType) {
        String eventId;

        switch (authnrType) {
            case "Fingerprint":
                eventId = "7021";
                break;
            case "Fingerprint|Iris":
                eventId = "7221";
                break;
                case "Iris":
                eventId = "7121";
                break;
                case "Faceprint":
                eventId = "7321";
                break;
            default:
                PSLog.d(sTag, "unknown authnr type");
                return;
        }

        SamsungAnalyticsUtil.sendEventLog(eventId);
    }
}

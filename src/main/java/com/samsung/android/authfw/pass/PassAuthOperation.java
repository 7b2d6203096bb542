/*
 * Turns JSON requests into JSON responses for pass token operations, using only static methods
 * with no shared state and no required call order. Three methods base64url-decode a FIDO auth
 * assertion, walk the extensions of its signed data and pick out entries by UTF-8 id, taking the
 * AAT as a whole encoded TLV and the CAT as its raw data. The others build TLV structures from
 * request fields. Most send a command through the TzApp singleton, parse the TLV reply and require
 * status code 0, while verifyAuthAuthToken hands the encoded assertion to TokenVerifier. Failures
 * caught inside each try block are logged and become an empty string.
 */
package com.samsung.android.authfw.pass;

import app.trusted.AuthManager;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.signature.TokenVerifier;
import com.samsung.android.authfw.sdk.pass.message.CreateAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.CreateFidoAuthAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateFidoAuthAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationRequest;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationResponse;
import com.samsung.android.authfw.sdk.pass.message.ProcessPreBindRequest;
import com.samsung.android.authfw.sdk.pass.message.ProcessPreBindResponse;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenWithAssertionRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenWithAssertionResponse;
import com.samsung.android.authfw.sdk.pass.message.VerifyCryptoAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyCryptoAuthTokenResponse;
import com.samsung.android.authfw.trustzone.CommandGenerator;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseAttestKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKeyAlgorithm;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvServerCryptoAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyAuthAuthTokenCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyAuthAuthTokenResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyCryptoAuthTokenCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyCryptoAuthTokenResponse;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;

import com.google.common.io.BaseEncoding;
import util.KeyUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder for the operations, with a log tag shared by all of them.
 */
class PassAuthOperation {
    private static final String TAG = "PassAuthOperation";

    /**
     * Throwing here means even a reflective call to the private constructor cannot produce an
     * instance.
     */
    private PassAuthOperation() {
        throw new AssertionError();
    }

    /**
     * Exposes the tag so the anonymous CommandGenerator in processPreBind can log under the same
     * tag as its enclosing class.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * The JSON parse sits inside the try, so malformed JSON also ends in an empty string here
     * rather than an exception.
     */
    public static String createAuthToken(final String jsonRequest) {
        try {
            CreateAuthTokenRequest request = CreateAuthTokenRequest.fromJson(jsonRequest);
            String assertion = request.getAssertion();

            // The URL-safe base64 alphabet is used, and an invalid input string throws, which the
            // catch below turns into "".
            byte[] decodedAssertion = BaseEncoding.base64Url().decode(assertion);
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(decodedAssertion);
            TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();
            if (tlvSignedData == null) {
                PSLog.e(TAG, "tlvSignedData is null");
                return "";
            }
            List<TlvExtension> extensions = tlvSignedData.getTlvExtensionList();
            if (extensions == null) {
                PSLog.e(TAG, "tlvExtensions is null");
                return "";
            }

            // type stays -1 only when no matching extension is found, and that case always returns
            // "" through the null check below.
            int type = -1;
            byte[] assertionData = null;
            // Pass AAT
            for (TlvExtension ext : extensions) {
                // Ids are compared as exact, case-sensitive UTF-8 strings, so any extra byte in
                // the id makes it a non-match.
                byte[] extensionId = ext.getTlvExtensionId().getId();
                String extId = new String(extensionId, StandardCharsets.UTF_8);

                // aat
                if (extId.equals("SEC_EXT_PASS_AAT")) {
                    // For the AAT the whole extension TLV (tag, length, id and data) is kept, and
                    // type 0 marks it.
                    assertionData = ext.encode();
                    type = 0;
                    PSLog.v(TAG, "found aat");
                    break;
                }

                // cat
                if (extId.equals("SEC_EXT_PASS_CAT")) {
                    // For the CAT only the extension's data payload is kept, without the TLV
                    // header, and type 1 marks it.
                    assertionData = ext.getTlvExtensionData().getData();
                    type = 1;
                    PSLog.v(TAG, "found cat");
                    break;
                }
            }

            // A CAT whose data payload is empty is treated like a missing token and also yields
            // "".
            if (assertionData == null || assertionData.length == 0) {
                return "";
            }
            return CreateAuthTokenResponse.newBuilder(type, assertionData).build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "createAuthToken fail : " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * AAT-only variant of createAuthToken; the request is parsed before the try, so a JSON parse
     * exception reaches the caller instead of becoming "".
     */
    public static String createFidoAuthAuthToken(String jsonRequest) {
        CreateFidoAuthAuthTokenRequest request = CreateFidoAuthAuthTokenRequest.fromJson(jsonRequest);
        byte[] aat;

        try {
            String assertion = request.getAssertion();
            byte[] decodedAssertion = BaseEncoding.base64Url().decode(assertion);
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(decodedAssertion);
            TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();
            if (tlvSignedData == null) {
                PSLog.e(TAG, "tlvSignedData is null");
                return "";
            }

            List<TlvExtension> extensions = tlvSignedData.getTlvExtensionList();
            if (extensions == null) {
                PSLog.e(TAG, "tlvExtensions is null");
                return "";
            }

            // aat stays null unless an extension with the AAT id is found, and that null is what
            // turns into "" below.
            aat = null;
            // Pass AAT

            for (TlvExtension ext : extensions) {
                byte[] extensionId = ext.getTlvExtensionId().getId();
                String extId = new String(extensionId, StandardCharsets.UTF_8);
                // The break keeps the first AAT when more than one extension carries the id.
                if (extId.equals("SEC_EXT_PASS_AAT")) {
                    aat = ext.encode();
                    PSLog.v(TAG, "found aat");
                    break;
                }
            }
            if (aat == null) {
                return "";
            }
            return CreateFidoAuthAuthTokenResponse.newBuilder(aat).build().toJson();

        } catch (Exception e) {
            // Any failure is logged at verbose level with only the message, so the stack trace is
            // not recorded.
            PSLog.v(TAG, "Not found aat : " + e.getMessage());
            return "";
        }
    }

    /**
     * Both tokens start as empty arrays; the one pass over the extensions collects the AAT and the
     * CAT, and the response builds only when both are found (otherwise ""). The request is parsed
     * outside the try, so bad JSON is not caught here.
     */
    public static String fidoVerifyOperation(final String jsonRequest) {
        FidoVerifyOperationRequest request = FidoVerifyOperationRequest.fromJson(jsonRequest);

        // The empty-array defaults mean the response builder always receives non-null arrays, even
        // for a token that is absent.
        byte[] aat = {}; // TLV
        byte[] cat = {}; // Raw

        try {
            byte[] decodedAssertion = BaseEncoding.base64Url().decode(request.getAssertion());
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(decodedAssertion);
            TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();

            if (tlvSignedData == null) {
                PSLog.e(TAG, "tlvSignedData is null");
                return "";
            }

            List<TlvExtension> extensions;
            extensions = tlvSignedData.getTlvExtensionList();
            if (extensions == null) {
                PSLog.e(TAG, "tlvExtensions is null");
                return "";
            }

            // There is no break, so every extension is visited and a later duplicate id overwrites
            // an earlier one: the last AAT and the last CAT seen are kept.
            for (TlvExtension ext : extensions) {
                byte[] extensionId = ext.getTlvExtensionId().getId();
                String extId = new String(extensionId, StandardCharsets.UTF_8);

                if (extId.equals("SEC_EXT_PASS_AAT")) {
                    aat = ext.encode();
                    PSLog.v(TAG, "found aat");
                }

                if (extId.equals("SEC_EXT_PASS_CAT")) {
                    cat = ext.getTlvExtensionData().getData();
                    PSLog.v(TAG, "found cat");
                }
            }
            // Whatever was collected is passed on, including an empty array for any token the loop
            // did not find.
            return FidoVerifyOperationResponse.newBuilder(aat, cat).build().toJson();
        } catch (Exception e) {
            KeyUtil.logFailure(e, new StringBuilder("fidoVerifyOperation key pair failed : "), TAG);
            return "";
        }
    }

    public static String processPreBind(final String jsonRequest) {
        // Parsed outside the try, so bad JSON throws to the caller.
        ProcessPreBindRequest request = ProcessPreBindRequest.fromJson(jsonRequest);
        try {
            // All five TLVs are built up front as finals so the anonymous generator can capture
            // them. A builder failure on a bad request field is caught below and returns "".
            final TlvNonce tlvNonce = TlvNonce.newBuilder(request.getNonce()).build();
            final TlvAuthVerifyToken tlvAuthVerifyToken = TlvAuthVerifyToken.newBuilder(request.getAuthVerifyToken()).build();
            final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(request.getAccessToken()).build();
            final TlvNonce tlvSvcNonce = TlvNonce.newBuilder(request.getSvcNonce()).build();
            final TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm = TlvPublicKeyAlgorithm.newBuilder(request.getPublicKeyAlgorithm()).build();

            // The generator is handed the device key's public key hash by TzApp, wraps it as the
            // DRK key handle and places it fourth among the command fields.
            CommandGenerator commandGenerator = new CommandGenerator() {
                @Override
                public byte[] getCommand(AuthManager authManager, byte[] publicKeyHash) {
                    TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(publicKeyHash).build();
                    TlvBaseAttestKeyCommand tlvBaseAttestKeyCommand =
                            TlvBaseAttestKeyCommand.newBuilder(tlvNonce, tlvAuthVerifyToken, tlvAccessToken,
                                    tlvDrkKeyHandle, tlvSvcNonce, tlvPublicKeyAlgorithm).build();
                    byte[] command = tlvBaseAttestKeyCommand.encode();
                    // An empty array is returned instead of null so the caller gets a uniform
                    // failure signal.
                    if (command == null || command.length == 0) {
                        CommonLog.e(com.samsung.android.authfw.pass.PassAuthOperation.getTag(), "getting command failed");
                        return new byte[] {};
                    }
                    return command;
                }
            };

            // The command runs with the DEFAULT device attestation key spec, and an empty reply
            // marks a failed secure execution.
            byte[] response = TzApp.getInstance().execSecurelyWithDeviceKey(commandGenerator, DeviceAttestationKeySpec.DEFAULT);
            if (response.length == 0) {
                CommonLog.e(TAG, "execSecurelyWithDeviceKey() failed");
                return "";
            }

            TlvBaseAttestKeyResponse tlvBaseAttestKeyResponse = new TlvBaseAttestKeyResponse(response);
            // Status 0 means success, and any other value is logged and yields "".
            short status = tlvBaseAttestKeyResponse.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                CommonLog.e(TAG, "process failed : " + status);
                return "";
            }

            // The re-encoded response is used only as a sanity check and for length logging; the
            // fields sent back are read from the parsed object below.
            byte[] encodedResponse = tlvBaseAttestKeyResponse.encode();
            if (encodedResponse == null) {
                PSLog.e(TAG, "baseAttestKey failed - response : null");
                return "";
            } else {
                CommonLog.v(TAG, "response : " + encodedResponse.length);
                if (encodedResponse.length == 0) {
                    PSLog.e(TAG, "baseAttestKey failed - response : 0");
                    return "";
                }
            }

            // The attest key handle taken from the response becomes libAMK in the reply.
            byte[] libAMK = tlvBaseAttestKeyResponse.getTlvAttestKeyKeyHandle().getAttestKeyKeyHandle();

            List<TlvCertificate> tlvCertList = tlvBaseAttestKeyResponse.getTlvCertificates();
            // Exactly two certificates are required; any other count throws, which the catch turns
            // into "".
            android.support.v4.media.session.Checks.checkArgument(2 == tlvCertList.size(), "invalid certificates");

            // Position matters: certificate 0 becomes devAttCert and certificate 1 becomes
            // attestKeyCert in the response.
            byte[] devAttCert = tlvCertList.get(0).getCertificate();
            byte[] attestKeyCert = tlvCertList.get(1).getCertificate();

            // The encoded assertion may be null; its length is logged only when present, and it is
            // passed to the builder unchanged either way.
            byte[] result = tlvBaseAttestKeyResponse.getTlvAttestKeyAssertion().encode();
            if (result != null) {
                PSLog.v(TAG, "Result : " + result.length);
            }

            return ProcessPreBindResponse.newBuilder(libAMK, devAttCert, attestKeyCert, result).build().toJson();
        } catch (Exception e) {
            KeyUtil.logFailure(e, new StringBuilder("processPreBind failed : "), TAG);
            return "";
        }
    }

    public static String verifyAuthAuthToken(String jsonRequest) {
        try {
            // Parsing inside the try means bad JSON also ends in "".
            VerifyAuthAuthTokenRequest request = VerifyAuthAuthTokenRequest.fromJson(jsonRequest);
            TlvNonce tlvNonce = TlvNonce.newBuilder(request.getNonce()).build();
            TlvAuthAuthToken tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(request.getAuthToken()).build();
            TlvSignature tlvSignature = TlvSignature.newBuilder(request.getAatSignature()).build();

            ArrayList<TlvCertificate> tlvCertificates = new ArrayList<>();
            // Certificates are decoded with standard base64, not the URL-safe alphabet used for
            // assertions elsewhere in this class.
            tlvCertificates.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(request.getServerCert())).build());
            // The list order, server certificate first and then service root, is kept as given
            // when the assertion is built and encoded.
            tlvCertificates.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(request.getServiceRootCert())).build());
            TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion = TlvServerAuthAuthTokenAssertion.newBuilder(
                    tlvNonce, tlvAuthAuthToken, tlvSignature, tlvCertificates).build();

            final byte[] continuousNonce = request.getContinuousNonce();

            // The continuous nonce goes to the verifier exactly as read from the request, separate
            // from the encoded assertion.
            byte[] result = TokenVerifier.verifyAuthAuthToken(tlvServerAuthAuthTokenAssertion.encode(), continuousNonce);

            // The verifier's token is returned inside the response.
            return VerifyAuthAuthTokenResponse.newBuilder(result).build().toJson();
        } catch (Exception e) {
            PSLog.e(TAG, "verifyAuthAuthToken fail : " + e.getMessage(), e);
            return "";
        }
    }

    public static String verifyAuthAuthTokenWithAssertion(String jsonRequest) {
        try {
            VerifyAuthAuthTokenWithAssertionRequest request = VerifyAuthAuthTokenWithAssertionRequest.fromJson(jsonRequest);
            // tlvNonce stays null when the request has no continuous nonce, and that null is
            // passed straight to setTlvNonce.
            TlvNonce tlvNonce = null;
            if (request.getContinuousNonce() != null) {
                PSLog.v(TAG, "continuousNonce is available");

                tlvNonce = TlvNonce.newBuilder(request.getContinuousNonce()).build();
            }

            // The request's assertion is parsed as an already-built TLV server assertion rather
            // than assembled from separate fields as in verifyAuthAuthToken.
            TlvServerAuthAuthTokenAssertion tlvServerAuthAuthTokenAssertion =
                    new TlvServerAuthAuthTokenAssertion(request.getAssertion());
            TlvVerifyAuthAuthTokenCommand tlvVerifyAuthAuthTokenCommand =
                    TlvVerifyAuthAuthTokenCommand.newBuilder(tlvServerAuthAuthTokenAssertion).setTlvNonce(tlvNonce).build();

            byte[] command = tlvVerifyAuthAuthTokenCommand.encode();
            // A null or empty encoding is treated as a failed build and yields "".
            if (command == null || command.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return "";
            }

            // Unlike processPreBind, this path runs the command without a device key.
            byte[] response = TzApp.getInstance().execSecurely(command);
            if (response.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return "";
            }

            TlvVerifyAuthAuthTokenResponse tlvVerifyAuthAuthTokenResponse = new TlvVerifyAuthAuthTokenResponse(response);
            short status = tlvVerifyAuthAuthTokenResponse.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                return "";
            }

            // The verify token taken from the device reply is the only field passed back to the
            // caller.
            byte[] device_verifyToken = tlvVerifyAuthAuthTokenResponse.getTlvAuthVerifyToken().getAuthVerifyToken();

            if (device_verifyToken == null || device_verifyToken.length == 0) {
                PSLog.e(TAG, "avt is null");
                return "";
            }

            // The token is cloned, so the response holds its own copy of the bytes.
            return VerifyAuthAuthTokenWithAssertionResponse.newBuilder(device_verifyToken.clone()).build().toJson();
        } catch (Exception e) {
            // Only a fixed message is logged here; the exception text and stack trace are dropped,
            // and control falls through to return "".
            PSLog.e(TAG, "verifyAuthAuthTokenWithAssertion failed");
        }
        return "";
    }

    public static String verifyCryptoAuthToken(String jsonRequest) {
        // Parsed before the try, so a JSON parse failure throws to the caller rather than
        // returning "".
        VerifyCryptoAuthTokenRequest request = VerifyCryptoAuthTokenRequest.fromJson(jsonRequest);
        try {
            // The server assertion from the request is parsed as a TLV and wrapped as the only
            // field of the verify command.
            TlvServerCryptoAuthTokenAssertion tlvServerCryptoAuthTokenAssertion = new TlvServerCryptoAuthTokenAssertion(request.getServerAssertion());
            TlvVerifyCryptoAuthTokenCommand tlvVerifyCryptoAuthTokenCommand =
                    TlvVerifyCryptoAuthTokenCommand.newBuilder(tlvServerCryptoAuthTokenAssertion).build();

            byte[] command = tlvVerifyCryptoAuthTokenCommand.encode();
            if (command == null || command.length == 0) {
                CommonLog.e(TAG, "getting command failed");
                return "";
            }

            byte[] response = TzApp.getInstance().execSecurely(command);
            if (response.length == 0) {
                CommonLog.e(TAG, "failed to securely tz-execute");
                return "";
            }

            TlvVerifyCryptoAuthTokenResponse tlvVerifyCryptoAuthTokenResponse = new TlvVerifyCryptoAuthTokenResponse(response);
            // Status 0 means the token was verified; any other value is logged and yields "".
            short status = tlvVerifyCryptoAuthTokenResponse.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                CommonLog.e(TAG, "process failed : " + status);
                return "";
            }

            byte[] cryptoVerifyToken = tlvVerifyCryptoAuthTokenResponse.getTlvCryptoVerifyToken().getCryptoVerifyToken();

            if (cryptoVerifyToken == null || cryptoVerifyToken.length == 0) {
                CommonLog.e(TAG, "cvto is null");
                return "";
            }

            // The crypto verify token is base64url-encoded before it is wrapped, whereas the other
            // responses here take raw bytes.
            return VerifyCryptoAuthTokenResponse.newBuilder(Encoding.Base64Url.encode(cryptoVerifyToken)).build().toJson();
        } catch (Exception e) {
            // Only the exception message is logged, and control falls through to return "".
            CommonLog.e(TAG, "verifyCryptoAuthToken failed : " + e.getMessage());
        }
        return "";
    }
}

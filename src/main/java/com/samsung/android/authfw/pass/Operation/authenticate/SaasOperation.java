/*
 * Runs an authenticate-style operation in three stages: a server transaction, a UAF
 * authentication, and a follow-up server call. Subclasses supply the transaction type and the
 * final processing steps. sendTransaction posts a transaction request, and TransactionListener
 * hands the reply to doPrepareOperation, which stores certificates and the server event id and
 * then starts the UAF request. processFido, or processFidoUsingDefaultUI through MessageHandler
 * and doIdentify, passes the UAF request to UafClient with an extension holding a hashed nonce and
 * a policy. doFidoVerifyOperation pulls a token out of the signed assertion into fields, and
 * completeFidoOperation consumes it before calling the subclass's processOperation.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.analytics.SamsungAnalyticsLog;
import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.common.authenticator.operation.AuthenticatorDeviceOperations;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.LocationDetail;
import com.samsung.android.authfw.pass.net.message.PartnerAuditSupport;
import com.samsung.android.authfw.pass.net.message.TimezoneDetail;
import com.samsung.android.authfw.pass.net.message.TransactionRequest;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;
import com.samsung.android.authfw.pass.net.message.UviDetail;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.signature.TokenVerifier;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvServerCryptoAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyCryptoAuthTokenCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvVerifyCryptoAuthTokenResponse;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorSignAssertion;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for authenticate operations. Subclasses implement getTransactionType, processOperation and
 * postProcessOperation. A subclass that uses the certificate recovery path must also override
 * resumeCertificatesRecoveryTransaction. The fields below carry state between the separate
 * callbacks of an operation.
 */
abstract class SaasOperation extends FidoOperation {
    /**
     * Request code passed to UafClient by both authentication calls in this class.
     */
    private static final int FIDO_AUTHENTICATE = 1;

    /**
     * Holds only the data payload of the crypto-auth-token extension found by
     * doFidoVerifyOperation. completeFidoOperation wraps it into a TLV and sends it for
     * verification.
     */
    private byte[] mCryptoAuthToken = null;
    /**
     * Holds the whole encoded auth-auth-token extension found by doFidoVerifyOperation.
     * completeFidoOperation moves it into the operation args and resets this field to null.
     */
    private byte[] mAuthAuthToken = null;
    /**
     * One-way flag: its setter only turns it on, and nothing in this class turns it off.
     */
    private boolean mIsExternalCertificateRequired = false;
    /**
     * Counts calls to sendTransactionForCertificatesRecovery. It is incremented before the request
     * is built, so an attempt whose build throws still counts.
     */
    private int mCertificateRecoveryCount = 0;

    /**
     * Set by processFidoUsingDefaultUI before identify starts. IdentifyActivityWaiter posts its
     * timeout message through this field, so it must be set before any wait begins.
     */
    private MessageHandler mMessageHandler;

    static final int MAX_CERTIFICATE_RECOVERY_COUNT = 1;

    public SaasOperation(Context context, int opCode, IOperationAuthListener listener) {
        super(context, opCode, listener);
    }

    /**
     * Makes the same UafClient call as processFido, but with the request and extensions that
     * MessageHandler captured. It runs on the main looper once the default-UI identify step
     * delivers message 32. A false return means the client did not start the request, so 255 is
     * reported.
     */
    private void doIdentify(String uafRequest, Map<String, String> authnrExtensions) {
        boolean ret = UafClient.processAuthenticationRequestwithParameter(getContext(), FIDO_AUTHENTICATE,
                uafRequest, getFidoHeaders(getOperationArgs()), getFidoParams(getOperationArgs()),
                new FidoClientCallback(), getOperationArgs().getVerificationType(), getOperationArgs().getWrappedData(), authnrExtensions);
        PSLog.v(getTag(), "DO_Authenticate result:" + ret);
        if (ret == false) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }

    /**
     * Builds the JSON body of a transaction request of the subclass's type. Any builder or
     * serialization exception is logged and yields an empty string, and the callers still send it.
     */
    private String getTransactionBody(final boolean isForRecovery) {
        String transactionBody = "";

        // The recovery path always asks for certificates, whatever isNeedCertificates returns.
        boolean isForCertificates = isForRecovery || isNeedCertificates();
        try {
            transactionBody = TransactionRequest.newBuilder(getTransactionType(), isForCertificates)
                    .setSvcEventId(getOperationArgs().getSvcEventId())
                    .setSvcUserId(getOperationArgs().getSvcUserId())
                    .build().toJson();
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
        }

        return transactionBody;
    }

    /**
     * Builds the authenticator extension map with one entry: base64url of SHA-256(seId +
     * svcEventId) followed by a 4-byte policy. Returns null when either event id is empty or the
     * digest is unavailable; the UAF request then goes out without the extension.
     */
    private Map<String, String> makeAuthnrExtensions() {
        Map<String, String> authnrExtensions = null;
        PSLog.v(getTag(), "For AAT : opCode = 0x" + Integer.toHexString(getOpCode()));

        // SHA-256 hash of the full nonce followed by the policy
        ByteBuffer fullNonceWithPolicy = ByteBuffer.allocate(36);
        // The 36 bytes are 32 digest bytes plus one int. Byte order only affects the putInt of the
        // policy; the digest bytes are copied as they are. For example, a policy of 0x00000102 is
        // stored as 02 01 00 00.
        fullNonceWithPolicy.order(ByteOrder.LITTLE_ENDIAN);

        String fullNonce = null;

        try
        {
            // A failed check throws IllegalArgumentException, which is caught below. fullNonce
            // then stays null and no extension is built.
            Checks.checkArgument(getOperationArgs().getSamsungEventId().length() > 0);
            Checks.checkArgument(getOperationArgs().getSvcEventId().length() > 0);

            // The order matters: the server event id comes first, and getFullNonce concatenates in
            // the same order when the token is later verified.
            fullNonce = getOperationArgs().getSamsungEventId() + getOperationArgs().getSvcEventId();
        }
        catch (IllegalArgumentException e) {
            // Do nothing
        }

        byte[] fullNonceByte = null;
        if (fullNonce != null) {
            try {
                final MessageDigest md = MessageDigest.getInstance("SHA-256");
                // Explicit UTF-8 keeps the digest independent of the platform's default charset.
                md.update(fullNonce.getBytes(Charset.forName("UTF-8")));
                fullNonceByte = md.digest();
            } catch (NoSuchAlgorithmException e) {
                PSLog.e(getTag(), "NoSuchAlgorithmException : " + e.getMessage());
                fullNonceByte = null;
            }
        }

        if (fullNonceByte != null) {
            fullNonceWithPolicy.put(fullNonceByte);

            // Policy Scheme
            AdditionalData additionalData = null;
            try {
                // Missing, empty or unparsable additional data leaves additionalData null, which
                // keeps the builder's default policy.
                if (getOperationArgs().getAdditionalData() != null && getOperationArgs().getAdditionalData().length() > 0) {
                    additionalData = AdditionalData.fromJson(getOperationArgs().getAdditionalData());
                }
            } catch (IllegalArgumentException e) {
                PSLog.v(getTag(), "additionalData is invalid");
            }
            final PolicyScheme.Builder policySchemeBuilder = PolicyScheme.newBuilder();
            // KeyScheme.contains decides whether parsing is attempted. If the string still fails
            // to parse as an integer, keyScheme stays 0 and the default policy is kept.
            if (additionalData != null && KeyScheme.contains(additionalData.getKeyScheme())) {
                int keyScheme = 0;
                try {
                    keyScheme = Integer.valueOf(additionalData.getKeyScheme());
                } catch (NumberFormatException e) {
                    // Do nothing
                }
                // Bit value 2 selects the continuous key type, and bit value 1 adds permissive
                // mode only together with it. Examples: 3 gives continuous plus permissive, 2
                // gives continuous only, and 1 or 0 leave the default.
                if ((keyScheme & 2) == 2 && (keyScheme & 1) == 1) {
                    policySchemeBuilder.setKeyTypeContinuous();
                    policySchemeBuilder.setKeyModePermissive();
                } else if ((keyScheme & 2) == 2) {
                    policySchemeBuilder.setKeyTypeContinuous();
                }
            }


            final PolicyScheme policyScheme = policySchemeBuilder.build();
            final int policy = policyScheme.getPolicy();
            PSLog.v(getTag(), "policy = " + PolicyScheme.stringValueOf(policy));

            // Written after the 32 digest bytes, which fills the buffer to its full 36 bytes.
            fullNonceWithPolicy.putInt(policy);

            // Authnr Extension
            authnrExtensions = new HashMap<>();
            // 36 bytes are a multiple of 3, so they encode to exactly 48 base64url characters and
            // omitPadding removes nothing here.
            authnrExtensions.put("SEC_EXT_PASS_AAT", BaseEncoding.base64Url().omitPadding().encode(fullNonceWithPolicy.array()));
        }

        return authnrExtensions;
    }

    /**
     * Sends one analytics event, but only for the listed opcodes, keyed by the verification type.
     * Any other opcode or type logs and sends nothing. Example: opcode 33 with "Fingerprint" and a
     * successful response inserts event "7011" with value 1.
     */
    private void sendSaEventLog(final int opCode, final boolean isSuccess) {
        String address;
        switch(opCode) {
            case 33:
            case 35:
            case 37:
            case 39:
            case 40:
            case 41:
            case 12289:
            case 12291:
            case 12293:
                break;
            default:
                PSLog.d(getTag(), "do not need to send sa log");
                return;
        }
        // Only these four exact strings map to an event id. A combined type matches only when
        // written in the order "Fingerprint|Iris".
        switch (getOperationArgs().getVerificationType()) {
            case "Faceprint":
                address = "7311";
                break;
            case "Fingerprint":
                address = "7011";
                break;
            case "Iris":
                address = "7111";
                break;
            case "Fingerprint|Iris":
                address = "7211";
                break;
            default:
                PSLog.d(getTag(), "unknown authnr type");
                return;
        }

        SamsungAnalyticsLog.insertEvent(address, isSuccess ? 1 : 0);
    }

    /**
     * Has TzApp verify a server crypto-auth-token assertion and, on status 0, stores the returned
     * verify token, base64url-encoded, through KeyStorage. Each failure only logs and returns,
     * with no error code sent, so completeFidoOperation goes on to processOperation either way.
     */
    private void verifyCryptoAuthToken(final byte[] input) {
        PSLog.i(getTag(), "vcat start");

        if (input.length == 0) {
            PSLog.e(getTag(), "input data is invalid");
            return;
        }

        try
        {
            // Parses the TLV assembled in completeFidoOperation. Malformed input throws and ends
            // in the catch below.
            final TlvServerCryptoAuthTokenAssertion tlvServerCat = new TlvServerCryptoAuthTokenAssertion(input);
            final TlvVerifyCryptoAuthTokenCommand command = TlvVerifyCryptoAuthTokenCommand.newBuilder(tlvServerCat).build();

            final byte[] commandBytes = command.encode();
            if (commandBytes == null || commandBytes.length == 0) {
                PSLog.e(getTag(), "getting command failed");
                return;
            }


            final byte[] result = TzApp.getInstance().execSecurely(commandBytes);
            // An empty result means secure execution produced nothing usable, so verification
            // stops here.
            if (result.length == 0) {
                PSLog.e(getTag(), "failed to securely tz-execute");
                return;
            }

            final TlvVerifyCryptoAuthTokenResponse response = new TlvVerifyCryptoAuthTokenResponse(result);

            final short statusCode = response.getTlvStatusCode().getStatusCode();
            // Any non-zero status aborts without storing a token.
            if (statusCode != 0) {
                PSLog.e(getTag(), "process failed : " + statusCode);
                return;
            }

            final byte[] hashedEventId = response.getTlvCryptoVerifyToken().getCryptoVerifyToken();
            if (hashedEventId == null || hashedEventId.length == 0) {
                PSLog.e(getTag(), "cvto is null");
                return;
            }

            // Written only after every step above succeeds; otherwise any previously stored online
            // verify token is left as it was.
            KeyStorage.setCryptoVerifyTokenOnline(Encoding.Base64Url.encode(hashedEventId));
        }
        catch (Exception e) {
            PSLog.e(getTag(), "verifyCryptoAuthToken failed : " + e.getMessage());
        }
    }

    // region IOperation functions
    @Override
    public void completeFidoOperation(final ServerResponse serverResponse) {
        // Runs after the UAF server response. It consumes whichever token doFidoVerifyOperation
        // captured, then always calls processOperation, even when token handling throws.
        try {
            // The auth-auth token takes precedence; the crypto token is handled only when no auth
            // token was captured.
            if (mAuthAuthToken != null && mAuthAuthToken.length > 0) {
                getOperationArgs().setFidoAuthAuthToken(mAuthAuthToken);
                // Cleared so that a later completion on this instance cannot reuse the same token.
                mAuthAuthToken = null;

                // The server's post data is read as standard (not url-safe) base64 and kept as the
                // token's signature for verifyAuthAuthToken.
                final byte[] signature = BaseEncoding.base64().decode(serverResponse.getPostData());
                getOperationArgs().setFidoAuthAuthTokenSignature(signature);
            } else if (mCryptoAuthToken != null && mCryptoAuthToken.length > 0) {
                // The account id field carries this fixed 17-byte UTF-8 text.
                final byte[] accountId = "Not supported yet".getBytes(StandardCharsets.UTF_8);
                // Sized for an outer 4-byte header, a 4-byte header plus the token, and a 4-byte
                // header plus the account id. Example: a 32-byte token gives 8 + 32 + 4 + 17 = 61
                // bytes.
                final ByteBuffer catInput = ByteBuffer.allocate(8 + mCryptoAuthToken.length + 4 + accountId.length);
                catInput.order(ByteOrder.LITTLE_ENDIAN);

                // Each short pair is a tag followed by a 16-bit little-endian length. The outer
                // length excludes its own 4-byte header, so the 32-byte example writes 4 + 32 + 4
                // + 17 = 57.
                catInput.putShort((short) 14611);
                catInput.putShort((short) (4 + mCryptoAuthToken.length + 4 + accountId.length));

                catInput.putShort((short) 10514);
                catInput.putShort((short) (mCryptoAuthToken.length));
                catInput.put(mCryptoAuthToken);

                catInput.putShort((short) 10510);
                catInput.putShort((short) (accountId.length));
                catInput.put(accountId);

                // The copy is cut at position, which here reaches the buffer's full size, so all
                // 61 bytes are passed in the example.
                verifyCryptoAuthToken(Arrays.copyOfRange(catInput.array(), 0, catInput.position()));
            }
        }
        catch (Exception e) {
            PSLog.e(getTag(), "processing cvt / aat failed : " + e.getMessage());
        }

        processOperation();
    }

    @Override
    public void doFidoVerifyOperation(final Intent intent) {

        // Parses the client's response intent to find a token extension in the signed assertion,
        // then forwards the response with sendUafResponse. If the message or response list fails
        // to parse, or the signed data or extension list is missing, 255 is sent and nothing is
        // forwarded. Any other exception is logged and forwarding still happens.
        try {
            // The "message" extra holds the UAF message as JSON.
            final String jsonResponse = intent.getStringExtra("message");

            UafMessage uafMessage;
            try {
                uafMessage = UafMessage.fromJson(jsonResponse);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "UafMessage.fromJson(message=" + jsonResponse + ") "
                        + "occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            final String protocolMessage = uafMessage.getUafProtocolMessage();

            AuthenticationResponseList authResponseList;
            try {
                authResponseList = AuthenticationResponseList.fromJson(protocolMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "AuthenticationResponseList.fromJson(protocolMessage=" + protocolMessage + ") "
                        + "occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            // Only the first authentication response and its first sign assertion are inspected.
            // An empty list throws and lands in the outer catch.
            final AuthenticatorSignAssertion authnrSignAssertion = authResponseList
                    .getAuthenticationResponseList()
                    .get(0)
                    .getAuthSignAssertionList()
                    .get(0);

            final String assertion = authnrSignAssertion.getAssertion();

            // The assertion is base64url-encoded without padding.
            final byte[] rawMessageBytes = BaseEncoding.base64Url().omitPadding().decode(assertion);

            final TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(rawMessageBytes);
            final TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();

            if (tlvSignedData == null) {
                PSLog.e(getTag(), "tlvSignedData is null");
                sendErrorCode(255);
                return;
            }

            final List<TlvExtension> tlvExtensions = tlvSignedData.getTlvExtensionList();

            if (tlvExtensions == null) {
                PSLog.e(getTag(), "tlvExtensions is null");
                sendErrorCode(255);
                return;
            }

            // Reset before scanning so that tokens from an earlier verify pass are not carried
            // over.
            mAuthAuthToken = null;
            mCryptoAuthToken = null;
            for (final TlvExtension tlvExtension : tlvExtensions) {
                // Extension ids are decoded from UTF-8 bytes and compared as strings.
                final String tlvExtensionId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);

                // The AAT keeps the whole encoded extension, while the CAT below keeps only its
                // data. The first matching extension ends the scan, so at most one of the two
                // fields is set.
                if (tlvExtensionId.equals("SEC_EXT_PASS_AAT")) {
                    mAuthAuthToken = tlvExtension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                } else if (tlvExtensionId.equals("SEC_EXT_PASS_CAT")) {
                    mCryptoAuthToken = tlvExtension.getTlvExtensionData().getData();
                    PSLog.v(getTag(), "found cat");
                    break;
                }
            }
        } catch (Exception e) {
            PSLog.v(getTag(), "Not found cat : " + e.getMessage());
        }

        // Reached after a scan that found a token, after a scan that found none, and after any
        // unexpected exception above.
        sendUafResponse("Auth", intent);
    }

    /**
     * Transaction type that getTransactionBody writes into the request body.
     */
    abstract public int getTransactionType();

    /**
     * Handles the transaction reply. It stores the server and service root certificates when both
     * are present, requires a server event id, records that id in the args and starts the UAF
     * request. A parse failure or a missing seId sends 255 and stops.
     */
    public void doPrepareOperation(final String asmResponse) {
        PSLog.v(getTag(), "receiveTransaction(" + asmResponse + ")");

        TransactionResponse transactionResponse = null;
        try {
            transactionResponse = TransactionResponse.fromJson(asmResponse);
        }
        catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(getTag(), "TransactionResponse.fromJson(asmResponse=" + asmResponse + ") "
                    + "occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(getTag(), "transactionResponse(" + transactionResponse.toString() + ")");

        final String serverCert = transactionResponse.getServerCert();
        final String serviceRootCert = transactionResponse.getServiceRootCert();
        // Only a complete pair replaces the stored certificates; a reply with just one of them
        // leaves both stored values unchanged.
        if (serverCert != null && serviceRootCert != null) {
            PSLog.i(getTag(), "SC&SRC");
            SettingStorage.setServerCert(serverCert);
            SettingStorage.setServiceRootCert(serviceRootCert);
        }

        final String seId = transactionResponse.getSeId();
        if (seId == null) {
            PSLog.e(getTag(), "server eventId is null");
            sendErrorCode(255);
            return;
        }
        // makeAuthnrExtensions, getFullNonce and sendServerRequest all read this id, so it is set
        // before the UAF request starts.
        getOperationArgs().setSamsungEventId(seId);

        prepareFidoAuthenticate();
    }

    /**
     * Public and non-final, so subclasses can override it. Here it only sends the "Auth" UAF
     * request.
     */
    public void prepareFidoAuthenticate() {
        sendUafRequest("Auth");
    }

    @Override
    public void processFido() {

        // Both the wrapper and its request string must be present; otherwise 255 is sent and
        // UafClient is never called.
        try {
            Checks.checkArgument("ReturnUafRequest is invalid",
                    getOperationArgs().getReturnUafRequest() != null);
            Checks.checkArgument("UafRequest is invalid",
                    getOperationArgs().getReturnUafRequest().getUafRequest() != null);
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }

        final String uafRequest = getOperationArgs().getReturnUafRequest().getUafRequest();
        PSLog.v(getTag(), "uafRequest : " + uafRequest);

        // May be null when either event id is empty; the request is then sent without the
        // extension.
        final Map<String, String> authnrExtensions = makeAuthnrExtensions();

        boolean ret = UafClient.processAuthenticationRequestwithParameter(getContext(), FIDO_AUTHENTICATE,
                uafRequest, getFidoHeaders(getOperationArgs()), getFidoParams(getOperationArgs()),
                new FidoClientCallback(), getOperationArgs().getVerificationType(), getOperationArgs().getWrappedData(), authnrExtensions);
        PSLog.v(getTag(), "DO_Authenticate result:" + ret);

        // A false return means the client did not accept the request.
        if (ret == false) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }

    /**
     * Default-UI variant: it runs the authenticator's identify step first and performs the UAF
     * authentication only when MessageHandler later receives message 32. The verification type
     * must be one that AuthenticatorType contains; otherwise 255 is sent.
     */
    public void processFidoUsingDefaultUI(final ReturnUafRequest returnUafRequest,
                                          final byte[] additionalData) {
        try {
            Checks.checkArgument("returnUafRequests is invalid", returnUafRequest != null);
            Checks.checkArgument("UafRequest is invalid", returnUafRequest.getUafRequest() != null);

            Checks.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()));
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }

        final String uafRequest = returnUafRequest.getUafRequest();
        PSLog.v(getTag(), "uafRequest : " + uafRequest);

        final Map<String, String> authnrExtensions = makeAuthnrExtensions();

        final AuthenticatorDeviceOperation mAuthnrDeviceOperation = AuthenticatorDeviceOperations.create(
                getContext(), getOperationArgs().getVerificationType());

        // The handler is bound to the main looper, so its callbacks, including doIdentify, run on
        // the main thread.
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            PSLog.e(getTag(), "looper is null");
            sendErrorCode(255);
            return;
        }

        final WhiteListAppInfo whiteListAppInfo = AppInfoStorage.get(getOperationArgs().getAppId());
        // An app id with no white-list entry passes a null package name to identify.
        final String packageName = whiteListAppInfo != null ? whiteListAppInfo.getPackageName() : null;
        // Stored in the field before identify, so the waiter thread can post its timeout message
        // through it.
        mMessageHandler = new MessageHandler(this, uafRequest, authnrExtensions, mainLooper);
        // Zero means identify started; its progress then arrives as messages on mMessageHandler.
        final int errorCode = mAuthnrDeviceOperation.identify(getContext(), mMessageHandler, additionalData, packageName, 0);

        if (errorCode != 0) {
            PSLog.e(getTag(), "identify fail." + errorCode);
            sendErrorCode(255);
        }
    }

    /**
     * Sends a transaction that always asks for certificates and gives the reply to a
     * caller-supplied listener, such as CertificatesRecoveryTransactionListener. A build or send
     * exception reports 255.
     */
    public void sendTransactionForCertificatesRecovery(final NetworkOperationResponseListener listener) {
        // Incremented before sending, so the count includes attempts whose request build failed.
        mCertificateRecoveryCount++;

        try {
            final SvcNetworkOperationArgs transactionOperations = SvcNetworkOperationArgs
                    .newBuilder(SvcNetworkOperationTypes.TRANSACTION,
                            getOperationArgs().getAppId(), getOperationArgs().getAppVer(),
                            getOperationArgs().getAppCertHash(), getTransactionBody(true))
                    .build();
            sendPassRequest(transactionOperations, listener);
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    public int getCertificateRecoveryCount() {
        return mCertificateRecoveryCount;
    }

    /**
     * Continuation once CertificatesRecoveryTransactionListener has refreshed the certificates.
     * This base version throws IllegalStateException, so a subclass that uses the recovery
     * listener must override it.
     */
    void resumeCertificatesRecoveryTransaction() {
        throw new IllegalStateException("resumeCertificatesRecoveryTransaction is not given");
    }

    // endregion


    // region Operation functions
    abstract void processOperation();

    /**
     * Receives the body of a successful follow-up server call; SaasNetworkListener runs it on the
     * executor.
     */
    abstract void postProcessOperation(final String response);
    // endregion

    // region Network functions
    void sendTransaction() {
        // First network step: the body is built without forcing certificates, and the reply goes
        // to TransactionListener. No seId is attached here, because this reply is where
        // doPrepareOperation obtains it.
        try {
            final SvcNetworkOperationArgs transactionOperations = SvcNetworkOperationArgs
                    .newBuilder(SvcNetworkOperationTypes.TRANSACTION,
                            getOperationArgs().getAppId(), getOperationArgs().getAppVer(),
                            getOperationArgs().getAppCertHash(), getTransactionBody(false))
                    .build();
            sendPassRequest(transactionOperations, new TransactionListener());
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    /**
     * Follow-up server call that carries the seId obtained in doPrepareOperation. The reply goes
     * to SaasNetworkListener, which logs analytics and calls postProcessOperation. A build or send
     * exception reports 255.
     */
    public void sendServerRequest(final SvcNetworkOperationTypes operationType, final String requestBody) {
        try {
            final SvcNetworkOperationArgs transactionOperations = SvcNetworkOperationArgs
                    .newBuilder(operationType,
                            getOperationArgs().getAppId(), getOperationArgs().getAppVer(),
                            getOperationArgs().getAppCertHash(), requestBody)
                    .setSeId(getOperationArgs().getSamsungEventId())
                    .build();
            sendPassRequest(transactionOperations, new SaasNetworkListener());
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    /**
     * Builds audit data from the stored auth event id and the service business code. The timezone
     * and UVI details share one timestamp read once here, so the two always agree.
     */
    public PartnerAuditSupport getPartnerAuditSupport() {
        final String bizCode = getOperationArgs().getSvcBizCode();
        final long time = System.currentTimeMillis();

        final PartnerAuditSupport partnerAuditSupport = PartnerAuditSupport.newBuilder(
                SettingStorage.getAuthEventId(), bizCode,
                new LocationDetail(), new TimezoneDetail(time), new UviDetail(time)).build();
        PSLog.d(getTag(), "partnerAuditSupport {" + partnerAuditSupport.toString() + "}");
        return partnerAuditSupport;
    }


    public void setIsExternalCertificateRequired() {
        mIsExternalCertificateRequired = true;
    }

    public boolean getIsExternalCertificateRequired() {
        return mIsExternalCertificateRequired;
    }
    // endregion

    // region Send Result
    public void sendAuthTokenEnc(String authToken) {
        // Reports success (code 0) carrying the given auth token, and the log line keeps the token
        // out. On any exception, 255 is sent instead.
        try {
            final ResultDataArgs result = ResultDataArgs
                    .newBuilder(getOpCode(), 0)
                    .setSimpleLoginAuthToken(authToken)
                    .build();
            PSLog.v(getTag(), "AuthToken is [hidden]");
            sendResult(result.toJson());
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    public void sendAuthenticateResult(final AuthenticateResult authenticateResult) {
        // Same success pattern, with the authenticate result serialized to JSON. A null argument
        // throws inside the try and ends in 255.
        try {
            final ResultDataArgs result = ResultDataArgs
                    .newBuilder(getOpCode(), 0)
                    .setAuthenticateResult(authenticateResult.toJson())
                    .build();
            sendResult(result.toJson());
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    public void sendCallbackUrlResponse(String callbackUrlResponse) {
        // Same success pattern, carrying the callback URL response unchanged.
        try {
            final ResultDataArgs result = ResultDataArgs
                    .newBuilder(getOpCode(), 0)
                    .setCallbackUrlResponse(callbackUrlResponse)
                    .build();
            sendResult(result.toJson());
        } catch(final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }
    // endregion

    public byte[] getFullNonce() {
        // Uses the same seId-then-svcEventId concatenation as makeAuthnrExtensions, hashed with
        // Encoding.hash. The result serves as the nonce when the auth-auth token is verified.
        final String fullNonce = getOperationArgs().getSamsungEventId() + getOperationArgs().getSvcEventId();

        return Encoding.hash(fullNonce.getBytes(Charset.forName("UTF-8")));
    }

    public byte[] verifyAuthAuthToken() {
        // Preconditions: both event ids are non-empty, and completeFidoOperation has set a token
        // and a signature. Nothing here catches a failed check, so it propagates to the caller.
        Checks.checkArgument(getOperationArgs().getSamsungEventId().length() > 0);
        Checks.checkArgument(getOperationArgs().getSvcEventId().length() > 0);
        Checks.checkArgument(getOperationArgs().getFidoAuthAuthToken() != null && getOperationArgs().getFidoAuthAuthToken().length > 0);
        Checks.checkArgument(getOperationArgs().getFidoAuthAuthTokenSignature() != null && getOperationArgs().getFidoAuthAuthTokenSignature().length > 0);

        // Builds a server assertion TLV from the nonce, token, signature and the two stored
        // certificates, and returns whatever TokenVerifier produces for its encoding.
        final TlvNonce tlvNonce = TlvNonce.newBuilder(getFullNonce()).build();
        final TlvAuthAuthToken tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(getOperationArgs().getFidoAuthAuthToken()).build();
        final TlvSignature tlvSignature = TlvSignature.newBuilder(getOperationArgs().getFidoAuthAuthTokenSignature()).build();

        PSLog.v(getTag(), "serverCert = " + SettingStorage.getServerCert());
        PSLog.v(getTag(), "serviceRootCert = " + SettingStorage.getServiceRootCert());

        final ArrayList<TlvCertificate> tlvCertificates = new ArrayList<>();

        // The certificates were stored as standard base64 by doPrepareOperation or the recovery
        // listener. The server certificate is added first, then the service root.
        final TlvCertificate serverCert = TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServerCert())).build();
        tlvCertificates.add(serverCert);

        final TlvCertificate serviceRootCert = TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServiceRootCert())).build();
        tlvCertificates.add(serviceRootCert);

        final TlvServerAuthAuthTokenAssertion tlvServerAssertion = TlvServerAuthAuthTokenAssertion.newBuilder(tlvNonce, tlvAuthAuthToken, tlvSignature, tlvCertificates).build();
        return TokenVerifier.verifyAuthAuthToken(tlvServerAssertion.encode());
    }

    /**
     * Main-looper handler for the default-UI identify flow, dispatching on msg.what. Message 32
     * carries the identify result and starts the UAF request; 5 starts the activity wait and 6
     * ends it. Messages 33, 34, 36 and 37 report error 66; 35 and any unknown code report 50; 49
     * and 50 are ignored.
     */
    public static final class MessageHandler extends Handler {
        private final SaasOperation mOperation;
        private final String mUafRequest;
        private final Map<String, String> mAuthnrExtension;
        private final IdentifyActivityWaiter mIdentifyActivityWaiter;

        private MessageHandler(final SaasOperation operation, final String uafRequest,
                               final Map<String, String> authnrExtensions, final Looper mainLooper) {
            super(mainLooper);

            mOperation = operation;
            mUafRequest = uafRequest;
            mAuthnrExtension = authnrExtensions;
            // One waiter per handler, so the ready flag belongs to this handler's identify run.
            mIdentifyActivityWaiter = new IdentifyActivityWaiter(mOperation);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 49:
                case 50:
                    break;

                case 32: {
                    // A copy of the message data, read for the authenticator type and the wrapped
                    // data.
                    final Bundle bundle = new Bundle(msg.getData());
                    final String authenticatorType = bundle.getString("AUTHENTICATOR_TYPE");
                    if (authenticatorType != null) {
                        PSLog.d(mOperation.getTag(), "identified authenticatorType:" + authenticatorType);
                        // Records the type the authenticator actually used, kept apart from the
                        // requested verification type.
                        mOperation.getOperationArgs().setUserVerificationType(authenticatorType);
                    }
                    // For every requested type except "Fingerprint", the wrapped data from the
                    // identify step replaces the args' value; "Fingerprint" keeps the value it
                    // already had.
                    if (mOperation.getOperationArgs().getVerificationType().equals("Fingerprint") == false) {
                        mOperation.getOperationArgs().setWrappedData(bundle.getByteArray("WrappedData"));
                    }
                    // Uses the request and extensions captured when the handler was built.
                    mOperation.doIdentify(mUafRequest, mAuthnrExtension);
                    break;
                }

                case 6:
                    mIdentifyActivityWaiter.setReady(true);
                    break;

                case 33:
                case 34:
                case 36:
                case 37: {
                    mOperation.sendErrorCode(66);
                    break;
                }

                case 35: {
                    mOperation.sendErrorCode(50);
                    break;
                }

                case 5: {
                    // Starts a background poll. If message 6 does not arrive within the wait, the
                    // poll posts 33, which this handler turns into error 66.
                    mIdentifyActivityWaiter.waitForActivity();
                    break;
                }
                default:
                    PSLog.e(mOperation.getTag(), "Unknown message = " + msg.what);
                    mOperation.sendErrorCode(50);
                    break;
            }
        }
    }

    /**
     * Watches for the identify activity to start. It uses an AtomicBoolean because setReady runs
     * on the main looper while the poll reads the flag on its own thread.
     */
    public static class IdentifyActivityWaiter {
        /**
         * In milliseconds. With 100 ms sleeps, the loop checks about 30 times before giving up.
         */
        private static final int WAIT_TIME = 3000;
        private final AtomicBoolean mIsReady;
        private final SaasOperation mOperation;

        public IdentifyActivityWaiter(final SaasOperation operation) {
            mOperation = operation;

            mIsReady = new AtomicBoolean(false);
        }

        private void waitForActivity() {
            new Thread(new Runnable() {
                public void run() {
                    // elapsedRealtime does not follow wall-clock changes, so setting the clock
                    // neither shortens nor lengthens the wait.
                    long endTime = SystemClock.elapsedRealtime() + WAIT_TIME;

                    while (isReady() == false) {
                        // Example: a poll started at 10000 ms has endTime 13000; the first check
                        // after 13000 that still sees no ready flag posts 33 and ends the thread.
                        if (endTime < SystemClock.elapsedRealtime()) {
                            PSLog.e(mOperation.getTag(), "Identify activity start failed");
                            mOperation.mMessageHandler.obtainMessage(33).sendToTarget();
                            return;
                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread without posting anything, so in that
                            // case no message reaches the handler.
                            PSLog.e(mOperation.getTag(), "InterruptedException : " + e.getMessage());
                            return;
                        }
                    }
                    // Reached only after setReady(true); nothing is posted on success.
                    PSLog.v(mOperation.getTag(), "ready");
                }
            }).start();
        }

        public boolean isReady() {
            return mIsReady.get();
        }

        public void setReady(final boolean isReady) {
            mIsReady.set(isReady);
        }
    }

    // region Listener classes
    public class TransactionListener implements NetworkOperationResponseListener {
        @Override
        public void onError(final int errorCode) {
            // Error 22 does not fail the operation directly. It opens the unlock activity, and
            // that activity's callback then reports 22 if cancelled or 255 otherwise.
            PSLog.e(getTag(), "TransactionListener - onError : " + errorCode);
            if (22 == errorCode) {
                PassActivityManager.unlockFMM(new SamsungPassUnlockActivityCallback());
                return;
            }
            sendErrorCode(errorCode);
        }

        @Override
        public void onResult(final String response) {
            PSLog.v(getTag(), "TransactionListener - onResult : " + response);

            // Parsing and the steps after it run on the executor rather than on the network
            // callback thread.
            Runnable task = new Runnable() {
                public void run() {
                    doPrepareOperation(response);
                }
            };
            getExecutorService().execute(task);
        }
    }
    // endregion

    // region Listener classes
    public class SaasNetworkListener implements NetworkOperationResponseListener {
        @Override
        public void onError(final int errorCode) {
            // An analytics event is sent for failures too, with value 0, before the error code is
            // passed on unchanged.
            sendSaEventLog(getOpCode(), false);
            sendErrorCode(errorCode);
        }

        @Override
        public void onResult(final String response) {
            PSLog.v(getTag(), response);

            sendSaEventLog(getOpCode(), true);
            // postProcessOperation runs on the executor after the success event has been logged.
            Runnable task = new Runnable() {
                public void run() {
                    postProcessOperation(response);
                }
            };
            getExecutorService().execute(task);
        }
    }
    // endregion

    // region Listener classes
    public class CertificatesRecoveryTransactionListener implements NetworkOperationResponseListener {
        @Override
        public void onError(final int errorCode) {
            // Recovery failures pass the network's error code through unchanged.
            PSLog.e(getTag(), "CertificatesRecoveryTransactionListener - onError : " + errorCode);
            sendErrorCode(errorCode);
        }

        @Override
        public void onResult(final String response) {
            PSLog.v(getTag(), "CertificatesRecoveryTransactionListener - onResult : " + response);

            TransactionResponse transactionResponse = null;
            try {
                transactionResponse = TransactionResponse.fromJson(response);
            }
            catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "TransactionResponse.fromJson(asmResponse="
                        + response + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            PSLog.v(getTag(), "transactionResponse(" + transactionResponse.toString() + ")");

            // Both recovered certificates must be non-empty to be used. Otherwise the stored pair
            // stays unchanged, but the resume step below still runs.
            final String recoverServerCert = transactionResponse.getServerCert();
            final String recoverServiceRootCert = transactionResponse.getServiceRootCert();
            final String serverCert = SettingStorage.getServerCert();
            final String serviceRootCert = SettingStorage.getServiceRootCert();
            if (!TextUtils.isEmpty(recoverServerCert) && !TextUtils.isEmpty(recoverServiceRootCert)) {
                PSLog.i(getTag(), "R-SC&SRC");

                // Each certificate is written only when nothing is stored or the stored value
                // differs; an equal value is just logged.
                if (TextUtils.isEmpty(serverCert) || !serverCert.equals(recoverServerCert)) {
                    SettingStorage.setServerCert(recoverServerCert);
                } else {
                    PSLog.i(getTag(), "R-SC&SRC-D1");
                }

                if (TextUtils.isEmpty(serviceRootCert) || !serviceRootCert.equals(recoverServiceRootCert)) {
                    SettingStorage.setServiceRootCert(recoverServiceRootCert);
                } else {
                    PSLog.i(getTag(), "R-SC&SRC-D2");
                }
            }

            // Called whether or not the certificates were updated. The base version throws, so
            // subclasses on this path override it.
            resumeCertificatesRecoveryTransaction();
        }
    }
    // endregion

    public class SamsungPassUnlockActivityCallback implements PassActivityResult {
        @Override
        public void onFinished(final int resultCode, final Intent data) {
            // Cancelling the unlock activity reports 22, the same code that opened it; any other
            // result reports 255.
            if (resultCode == Activity.RESULT_CANCELED) {
                sendErrorCode(22);
            } else {
                sendErrorCode(255);
            }
        }
    }
}

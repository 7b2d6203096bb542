/*
 * Runs a FIDO UAF authentication: `run` asks the server for an "Auth" request, and
 * `completeServerResponse` handles a type 1 reply by storing the request, taking its challenge and
 * calling `authenticate`. `authenticate` builds an optional authenticator extension (AAT for
 * process codes 39 to 41, CAT for 19) and starts device identification. The identification result
 * arrives in `MessageHandler`, which on success calls `doAuthenticate` to pass the request to the
 * UAF client. `completeClientProcess` keeps any AAT or CAT found in the signed assertion in fields
 * before sending the response, and a type 2 server reply then stores the AAT with its signature,
 * or wraps and verifies the CAT, before reporting 0.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.authenticator.AuthenticatorDeviceOperations;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FidoCommonAuthenticate extends FidoProcess {

    private static final String TAG = FidoCommonAuthenticate.class.getSimpleName();

    /**
     * Request code handed to the UAF client when the authentication request is processed in
     * `doAuthenticate`.
     */
    private static final int FIDO_AUTHENTICATE = 1;

    /**
     * Data part of a SEC_EXT_PASS_CAT extension found by `completeClientProcess`, read by the type
     * 2 branch of `completeServerResponse` to build a TLV container.
     */
    private byte[] mCryptoAuthToken = null;

    /**
     * Whole encoded SEC_EXT_PASS_AAT extension found by `completeClientProcess`; it is cleared
     * once the type 2 branch hands it to the operation.
     */
    private byte[] mAuthAuthToken = null;

    public FidoCommonAuthenticate(
            Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        // No verification type is passed here, unlike the registration and deregistration flows.
        sendUafRequest("Auth", null);
    }

    @Override
    void completeServerResponse(int type, String response, Intent clientIntent) {
        // Type 1 parses a returned UAF request and continues locally, type 2 checks the server's
        // verdict and finishes, and any other type fails with 255.
        if (1 == type) {
            ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx("Auth", response, getContext());
            if (null == returnUafRequest) {
                PSLog.e(TAG, "returnUafRequest is null");
                sendErrorCode(255);
                return;
            }

            PSLog.v(TAG, returnUafRequest.toString());

            // The request is stored only when the status maps to 0, but a nonzero code is not
            // reported here. The challenge step still runs, and `authenticate` fails with 255
            // unless a request was stored earlier.
            int errorCode = checkFidoResponse(returnUafRequest.getStatusCode());
            if (0 == errorCode) {
                getOperation().setReturnUafRequest(returnUafRequest);
            }

            byte[] challenge = UafClient.getServerChallenge(getContext(), returnUafRequest);
            if (null == challenge) {
                PSLog.e(TAG, "challenge is null!");
                sendErrorCode(255);
                return;
            }

            PSLog.v(TAG, "Challenge length: " + challenge.length);

            // This continues asynchronously, and the final outcome is reported from
            // `MessageHandler` or from a later server response.
            authenticate(challenge);
        } else if (2 == type) {
            ServerResponse serverResponse = UafClient.getServerResponse("Auth", clientIntent, response, getContext());
            if (null == serverResponse) {
                PSLog.e(TAG, "ServerResponse is wrong");

                sendErrorCode(255);
                return;
            }

            PSLog.v(TAG, serverResponse.toString());

            int errorCode = checkFidoResponse(serverResponse.getStatusCode());
            if (0 != errorCode) {
                sendErrorCode(errorCode);
                return;
            }

            // The AAT takes precedence over the CAT. If neither token was found, nothing is stored
            // and 0 is still reported.
            try {
                if (null != mAuthAuthToken && mAuthAuthToken.length > 0) {
                    getOperation().setFidoAuthAuthToken(mAuthAuthToken);
                    // Cleared so that a later response cannot attach the same token again.
                    mAuthAuthToken = null;

                    // The post data is decoded as standard base64; malformed text throws
                    // `IllegalArgumentException`, which is caught below and reported as 255.
                    String signature = serverResponse.getPostData();
                    getOperation().setFidoAuthAuthTokenSignature(BaseEncoding.base64().decode(signature));
                } else if (null != mCryptoAuthToken && mCryptoAuthToken.length > 0) {
                    // This fixed text becomes the message entry of the container sent for
                    // verification.
                    byte[] message = "Not supported yet".getBytes(Charset.forName("UTF-8"));
                    // The size is the outer 4-byte header, the CAT entry (4-byte header plus
                    // token) and the message entry (4-byte header plus 17 text bytes). For a
                    // 32-byte token this gives 4+4+32+4+17 = 61 bytes.
                    ByteBuffer cvtBuffer = ByteBuffer.allocate(
                        4 + 4 + mCryptoAuthToken.length + 4 + message.length);
                    // Little-endian, so each 16-bit tag and length is written low byte first.
                    cvtBuffer.order(ByteOrder.LITTLE_ENDIAN);

                    cvtBuffer.putShort((short)0x3913);
                    // The outer length covers both inner entries but not its own 4-byte header: 57
                    // for a 32-byte token.
                    cvtBuffer.putShort((short) (4 + mCryptoAuthToken.length + 4 + message.length));

                    cvtBuffer.putShort((short)0x2912);
                    cvtBuffer.putShort((short) mCryptoAuthToken.length);
                    cvtBuffer.put(mCryptoAuthToken);

                    cvtBuffer.putShort((short)0x290E);
                    cvtBuffer.putShort((short) message.length);
                    cvtBuffer.put(message);

                    // Trims to the written bytes; because the allocation is sized exactly, this is
                    // the whole buffer.
                    verifyCryptoAuthToken(Arrays.copyOfRange(cvtBuffer.array(), 0, cvtBuffer.position()));
                }
            } catch (Exception e) {
                // Any failure in either token branch, including base64 decoding or verification,
                // ends the flow with 255.
                PSLog.e(getTag(), "processing cvt / aat failed : " + e.getMessage());
                sendErrorCode(255);
                return;
            }
            sendErrorCode(0);
        } else {
            sendErrorCode(255);
        }
    }

    /**
     * Needs a `ReturnUafRequest` already stored on the operation. It picks at most one extension
     * by process code, because the AAT and CAT codes are disjoint, then starts identification with
     * a handler that carries the request and extension forward.
     */
    void authenticate(byte[] challenge) {
        if (getOperation().getReturnUafRequest() == null) {
            PSLog.e(getTag(), "ReturnUafRequest is null");
            sendErrorCode(255);
            return;
        }

        final String uafRequest = getOperation().getReturnUafRequest().getUafRequest();
        if (uafRequest == null) {
            PSLog.e(getTag(), "getUafRequest is null");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, "uafRequest : " + uafRequest);

        PSLog.i(getTag(), "[2][1]");

        int opCode = getOperation().getProcessCode();
        // Stays empty unless an AAT or CAT is built below; the empty map is still passed on to the
        // UAF client.
        Map authenticatorExtension = new HashMap<>();

        if (39 == opCode || 40 == opCode
                || 41 == opCode) {
            PSLog.v(TAG, "For AAT : opCode = 0x" + Integer.toHexString(opCode));

            // Layout: 32-byte SHA-256 digest followed by a 4-byte little-endian policy int, 36
            // bytes in total.
            ByteBuffer aatBuffer = ByteBuffer.allocate(32 + 4);
            aatBuffer.order(ByteOrder.LITTLE_ENDIAN);

            String appIdString = null;
            try {
                // A missing or empty event id throws `IllegalArgumentException`, which is
                // swallowed. `appIdString` then stays null and no AAT is added.
                Preconditions.checkArgument(getOperation().getSamsungEventId() != null && getOperation().getSamsungEventId().length() > 0);
                Preconditions.checkArgument(getOperation().getSvcEventId() != null && getOperation().getSvcEventId().length() > 0);

                // The two ids are joined with no separator before hashing.
                appIdString = getOperation().getSamsungEventId() + getOperation().getSvcEventId();
            } catch (IllegalArgumentException e) {
                // Do nothing
            }

            byte[] digest = null;
            if (null != appIdString) {
                try {
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    sha.update(appIdString.getBytes(Charset.forName("UTF-8")));
                    digest = sha.digest();
                } catch (NoSuchAlgorithmException e) {
                    PSLog.e(getTag(), "NoSuchAlgorithmException : " + e.getMessage());
                }
            }

            // Without a digest the buffer is abandoned and the extension map remains empty.
            if (null != digest) {
                aatBuffer.put(digest);

                AdditionalData additionalData = null;

                try {
                    // Invalid JSON is only logged, so the policy falls back to the builder's
                    // defaults.
                    if (getOperation().getAdditionalData() != null && getOperation().getAdditionalData().length() > 0) {
                        additionalData = AdditionalData.fromJson(getOperation().getAdditionalData());
                    }
                } catch (IllegalArgumentException e) {
                    PSLog.v(TAG, "additionalData is invalid");
                }

                PolicyScheme.Builder policyBuilder = PolicyScheme.newBuilder();

                // The key scheme is honoured only when the additional data parsed and the
                // operation allows it for the data's app id.
                if (null != additionalData
                        && getOperation().isAdditionalDataAllowed(getContext(), additionalData.getAppId())) {
                    if (KeyScheme.contains(additionalData.getKeyScheme())) {
                        int keyScheme = 0;
                        try {
                            // Non-numeric text leaves 0, so no bits apply. For example, "3" sets
                            // bits 2 and 1, giving continuous plus permissive, "2" gives
                            // continuous only, and "1" changes nothing.
                            keyScheme = Integer.valueOf(additionalData.getKeyScheme());
                        } catch (NumberFormatException e) {
                        }

                        if ((keyScheme & 2) == 2
                                && (keyScheme & 1) == 1) {
                            policyBuilder.setKeyTypeContinuous();
                            policyBuilder.setKeyModePermissive();
                        } else if ((keyScheme & 2) == 2) {
                            policyBuilder.setKeyTypeContinuous();
                        }
                    }
                }

                PolicyScheme policyScheme = policyBuilder.build();
                int policy = policyScheme.getPolicy();
                PSLog.v(TAG, "policy = " + PolicyScheme.stringValueOf(policy));
                // Written after the 32 digest bytes, which fills the 36-byte buffer exactly.
                aatBuffer.putInt(policy);

                authenticatorExtension = new HashMap();
                // 36 bytes encode to 48 base64url characters, and no padding is needed.
                authenticatorExtension.put("SEC_EXT_PASS_AAT",
                        BaseEncoding.base64Url().omitPadding().encode(aatBuffer.array()));
            }
        }

        // CAT is requested only when the calling uid's signing certificates match this process's
        // own. Its value is the raw concatenation of the two event ids.
        if (19 == opCode) { // for CAT
            PSLog.v(TAG, "For CAT : opCode = 0x" + Integer.toHexString(opCode));

            PackageManager packageManager = getContext().getPackageManager();
            if (null != packageManager) {
                if (PackageManager.SIGNATURE_MATCH
                        == packageManager.checkSignatures(getOperation().getCallingUid(), android.os.Process.myUid())) {
                    PSLog.v(TAG, "signatures are matched : " + getOperation().getCallingUid() + " and " + android.os.Process.myUid());

                    authenticatorExtension = new HashMap();
                    authenticatorExtension.put("SEC_EXT_PASS_CAT",
                            getOperation().getSamsungEventId() + getOperation().getSvcEventId());
                }
            }
        }

        // The handler is bound to the current thread's `Looper`, so this must run on a thread that
        // has one.
        AuthenticatorDeviceOperations.create(getContext(),
                getOperation().getVerificationType())
                .identify(getContext(),
                        new MessageHandler(this, uafRequest, authenticatorExtension, Looper.myLooper()),
                        challenge);
    }

    /**
     * Parses the client's result message down to the first assertion's signed data and records an
     * AAT or CAT if one is present, then always forwards the intent to the server as an "Auth"
     * response.
     */
    @Override
    void completeClientProcess(Intent intent) {

        PSLog.v(getTag(), "completeClientProcess()");

        try {
            String uafMsg = intent.getStringExtra("message");
            PSLog.d(TAG, "message{" + uafMsg + "}");

            UafMessage returnedUafMsg;
            try {
                // A malformed outer or inner JSON message ends the flow with 255 before anything
                // is sent.
                returnedUafMsg = UafMessage.fromJson(uafMsg);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "UafMessage.fromJson(message=" + uafMsg + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            String protocolMessage = returnedUafMsg.getUafProtocolMessage();

            AuthenticationResponseList response;
            try {
                response = AuthenticationResponseList.fromJson(protocolMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + protocolMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }

            // Only the first response and its first assertion are examined. An empty list throws
            // into the outer catch, which just logs, so the response is still sent without tokens.
            AuthenticationResponse authenticationResponse = response.getAuthenticationResponseList().get(0);
            String tlvAuthAssertion = authenticationResponse.getAuthSignAssertionList().get(0).getAssertion();

            TlvAuthAssertion tlvAssertion = new TlvAuthAssertion(BaseEncoding.base64Url().omitPadding().decode(tlvAuthAssertion));

            TlvSignedData tlvSignedData = tlvAssertion.getTlvSignedData();
            if (null == tlvSignedData) {
                PSLog.e(TAG, "tlvSignedData is null");
                sendErrorCode(255);
                return;
            }

            List<TlvExtension> tlvExtensions = tlvSignedData.getTlvExtensionList();
            if (null == tlvExtensions) {
                PSLog.e(TAG, "tlvExtensions is null");
                sendErrorCode(255);
                return;
            }

            // Reset so that tokens from an earlier pass cannot carry into this one.
            mAuthAuthToken = null;
            mCryptoAuthToken = null;

            // The first AAT or CAT extension wins and the loop stops there; other extensions are
            // ignored.
            for (TlvExtension extension : tlvExtensions) {
                String extensionId = new String(extension.getTlvExtensionId().getId());
                if (extensionId.equals("SEC_EXT_PASS_AAT")) {
                    mAuthAuthToken = extension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                } else if (extensionId.equals("SEC_EXT_PASS_CAT")) {
                    mCryptoAuthToken = extension.getTlvExtensionData().getData();
                    PSLog.v(getTag(), "found cat");
                    break;
                }
            }
        } catch (Exception e) {
            // Failures here, such as a bad assertion encoding, are only logged, and the flow
            // continues to send the response.
            PSLog.v(getTag(), "Not found cat : " + e.getMessage());
        }

        // Outside the try, so an unknown verification type throws `IllegalArgumentException` to
        // the caller.
        Preconditions.checkArgument(AuthenticatorType.contains(getOperation().getVerificationType()));

        sendUafResponse("Auth", intent, getOperation().getVerificationType());
    }

    /**
     * Runs after identification succeeds, using the wrapped data the handler stored on the
     * operation; results return through `FidoClientCallback`, and a false return fails with 255.
     */
    private void doAuthenticate(String uafRequest, Map<String, String> authenticatorExtension) {
        boolean result = UafClient.processAuthenticationRequestExWithParameter(getContext(), FIDO_AUTHENTICATE,
                uafRequest, getFidoHeaders(), getFidoParams(null),
                new FidoClientCallback(), getOperation().getVerificationType(),
                getOperation().getWrappedData(), authenticatorExtension);
        PSLog.v(getTag(), "DO_Authenticate result:" + result);
        if (!result) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }

    /**
     * Receives identification results on the caller's looper and routes them: success continues to
     * `doAuthenticate`, known failure codes map to error codes, and two codes are ignored.
     */
    private static final class MessageHandler extends Handler {
        private final String mUafRequest;
        private final Map<String, String> mAuthnrExtension;
        /**
         * A weak reference, so queued messages do not keep the process object alive; if it has
         * been collected, messages are dropped with a log.
         */
        private final WeakReference<FidoCommonAuthenticate> mAuthenticate;

        private MessageHandler(FidoCommonAuthenticate authenticate, String uafRequest, Map<String, String> authnrExtension, Looper looper) {
            super(looper);
            mAuthenticate = new WeakReference<>(authenticate);
            mUafRequest = uafRequest;
            mAuthnrExtension = authnrExtension;
        }

        @Override
        public final void handleMessage(Message msg) {
            FidoCommonAuthenticate authenticate = mAuthenticate.get();
            if (authenticate == null) {
                AsmLog.e(TAG, "handleMessage : authenticate is null");
                return;
            }
            switch (msg.what) {
                case 32: {
                    // The wrapped data must be set before `doAuthenticate`, which reads it back
                    // from the operation.
                    Bundle bundle = new Bundle(msg.getData());
                    authenticate.getOperation().setWrappedData(
                            bundle.getByteArray("WrappedData"));
                    authenticate.doAuthenticate(mUafRequest, mAuthnrExtension);
                    return;
                }
                case 33:
                case 34:
                case 36:
                case 37: {
                    // All four of these identification outcomes are reported as error 66.
                    authenticate.sendErrorCode(66);
                    return;
                }
                case 49:
                // These two codes end handling without reporting anything.
                case 50: {
                    return;
                }
                default: {
                    break;
                }
            }

            // Any other code is reported as error 50.
            AsmLog.e(TAG, "Unknown message = " + msg.what);
            authenticate.sendErrorCode(50);
        }
    }
}

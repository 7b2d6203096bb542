/*
 * Runs a FIDO UAF authentication for a calling app and turns the tokens found in the signed
 * assertion into operation results. run validates the arguments and stores the UAF request, then
 * processFido hands it to UafClient, asking for the SEC_EXT_PASS_CAT extension only when the
 * caller is signed like this process. doFidoVerifyOperation decodes the client's response, keeps
 * either the AAT or the CAT extension in a field, and forwards the response. completeFidoOperation
 * later consumes that field: it stores the AAT with the server's signature, or wraps the CAT into
 * a TLV assertion for TzUtil. It then reports success.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzUtil;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PassAuthenticate extends PassOperation {
    private static final String TAG = PassAuthenticate.class.getSimpleName();
    private static final int OP_CODE = 0x13;
    private static final int TX_CODE = 2;
    private static final int FIDO_AUTHENTICATE = 1;
    private final int mCallingUid;
    private final OperationArgs mArgs;
    /**
     * Empty until run passes every check; processFido reads it, so run must set it before calling
     * processFido.
     */
    private String mUafRequest = "";
    /**
     * Set by doFidoVerifyOperation and read by completeFidoOperation; after a verify at most one
     * of these two fields is non-null, because the extension scan stops at the first match.
     */
    private byte[] mCryptoAuthToken = null;
    private byte[] mAuthAuthToken = null;

    PassAuthenticate(Context context, int callingUid, OperationArgs arg, PassCallback callback) {
        super(context, callback);

        mCallingUid = callingUid;
        mArgs = arg;
    }

    @Override
    void completeFidoOperation(ServerResponse sr) {
        try {
            // The AAT branch takes precedence; the field is cleared after it is copied into mArgs
            // so a later completion does not reuse it.
            if (mAuthAuthToken != null && mAuthAuthToken.length > 0) {
                mArgs.setFidoAuthAuthToken(mAuthAuthToken);
                mAuthAuthToken = null;

                // The server's post data is taken as standard Base64 and stored as the signature
                // over the AAT; a decoding failure lands in the catch below.
                mArgs.setFidoAuthAuthTokenSignature(BaseEncoding.base64().decode(sr.getPostData()));
            } else if (mCryptoAuthToken != null && mCryptoAuthToken.length > 0) {
                byte[] notSupported = "Not supported yet".getBytes(Charset.forName("UTF-8"));
                // The size matches exactly what is written: three 4-byte tag/length headers plus
                // both payloads; with a 32-byte CAT and the 17-byte UTF-8 text this is 32 + 12 +
                // 17 = 61 bytes.
                ByteBuffer buf = ByteBuffer.allocate(mCryptoAuthToken.length + 8 + 2 + 2 + notSupported.length);
                // Tags and lengths are written as 16-bit little-endian values, so each payload
                // length must fit in a short.
                buf.order(ByteOrder.LITTLE_ENDIAN);

                final short SEC_UAF_UAFV1TLV_ASSERTION = 0x3913;
                buf.putShort(SEC_UAF_UAFV1TLV_ASSERTION);
                // The outer length counts everything after the outer header: both inner headers
                // and both payloads, e.g. 4 + 32 + 4 + 17 = 57.
                buf.putShort((short) (4 + mCryptoAuthToken.length + 2 + 2 + notSupported.length));

                final short SEC_UAF_UAFV1TLV_ASSERTION_INFO = 0x2912;
                buf.putShort(SEC_UAF_UAFV1TLV_ASSERTION_INFO);
                buf.putShort((short) mCryptoAuthToken.length);
                buf.put(mCryptoAuthToken);

                final short SEC_UAF_UAFV1TLV_ASSERTION_SIGNATURE = 0x290E;
                buf.putShort(SEC_UAF_UAFV1TLV_ASSERTION_SIGNATURE);
                buf.putShort((short) notSupported.length);
                buf.put(notSupported);

                // Copies only the written bytes; because the allocation is exact, this is the
                // whole buffer.
                TzUtil.verifyCryptoAuthToken(Arrays.copyOfRange(buf.array(), 0, buf.position()));
            }
        } catch (Exception e) {
            PSLog.e(getTag(), "processing cvt / aat failed : " + e.getMessage());
        }

        // Reached whether or not a token was found or processing threw, so the caller always gets
        // 0 here.
        sendErrorCode(0);
    }

    @Override
    void completePrepareOperation(ReturnUafRequest rur) {
        // run goes straight to processFido, so the prepare and transaction hooks are not part of
        // this flow; reaching one is treated as a state error.
        throw new IllegalStateException("run - completePrepareOperation()");
    }

    @Override
    void doFidoPrepareOperation(String eventId) {
        throw new IllegalStateException("run - doFidoPrepareOperation()");
    }

    @Override
    void doFidoVerifyOperation(Intent intent) {

        // The do-while(false) scopes the try: parse failures return early with 255 and skip the
        // response, while any other exception is only logged and still falls through to
        // sendUafResponse.
        do {
            try {
                String message = intent.getStringExtra("message");

                UafMessage uafMessage;
                try {
                    uafMessage = UafMessage.fromJson(message);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    PSLog.e(TAG, "UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
                    sendErrorCode(255);
                    return;
                }
                String uafProtocolMessage = uafMessage.getUafProtocolMessage();

                AuthenticationResponseList authResponse;
                try {
                    authResponse = AuthenticationResponseList.fromJson(uafProtocolMessage);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    PSLog.e(TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + uafProtocolMessage + ") occurred IllegalStateException.");
                    sendErrorCode(255);
                    return;
                }

                List<AuthenticationResponse> aResponses = authResponse.getAuthenticationResponseList();
                // Only the first response's first assertion is examined; an empty list throws
                // inside the try and the response is still forwarded without tokens.
                String assertion = aResponses.get(0).getAuthSignAssertionList().get(0).getAssertion();
                // Assertions are Base64URL without padding.
                byte[] decodedAssertion = BaseEncoding.base64Url().omitPadding().decode(assertion);

                TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(decodedAssertion);
                TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();

                if (tlvSignedData == null) {
                    PSLog.e(TAG, "tlvSignedData is null");
                    sendErrorCode(255);
                    return;
                }

                List<TlvExtension> tlvExtensions = tlvSignedData.getTlvExtensionList();

                if (tlvExtensions == null) {
                    PSLog.e(TAG, "tlvExtensions is null");
                    sendErrorCode(255);
                    return;
                }

                // Cleared before scanning so tokens from an earlier verify cannot survive into
                // this completion.
                mAuthAuthToken = null;
                mCryptoAuthToken = null;

                for (TlvExtension ext : tlvExtensions) {
                    String tlvExtensionId = new String(ext.getTlvExtensionId().getId());
                    if (tlvExtensionId.equals("SEC_EXT_PASS_AAT")) {
                        // The AAT keeps the whole encoded extension, while the CAT below keeps
                        // only the extension's data bytes.
                        mAuthAuthToken = ext.encode();
                        PSLog.v(getTag(), "found aat");
                        break;
                    } else if (tlvExtensionId.equals("SEC_EXT_PASS_CAT")) {
                        mCryptoAuthToken = ext.getTlvExtensionData().getData();
                        PSLog.v(getTag(), "found cat");
                        break;
                    }
                }

            } catch (Exception e) {
                PSLog.v(getTag(), "Not found cat : " + e.getMessage());
            }
        } while (false);

        sendUafResponse("Auth", intent);
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    void processFido() {

        PSLog.v(TAG, "For CAT : opCode = 0x" + Integer.toHexString(getOpCode()));

        Map<String, String> option = null;

        // for CAT
        PackageManager pm = getContext().getPackageManager();
        // The CAT option is requested only when the caller's package signature matches this
        // process's own; otherwise option stays null.
        if (pm != null && pm.checkSignatures(mCallingUid, Process.myUid()) == PackageManager.SIGNATURE_MATCH) {
            PSLog.v(TAG, "signatures are matched : " + mCallingUid + " and " + Process.myUid());
            option = new HashMap<>();
            // The value is the two event ids concatenated with no separator, e.g. "A1" + "B2"
            // gives "A1B2".
            option.put("SEC_EXT_PASS_CAT", (mArgs.getSamsungEventId() + mArgs.getSvcEventId()));
        }

        boolean result = UafClient.processAuthenticationRequestwithParameter(getContext(),
                FIDO_AUTHENTICATE, mUafRequest, getFidoHeaders(mArgs),
                getFidoParams(mArgs), new FidoOperation.FidoClientCallback(),
                mArgs.getVerificationType(), mArgs.getWrappedData(), option);

        PSLog.v(getTag(), "DO_Authenticate result:" + result);

        // A false return from the client means the request was not started, so 255 is reported
        // here and no FIDO callback follows.
        if (!result) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }

    @Override
    public void run() {
        try {
            // Checks run in order and stop at the first failure; any failure reports 255 and
            // processFido is never called.
            Preconditions.checkArgument((mArgs.getReturnUafRequest() != null), "ReturnUafRequest is invalid");
            Preconditions.checkArgument((mArgs.getReturnUafRequest().getUafRequest() != null), "UafRequest is invalid");
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()), "authenticatorType is invalid : " + mArgs.getVerificationType());
            // Requires the authenticator to be enabled, not merely supported.
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(mArgs.getVerificationType()), "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            mUafRequest = mArgs.getReturnUafRequest().getUafRequest();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }
        processFido();
    }

    @Override
    void sendTransaction() {
        throw new IllegalStateException("run - sendTransaction()");
    }
}

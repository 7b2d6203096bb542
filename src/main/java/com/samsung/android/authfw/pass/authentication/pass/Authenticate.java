/*
 * Runs a Samsung Pass FIDO UAF authentication that can also yield a server-verified auth token
 * (AAT) or crypto auth token (CAT). doFidoClientOperation asks the authenticator for one extension
 * and sends the prepare token's UAF request through ClientAuthenticate. When mIsMdl is set that
 * extension is an AAT request built from a hash of the event id and the policy; otherwise it is a
 * CAT request carrying the event id. doUafResponse pulls the matching extension out of the signed
 * assertion into mAuthAuthToken or mCryptoAuthToken. doPassOperation then verifies whichever is
 * present, the AAT against the server signature and certificates and the CAT inside the trust
 * zone, and stores the resulting verify token. Verification failures are only logged, and success
 * is posted either way.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.content.Intent;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.utils.HashUtil;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.fido.ClientAuthenticate;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.mcmdl.MdlStorage;
import com.samsung.android.authfw.pass.signature.TokenVerifier;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Authenticate extends AuthOperation {
    private static final String TAG = "Authenticate";

    /**
     * Opaque data handed unchanged to ClientAuthenticate.
     */
    private final byte[] mWrappedData;
    private boolean mIsMdl;

    /**
     * Both tokens start null and are filled only by createCryptoAuthToken; doPassOperation acts on
     * each only when it is non-null and non-empty.
     */
    private byte[] mCryptoAuthToken = null;
    private byte[] mAuthAuthToken = null;

    /**
     * Builds the trust-zone command as nested little-endian TLVs, each a 2-byte tag, a 2-byte
     * length and the value: an outer command whose value holds the CAT assertion TLV followed by
     * the operation-purpose TLV.
     */
    private void verifyCryptoAuthToken() {
        byte[] OPERATION_PURPOSE = "Not supported yet".getBytes(Charset.forName("UTF-8"));
        // Size is the outer 4-byte header plus each inner TLV with its own 4-byte header; for a
        // 100-byte CAT and the 17-byte purpose string that is 4 + 104 + 21 = 129 bytes.
        ByteBuffer vcatCommand = ByteBuffer.allocate(4 + (4 + mCryptoAuthToken.length)
                + (4 + OPERATION_PURPOSE.length));
        vcatCommand.order(ByteOrder.LITTLE_ENDIAN);
        // TlvVerifyCryptoAuthTokenCommand
        vcatCommand.putShort((short) 14611);
        // The outer length counts only the two inner TLVs and not its own header: 125 in the
        // example above.
        vcatCommand.putShort((short) (4 + mCryptoAuthToken.length
                + 4 + OPERATION_PURPOSE.length));

        //TlvServerCryptoAuthTokenAssertion
        vcatCommand.putShort((short) 10514);
        vcatCommand.putShort((short) (mCryptoAuthToken.length));
        vcatCommand.put(mCryptoAuthToken);

        //TlvOperationPurpose
        vcatCommand.putShort((short) 10510);
        vcatCommand.putShort((short) OPERATION_PURPOSE.length);
        vcatCommand.put(OPERATION_PURPOSE);

        // Only the bytes written up to position are passed, which here is the whole allocated
        // array.
        verifyCryptoAuthToken(Arrays.copyOfRange(vcatCommand.array(), 0, vcatCommand.position()));
    }

    /**
     * Sends the command to the trust zone and, on status 0 with a non-empty crypto verify token,
     * saves that token base64url-encoded through KeyStorage. Every failure returns after logging
     * and exceptions are caught, so the caller never sees an error.
     */
    private void verifyCryptoAuthToken(byte[] cat) {
        PSLog.i(TAG, "vcat start");

        if (cat.length == 0) {
            PSLog.e(TAG, "input data is invalid");
            return;
        }

        try {
            byte[] commandData = cat;

            if (commandData == null || commandData.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return;
            }

            byte[] secureTransactionResult = TzApp.getInstance().execSecurely(commandData);

            if (secureTransactionResult.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return;
            }

            TlvVerifyCryptoAuthTokenResponse response = new TlvVerifyCryptoAuthTokenResponse(secureTransactionResult);
            final short statusCode = response.getTlvStatusCode().getStatusCode();

            // Any status code other than 0 from the trust-zone reply ends verification without
            // storing a token.
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + (int) statusCode);
                return;
            }

            byte[] token = response.getTlvCryptoVerifyToken().getCryptoVerifyToken();
            if (token == null || token.length == 0) {
                PSLog.e(TAG, "cvto is null");
                return;
            }

            KeyStorage.setCryptoVerifyTokenOnline(Encoding.Base64Url.encode(token));
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("verifyCryptoAuthToken failed : "), TAG);
        }
    }

    /**
     * isMdl chooses which authenticator extension doFidoClientOperation requests, and so which
     * token the response can carry.
     */
    public Authenticate(final int requestCode, final int verificationType,
                        final String encToken, final byte[] wrappedData,
                        final IAuthenticateListener listener, boolean isMdl) {
        super(requestCode, verificationType, encToken, listener);
        mWrappedData = wrappedData;
        mIsMdl = isMdl;
    }

    /**
     * Returns false only when the message or its protocol message cannot be parsed, or when the
     * first assertion lacks signed data or an extension list. Any other exception, such as an
     * empty response or assertion list, is logged and still gives true, so the authentication
     * continues with the tokens unset.
     */
    private boolean createCryptoAuthToken(final Intent data) {
        try {
            final String message = data.getStringExtra("message");
            final UafMessage authResponse;
            try {
                authResponse = UafMessage.fromJson(message);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
                return false;
            }

            final String responseMessage = authResponse.getUafProtocolMessage();
            AuthenticationResponseList authnrList;
            try {
                authnrList = AuthenticationResponseList.fromJson(responseMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + responseMessage + ") occurred IllegalStateException.");
                return false;
            }

            List<AuthenticationResponse> responses = authnrList.getAuthenticationResponseList();
            List<AuthenticatorSignAssertion> assertions = responses.get(0).getAuthSignAssertionList();
            // Only the first response's first assertion is read, and its assertion string is
            // decoded as base64url without padding.
            byte[] tlvAssertion = BaseEncoding.base64Url().omitPadding().decode(assertions.get(0).getAssertion());
            TlvAuthAssertion assertion = new TlvAuthAssertion(tlvAssertion);
            TlvSignedData tlvSignedData = assertion.getTlvSignedData();

            if (tlvSignedData == null) {
                PSLog.e(TAG, "tlvSignedData is null");
                return false;
            }

            final List<TlvExtension> tlvExtensions = tlvSignedData.getTlvExtensionList();
            if (tlvExtensions == null) {
                PSLog.e(TAG, "tlvExtensions is null");
                return false;
            }

            // Cleared so that a CAT from an earlier response is not used again.
            mCryptoAuthToken = null;
            // The loop stops at the first AAT or CAT extension, so at most one token is captured
            // per response.
            for (TlvExtension extension : tlvExtensions) {
                String id = new String(extension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);
                if (id.equals("SEC_EXT_PASS_AAT")) {
                    // The AAT keeps the whole encoded extension TLV, while the CAT below keeps
                    // only the extension data bytes; verifyAuthAuthToken wraps the AAT again in
                    // TlvAuthAuthToken.
                    mAuthAuthToken = extension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                } else if (id.equals("SEC_EXT_PASS_CAT")) {
                    mCryptoAuthToken = extension.getTlvExtensionData().getData();
                    PSLog.v(TAG, "found cat");
                    break;
                }
            }
        } catch (Exception e) {
            PSLog.v(TAG, "Not found cat : " + e.getMessage());
        }
        return true;
    }

    /**
     * The CAT request value is the Samsung event id itself, read from the prepare token, which is
     * the same value getSamsungEventId returns.
     */
    private Map<String, String> makeAuthnrExtensions() {
        PSLog.v(getTag(), "makeMdlAuthnrExtensions");

        Preconditions.checkArgument(!TextUtils.isEmpty(getSamsungEventId()), "samsung event id is invalid");

        final Map<String, String> authnrExtensions= new HashMap<>();

        authnrExtensions.put("SEC_EXT_PASS_CAT", getPrepareToken().getSamsungEventId());
        return authnrExtensions;
    }

    /**
     * The AAT request value is 36 bytes: the 32-byte SHA-256 digest of the UTF-8 event id, then
     * the policy as a 4-byte little-endian int. Base64url without padding turns these 36 bytes
     * into 48 characters.
     */
    private Map<String, String> makeMdlAuthnrExtensions() {
        PSLog.v(getTag(), "makeMdlAuthnrExtensions");

        Preconditions.checkArgument(!TextUtils.isEmpty(getSamsungEventId()), "samsung event id is invalid");

        final Map<String, String> authnrExtensions= new HashMap<>();

        // SHA-256 hash of the samsung event id followed by the policy
        ByteBuffer bb = ByteBuffer.allocate(36);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        byte[] samsungEventIdHash = HashUtil.digest(getSamsungEventId().getBytes(Charset.forName("UTF-8")), "SHA-256");
        bb.put(samsungEventIdHash);
        // The policy comes from a PolicyScheme built with no options set.
        int policy = PolicyScheme.newBuilder().build().getPolicy();
        PSLog.v(getTag(), "policy = " + PolicyScheme.stringValueOf(policy));
        bb.putInt(policy);

        authnrExtensions.put("SEC_EXT_PASS_AAT", BaseEncoding.base64Url().omitPadding().encode(bb.array()));
        return authnrExtensions;
    }

    /**
     * Rebuilds a server AAT assertion for TokenVerifier. The nonce is the SHA-256 of the event id,
     * the same hash sent in the MDL extension request. The signature is the server auth token
     * decoded as standard base64, not base64url. The certificate list holds the server certificate
     * followed by the service root certificate, both base64 from SettingStorage.
     */
    private void verifyAuthAuthToken(final String serverAuthToken) {
        Checks.checkArgument(serverAuthToken != null && serverAuthToken.length() > 0);
        Checks.checkArgument(getSamsungEventId().length() > 0);

        byte[] authenticatorAssertion = BaseEncoding.base64().decode(serverAuthToken);

        byte[] samsungEventIdHash = HashUtil.digest(getSamsungEventId().getBytes(Charset.forName("UTF-8")), "SHA-256");

        TlvNonce authnrNonce = TlvNonce.newBuilder(samsungEventIdHash).build();
        TlvAuthAuthToken authToken = TlvAuthAuthToken.newBuilder(mAuthAuthToken).build();
        TlvSignature signature = TlvSignature.newBuilder(authenticatorAssertion).build();
        List<TlvCertificate> certList = new ArrayList<>();

        PSLog.v(getTag(), "serverCert = " + SettingStorage.getServerCert());
        PSLog.v(getTag(), "serviceRootCert = " + SettingStorage.getServiceRootCert());

        certList.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServerCert())).build());
        certList.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(SettingStorage.getServiceRootCert())).build());

        TlvServerAuthAuthTokenAssertion assertion = TlvServerAuthAuthTokenAssertion.newBuilder(authnrNonce, authToken, signature, certList).build();
        final byte[] authVerifyToken = TokenVerifier.verifyAuthAuthToken(assertion.encode());

        // Stores the nonce hash and the verify token as a pair in MdlStorage; both writes happen
        // only if TokenVerifier returned without throwing.
        MdlStorage.setAuthVerifyTokenOnlineAccessToken(samsungEventIdHash);
        MdlStorage.setAuthVerifyTokenOnline(authVerifyToken);
    }

    /**
     * AAT verification runs before CAT verification, and a failure in either is only logged.
     */
    @Override
    public void doPassOperation(final String authToken) {
        try {
            if (mAuthAuthToken != null && mAuthAuthToken.length > 0) {
                verifyAuthAuthToken(authToken);
            }
            if (mCryptoAuthToken != null && mCryptoAuthToken.length > 0) {
                verifyCryptoAuthToken();
            }
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("processing aat/cat failed : "), getTag());
        }
        // Success message 1 with a null result is posted even when verification failed, so the
        // base handler reports status 0 and then completes.
        getEventHandler().obtainMessage(1, null).sendToTarget();
    }

    @Override
    public String getFidoOperationType() {
        return "Auth";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doUafResponse(Intent intent) {
        // Tokens are extracted before the base class handles the response, so an unreadable
        // response is reported as an error and never passed on.
        if (!createCryptoAuthToken(intent)) {
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }
        super.doUafResponse(intent);
    }

    @Override
    public void doFidoClientOperation() {
        PSLog.v(TAG, "For CAT : Pass authenticate");

        // With an empty event id the extension builders throw IllegalArgumentException before the
        // try below; EventHandler.handleMessage only logs it, and no error result is sent.
        final Map<String, String> authnrExtensions = mIsMdl ? makeMdlAuthnrExtensions() : makeAuthnrExtensions();
        String uafRequest;

        // A prepare token without a usable UAF request is reported as an error before the FIDO
        // client is called.
        try {
            uafRequest = getPrepareToken().getUafRequest();
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }


        final AuthenticateOperation.FidoClientOperationCallback callback = new AuthenticateOperation.FidoClientOperationCallback(this);

        // The extension map requests the AAT or CAT extension that createCryptoAuthToken later
        // looks for, and the callback built on this operation receives the client's reply.
        new ClientAuthenticate(getAppId(), getAppVersion(), getAppCertHash(), getPrepareToken().getSamsungEventId(), getVerificationType(),
                uafRequest, mWrappedData, authnrExtensions, callback).request();
    }
}

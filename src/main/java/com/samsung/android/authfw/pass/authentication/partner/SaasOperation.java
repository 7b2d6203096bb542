/*
 * Runs a partner authentication as a chain of handler events on a looper other than the main one.
 * Event 10 starts the FIDO client call with an authenticator extension built from the two event
 * ids and the key policy. Event 11 keeps the AAT extension taken from the UAF response; event 12
 * base64-decodes the signature supplied later and posts 13, where a subclass runs its own step.
 * SaasAuthenticationCallback stores a bind response and posts 14. Events 1 and 3 report success or
 * error and then post 0, which clears the per-run token state; TransactionRecoveryListener
 * refreshes the stored certificates and re-posts the event that asked for recovery.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import util.KeyUtil;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.authentication.fido.ClientAuthenticate;
import com.samsung.android.authfw.pass.common.CertificateScheme;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.BindResponse;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.signature.TokenVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class SaasOperation extends PartnerOperation {
    /**
     * Listener for a bind call: it parses the JSON reply, stores it on the operation and moves the
     * chain on to event 14, doPostPassOperation.
     */
    public static final class SaasAuthenticationCallback extends
            AuthenticateOperation.SamsungPassNetworkOperationListener {
        private final SaasOperation mOperation;

        public SaasAuthenticationCallback(SaasOperation operation) {
            // Passes 13, the event of doSaasOperation, to the base listener along with the
            // operation.
            super(operation, 13);
            mOperation = operation;
        }

        @Override
        public void onResult(final String inResponse) {
            BindResponse bindResponse;
            try {
                bindResponse = BindResponse.fromJson(inResponse);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "BindResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException.");
                KeyUtil.sendMessage(255, getEventHandler(), 3);
                return;
            }
            // The response must be stored before event 14 is posted, since doPostPassOperation
            // reads it back through getServerResponse.
            setServerResponse(mOperation, bindResponse);
            getEventHandler().obtainMessage(14, bindResponse).sendToTarget();
        }
    }

    /**
     * Dispatches each step of the operation, so all steps run one at a time on this handler's
     * looper.
     */
    public final class EventHandler extends Handler {
        public EventHandler(final Looper looper) {
            super(looper);
            // Rejecting the main looper keeps the network, parsing and crypto steps off the UI
            // thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        /**
         * Maps event codes to steps; obj is cast per code (Integer for 3, 4 and 5, an
         * AuthenticationResult for 1, an Intent for 11, a String for 12), so a wrong payload type
         * throws ClassCastException.
         */
        public void doHandleMessage(final Message message) {
            PSLog.i(getTag(), "[" + getRequestCode() + "][1]" + "[" + message.what + "]");
            switch (message.what) {
                case 0:
                    complete();
                    break;
                case 1:
                    invokeSendSuccess(SaasOperation.this, (AuthenticationResult) message.obj);
                    break;
                case 2:
                    invokeCancel(SaasOperation.this);
                    break;
                case 3:
                    invokeSendError(SaasOperation.this, (Integer) message.obj);
                    break;
                case 4:
                    doRefreshSamsungAccountAccessToken((Integer) message.obj);
                    break;
                case 5:
                    doRefreshSamsungAccountAccessTokenUsingActivity((Integer) message.obj);
                    break;
                case 6:
                    doCheckPermission();
                    break;
                case 10:
                    invokeFidoClientOperation(SaasOperation.this);
                    break;
                case 11:
                    doUafResponse((Intent) message.obj);
                    break;
                case 12:
                    invokePassOperation(SaasOperation.this, (String) message.obj);
                    break;
                case 13:
                    doSaasOperation();
                    break;
                case 14:
                    doPostPassOperation();
                    break;
                default:
                    // Unknown codes throw here, and handleMessage turns that into an error event.
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public void handleMessage(final Message message) {
            PSLog.v(getTag(), "handleMessage : " + message.what);
            try {
                doHandleMessage(message);
            } catch (final RuntimeException e) {
                PSLog.w(getTag(), "handleMessage failed: " + message.what + ", " + e.getMessage());
                KeyUtil.sendMessage(255, getEventHandler(), 3);
            }
        }
    }

    /**
     * Listener for a transaction call that asks for server certificates; it saves new certificates
     * and then replays the event it was created with, so the interrupted step runs again.
     */
    public static final class TransactionRecoveryListener extends
            AuthenticateOperation.SamsungPassNetworkOperationListener {
        private final int mCurrentEvent;

        /**
         * Only doTransactionRecovery constructs this, giving the event code to repeat once the
         * certificates are saved.
         */
        private TransactionRecoveryListener(final SaasOperation operation, final int currentEvent) {
            super(operation, currentEvent);
            mOperation = operation;
            mCurrentEvent = currentEvent;
        }

        private final SaasOperation mOperation;

        @Override
        public void onResult(final String asmResponse) {
            TransactionResponse transactionResponse;
            try {
                PSLog.v(getTag(), asmResponse);
                transactionResponse = TransactionResponse.fromJson(asmResponse);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(getTag(), "TransactionResponse.fromJson(asmResponse=" + asmResponse + ") occurred IllegalStateException.");
                KeyUtil.sendMessage(255, getEventHandler(), 3);
                return;
            }

            // The count goes up once per parsed reply, even when the reply carries no
            // certificates, so a caller can limit how many times it retries.
            setCertificateRecoveryCount(mOperation, readCertificateRecoveryCount(mOperation) + 1);

            PSLog.v(getTag(), "CertificatesRecoveryTransactionListener - onResult : "
                    + transactionResponse);
            PSLog.v(getTag(), "transactionResponse(" + transactionResponse.toString() + ")");
            final String serverResponseServerCertificateBase64 = transactionResponse.getServerCert();
            final String serverResponseServiceRootCertificateBase64 = transactionResponse.getServiceRootCert();

            final String serverCert = SettingStorage.getServerCert();
            final String serviceRootCert = SettingStorage.getServiceRootCert();

            // Storage is touched only when both certificates are present; a reply with just one of
            // them changes neither.
            if (!TextUtils.isEmpty(serverResponseServerCertificateBase64)
                    && !TextUtils.isEmpty(serverResponseServiceRootCertificateBase64)) {
                PSLog.i(getTag(), "R-SC&SRC");
                // Each certificate is written only when nothing is stored yet or the stored base64
                // text differs, so an identical reply leaves storage as it was.
                if (TextUtils.isEmpty(serverCert) || !serverCert.equals(serverResponseServerCertificateBase64)) {
                    SettingStorage.setServerCert(serverResponseServerCertificateBase64);
                } else {
                    PSLog.i(getTag(), "R-SC&SRC-D1");
                }

                if (TextUtils.isEmpty(serviceRootCert)
                        || !serviceRootCert.equals(serverResponseServiceRootCertificateBase64)) {
                    SettingStorage.setServiceRootCert(serverResponseServiceRootCertificateBase64);
                } else {
                    PSLog.i(getTag(), "R-SC&SRC-D2");
                }
            }

            // Re-posts the event given at construction, so that step runs again with the refreshed
            // certificates.
            getEventHandler().obtainMessage(mCurrentEvent).sendToTarget();
        }
    }

    /**
     * Upper bound, here 1, for the recovery counter kept in mCertificateRecoveryCount.
     */
    static final int MAX_CERTIFICATE_RECOVERY_COUNT = 1;
    private final AdditionalData mAdditionalData;
    /**
     * Encoded AAT extension taken from the UAF response in doUafResponse; cleared by complete.
     */
    private byte[] mFidoAuthAuthToken;
    /**
     * Raw signature bytes decoded from the data given to event 12; cleared by complete.
     */
    private byte[] mFidoAuthAuthTokenSignature;
    private final PrepareToken mPrepareToken;
    private final String mSvcBizCode;
    private final String mSvcEventId;
    private final String mSvcUserId;
    private final byte[] mWrappedData;
    /**
     * Bind reply saved by SaasAuthenticationCallback for doPostPassOperation; cleared by complete.
     */
    private BindResponse mServerResponse;
    private int mCertificateRecoveryCount;

    /**
     * The stored prepare token is decrypted and parsed here, so a token that fails either step
     * makes the constructor throw before any event runs.
     */
    public SaasOperation(final int requestCode, final int operationType, final RpInfo rpInfo, final SaasPostInfo saasPostInfo, final IAuthenticateListener listener) {
        super(requestCode, operationType, rpInfo, saasPostInfo.getAuthenticationInfo(), saasPostInfo.getChannelInfo(),
                listener);
        mCertificateRecoveryCount = 0;
        mPrepareToken = PrepareToken.fromJson(StorageCrypto.decrypt(saasPostInfo.getPrepareToken()));
        mWrappedData = saasPostInfo.getWrappedData();
        mSvcUserId = saasPostInfo.getAuthenticationInfo().getSvcUserId();
        mSvcEventId = saasPostInfo.getAuthenticationInfo().getSvcEventId();
        mSvcBizCode = saasPostInfo.getAuthenticationInfo().getSvcBizCode();
        mAdditionalData = saasPostInfo.getAdditionalData();
    }

    private void doCancel() {
    }

    /**
     * First step of the chain (event 10): sends the UAF request from the prepare token, the
     * wrapped data and the AAT extension map to the FIDO client, whose callback continues the
     * chain.
     */
    private void doFidoClientOperation() {
        final String uafRequest;
        try {
            uafRequest = getPrepareToken().getUafRequest();
        } catch (IllegalArgumentException e) {
            // A prepare token without a usable UAF request ends the run with event 3 before the
            // client is called.
            PSLog.e(getTag(), "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }

        // This may be null when either event id is empty or SHA-256 is unavailable;
        // ClientAuthenticate then gets no extension map.
        final Map<String, String> authnrExtensions = makeAuthnrExtensions();
        final AuthenticateOperation.FidoClientOperationCallback operationCallback =
                new AuthenticateOperation.FidoClientOperationCallback(this);
        new ClientAuthenticate(getAppId(), getAppVersion(), getAppCertHash(), getPrepareToken().getSamsungEventId(),
                getVerificationType(), uafRequest, mWrappedData, authnrExtensions, operationCallback).request();
    }

    /**
     * Event 12 step: the supplied data is the standard base64 signature over the AAT, which
     * verifyAuthAuthToken later needs.
     */
    private void doPassOperation(final String providedData) {
        if (TextUtils.isEmpty(providedData)) {
            PSLog.w(getTag(), "uafResponse is invalid");
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }

        // Invalid base64 throws IllegalArgumentException here; since this runs inside
        // handleMessage, it ends as event 3.
        mFidoAuthAuthTokenSignature = BaseEncoding.base64().decode(providedData);
        getEventHandler().obtainMessage(13).sendToTarget();
    }

    /**
     * Walks the UAF result in the Intent's "message" extra: the UafMessage, then its protocol
     * message as an AuthenticationResponseList, the first response, its first sign assertion,
     * which is base64url-decoded into TLV signed data, and finally the extension whose id reads
     * "SEC_EXT_PASS_AAT". Returns null at any failure.
     */
    private byte[] creteFidoAuthAuthToken(final Intent intent) {
		byte[] result = null;
        try {
			final String message = intent.getStringExtra("message");
            UafMessage uafMessage;
            try {
                uafMessage = UafMessage.fromJson(message);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
                return null;
            }

            final String uafProtocolMessage = uafMessage.getUafProtocolMessage();
            AuthenticationResponseList response;
            try {
                response = AuthenticationResponseList.fromJson(uafProtocolMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(getTag(), "AuthenticationResponseList.fromJson(protocolMessage=" + uafProtocolMessage + ") occurred IllegalStateException.");
                return null;
            }

            final List<AuthenticationResponse> authenticationResponseList = response.getAuthenticationResponseList();
            // Only the first response and the first assertion are used; an empty list throws here
            // and the outer catch returns null.
            final AuthenticationResponse authenticationResponse = authenticationResponseList.get(0);
            final List<AuthenticatorSignAssertion> authenticatorSignAssertions = authenticationResponse.getAuthSignAssertionList();
            final AuthenticatorSignAssertion authenticatorSignAssertion = authenticatorSignAssertions.get(0);
            final String assertion = authenticatorSignAssertion.getAssertion();

            final BaseEncoding encoding = BaseEncoding.base64Url().omitPadding();
            final byte[] assertionBytes = encoding.decode(assertion);
            final TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(assertionBytes);
            final TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();

            if (tlvSignedData == null) {
                PSLog.e(getTag(), "tlvSignedData is null");
                return null;
            }

            final List<TlvExtension> tlvExtensionList = tlvSignedData.getTlvExtensionList();

            if (tlvExtensionList == null) {
                PSLog.e(getTag(), "tlvExtensions is null");
                return null;
            }

            for (TlvExtension tlvExtension : tlvExtensionList) {
                // Extension ids are compared as UTF-8 text; the first match wins and the whole
                // extension TLV, not just its value, is encoded.
                final String extensionTagId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);

                if (extensionTagId.equals("SEC_EXT_PASS_AAT")) {
                    result = tlvExtension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                }
            }
        } catch (Exception e) {
            PSLog.v(getTag(), "Not found aat : " + e.getMessage());
        }
		return result;
    }

    /**
     * Hashes the same concatenation, prepare-token event id then service event id, that the AAT
     * extension hashes; here the hashing is done by Encoding.hash.
     */
    private byte[] getFullNonce() {
        final String rawNonce = getSamsungEventId() + getSvcEventId();
        return Encoding.hash(rawNonce.getBytes(Charset.forName("UTF-8")));
    }

    private PrepareToken getPrepareToken() {
        return mPrepareToken;
    }

    // Builds the AAT extension: SHA-256 of the event ids followed by the policy value.
    private Map<String, String> makeAuthnrExtensions() {
        // Stays null unless both ids are present and SHA-256 is available, and a null hash makes
        // the method return null.
        byte[] aatEventIdHash = null;

        PSLog.v(getTag(), "For AAT");

        // 36 bytes: the 32-byte SHA-256 digest, then a 4-byte policy int.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 4);
        // Only the policy int depends on byte order; a policy of 0x00000102 is stored as 02 01 00
        // 00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        String aatEventId = null;

        try {
            Preconditions.checkArgument(!TextUtils.isEmpty(getSamsungEventId()), "samsung event id is invalid");

            Preconditions.checkArgument(!TextUtils.isEmpty(mSvcEventId), "service event id is invalid");

            aatEventId = getSamsungEventId() + mSvcEventId;
        } catch (IllegalArgumentException ignored) {
        }

        if (aatEventId != null) {
            try {
                final StringBuilder aatStringBuilder = new StringBuilder();
                aatStringBuilder.append(aatEventId);

                final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(aatStringBuilder.toString().getBytes(Charset.forName("UTF-8")));
                aatEventIdHash = messageDigest.digest();
            } catch (final NoSuchAlgorithmException ex) {
                PSLog.e(getTag(), "NoSuchAlgorithmException : " + ex.getMessage());
            }
        }

        if (aatEventIdHash != null) {
            byteBuffer.put(aatEventIdHash);

            final PolicyScheme.Builder aatPolicyBuilder = PolicyScheme.newBuilder();
            // The key scheme counts only when the additional data holds a value that
            // KeyScheme.contains accepts.
            if ((mAdditionalData != null) && KeyScheme.contains(mAdditionalData.getKeyScheme())) {
                int keyScheme = 0;

                try {
                    keyScheme = Integer.valueOf(mAdditionalData.getKeyScheme());
                } catch (final NumberFormatException ignored) {
                }

                // Bits 2 and 1: the value 3 sets continuous key type plus permissive mode, 2 (or
                // 6) sets only continuous, and 1 or 0 leaves the builder's defaults.
                if (((keyScheme & 2) == 2)
                        && ((keyScheme & 1) == 1)) {
                    aatPolicyBuilder.setKeyTypeContinuous();
                    aatPolicyBuilder.setKeyModePermissive();
                } else if ((keyScheme & 2) == 2) {
                    aatPolicyBuilder.setKeyTypeContinuous();
                }
            }

            final PolicyScheme aatPolicy = aatPolicyBuilder.build();

            PSLog.v(getTag(), "policy = " + PolicyScheme.stringValueOf(aatPolicy.getPolicy()));
            byteBuffer.putInt(aatPolicy.getPolicy());

            final Map<String, String> authnrExt = new HashMap<>();
            // The 36-byte buffer encodes to exactly 48 base64url characters, so omitting padding
            // drops nothing here.
            authnrExt.put("SEC_EXT_PASS_AAT", BaseEncoding.base64Url().omitPadding().encode(byteBuffer.array()));

            return authnrExt;
        }

        return null;
    }

    /**
     * Reports the error code with no result, logs a failed event, then posts event 0 so complete()
     * releases the run's state.
     */
    private void sendError(final int why) {
        sendAuthenticationResult(why, null);
        sendSaEventLog(false);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    /**
     * Same order as sendError but with code 0 and the result, ending again with event 0.
     */
    private void sendSuccess(final AuthenticationResult authenticationResult) {
        sendAuthenticationResult(0, authenticationResult);
        sendSaEventLog(true);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    @Override
    public void cancel() {
        PSLog.w(getTag(), "Cancel");
    }

    /**
     * Drops the token, signature and bind reply before the base class finishes, so nothing from
     * this run carries over.
     */
    @Override
    public void complete() {
        mServerResponse = null;
        mFidoAuthAuthToken = null;
        mFidoAuthAuthTokenSignature = null;
        super.complete();
    }

    @Override
    public Handler createHandler(final Looper looper) {
        PSLog.v(getTag(), "create handler");
        return new EventHandler(looper);
    }

    /**
     * Event 14 step, run after SaasAuthenticationCallback has stored the bind reply.
     */
    public abstract void doPostPassOperation();

    /**
     * Event 13 step, run after doPassOperation has stored the AAT signature.
     */
    public abstract void doSaasOperation();

    /**
     * Asks the server for its certificates; the listener saves them and re-posts nextEventCode to
     * repeat the step that needed them.
     */
    public void doTransactionRecovery(final int nextEventCode) {
        try {
            final SamsungPassNetworkOperations.TransactionArguments transactionArguments = getTransactionArgument();
            transactionArguments.setNeedServerCert(true);

            SamsungPassNetworkOperations.postTransaction(transactionArguments, new TransactionRecoveryListener(
                    SaasOperation.this, nextEventCode));
        } catch (IllegalArgumentException e) {
            KeyUtil.sendMessage(255, getEventHandler(), 3);
        }
    }

    /**
     * Event 11 step: the AAT extension must be found before the base class handles the UAF
     * response, otherwise the run fails with event 3.
     */
    @Override
    public void doUafResponse(final Intent intent) {
        mFidoAuthAuthToken = creteFidoAuthAuthToken(intent);

        if (mFidoAuthAuthToken == null) {
            KeyUtil.sendMessage(255, getEventHandler(), 3);
            return;
        }

        super.doUafResponse(intent);
    }

    public AdditionalData getAdditionalData() {
        return mAdditionalData;
    }

    public int getCertificateRecoveryCount() {
        return mCertificateRecoveryCount;
    }

    public byte[] getFidoAuthAuthToken() {
        return mFidoAuthAuthToken;
    }

    public byte[] getFidoAuthAuthTokenSignature() {
        return mFidoAuthAuthTokenSignature;
    }

    @Override
    public String getFidoOperationType() {
        return "Auth";
    }

    @Override
    public String getSamsungEventId() {
        return mPrepareToken.getSamsungEventId();
    }

    public BindResponse getServerResponse() {
        return mServerResponse;
    }

    /**
     * Event 10 starts the run with the FIDO client call in doFidoClientOperation.
     */
    @Override
    public int getStartEvent() {
        return 10;
    }

    public String getSvcBizCode() {
        return mSvcBizCode;
    }

    public String getSvcEventId() {
        return mSvcEventId;
    }

    public String getSvcUserId() {
        return mSvcUserId;
    }

    /**
     * True only when the additional data exists, its app id equals this operation's app id,
     * CertificateScheme.contains accepts its certificate scheme, and that scheme parses to 2;
     * otherwise false.
     */
    public boolean isExternalCertificateRequired() {
        final AdditionalData additionalData = getAdditionalData();
        if (additionalData == null) {
            return false;
        }

        if (!getAppId().equals(getAdditionalData().getAppId())) {
            PSLog.v(getTag(), "additionalData is not allowed (" + getAdditionalData().getAppId() + ":"
                    + getAppId() + ")");
            return false;
        }

        final String certScheme = getAdditionalData().getCertificateScheme();
        if (!CertificateScheme.contains(certScheme)) {
            PSLog.v(getTag(), "additionalData is not allowed");
            return false;
        }

        try {
            // A scheme that passes contains but is not a number falls through to false.
            return Integer.valueOf(certScheme) == 2;
        } catch (NumberFormatException ignored) {
        }

        return false;
    }

    @Override
    public void setOperationTimeout() {
    }

    /**
     * Packs the nonce, AAT, signature and the two stored certificates into one TLV assertion and
     * returns what TokenVerifier gives back for it. Both event ids, the token and the signature
     * must be non-empty, or the checks fail before any work is done.
     */
    public byte[] verifyAuthAuthToken() {
        Checks.checkArgument(getSamsungEventId().length() > 0);

        Checks.checkArgument(getSvcEventId().length() > 0);

        Checks.checkArgument((getFidoAuthAuthToken() != null) && (getFidoAuthAuthToken().length > 0));

        Checks.checkArgument((getFidoAuthAuthTokenSignature() != null) && (getFidoAuthAuthTokenSignature().length > 0));

        // The nonce comes from the same event ids as the AAT extension, so it matches only for
        // this run's ids.
        final TlvNonce tlvNonce = TlvNonce.newBuilder(getFullNonce()).build();
        final TlvAuthAuthToken tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(getFidoAuthAuthToken()).build();
        final TlvSignature tlvSignature = TlvSignature.newBuilder(getFidoAuthAuthTokenSignature()).build();

        PSLog.v(getTag(), "serverCert = " + SettingStorage.getServerCert());
        PSLog.v(getTag(), "serviceRootCert = " + SettingStorage.getServiceRootCert());

        // Order matters: the server certificate comes first and the service root certificate
        // second, both decoded from the standard base64 text in SettingStorage.
        final ArrayList<TlvCertificate> tlvCertificateList = new ArrayList<>();

        final TlvCertificate tlvServerCertificate = TlvCertificate
                .newBuilder(
                        BaseEncoding.base64().decode(SettingStorage.getServerCert())).build();
        tlvCertificateList.add(tlvServerCertificate);

        final TlvCertificate tlvServiceRootCertificate = TlvCertificate
                .newBuilder(
                        BaseEncoding.base64().decode(SettingStorage.getServiceRootCert())).build();
        tlvCertificateList.add(tlvServiceRootCertificate);

        final TlvServerAuthAuthTokenAssertion serverAuth = TlvServerAuthAuthTokenAssertion.newBuilder(
                tlvNonce, tlvAuthAuthToken,
                tlvSignature, tlvCertificateList).build();

        final byte[] serverAuthBytes = serverAuth.encode();

        return TokenVerifier.verifyAuthAuthToken(serverAuthBytes);
    }

    /**
     * Static accessors like this one let the nested static listeners read and write the
     * operation's private state.
     */
    public static int readCertificateRecoveryCount(final SaasOperation operation) {
        return operation.mCertificateRecoveryCount;
    }

    public static void setCertificateRecoveryCount(final SaasOperation operation, final int value) {
        operation.mCertificateRecoveryCount = value;
    }

    public static void setServerResponse(final SaasOperation operation, final BindResponse value) {
        operation.mServerResponse = value;
    }

    /**
     * The invoke helpers let EventHandler run the private steps of this outer class.
     */
    public static void invokeCancel(SaasOperation operation) {
        operation.doCancel();
    }

    public static void invokeFidoClientOperation(SaasOperation operation) {
        operation.doFidoClientOperation();
    }

    public static void invokePassOperation(SaasOperation operation, String providedData) {
        operation.doPassOperation(providedData);
    }

    public static void invokeSendError(SaasOperation operation, int why) {
        operation.sendError(why);
    }

    public static void invokeSendSuccess(SaasOperation operation, AuthenticationResult authenticationResult) {
        operation.sendSuccess(authenticationResult);
    }
}

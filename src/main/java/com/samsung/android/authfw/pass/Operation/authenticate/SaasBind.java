/*
 * Binds a new authenticator key for a service user. `run()` checks that the verification type is
 * known and enabled, then calls the inherited `processFido()`. `processOperation()` runs the
 * pre-bind step: it verifies the auth token and asks `TzUtil.baseAttestKey` for a key handle, two
 * certificates and an assertion, keeps them in fields, and sends a BIND request to the server.
 * `postProcessOperation()` parses the reply, builds an `AuthenticateResult` from that reply and
 * the saved fields, stores the key info through `processPostBind`, and returns the result. The
 * resuming fields are shared between these steps, so `processOperation()` must succeed on the same
 * instance before `postProcessOperation()` runs.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzUtil;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.message.BindRequest;
import com.samsung.android.authfw.pass.net.message.BindResponse;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;
import com.samsung.android.pass.PassCallback;

import java.nio.charset.Charset;
import java.security.SignatureException;
import java.util.List;

class SaasBind extends SaasOperation {

    private static final String TAG = SaasBind.class.getSimpleName();
    /**
     * `TX_CODE` is the same value (10) as in `SaasPreBind`; `OP_CODE` is what tells the two apart.
     */
    private static final int TX_CODE = 10;
    private static final int OP_CODE = 33;
    /**
     * Passed as the OTP-provision flag in every bind request body built by `getBindBody()`.
     */
    private static final boolean NEED_OTP_TOKEN_PROVISION = false;

    // Arguments
    private final OperationArgs mArgs;
    private final int mCallingUid;

    // Arguments for resuming(Intermediate variables)
    private KeyInfo mKeyInfo = null;
    /**
     * These four fields are filled by `doProcessPreBind()` and read later by `getBindBody()` and
     * `postProcessOperation()`. `doProcessPostBind()` resets `mFidoAuthVerifyToken` and `mKeyInfo`
     * to null once the key info is stored.
     */
    private byte[] mFidoAuthVerifyToken = null;
    private String mBindAssertion = null;
    private String mDeviceRootKeyCert = null;
    private String mUserKeyCert = null;

    SaasBind(final Context context, final int callingUid, final OperationArgs args, final PassCallback callback) {
        super(context, callback);
        mArgs = args;
        mCallingUid = callingUid;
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
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    void completePrepareOperation(final ReturnUafRequest returnUafRequest) {
        // Bind has no prepare phase here, so a call to this method throws instead of returning.
        throw new AssertionError("completePrepareOperation()");
    }

    @Override
    void processOperation() {
        // Stays false when a `SignatureException` is caught after recovery has already been used,
        // so control falls through to error 255.
        boolean returnValue = false;
        try {
            returnValue = processPreBind();
        } catch (SignatureException e) {
            // Only the first signature failure starts certificate recovery. Once the recovery
            // count is 1 or more, the exception is swallowed and the operation ends with error
            // 255.
            if (getCertificateRecoveryCount() < 1) {
                final CertificatesRecoveryTransactionListener listener = new CertificatesRecoveryTransactionListener();
                sendTransactionForCertificatesRecovery(listener);
                // Returns without sending an error code. `resumeCertificatesRecoveryTransaction()`
                // later reruns this method from the start, redoing token verification and key
                // attestation.
                return;
            }
        }
        if (!returnValue) {
            PSLog.e(getTag(), "processPreBind failed");
            sendErrorCode(255);
            return;
        }

        try {
            // `getBindBody()` embeds `mBindAssertion`, so it is only reached after
            // `processPreBind()` returned true.
            final String bindBody = getBindBody();
            sendServerRequest(SvcNetworkOperationTypes.BIND, bindBody);
        } catch (final Exception e) {
            PSLog.e(getTag(), "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    void postProcessOperation(final String responseString) {
        final BindResponse bindResponse;
        try {
            // Any `IllegalArgumentException` or `IllegalStateException` from parsing ends the
            // operation with error 255 and nothing stored.
            bindResponse = BindResponse.fromJson(responseString);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(getTag(), "BindResponse.fromJson(inResponse=" + responseString + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // Combines the server's auth token with the certificates and assertion captured during
        // pre-bind.
        final AuthenticateResult authenticateResult = AuthenticateResult.newBuilder(mArgs.getSvcUserId(),
                bindResponse.getAuthToken(), mArgs.getVerificationType())
                .setSvcEventId(mArgs.getSvcEventId()).setDeviceRootKeyCert(mDeviceRootKeyCert)
                .setAccountKeyCert(mUserKeyCert).setBindAssertion(mBindAssertion)
                .build();
        // The key info is persisted only after the server replied. If this step fails, the caller
        // gets error 255 and no result.
        if (!processPostBind(authenticateResult.getSvcAuthToken())) {
            PSLog.e(getTag(), "processPostBind failed");
            sendErrorCode(255);
            return;
        }
        // When this flag is set, `mArgs` is registered with `AuthenticateManager` under the
        // caller's uid before the result is sent. In that case `doProcessPostBind`'s
        // external-certificate branch has put the verify token back into `mArgs`.
        if (getIsExternalCertificateRequired()) {
            AuthenticateManager.getInstance().setOperationArgs(getCallingUid(), mArgs);
        }
        sendAuthenticateResult(authenticateResult);
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        processOperation();
    }

    @Override
    public void run() {
        try {
            Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()),
                    "authenticatorType is invalid : " + mArgs.getVerificationType());
            Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                            .isEnabled(mArgs.getVerificationType()),
                    "Not enabled authenticator : " + PassAuthenticatorManager.getInstance()
                            .getEnabledAuthenticatorList());
            // `processFido()` is inherited from `SaasOperation`. Any exception from it or from the
            // checks above becomes error 255.
            processFido();
        } catch (final Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    /**
     * Rethrows `SignatureException` so that `processOperation()` can choose certificate recovery.
     * Every other exception, including the `IllegalStateException` thrown by `checkState`, is
     * logged and reported as false.
     */
    boolean processPreBind() throws SignatureException {
        try {
            return doProcessPreBind();
        } catch (final SignatureException e) {
            throw e;
        } catch (final Exception e) {
            PSLog.e(getTag(), "doProcessPreBind failed : " + e.getMessage());
            return false;
        }
    }

    private boolean doProcessPreBind() throws RemoteException, SignatureException {
        // Clears any verify token already held in the arguments before a new one is obtained.
        mArgs.setFidoAuthVerifyToken(null);
        // Arguments verification
        Preconditions.checkState(mArgs.getAppCertHash().length() > 0);
        Preconditions.checkState(mArgs.getAppId().length() > 0);
        Preconditions.checkState(mArgs.getSvcUserId().length() > 0);
        Preconditions.checkState(mArgs.getSamsungEventId().length() > 0);
        Preconditions.checkState(mArgs.getSvcEventId().length() > 0);

        // A null or empty verify token is raised as `SignatureException` rather than returned as
        // false, which is what lets the caller try certificate recovery.
        mFidoAuthVerifyToken = verifyAuthAuthToken();
        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "vaat failed");
            throw new SignatureException();
        }

        // The auth token and its signature are cleared once verification has consumed them.
        mArgs.setFidoAuthAuthToken(null);
        mArgs.setFidoAuthAuthTokenSignature(null);

        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "verifyAuthAuthToken failed");
            return false;
        }

        final TlvBaseAttestKeyResponse baseAttestKeyResponse;
        {
            // Strings are concatenated with no separator and hashed as UTF-8. For example, Samsung
            // event id "E1" and service event id "S9" are hashed as "E1S9". The user hash joins
            // app cert hash, partner group id and service user id, and the app hash uses only the
            // service event id.
            final byte[] eventHash = Encoding.hash((mArgs.getSamsungEventId() + mArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")));
            final byte[] userHash = Encoding.hash((mArgs.getAppCertHash() + mArgs.getPartnerGroupId() + mArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
            final byte[] appHash = Encoding.hash((mArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")));
            final int baseAttestKeyTransactionType = 1;
            final byte[] response = TzUtil.baseAttestKey(eventHash, mFidoAuthVerifyToken, userHash, appHash, baseAttestKeyTransactionType);
            PSLog.v(getTag(), "response = " + ((response == null) ? "null" : response.length));
            // A null or empty response is a plain failure (false), not a signature failure, so it
            // never triggers recovery.
            if (response == null || response.length == 0) {
                PSLog.e(getTag(), "baseAttestKey failed");
                return false;
            }
            baseAttestKeyResponse = new TlvBaseAttestKeyResponse(response);
            // Any nonzero TLV status code is treated as failure.
            if (baseAttestKeyResponse.getTlvStatusCode().getStatusCode() != 0) {
                PSLog.e(getTag(), "baseAttestKey TLV failed");
                return false;
            }

        }

        // The key is recorded against partner group, app cert hash, user id and verification type,
        // with the attested key handle stored in Base64.
        mKeyInfo = new KeyInfo(mArgs.getPartnerGroupId(), mArgs.getAppCertHash(), mArgs.getSvcUserId(), mArgs.getVerificationType());

        final byte[] keyHandle = baseAttestKeyResponse.getTlvAttestKeyKeyHandle().getAttestKeyKeyHandle();
        mKeyInfo.setKeyHandle(Encoding.Base64.encode(keyHandle));
        PSLog.v(getTag(), "keyInfo : " + mKeyInfo.toString());

        final List<TlvCertificate> certificates = baseAttestKeyResponse.getTlvCertificates();
        {
            // Exactly two certificates are required; any other count throws
            // `IllegalStateException`, which becomes false. Index 0 is taken as the user key cert
            // and index 1 as the device root key cert.
            Preconditions.checkState(2 == certificates.size(), "invalid certificates");
        }
        final byte[] userKeyCert = certificates.get(0).getCertificate();
        final byte[] deviceRootKeyCert = certificates.get(1).getCertificate();

        mUserKeyCert = Encoding.Base64.encode(userKeyCert);
        mDeviceRootKeyCert = Encoding.Base64.encode(deviceRootKeyCert);

        // The assertion TLV is re-encoded and Base64-encoded. The same string goes into the BIND
        // request and into the final result.
        mBindAssertion = Encoding.Base64.encode(baseAttestKeyResponse.getTlvAttestKeyAssertion().encode());
        final String attestResult = mBindAssertion;
        PSLog.v(getTag(), "Result : " + attestResult);

        return true;
    }

    /**
     * Every exception from post-bind, including failed `checkState` calls, is logged and turned
     * into false.
     */
    boolean processPostBind(final String authToken) {
        try {
            return doProcessPostBind(authToken);
        } catch (final Exception e) {
            PSLog.e(getTag(), "doProcessPostBind failed : " + e.getMessage());
            return false;
        }
    }

    private boolean doProcessPostBind(final String authToken) throws RemoteException {
        // Remove sensitive data.
        mArgs.setFidoAuthVerifyToken(null);
        // Check Arguments
        Preconditions.checkState(mArgs.getAppCertHash().length() > 0);
        Preconditions.checkState(mArgs.getAppId().length() > 0);
        Preconditions.checkState(mArgs.getSvcUserId().length() > 0);
        Preconditions.checkState(mArgs.getSamsungEventId().length() > 0);
        Preconditions.checkState(mArgs.getSvcEventId().length() > 0);

        // An empty token returns false; a null token throws inside the try, which
        // `processPostBind` also reports as false.
        if (authToken.length() == 0) {
            PSLog.e(getTag(), "authenticateResult is invalid");
            return false;
        }

        // These checks need state left by a successful `doProcessPreBind()` on this instance. A
        // second post-bind call fails here because both fields are reset at the end.
        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "verifyAuthAuthToken failed");
            return false;
        }

        if (mKeyInfo == null) {
            PSLog.e(getTag(), "keyInfo failed");
            return false;
        }

        // Stored only after all checks pass and the server has returned a token.
        KeyInfoStorage.insert(mKeyInfo);

        if (isExternalCertificateRequired()) {
            mArgs.setFidoAuthVerifyToken(mFidoAuthVerifyToken);
            setIsExternalCertificateRequired();
        }

        // Resets pre-bind state so the key info cannot be inserted twice from this instance.
        mFidoAuthVerifyToken = null;
        mKeyInfo = null;
        return true;
    }

    private String getBindBody() throws Exception {
        // Each flag is true when the stored certificate is null or empty; both are passed to
        // `BindRequest` with the partner-audit flag.
        final boolean isDRKCertNull = TextUtils.isEmpty(SettingStorage.getDRKCert());
        final boolean isAccountKeyCertNull = TextUtils.isEmpty(SettingStorage.getAccountKeyCert());
        final boolean isPartnerAuditSupport = getPartnerAuditSupport();

        return BindRequest.newBuilder(mArgs.getSvcUserId(), AuthenticatorType.integerValueOf(mArgs.getVerificationType()), mBindAssertion, isDRKCertNull, isAccountKeyCertNull, NEED_OTP_TOKEN_PROVISION, isPartnerAuditSupport)
                .setSvcEventId(mArgs.getSvcEventId())
                .build().toJson();
    }
}

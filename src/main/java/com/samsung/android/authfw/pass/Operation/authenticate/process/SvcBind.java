/*
 * Binds a service user to a new device-held key through a TrustZone TA and an authentication
 * server. run() first performs the pre-bind: it checks the operation's fields and gets an auth
 * verify token. It then hashes event and app identifiers into nonces and an access token and asks
 * the TA for a base attest key. The key handle goes into a KeyInfo, and the certificates and
 * assertion go onto the operation. A JSON bind request is then sent to the server, and
 * completeServerResponse parses the reply. It runs the post-bind, which stores the KeyInfo in the
 * database and sets the result code. mFidoAuthVerifyToken and mKeyInfo carry state from the
 * pre-bind to the post-bind, so a reply is only accepted after a successful run().
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.maintenance.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPublicKeyAlgorithm;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.CertificationHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SvcBindOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.db.DBOperations;
import com.samsung.android.authfw.pass.db.KeyInfo;
import com.samsung.android.authfw.pass.net.message.BindRequest;
import com.samsung.android.authfw.pass.net.message.BindResponse;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Relies on inherited helpers such as getOperation, getContext, sendErrorCode, sendServerRequest,
 * verifyAuthAuthToken, isExternalCertificateRequired and getPartnerAuditSupport.
 */
public class SvcBind extends SvcProcess {
    /** The constant TAG. */
    private static final String TAG = SvcBind.class.getSimpleName();

    /**
     * Passed unchanged to BindRequest as its OTP provisioning flag, so every bind request built
     * here carries false.
     */
    private static final boolean NEED_OTP_TOKEN_PROVISION = false;

    /**
     * Stays null if the cast in the constructor fails; the first use in doProcessPreBind then
     * throws, processPreBind returns false and run() reports 255.
     */
    private SvcBindOperation mOperation = null;

    /**
     * Built by doProcessPreBind and inserted into the key database by doProcessPostBind, which
     * then resets it to null.
     */
    private KeyInfo mKeyInfo = null;
    /**
     * Verify token obtained during pre-bind; doProcessPostBind requires it to be non-empty and
     * clears it after use.
     */
    private byte[] mFidoAuthVerifyToken = null;

    public SvcBind(Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);

        try {
            mOperation = (SvcBindOperation) getOperation();
            // Clears any verify token left on the operation object, so one is only present after a
            // post-bind that needs an external certificate.
            mOperation.setFidoAuthVerifyToken(null); // avt should be cleared first.
        } catch (ClassCastException e) {
            PSLog.e(TAG, "ClassCastException : " + e.getMessage());
        }
    }

    /**
     * Any exception from the TA exchange or TLV parsing becomes an empty array, so callers only
     * have to test for null or empty.
     */
    private synchronized byte[] baseAttestKey(final byte[] nonce, final byte[] avt,
                                              final byte[] accessToken,
                                              final byte[] svcNonce, final int publicKeyAlgorithm) {
        byte[] response = null;

        try {
            response = doBaseAttestKey(nonce, avt, accessToken, svcNonce, publicKeyAlgorithm);
        } catch (Exception e) {
            PSLog.ev(TAG, "doBaseAttestKey failed");
            response = new byte[0];
        }

        return response;
    }

    /**
     * Validates inputs, opens the TA and the device root key session, sends one TLV command and
     * returns the encoded response only when its status code is 0; every failure yields an empty
     * array.
     */
    private synchronized byte[] doBaseAttestKey(final byte[] nonce, final byte[] avt,
                                                final byte[] accessToken,
                                                final byte[] svcNonce, final int publicKeyAlgorithm) {
        // Starts non-zero so that any break before the response is parsed leaves status non-zero
        // and the method returns an empty array.
        int status = 255;
        // These two flags record which TA resources are open, so the cleanup after the loop ends
        // only those.
        boolean needEndTa = false;
        boolean needEndDrk = false;
        TlvBaseAttestKeyResponse response = null;
        TrustZoneClient authHelper = TrustZoneClient.getInstance(getContext());

        PSLog.i(TAG, "bak");
        // The lock is the JVM-wide Object class monitor, so TA exchanges from all instances, and
        // any other code locking that object, run one at a time.
        synchronized (Object.class) {
            PSLog.i(TAG, "bak start");

            // do-while(false) lets each failed check break straight to the shared cleanup below.
            do {
                // Both nonces must be exactly 32 bytes; for example, a 20-byte hash would stop
                // here, so the hashes built in doProcessPreBind must be 32 bytes long.
                if ((null == nonce) || (32 != nonce.length)) {
                    PSLog.e(TAG, "nonce is invalid");
                    break;
                }
                if ((null == svcNonce) || (32 != svcNonce.length)) {
                    PSLog.e(TAG, "svcNonce is invalid");
                    break;
                }
                if ((null == avt) || (0 == avt.length)) {
                    PSLog.e(TAG, "avt is invalid");
                    break;
                }
                if ((null == accessToken) || (0 == accessToken.length)) {
                    PSLog.e(TAG, "accessToken is invalid");
                    break;
                }

                if (false == TzApp.getInstance().initAuthService(authHelper)) {
                    PSLog.e(TAG, "TA init failed");

                    break;
                }

                // The TA is now initialised, so from here on every exit must terminate it.
                needEndTa = true;

                if (false == authHelper.openDrkSession()) { /* device root key is not supported */
                    PSLog.e(TAG, "DRK is not supported");

                    break;
                }

                // device root key (base)
                byte[] drkHandle = authHelper.getDrkKeyHandle();

                // Set before the handle is checked, so the DRK session is closed even when an
                // empty handle makes the method break.
                needEndDrk = true;

                if ((null == drkHandle) || (drkHandle.length == 0)) {
                    PSLog.e(TAG, "createServiceKeySession failed");

                    break;
                }

                // request/response create
                byte[] requestTlv = TlvBaseAttestKeyCommand.newBuilder(
                        TlvNonce.newBuilder(nonce).build(),
                        TlvAuthVerifyToken.newBuilder(avt).build(),
                        TlvAccessToken.newBuilder(accessToken).build(),
                        TlvDrkKeyHandle.newBuilder(drkHandle).build(),
                        TlvNonce.newBuilder(svcNonce).build(),
                        TlvPublicKeyAlgorithm.newBuilder(publicKeyAlgorithm).build()).build().encode();

                // The command packs nonce, verify token, access token, DRK handle, service nonce
                // and key algorithm in that order; an empty encoding aborts before anything is
                // sent.
                if ((null == requestTlv) || (requestTlv.length == 0)) {
                    PSLog.e(TAG, "getting command failed");

                    break;
                }

                // Single round trip to the TA; a null or empty reply is treated as failure.
                byte[] responseTlv = authHelper.sendCommand(requestTlv);

                if ((null == responseTlv) || (responseTlv.length == 0)) {
                    PSLog.e(TAG, "process failed");

                    break;
                }

                // Once a reply arrives, the TA and DRK session are ended before parsing, and the
                // flags are cleared so the cleanup below does not end them a second time.
                if (false == authHelper.terminateTa()) {
                    PSLog.e(TAG, "TA terminate failed");
                }

                needEndTa = false;

                if (false == authHelper.closeDrkSession()) {
                    PSLog.e(TAG, "drk terminate failed");
                }

                needEndDrk = false;

                // Parsing may throw; the exception leaves this method and baseAttestKey turns it
                // into an empty array.
                response = new TlvBaseAttestKeyResponse(responseTlv);
                status = response.getTlvStatusCode().getStatusCode();

                if (status != 0) {
                    PSLog.e(TAG, "process failed : " + status);
                    break;
                }
            } while (false);

            // Reached on early breaks that happen after the TA or DRK session was opened.
            if (needEndTa) {
                if (false == authHelper.terminateTa()) {
                    PSLog.e(TAG, "TA terminate failed");
                }
            }
            if (needEndDrk) {
                if (false == authHelper.closeDrkSession()) {
                    PSLog.e(TAG, "drk terminate failed");
                }
            }

            byte[] data = null;
            // status can only be 0 after the response was parsed, so response is non-null in this
            // branch.
            if (status == 0) {
                data = response.encode();
                PSLog.v(TAG, "response : " + data.length);
            }

            return (data != null) ? data : new byte[0];
        }
    }

    /**
     * Pre-bind step: validates the operation, obtains the verify token, calls the TA and copies
     * its key handle, certificates and assertion into mKeyInfo and the operation.
     */
    private boolean doProcessPreBind() {
        boolean ret = false;

        mOperation.setFidoAuthVerifyToken(null); // avt should be cleared first.

        do {
            // A failed checkState throws IllegalStateException, which processPreBind catches and
            // turns into false.
            Preconditions.checkState(33 == mOperation.getProcessCode()
                            || 39 == mOperation.getProcessCode());
            Preconditions.checkState(null != mOperation.getAppCertHash() && mOperation.getAppCertHash().length() > 0);
            Preconditions.checkState(null != mOperation.getAppId() && mOperation.getAppId().length() > 0);
            Preconditions.checkState(null != mOperation.getSvcUserId() && mOperation.getSvcUserId().length() > 0);
            Preconditions.checkState(null != mOperation.getSamsungEventId() && mOperation.getSamsungEventId().length() > 0);
            Preconditions.checkState(null != mOperation.getSvcEventId() && mOperation.getSvcEventId().length() > 0);

            // The auth token and its signature are cleared on the operation whether or not
            // verification succeeded.
            mFidoAuthVerifyToken = verifyAuthAuthToken();
            mOperation.setFidoAuthAuthToken(null);
            mOperation.setFidoAuthAuthTokenSignature(null);

            if ((null == mFidoAuthVerifyToken) || (0 == mFidoAuthVerifyToken.length)) {
                PSLog.e(TAG, "verifyAuthAuthToken failed");
                break;
            }

            // The nonce is the hash of the two event ids joined as UTF-8 text; for example, ids
            // "A1" and "B2" hash the string "A1B2". The access token likewise hashes appCertHash +
            // applicationGroup + svcUserId.
            byte[] nonce = Encoding.hash(
                    (mOperation.getSamsungEventId() + mOperation.getSvcEventId()).getBytes(
                            Charset.forName("UTF-8")));
            byte[] avt = mFidoAuthVerifyToken;
            byte[] accessToken = Encoding.hash(
                    (mOperation.getAppCertHash() + mOperation.getApplicationGroup() +
                            mOperation.getSvcUserId()).getBytes(Charset.forName("UTF-8")));

            // compute SVC Nonce
            byte[] svcNonce = Encoding.hash(mOperation.getSvcEventId().getBytes(Charset.forName("UTF-8")));
            // Passed as-is into the TlvPublicKeyAlgorithm element of the command.
            final int publicKeyAlgorithm = 1;

            byte[] response = baseAttestKey(nonce, avt, accessToken, svcNonce, publicKeyAlgorithm);
            PSLog.v(TAG, "response = " + ((null == response) ? "null" : "" + response.length));

            if ((null == response) || (0 == response.length)) {
                PSLog.e(TAG, "baseAttestKey failed");
                break;
            }

            // Parses the encoded response again here, and the status code is checked once more
            // before any field is read.
            TlvBaseAttestKeyResponse bak = new TlvBaseAttestKeyResponse(response);

            if (0 != bak.getTlvStatusCode().getStatusCode()) {
                PSLog.e(TAG, "baseAttestKey TLV failed");
                break;
            }

            // Prepare KeyInfo
            mKeyInfo =
                    new KeyInfo(
                            mOperation.getApplicationGroup(),
                            mOperation.getAppCertHash(),
                            mOperation.getSvcUserId(),
                            mOperation.getVerificationType());

            // The TA key handle is stored Base64-encoded in the KeyInfo that post-bind inserts.
            String strKeyHandle =
                    Encoding.Base64.encode(
                            bak.getTlvAttestKeyKeyHandle().getAttestKeyKeyHandle());
            mKeyInfo.setKeyHandle(strKeyHandle);

            PSLog.v(TAG, "keyInfo : " + mKeyInfo.toString());

            List<TlvCertificate> certList = bak.getTlvCertificates();
            // Exactly two certificates are accepted: index 0 is stored as the account key cert and
            // index 1 as the device root key cert; any other count throws and pre-bind fails.
            Preconditions.checkState(2 == certList.size(), "invalid certificates");

            String accountKeyCert = Encoding.Base64.encode(certList.get(0).getCertificate());
            String deviceRootKeyCert = Encoding.Base64.encode(certList.get(1).getCertificate());

            mOperation.setUserKeyCert(accountKeyCert);
            mOperation.setDeviceRootKeyCert(deviceRootKeyCert);

            // The whole assertion TLV is re-encoded and Base64-encoded; getAuthnrCert later sends
            // it in the bind request and completeServerResponse copies it into the result.
            String bindAssertion = Encoding.Base64.encode(bak.getTlvAttestKeyAssertion().encode());
            mOperation.setBindAssertion(bindAssertion);

            bindAssertion = mOperation.getBindAssertion();

            PSLog.v(TAG, "Result : " + bindAssertion);
            ret = true;

        } while (false); // Only one time

        return ret;
    }

    /**
     * Returns the bind assertion stored by doProcessPreBind, so it is null if pre-bind did not
     * reach that step.
     */
    private String getAuthnrCert() {
        String assertion = mOperation.getBindAssertion();
        PSLog.v(TAG, "assertion : " + assertion);

        return assertion;
    }

    /**
     * Builds the JSON body for the server request from the operation fields, the pre-bind
     * assertion and the certificate flags below.
     */
    private String getBindBody() {
        BindRequest.Builder builder = BindRequest.newBuilder(
                mOperation.getSvcUserId(),
                AuthenticatorType.integerValueOf(mOperation.getVerificationType()),
                getAuthnrCert(),
                needAccountKeyCert(),
                needDrkCert(),
                NEED_OTP_TOKEN_PROVISION,
                getPartnerAuditSupport());
        builder = builder.setSvcEventId(mOperation.getSvcEventId());

        BindRequest request = builder.build();

        return request.toJson();
    }

    /**
     * True when CertificationHelper returns an empty account key certificate for this context.
     */
    private boolean needAccountKeyCert() {
        return CertificationHelper.getAccountKeyCert(getContext()).length() <= 0;
    }

    /**
     * True when CertificationHelper returns an empty device root key certificate for this context.
     */
    private boolean needDrkCert() {
        return CertificationHelper.getDRKCert(getContext()).length() <= 0;
    }

    /**
     * Post-bind step: after the server reply is checked, persists mKeyInfo and may hand the verify
     * token to the operation; it then clears both fields.
     */
    private boolean doProcessPostBind(AuthenticateResult authenticateResult) {
        boolean ret = false;

        mOperation.setFidoAuthVerifyToken(null); // avt should be cleared first.

        do {
            // Verify processCode
            Preconditions.checkState(33 == mOperation.getProcessCode()
                    || 39 == mOperation.getProcessCode());

            // Verify parameters
            Preconditions.checkState(null != mOperation.getAppCertHash() && mOperation.getAppCertHash().length() > 0);
            Preconditions.checkState(null != mOperation.getAppId() && mOperation.getAppId().length() > 0);
            Preconditions.checkState(null != mOperation.getSvcUserId() && mOperation.getSvcUserId().length() > 0);
            Preconditions.checkState(null != mOperation.getSamsungEventId()
                    && mOperation.getSamsungEventId().length() > 0);
            Preconditions.checkState(null != mOperation.getSvcEventId() && mOperation.getSvcEventId().length() > 0);

            // Verify AuthenticateResult from authentication server
            if ((null == authenticateResult) || (0 == authenticateResult.getSvcAuthToken().length())) {
                PSLog.e(TAG, "authenticateResult is invalid");
                break;
            }

            // Fails when no successful pre-bind ran on this instance, or when an earlier post-bind
            // already cleared the token.
            if ((null == mFidoAuthVerifyToken) || (0 == mFidoAuthVerifyToken.length)) {
                PSLog.e(TAG, "verifyAuthAuthToken failed");
                break;
            }

            // After all verifying data above are OK, insert the new key into the database.
            if (mKeyInfo == null) {
                PSLog.e(TAG, "keyInfo failed");
                break;
            }
            // The key is stored only after the server's auth token and the pre-bind state have
            // both been checked.
            DBOperations.getDatabase(DBOperations.KEY_INFO).insert(getContext(), mKeyInfo);

            // The verify token is exposed on the operation only in this case; otherwise it stays
            // cleared, as set above.
            if (isExternalCertificateRequired()) {
                mOperation.setFidoAuthVerifyToken(mFidoAuthVerifyToken);
                mOperation.setIsExternalCertificateRequired();
            }

            // Because both fields are cleared, a second reply handled by this instance fails at
            // the token check above instead of inserting the key again.
            mFidoAuthVerifyToken = null; // clear the token.

            mKeyInfo = null; // clear the keyinfo.

            ret = true;

        } while (false); // Only one time check

        return ret;
    }

    /**
     * Converts any exception from the pre-bind, including failed preconditions, into false, which
     * run() reports as 255.
     */
    private boolean processPreBind() {
        boolean ret = false;

        try {
            ret = doProcessPreBind();

        } catch (Exception e) {
            PSLog.e(TAG, "doProcessPreBind failed : " + e.getMessage());
        }

        return ret;
    }

    /**
     * Like processPreBind, any exception during post-bind becomes false, which
     * completeServerResponse reports as 255.
     */
    private boolean processPostBind(AuthenticateResult authenticateResult) {
        boolean ret = false;

        try {
            ret = doProcessPostBind(authenticateResult);

        } catch (Exception e) {
            PSLog.e(TAG, "doProcessPostBind failed : " + e.getMessage());
        }

        return ret;
    }

    /**
     * Handles the server's reply to the bind request: a parse error or a failed post-bind yields
     * 255, and success stores the result on the operation and reports 0.
     */
    @Override
    protected void completeServerResponse(String response) {
        BindResponse bindResponse = null;

        try {
            bindResponse = BindResponse.fromJson(response);

        }
        catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "UnbindResponse.fromJson(inResponse=" + response + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // Combines the server's auth token with the ids, certificates and assertion saved on the
        // operation during pre-bind.
        AuthenticateResult authenticateResult =
                AuthenticateResult.newBuilder(
                        mOperation.getSvcUserId(),
                        bindResponse.getAuthToken(),
                        mOperation.getVerificationType())
                        .setSvcEventId(mOperation.getSvcEventId())
                        .setDeviceRootKeyCert(mOperation.getDeviceRootKeyCert())
                        .setAccountKeyCert(mOperation.getUserKeyCert())
                        .setBindAssertion(mOperation.getBindAssertion())
                        .build();

        // Built before post-bind runs, but stored on the operation only if post-bind succeeds.
        ResultDataArgs resultDataArgs =
                ResultDataArgs.newBuilder(getOperation().getProcessCode(), 0)
                        .setAuthenticateResult(authenticateResult.toJson())
                        .build();

        String authToken = authenticateResult.getSvcAuthToken();
        PSLog.v(TAG, "AuthToken length is [" + ((null == authToken) ? "null" : "" + authToken.length()) + "]");

        if (processPostBind(authenticateResult) == false) {
            PSLog.e(TAG, "processPostBind failed");
            sendErrorCode(255);

        } else {
            mOperation.setSvcResult(resultDataArgs);
            sendErrorCode(0);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        do {
            // A failed pre-bind reports 255 and skips the server request, so
            // completeServerResponse has no pre-bind state to work with.
            if (processPreBind() == false) {
                PSLog.e(TAG, "processPreBind failed");
                sendErrorCode(255);
                break;
            }

            try {
                // An exception while sending is logged and ends the bind with the generic failure
                // code.
                sendServerRequest(2, getBindBody());
            }
            catch (Exception e) {
                PSLog.e(TAG, "Exception : " + e.getMessage());
                sendErrorCode(255);
            }
        } while (false);
    }
}

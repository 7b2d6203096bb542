/*
 * Runs a partner bind in two phases around one server round trip. doSaasOperation first does the
 * pre-bind: it checks the verify token, runs an attest key command through TzApp with the default
 * device attestation key, and keeps the key handle, two certificates and the bind assertion in
 * fields. Only then does it post the bind request carrying that assertion. doPostPassOperation
 * later stores the KeyInfo and returns the certificates, assertion and an optional certification
 * token. A SignatureException from the verify step triggers a recovery while the recovery count is
 * 0; other failures are reported as errors.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import util.KeyUtil;

import android.os.RemoteException;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;
import com.samsung.android.authfw.trustzone.CommandGenerator;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseAttestKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseAttestKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKeyAlgorithm;
import com.samsung.android.authfw.trustzone.util.Log;

import java.nio.charset.Charset;
import java.security.SignatureException;
import java.util.List;

public class SaasBind extends SaasOperation {
    private static final String TAG = SaasBind.class.getSimpleName();

    /**
     * Built in doProcessPreBind and inserted into KeyInfoStorage only after a valid server
     * response, so a failed round trip stores nothing.
     */
    private KeyInfo mKeyInfo = null;
    private byte[] mFidoAuthVerifyToken;

    /**
     * These three Base64 strings are filled by doProcessPreBind; mBindAssertion is sent with the
     * bind request and all three go into the final result.
     */
    private String mBindAssertion = null;
    private String mDeviceRootKeyCert = null;
    private String mUserKeyCert = null;

    public SaasBind(int requestCode,
                    int type,
                    RpInfo rpInfo,
                    SaasPostInfo postInfo,
                    IAuthenticateListener iAuthenticateListener) {
        super(requestCode, type, rpInfo, postInfo, iAuthenticateListener);
    }

    /**
     * Wraps doBaseAttestKey so any exception becomes an empty array; callers treat length 0 as
     * failure.
     */
    public byte[] baseAttestKey(byte[] nonce, byte[] ftt, byte[] avt, byte[] scIdHash,
                                int accountKeyAlgorithm) {
        try {
            return doBaseAttestKey(nonce, ftt, avt, scIdHash, accountKeyAlgorithm);
        } catch (Exception e) {
            Log.e(TAG, "doBaseAttestKey failed");
            return new byte[0];
        }
    }

    /**
     * Returns the encoded attest key response, or an empty array when an input is invalid, the
     * secure call returns nothing, or the response status is nonzero. nonce and scId must each be
     * exactly 32 bytes; ftt and avt must be non-empty.
     */
    private byte[] doBaseAttestKey(byte[] nonce, byte[] ftt, byte[] avt, byte[] scId, int algorithm) throws RemoteException {
        Log.i(TAG, "bak start");
        if (nonce == null || nonce.length != 32) {
            Log.e(TAG, "nonce is invalid");
            return new byte[0];
        }

        if (scId == null || scId.length != 32) {
            Log.e(TAG, "svcNonce is invalid");
            return new byte[0];
        }

        if (ftt == null || ftt.length == 0) {
            Log.e(TAG, "avt is invalid");
            return new byte[0];
        }

        if (avt == null || avt.length == 0) {
            Log.e(TAG, "accessToken is invalid");
            return new byte[0];
        }

        // Each input is wrapped in its own TLV up front, so the generator below only has to add
        // the device key handle.
        TlvNonce tlvNonce = TlvNonce.newBuilder(nonce).build();
        TlvAuthVerifyToken tlvAuthVerifyToken = TlvAuthVerifyToken.newBuilder(ftt).build();
        TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(avt).build();
        TlvNonce tlvSvcNonce = TlvNonce.newBuilder(scId).build();
        TlvPublicKeyAlgorithm tlvPublicKeyAlgorithm = TlvPublicKeyAlgorithm.newBuilder(algorithm).build();

        // TzApp calls the generator with the device key identifier, which goes into the command as
        // the key handle; an empty encoded command is returned as an empty array.
        CommandGenerator generator = (authManager, identifier) -> {
            TlvDrkKeyHandle drkKeyHandle = TlvDrkKeyHandle.newBuilder(identifier).build();
            TlvBaseAttestKeyCommand command = TlvBaseAttestKeyCommand.newBuilder(tlvNonce,
                    tlvAuthVerifyToken,
                    tlvAccessToken,
                    drkKeyHandle,
                    tlvSvcNonce,
                    tlvPublicKeyAlgorithm).build();
            byte[] request = command.encode();

            if (request == null || request.length == 0) {
                Log.e(TAG, "getting command failed");
                return new byte[0];
            }

            return request;
        };

        byte[] response = TzApp.getInstance()
                .execSecurelyWithDeviceKey(
                        generator,
                        DeviceAttestationKeySpec.DEFAULT
                );

        if (response.length == 0) {
            Log.e(TAG, "execSecurelyWithDrk() failed");
            return new byte[0];
        }

        TlvBaseAttestKeyResponse tlvBak = new TlvBaseAttestKeyResponse(response);

        // Any nonzero status, say 1, makes the whole call return an empty array.
        short statusCode = tlvBak.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            Log.e(TAG, "process failed : " + statusCode);
            return new byte[0];
        }

        byte[] result = tlvBak.encode();
        Log.v(TAG, "response : " + result.length);

        return result;
    }

    /**
     * Checks only what the pre-bind left behind: a non-empty server result, the verify token and
     * mKeyInfo. When all are present the key is persisted and true returned.
     */
    private boolean doProcessPostBind(String authenticateResult) {

        Checks.checkArgument(getAppCertHash().length() > 0);
        Checks.checkArgument(getAppId().length() > 0);
        Checks.checkArgument(getSvcUserId().length() > 0);
        Checks.checkArgument(getSamsungEventId().length() > 0);
        Checks.checkArgument(getSvcEventId().length() > 0);
        if (authenticateResult.length() == 0) {
            PSLog.e(getTag(), "authenticateResult is invalid");
            return false;
        }

        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "verifyAuthAuthToken failed");
            return false;
        }

        if (mKeyInfo == null) {
            PSLog.e(getTag(), "keyInfo failed");
            return false;
        }

        KeyInfoStorage.insert(mKeyInfo);

        return true;
    }

    /**
     * Throws SignatureException when the verify token is null or empty, then derives three hashed
     * inputs and runs baseAttestKey. On success mKeyInfo, both certificates and the bind assertion
     * are set; on a failed attest call or status it returns false with mKeyInfo still unset.
     */
    private boolean doProcessPreBind() throws SignatureException {
        Checks.checkArgument(getAppCertHash().length() > 0);
        Checks.checkArgument(getAppId().length() > 0);
        Checks.checkArgument(getSvcUserId().length() > 0);
        Checks.checkArgument(getSamsungEventId().length() > 0);
        Checks.checkArgument(getSvcEventId().length() > 0);

        mFidoAuthVerifyToken = verifyAuthAuthToken();
        if (mFidoAuthVerifyToken == null || mFidoAuthVerifyToken.length == 0) {
            PSLog.e(getTag(), "vaat failed");
            throw new SignatureException();
        }

        // The event id input hashes both event ids joined, the binding input hashes cert hash,
        // group id and user id joined, and scId hashes only the service event id, each UTF-8
        // encoded first; baseAttestKey needs the first and third to be 32 bytes.
        byte[] baseAttestKeyEventId = Encoding.hash((getSamsungEventId() + getSvcEventId()).getBytes(Charset.forName("UTF-8")));
        byte[] ldBinding = Encoding.hash((getAppCertHash() + getGroupId() + getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        byte[] scId = Encoding.hash(getSvcEventId().getBytes(Charset.forName("UTF-8")));

        // The verify token is passed as ftt, the binding hash as avt, and 1 as the key algorithm.
        byte[] baseAttestKeyResponse = baseAttestKey(baseAttestKeyEventId, mFidoAuthVerifyToken, ldBinding, scId, 1);
        PSLog.v(getTag(), "response = " + baseAttestKeyResponse.length);

        if (baseAttestKeyResponse.length == 0) {
            PSLog.e(getTag(), "baseAttestKey failed");
            return false;
        }

        // doBaseAttestKey already checked this status; the response is parsed again here to read
        // the key handle, certificates and assertion.
        TlvBaseAttestKeyResponse baseAttestKeyResponseTlv = new TlvBaseAttestKeyResponse(baseAttestKeyResponse);
        if (baseAttestKeyResponseTlv.getTlvStatusCode().getStatusCode() != 0) {
            PSLog.e(getTag(), "baseAttestKey TLV failed");
            return false;
        }

        mKeyInfo = new KeyInfo(getGroupId(), getAppCertHash(), getSvcUserId(), AuthenticatorType.stringValueOf(getVerificationType()));
        mKeyInfo.setKeyHandle(Encoding.Base64.encode(baseAttestKeyResponseTlv.getTlvAttestKeyKeyHandle().getAttestKeyKeyHandle()));

        PSLog.v(getTag(), "keyInfo : " + mKeyInfo.toString());

        // expected order: user key certificate, then device root key certificate
        List<TlvCertificate> certificates = baseAttestKeyResponseTlv.getTlvCertificates();
        // Exactly two certificates are required; with any other count the check fails, and
        // processPreBind turns a thrown exception into false.
        Checks.checkArgument(2 == certificates.size(), "invalid certificates");
        mUserKeyCert = Encoding.Base64.encode(certificates.get(0).getCertificate());
        mDeviceRootKeyCert = Encoding.Base64.encode(certificates.get(1).getCertificate());

        mBindAssertion = Encoding.Base64.encode(baseAttestKeyResponseTlv.getTlvAttestKeyAssertion().encode());

        PSLog.v(getTag(), "Result : " + mBindAssertion);

        return true;
    }

    /**
     * Maps every exception, including failed argument checks, to false after logging it.
     */
    private boolean processPostBind(String authenticateResult) {
        try {
            return doProcessPostBind(authenticateResult);
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("doProcessPostBind failed : "), getTag());
            return false;
        }
    }

    /**
     * Rethrows SignatureException so doSaasOperation can try recovery; other exceptions become
     * false.
     */
    private boolean processPreBind() throws SignatureException {
        try {
            return doProcessPreBind();
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("doProcessPreBind failed : "), getTag());
            return false;
        }
    }

    @Override
    public void complete() {
        mBindAssertion = null;
        mUserKeyCert = null;
        mFidoAuthVerifyToken = null;
        mKeyInfo = null;

        super.complete();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.SAAS_BIND;
    }

    @Override
    public void doSaasOperation() {

        boolean result = false;
        try {
            result = processPreBind();
        }catch (SignatureException e){
            // With a recovery count of 0 the transaction restarts with code 13 and no request is
            // sent; otherwise result stays false and the error below is reported.
            if(getCertificateRecoveryCount() < 1){
                doTransactionRecovery(13);
                return;
            }
        }

        if (!result) {
            PSLog.e(getTag(), "processPreBind failed");
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }

        SamsungPassNetworkOperations.postBindRequest(
                getAppId(),
                getAppVersion(),
                getAppCertHash(),
                getSvcUserId(),
                getSvcEventId(),
                getSvcBizCode(),
                getSamsungEventId(),
                getVerificationType(),
                mBindAssertion,
                new SaasAuthenticationCallback(this)
        );
    }

    @Override
    public void doPostPassOperation() {
        // Unlike the pre-bind path there is no recovery here: any failure is posted to the event
        // handler as an error message.
        boolean result = processPostBind(getServerResponse().getAuthToken());

        if (!result) {
            PSLog.e(getTag(), "processPostBind failed");
            getEventHandler().obtainMessage(3, 255).sendToTarget();
            return;
        }

        String certToken = null;

        // The certification token is built only when an external certificate is required;
        // otherwise null is set on the result.
        if (isExternalCertificateRequired()) {
            try {
                CertificationToken.Builder builder = CertificationToken.newBuilder(getAppId(),
                        getAppVersion(),
                        getSvcUserId(),
                        getSvcEventId(),
                        getVerificationType(),
                        getSamsungEventId(),
                        mFidoAuthVerifyToken);

                CertificationToken certificationToken = builder.build();
                certToken = certificationToken.toJson();
            } catch (Exception e) {
                PSLog.e(getTag(), "Exception : " + e.getMessage());
                getEventHandler().obtainMessage(3, 255).sendToTarget();
                return;
            }
        }

        // The result carries the server auth token, both Base64 certificates, the bind assertion
        // and the optional certification token, and is posted as message 1.
        AuthenticationResult authenticationResult = AuthenticationResult.newBuilder(getServerResponse().getAuthToken())
                .setDeviceRootKeyCert(mDeviceRootKeyCert)
                .setAccountKeyCert(mUserKeyCert)
                .setBindAssertion(mBindAssertion)
                .setCertificationToken(certToken)
                .build();

        getEventHandler().obtainMessage(1, authenticationResult).sendToTarget();
    }
}

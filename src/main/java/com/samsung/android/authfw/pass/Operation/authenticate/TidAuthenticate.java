/*
 * Runs one identity-verification authentication round. The constructor wraps any supplied personal
 * info (PI) and parses the document analysis. run() validates the authenticator and starts the
 * FIDO flow, and processOperation() posts an IDV_AUTH request. postProcessOperation() turns the
 * server reply into a signed service token and encrypted payloads, which are sent as a multipart
 * request to the partner callback URL. State is shared with TidManager's static storage and with
 * the SaasAuthenticate base, which provides error reporting and the certificate-recovery count.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListenerV2;
import com.samsung.android.authfw.common.utils.CryptoUtil;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.samsung.android.authfw.common.utils.StringUtil;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGenEncSecretKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrapCommonResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.Operation.tid.ImageDeliveryList;
import com.samsung.android.authfw.pass.Operation.tid.TidDocAnalysisModel;
import com.samsung.android.authfw.pass.Operation.tid.TidDocExtractedModel;
import com.samsung.android.authfw.pass.Operation.tid.TidDocFindingsModel;
import com.samsung.android.authfw.pass.Operation.tid.TidInfoUnit;
import com.samsung.android.authfw.pass.Operation.tid.TidManager;
import com.samsung.android.authfw.pass.Operation.tid.TidUserInfoModel;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationTypes;
import com.samsung.android.authfw.pass.net.TidMultipartNetworkOperation;
import com.samsung.android.authfw.pass.net.message.TidRequest;
import com.samsung.android.authfw.pass.net.message.TidResponse;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.pass.PassCallback;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the inputs of a single round plus the per-round nonce and saved reply; mFwNonce must be
 * set by getIdvAuthBody before the reply is checked, and mAuthResponse lets a recovery replay the
 * same reply.
 */
class TidAuthenticate extends SaasAuthenticate {
    private static final String TAG = TidAuthenticate.class.getSimpleName();
    /**
     * Used only by genFwNonce to produce the 16 random bytes of the framework nonce.
     */
    private static final Random RANDOM = new SecureRandom();

    private final int mOpCode;
    private final TidOperationArgs mArgs;
    /**
     * True when TidManager reports no token issued yet; it is read once here and decides whether
     * the reply must carry a new archived token or the stored payload is reused.
     */
    private final Boolean mRequestTid;
    private boolean mPiDeliver;
    private String mPiVerifier;
    /**
     * Null when no PI was passed; otherwise the Base64 of the TidManager-wrapped UTF-8 PI,
     * preferred over the stored PI in postProcess and comparePIs.
     */
    private final String mBase64WrappedPi;

    private String mDocAnalysis;
    private boolean mDocAnalysisDeliver;
    private String mDocAnalysisVerifier;

    private TidDocExtractedModel mDocExtractedData;
    private TidDocFindingsModel mDocFindings;

    /**
     * Set only when mRequestTid is true; it must equal the nonce TidManager extracts from the
     * returned archived token.
     */
    private String mFwNonce;
    /**
     * Reply kept while certificate recovery runs; a non-null value also keeps the image cache from
     * being cleared after post-processing.
     */
    private String mAuthResponse;

    TidAuthenticate(Context context,
                           int callingUid,
                           TidOperationArgs args,
                           PassCallback callback,
                           TidInfoUnit wrappedPi,
                           TidInfoUnit docAnalysis,
                           int opcode) {
        super(context, callingUid, args, callback);
        mOpCode = opcode;
        mArgs = args;
        mRequestTid = !TidManager.issued();

        PSLog.d(TAG, "TidAuthenticate : mRequestTid [" + mRequestTid + "]");

        String pi = null;
        if (wrappedPi != null) {
            pi = wrappedPi.getContents();
            mPiDeliver = wrappedPi.getDeliver();
            mPiVerifier = wrappedPi.getVerifier();
        }

        PSLog.i(TAG, "piDeliver : " + mPiDeliver);
        PSLog.d(TAG, "piVerifier : " + mPiVerifier);

        byte[] wrappedData;
        if (pi != null) {
            // PI is wrapped immediately so only the wrapped Base64 form is kept in a field; the
            // plain string lives only in this constructor.
            wrappedData = TidManager.wrap(pi.getBytes(Charset.forName("UTF-8")));
            PSLog.d(TAG, "pi is " + pi);
            mBase64WrappedPi = Encoding.Base64.encode(wrappedData);
        } else {
            mBase64WrappedPi = null;
        }

        if (docAnalysis != null) {
            mDocAnalysis = docAnalysis.getContents();
            mDocAnalysisDeliver = docAnalysis.getDeliver();
            mDocAnalysisVerifier = docAnalysis.getVerifier();
        }

        PSLog.i(TAG, "docAnalysisDeliver : " + mDocAnalysisDeliver);
        PSLog.d(TAG, "docAnalysisVerifier : " + mDocAnalysisVerifier);

        // If the analysis or either inner part fails to parse, mDocExtractedData or mDocFindings
        // stays null, and postProcess then rejects pending images with code 118.
        if (mDocAnalysis != null) {
            TidDocAnalysisModel docAnalysisModel = TidDocAnalysisModel.fromJson(mDocAnalysis);
            if (docAnalysisModel != null) {
                mDocExtractedData = TidDocExtractedModel.fromJson(docAnalysisModel.getExtractedData());
                mDocFindings = TidDocFindingsModel.fromJson(docAnalysisModel.getFindings());
            } else {
                // unexpected
                PSLog.e(TAG, "docAnalysisModel is null, even when mDocAnalysis is available");
                PSLog.d(TAG, "mDocAnalysis was : " + mDocAnalysis);
            }
        }
    }

    @Override
    void completePrepareOperation(ReturnUafRequest returnUafRequest) {
        // This flow has no prepare step, so reaching it is treated as a broken invariant and
        // throws.
        throw new AssertionError("completePrepareOperation()");
    }

    @Override
    int getOpCode() {
        return mOpCode;
    }

    @Override
    String getTag() {
        return TAG;
    }

    /**
     * The finally block clears the image cache even if postProcess throws, unless a recovery
     * saved mAuthResponse. mAuthResponse is cleared before each round.
     */
    @Override
    void postProcessOperation(String inResponse) {
        mAuthResponse = null;
        try {
            postProcess(inResponse);
        } finally {
            if (mAuthResponse == null) {
                TidManager.clearBase64ImageCache();
            }
        }
    }

    private void postProcess(String inResponse) {
        TidResponse tidResponse;

        try {
            // A reply that cannot be parsed ends the round with code 255 before anything is stored
            // or generated.
            tidResponse = TidResponse.fromJson(inResponse);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "TidResponse.fromJson(inResponse=" + inResponse + ") occurred IllegalStateException : " + e.getMessage());
            sendErrorCode(255);
            return;
        }

        // Null means either a recovery was started (reply saved in mAuthResponse) or an error was
        // already sent, so this method simply stops.
        byte[] authAuthToken = tryVerifyingAuthAuthToken(inResponse);
        if (authAuthToken == null) {
            PSLog.w(TAG, "failed to tryVerifyingAuthAuthToken() : #" + (getCertificateRecoveryCount() + 1));
            return;
        }

        byte[] nonce = getFullNonce();
        if (nonce == null || nonce.length == 0) {
            PSLog.e(TAG, "failed to get nonce");
            sendErrorCode(255);
            return;
        }

        // check while we have ID doc. or not.
        if (TidManager.hasBase64Images() && (mDocExtractedData == null || mDocFindings == null)) {
            PSLog.e(TAG, "there is no doc info. for given new ID docs, finding = " + mDocFindings);
            sendErrorCode(118);
            return;
        }

        String base64WrappedPi = null;
        String piHash = null;
        String base64EncryptedSek = null;
        TlvWrappedKey wrappedSek = null;
        ImageDeliveryList imageDeliveryList = TidManager.getImageDeliveryList();

        // A secret key is generated only when something must be encrypted for the partner: PI
        // delivery or at least one image to deliver. Otherwise wrappedSek stays null, which later
        // skips image and doc-analysis encryption and leaves the PI fields null.
        if (mPiDeliver || imageDeliveryList.size() > 0) {
            byte[] partnerCert = Encoding.Base64.decode(mArgs.getPrtnrCerts());
            X509Certificate x509PartnerCert = CryptoUtil.toX509Certificate(partnerCert);

            if (x509PartnerCert == null) {
                PSLog.e(TAG, "invalid partner cert");
                sendErrorCode(116);
                return;
            }

            // The response carries two forms of the same key: an encrypted copy for the partner
            // (sent as base64EncryptedSek) and a wrapped copy used locally for key32iv16_encrypt.
            TlvGenEncSecretKeyResponse genEncSecretKeyResponse = TidManager.genEncSecretKey(partnerCert);
            if (genEncSecretKeyResponse == null) {
                PSLog.e(TAG, "failed to genEncSecretKey");
                sendErrorCode(255);
                return;
            }

            short status = genEncSecretKeyResponse.getTlvStatusCode().getStatusCode();
            // A zero status alone is not enough; an empty encrypted or wrapped key also fails with
            // 255.
            if (status != 0 || genEncSecretKeyResponse.getTlvEncSEK().getEncryptedKey().length == 0 || genEncSecretKeyResponse.getTlvWrappedSEK().getWrappedKey().length == 0) {
                PSLog.e(TAG, "TlvGenEncSecretKeyResponse failed : " + status);
                sendErrorCode(255);
                return;
            }

            // PI from this call wins; when none was passed, the previously stored wrapped PI is
            // used instead.
            String wrappedPiFromMemory = !TextUtils.isEmpty(mBase64WrappedPi) ? mBase64WrappedPi : TidManager.retrieveBase64WrappedPi();
            wrappedSek = genEncSecretKeyResponse.getTlvWrappedSEK();
            base64WrappedPi = Encoding.Base64.encode(TidManager.key32iv16_encrypt(wrappedSek, wrappedPiFromMemory));
            base64EncryptedSek = Encoding.Base64.encode(genEncSecretKeyResponse.getTlvEncSEK().getEncryptedKey());
            // The hash is SHA-256 hex over the Base64 text of the encrypted PI, not over raw
            // bytes, and is bound into the service token.
            piHash = HashUtil.digestToHexString(base64WrappedPi.getBytes(Charset.forName("UTF-8")), "SHA-256");
        }

        String base64WrappedTidPayload;
        // A new token is verified from the reply; otherwise the stored payload is reused, and an
        // empty stored payload resets TidManager state and fails with 113.
        if (mRequestTid) {
            TlvWrapCommonResponse response = getTlvWrapCommonResponse(inResponse, tidResponse);
            if (response == null) {
                return;
            }
            base64WrappedTidPayload = Encoding.Base64.encode(response.getTlvWrappedData().getWrappedData());
        } else {
            base64WrappedTidPayload = TidManager.retrieveBase64WrappedTidPayload();
            if (TextUtils.isEmpty(base64WrappedTidPayload)) {
                PSLog.w(TAG, "stored aTidToken is empty, reset the stored for next rounds");
                TidManager.reset();
                sendErrorCode(113);
                return;
            }
        }

        String docAuthFailureReason = null;
        boolean docAuthenticated = true;
        // Without findings the document counts as authenticated, so only explicit negative
        // findings block storing images and doc info.
        if (mDocFindings != null) {
            docAuthenticated = mDocFindings.isAuthenticated();
            if (!docAuthenticated) {
                docAuthFailureReason = null;
                // The failure reason is the raw findings string re-read from mDocAnalysis, used
                // here only for logging.
                if (TidDocAnalysisModel.fromJson(mDocAnalysis) != null) {
                    docAuthFailureReason = TidDocAnalysisModel.fromJson(mDocAnalysis).getFindings();
                } else {
                    PSLog.w(TAG, "docAnalysisModel is null");
                }
                PSLog.i(TAG, "ID document is not authenticated, the reason is : " + docAuthFailureReason);
            }
        }

        String piComparison = null;
        boolean piAuthenticated = true;
        // piComparison stays null when there is no extracted data and is sent to the partner as
        // "same", "different" or null.
        if (mDocExtractedData != null) {
            piAuthenticated = comparePIs();
            if (!piAuthenticated) {
                PSLog.i(TAG, "pi derived from SIM is different from ID document");
                piComparison = "different";
            } else {
                piComparison = "same";
            }
        }

        Map<String, String> encryptedImages = new HashMap<>();
        String base64EncryptionKey = null;

        // Images are scrambled on every round, but they are encrypted only when a key exists, and
        // the scrambling key is added only if encryption produced at least one entry.
        List<String> scrambledImages = TidManager.scrambleImages();
        if (wrappedSek != null && scrambledImages.size() > 0) {
            encryptedImages = TidManager.encryptScrambledImages(scrambledImages, wrappedSek);
            if (encryptedImages != null && !encryptedImages.isEmpty()) {
                base64EncryptionKey = TidManager.getBase64EncScramblingKey(wrappedSek);
            }
        }

        String docAnalysis = "";
        String docAnalysisHash = null;
        String base64WrappedDocAnalysis = null;
        // A fresh analysis is wrapped and forces delivery; without one, stored doc info is used
        // only when the deliver flag was set.
        if (!TextUtils.isEmpty(mDocAnalysis)) {
            docAnalysis = Encoding.Base64.encode(TidManager.wrap(mDocAnalysis.getBytes(Charset.forName("UTF-8"))));
            mDocAnalysisDeliver = true;
        } else if (mDocAnalysisDeliver) {
            if (TidManager.hasDocInfo()) {
                docAnalysis = TidManager.retrieveBase64WrappedDocInfo();
            } else {
                // unexpected
                PSLog.w(TAG, "mDocAnalysisDeliver is true, but not available");
            }
        }

        // Doc analysis is encrypted and hashed only with a key, non-empty text and delivery on;
        // otherwise docAnalysisHash stays null in the token.
        if (wrappedSek != null && !TextUtils.isEmpty(docAnalysis) && mDocAnalysisDeliver) {
            base64WrappedDocAnalysis = Encoding.Base64.encode(TidManager.key32iv16_encrypt(wrappedSek, docAnalysis));
            docAnalysisHash = HashUtil.digestToHexString(base64WrappedDocAnalysis.getBytes(Charset.forName("UTF-8")), "SHA-256");
        }

        // The token binds the TID payload, both nonces, the FIDO auth token, site id, PI hash and
        // doc hash; null hashes stand for undelivered items.
        TidManager.SpTidTokenInfo tokenInfo = TidManager.genSpTidToken(base64WrappedTidPayload, nonce, authAuthToken,
                mArgs.getSiteId(), mArgs.getNonce(), piHash, docAnalysisHash);

        if (tokenInfo == null) {
            PSLog.e(TAG, "failed to generate service sp token");
            sendErrorCode(114);
            return;
        }

        // Storing happens only after the token is generated, so any earlier failure leaves the
        // previously stored token, PI and images untouched.
        if (mRequestTid) {
            TidManager.storeIdvSeqNo(tidResponse.getIdvSeqNo());
            TidManager.storeBase64WrappedTidPayload(base64WrappedTidPayload);
            TidManager.storeArchTidHash(tidResponse.getArchTidToken());
        }

        if (mBase64WrappedPi != null) {
            // The wrapped PI is stored only together with its verifier.
            if (!TextUtils.isEmpty(mPiVerifier)) {
                TidManager.storeBase64WrappedPi(mBase64WrappedPi, mPiVerifier);
            } else {
                // unexpected
                PSLog.w(TAG, "weird... verifier cannot be empty here. we skip storing pi");
            }
        }

        // Both flags default to true when their data is absent, so images and doc info are stored
        // unless a check actually failed.
        if (piAuthenticated && docAuthenticated) {
            if (scrambledImages.size() > 0) {
                TidManager.storeImages(scrambledImages);
                PSLog.i(TAG, "saved img #" + scrambledImages.size());
            }
            if (!TextUtils.isEmpty(docAnalysis)) {
                TidManager.storeBase64WrappedDocInfo(docAnalysis, mDocAnalysisVerifier);
            }
        }

        String selfieLiveness = getSelfieLiveness(imageDeliveryList);

        // A successful response is forwarded as the callback-URL result; a network error is
        // reported as code 115 with the error number as additional data.
        new TidMultipartNetworkOperation(mArgs.getCallbackUrl(), tokenInfo.getJwt(),
                Encoding.Base64.encode(tokenInfo.getDrkCert()),
                Encoding.Base64.encode(tokenInfo.getServiceCert()),
                base64EncryptedSek,
                base64WrappedPi,
                base64EncryptionKey,
                encryptedImages,
                piComparison,
                base64WrappedDocAnalysis,
                selfieLiveness,
                mArgs.getSvcEventId(),
                new NetworkOperationResponseListenerV2() {
                    @Override
                    public void onResult(String response) {
                        PSLog.v(TAG, "onResult " + response);
                        sendCallbackUrlResponse(response);
                    }

                    @Override
                    public void onError(int error) {
                        PSLog.e(TAG, "onError : " + error);
                        ResultDataArgs resultDataArgs = ResultDataArgs.newBuilder(getOpCode(), 115).setAdditionalData(Integer.toString(error)).build();
                        sendResult(resultDataArgs.toJson());
                    }
                }).sendRequest();
    }

    /**
     * Checks the reply in order (token present, nonce match, sequence number, token signature,
     * status) and returns null after either sending an error or starting a recovery.
     */
    private TlvWrapCommonResponse getTlvWrapCommonResponse(String inResponse, TidResponse tidResponse) {
        TlvWrapCommonResponse tlvWrapCommonResponse = null;
        boolean failed = false;

        String aTidTokenHex = tidResponse.getArchTidToken();
        if (TextUtils.isEmpty(aTidTokenHex)) {
            PSLog.e(TAG, "Pass server didn't provide a token");
            sendErrorCode(17);
            failed = true;
        } else {
            String serverNonce = TidManager.getFwNonce(aTidTokenHex);
            // Both nonces must be non-null and equal; for example, a token carrying a nonce other
            // than the one sent in getIdvAuthBody fails with 114.
            if (serverNonce == null || mFwNonce == null || !mFwNonce.equals(serverNonce)) {
                PSLog.e(TAG, "failed to get fwNonce : " + mFwNonce + " vs. " + serverNonce);
                sendErrorCode(114);
                failed = true;
            } else if (tidResponse.getIdvSeqNo() == null) {
                PSLog.e(TAG, "failed to get IdvSeqNo even when a new token is required");
                sendErrorCode(17);
                failed = true;
            } else {
                tlvWrapCommonResponse = TidManager.verifyArchTidToken(aTidTokenHex,
                        Encoding.Base64.decode(SettingStorage.getServerCert()),
                        Encoding.Base64.decode(SettingStorage.getServiceRootCert()));

                if (tlvWrapCommonResponse == null) {
                    PSLog.e(TAG, "verifyArchTidToken failed");
                    sendErrorCode(114);
                    failed = true;
                } else {
                    short status = tlvWrapCommonResponse.getTlvStatusCode().getStatusCode();
                    // Status 6 starts a recovery only while the recovery count is below 1; on the
                    // replay, status 6 falls into the next branch and fails with 255.
                    if (status == 6 && getCertificateRecoveryCount() < 1) {
                        PSLog.w(TAG, "vatt failed : #" + (getCertificateRecoveryCount() + 1));
                        tryRecovering(inResponse);
                        failed = true;
                    } else if (status != 0 || tlvWrapCommonResponse.getTlvWrappedData().getWrappedData().length == 0) {
                        PSLog.e(TAG, "verifyArchTidToken failed");
                        sendErrorCode(255);
                        failed = true;
                    }
                }
            }
        }

        if (failed) {
            return null;
        }

        return tlvWrapCommonResponse;
    }

    @Override
    void processOperation() {
        sendServerRequest(SvcNetworkOperationTypes.IDV_AUTH, getIdvAuthBody());
    }

    private String getIdvAuthBody() {
        // A nonce is generated only when a new token is requested; otherwise mFwNonce stays null
        // in the request body.
        if (mRequestTid) {
            mFwNonce = genFwNonce();
        }

        String body = TidRequest.newBuilder(mArgs.getSvcEventId(), mArgs.getSiteId(), mArgs.getSiteUrlHash(),
                AuthenticatorType.integerValueOf(mArgs.getVerificationType()),
                mRequestTid, mFwNonce, getPartnerAuditSupport())
                .build()
                .toJson();

        PSLog.d(TAG, "getIdvAuthBody : " + body);

        return body;
    }

    private String getSelfieLiveness(ImageDeliveryList list) {
        // Returns "unchecked" when there is no selfie entry or the entry has no selfieLiveness
        // flag.
        Optional ov = list.getOptional("selfie");

        String selfieLiveness = "unchecked";
        if (ov.isPresent()) {
            Optional ovSelfieLiveness = ((ImageDeliveryList.ImageData) ov.get()).getFlag("selfieLiveness");
            selfieLiveness = (String) ovSelfieLiveness.or("unchecked");
        }
        return selfieLiveness;
    }

    @Override
    void resumeCertificatesRecoveryTransaction() {
        // Replays post-processing with the saved reply only if a recovery actually saved one.
        if (mAuthResponse != null) {
            postProcessOperation(mAuthResponse);
        }
    }

    private void tryRecovering(String inAuthResponse) {
        // The reply must be saved before the recovery transaction starts so the resume can replay
        // it and the image cache survives the current round.
        mAuthResponse = inAuthResponse;
        CertificatesRecoveryTransactionListener listener = new CertificatesRecoveryTransactionListener();
        sendTransactionForCertificatesRecovery(listener);
    }

    private boolean comparePIs() {
        // Uses the PI from this call when present, otherwise the stored PI; a parse failure yields
        // false.
        TidUserInfoModel piFromSim = TidUserInfoModel.fromJson(!TextUtils.isEmpty(mBase64WrappedPi)
                ? TidManager.retrievePi(mBase64WrappedPi)
                : TidManager.retrievePi());

        return mDocExtractedData != null && piFromSim != null && comparePIs(mDocExtractedData, piFromSim);
    }

    private static boolean comparePIs(TidDocExtractedModel docExtractedData, TidUserInfoModel model) {
        String docSurName = StringUtil.normalize(docExtractedData.getSurName());
        String docGivenName = StringUtil.normalize(docExtractedData.getGivenName());
        String docDob = docExtractedData.getDob();

        String givenName = StringUtil.normalize(model.getFirstName());
        String surName = StringUtil.normalize(model.getLastName());
        String dob = model.getDob();

        // Names are compared after normalize; dates of birth are compared as raw strings, so all
        // three must match exactly.
        boolean matched = (docSurName.compareTo(surName) == 0) && (docGivenName.compareTo(givenName) == 0) && (docDob.compareTo(dob) == 0);

        PSLog.d(TAG, "compare strings : [docSurName:" + docSurName + ", simFirstName:" + givenName + "] [" +
                "docGivenName:" + docGivenName + ", simLastName:" + surName + "] [docDob:" + docDob + ", simDob:" + dob + "]" +
                ", matched: " + matched);

        return matched;
    }

    private String genFwNonce() {
        // 16 bytes give 32 lowercase hex characters; each byte prints as two digits, for example
        // -1 as "ff" and 10 as "0a".
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);

        StringBuilder sb = new StringBuilder();
        for (byte b : nonce) {
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

    private byte[] tryVerifyingAuthAuthToken(String inResponse) {
        byte[] authToken = verifyAuthAuthToken();
        // An empty token counts as a failure just like null.
        if (authToken == null || authToken.length == 0) {
            // At most one recovery is attempted; after it, a failed verification ends with 255.
            if (getCertificateRecoveryCount() < 1) {
                PSLog.w(TAG, "vaat failed : #" + (getCertificateRecoveryCount() + 1));
                tryRecovering(inResponse);
            } else {
                PSLog.e(TAG, "vaat failed");
                sendErrorCode(255);
            }
            authToken = null;
        }

        return authToken;
    }

    @Override
    public void run() {
        // Both checks throw IllegalArgumentException before any FIDO processing when the
        // verification type is unknown or not enabled.
        Preconditions.checkArgument(AuthenticatorType.contains(mArgs.getVerificationType()),
                "authenticatorType is invalid : " + mArgs.getVerificationType());
        Preconditions.checkArgument(PassAuthenticatorManager.getInstance().isEnabled(mArgs.getVerificationType()),
                "Not enabled authenticator : " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
        processFido();
    }
}
